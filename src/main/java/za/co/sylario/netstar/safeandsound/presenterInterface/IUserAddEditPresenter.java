/*
 * Declares calls for adding or editing a shared-vehicle user: vehicle lookup, saving and
 * confirming a SharedVehicleAccess, and sending account details by SMS or email for an id.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

import za.co.sylario.netstar.safeandsound.model.SharedVehicleAccess;

public interface IUserAddEditPresenter {

    void GetVehicles();
    void AddOrUpdateMySharedVehicles(SharedVehicleAccess shareVehicleAcess);
    void ConfirmUser(SharedVehicleAccess shareVehicleAccess);
    void SendAccountDetailsBySMS(Long vehicleSharedAccessId);
    void SendAccountDetailsByEmail(Long vehicleSharedAccessId);
}
