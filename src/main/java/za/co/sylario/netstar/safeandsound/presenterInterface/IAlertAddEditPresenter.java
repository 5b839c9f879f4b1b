/*
 * Declares alert add/edit screen calls: fetching vehicles, geozones and subscriber info, and
 * saving an AlertNotification under a token.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

import za.co.sylario.netstar.safeandsound.model.AlertNotification;

public interface IAlertAddEditPresenter {
    void GetVehicles();

    void AddOrUpdateAlertNotification(String token, AlertNotification mAlertNotification);

    void RequestSubscriberInfo(String token);

    void RetrieveGeoZones();
}
