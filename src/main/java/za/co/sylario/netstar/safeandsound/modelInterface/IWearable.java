/*
 * Declares callbacks for vehicle and arm-status results. A successful vehicle result delivers the
 * vehicle list together with the subscriber and a list of vehicle locations. Failures carry a
 * description and a numeric reference. A separate callback passes an arm response string through.
 */
package za.co.sylario.netstar.safeandsound.modelInterface;

import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.model.Subscriber;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.model.VehicleLocation;

public interface IWearable {

    void SuccessfulVehiclesReceived(ArrayList<Vehicle> pVehicleArrayList, Subscriber pSubscriber, ArrayList<VehicleLocation> pLocation);

    void UnsuccessfulVehiclesReceived(String pDescription, int pReference);

    void SuccessfulArmStatusReceived();

    void SendArmResponse(String pResponse);

    void UnsuccessfulArmStatusReceived(String pDescription, int pReference);
}
