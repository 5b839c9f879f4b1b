/*
 * Callbacks the zone list screen receives for loading and deleting geozones. Failures carry a
 * message and an HTTP-style error code.
 */
package za.co.sylario.netstar.safeandsound.viewInterface;

import java.util.List;

import za.co.sylario.netstar.safeandsound.model.Geozone;

public interface IZoneManagementView extends IBaseView
{

	void GetGeoZonesSuccessful(List<Geozone> geoZoneList);

	void GetGeoZonesUnsuccessful(String message, int errorCode);

	void DeleteGeoZoneSuccessful();

	void DeleteGeoZoneUnsuccessful(String message, int errorCode);

}
