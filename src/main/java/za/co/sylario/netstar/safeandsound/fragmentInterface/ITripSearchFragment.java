/*
 * Contract for a trip search screen: default values, whether a search ran, service enablement,
 * starting a search and showing VehicleTrip results.
 */
package za.co.sylario.netstar.safeandsound.fragmentInterface;

import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.model.VehicleTrip;

public interface ITripSearchFragment
{
    boolean GetIsSearchInvoked();

    void SetDefaultValues();

    void ServiceEnabled(boolean enabled);

    void InvokeSearch();

    void DisplayTripSearchResults(ArrayList<VehicleTrip> vehicleTrips);
}
