/*
 * Declares one call that adds or updates a geozone; ZoneMapPresenter implements it.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

import za.co.sylario.netstar.safeandsound.model.Geozone;

public interface IZoneMapPresenter {
    void AddUpdateGeoZone(Geozone geozone);
}
