/*
 * Contract for a screen of vehicles shared with the user, with trigger and result callbacks for
 * retrieving them and for removing one.
 */
package za.co.sylario.netstar.safeandsound.fragmentInterface;

import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.SharedVehicle;

public interface ISharedWithUserFragment
{
    SafeAndSoundApplication getSafeAndSoundApplication();

    /**
     * Removal is addressed by the shared access record's long id, and its success callback carries
     * no data.
     */
    void DeleteVehicleSharedWithUser(long sharedVehicleAccessId);

    void DeleteVehicleSharedWithUserSuccessful();

    void DeleteVehicleSharedWithUserUnsuccessful(String ErrorBody, int StatusCode);

    void RetrieveVehiclesSharedWithUser();

    void RetrieveVehiclesSharedWithUserSuccessful(ArrayList<SharedVehicle> sharedVehicles);

    void RetrieveVehiclesSharedWithUserUnsuccessful(String ErrorBody, int StatusCode);
}
