/*
 * Declares fetching the vehicle list and saving a filter given as an array of vehicle ids.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

public interface IMyVehiclesFilterPresenter {

    void GetVehicleList();
    void UpdateVehicleFilter(String token, int[] vehicleIds);
}
