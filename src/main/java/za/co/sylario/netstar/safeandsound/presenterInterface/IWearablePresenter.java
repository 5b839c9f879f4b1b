/*
 * Declares wearable calls for arm status, SendArm by username, and the vehicle list.
 */
package za.co.sylario.netstar.safeandsound.presenterInterface;

public interface IWearablePresenter {

    void setArmStatus(Long vehicleId, String armStatus);
    void SendArm(String Username);
    void GetVehicleList();
}
