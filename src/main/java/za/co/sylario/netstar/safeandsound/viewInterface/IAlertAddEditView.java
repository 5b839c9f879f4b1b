/*
 * Callbacks for the alert add/edit screen, in success and failure pairs for loading geozones,
 * loading vehicles, saving an alert and fetching subscriber details. Each failure carries a
 * message and an integer error code.
 */
package za.co.sylario.netstar.safeandsound.viewInterface;

import android.util.LongSparseArray;

import java.util.List;

import za.co.sylario.netstar.safeandsound.model.AlertNotification;
import za.co.sylario.netstar.safeandsound.model.Geozone;
import za.co.sylario.netstar.safeandsound.model.Subscriber;
import za.co.sylario.netstar.safeandsound.model.Vehicle;

public interface IAlertAddEditView extends IBaseView
{
	void GetGeoZonesSuccessful(List<Geozone> geoZoneList);

	void GetGeoZonesUnsuccessful(String message, int errorCode);

	/**
	 * Vehicles arrive keyed by long in a LongSparseArray.
	 */
	void SuccessfulVehiclesReceived(LongSparseArray<Vehicle> activeVehicleMap);

	void UnsuccessfulVehiclesReceived(String message, int errorCode);

	void AddUpdateAlertSuccessful(AlertNotification updatedAlert);

	void AddUpdateAlertUnsuccessful(String message, int errorCode);

	void RequestSubscriberInfoSuccessful(Subscriber subscriber);

	void RequestSubscriberInfoUnsuccessful(String message, int errorCode);

}
