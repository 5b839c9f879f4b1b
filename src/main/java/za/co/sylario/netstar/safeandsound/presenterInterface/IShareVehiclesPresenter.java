/*
 * Declares a single parameterless GetVehicles call for the vehicle sharing screen.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

public interface IShareVehiclesPresenter {

    void GetVehicles();
}
