/*
 * Declares fetching all geozones and deleting one; ZoneManagementPresenter implements it.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

import za.co.sylario.netstar.safeandsound.model.Geozone;

public interface IZoneManagementPresenter {
    void RetrieveGeoZones();
    void DeleteGeoZone(Geozone geozone);
}
