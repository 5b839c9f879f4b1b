/*
 * Result of saving a geozone: either the updated Geozone, or a message and an error code.
 */
package za.co.sylario.netstar.safeandsound.viewInterface;

import za.co.sylario.netstar.safeandsound.model.Geozone;

public interface IZoneMapView extends IBaseView
{

	void AddUpdateGeoZoneSuccessful(Geozone updatedGeozone);

	void AddUpdateGeoZoneUnsuccessful(String message, int errorCode);


}
