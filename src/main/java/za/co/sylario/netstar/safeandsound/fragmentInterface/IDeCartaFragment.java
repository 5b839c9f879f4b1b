/*
 * Map operations for a vehicle view: setting the active vehicle and the fragment arguments,
 * centering on a position, drawing a trip's locations and its alerts, and clearing the trip or the
 * selected alert.
 */
package za.co.sylario.netstar.safeandsound.fragmentInterface;

import android.os.Bundle;

import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.decarta.location.Position;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.model.VehicleAlert;
import za.co.sylario.netstar.safeandsound.model.VehicleLocation;

public interface IDeCartaFragment
{
    boolean IsTripDrawnOnMap();

    void SetActiveVehicle(Vehicle vehicle);

    void SetFragmentArguments(Bundle arguments);

    void CenterMapOnPosition(Position position);

    /**
     * Overload that also takes a zoom factor for the centering.
     */
    void CenterMapOnPosition(Position position, int zoomFactor);

    void DrawVehicleTrip(ArrayList<VehicleLocation> vehicleTrip);

    void DrawTripAlertsAlertsOnMap(ArrayList<VehicleAlert> vehicleAlerts);

    void ClearCurrentTrip();

    void ClearSelectedAlert(boolean clearCurrentTrip);
}
