/*
 * Contract for an alert search screen: default values, whether a search ran, service enablement,
 * starting a search and showing VehicleAlert results.
 */
package za.co.sylario.netstar.safeandsound.fragmentInterface;

import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.model.VehicleAlert;

public interface IAlertSearchFragment
{
    void SetDefaultValues();

    boolean GetIsSearchInvoked();

    void ServiceEnabled(boolean enabled);

    void InvokeSearch();

    void DisplayAlertSearchResults(ArrayList<VehicleAlert> vehicleAlerts);
}
