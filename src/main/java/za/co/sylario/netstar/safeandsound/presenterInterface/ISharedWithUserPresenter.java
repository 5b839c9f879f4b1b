/*
 * Declares listing vehicles shared with the user and deleting one by its shared access id.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

public interface ISharedWithUserPresenter {

    void RetrieveVehiclesSharedWithUser();
    void DeleteVehicleSharedWithUser(long vehicleSharedAccessId);
}
