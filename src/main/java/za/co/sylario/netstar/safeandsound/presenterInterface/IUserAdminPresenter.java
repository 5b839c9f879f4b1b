/*
 * Declares user settings calls: time zone, measurement system, vehicle label and licence renewal
 * date updates under a token, plus subscriber info, password change and terms.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

import java.util.Date;

public interface IUserAdminPresenter {

    void RetrieveTimeZones();
    void UpdateTimeZone(String token, String timezone);
    void RetrieveMeasurementSystems();
    void UpdateMeasurementSystem(String token, String measurementSystem);
    void UpdateUseVehicleLabel(String token, String useVehicleLabel);
    void UpdateLicenseRenewalDate(String token, Date licenseRenewalDate);
    void RequestSubscriberInfo(String token);
    void ChangePassword();
    void TermsAndConditions();

    /**
     * The only member of this interface that returns a value, exposing a queue size to callers.
     */
    int getQueueSize();
}
