/*
 * Contract for a screen listing the vehicle shares the user has granted, with trigger and result
 * callbacks for retrieving them and for deleting one share.
 */
package za.co.sylario.netstar.safeandsound.fragmentInterface;

import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.SharedVehicleAccess;

public interface IShareMyVehiclesFragment
{
    SafeAndSoundApplication getSafeAndSoundApplication();

    /**
     * Deletion is addressed by the share entry's long id, and its success callback carries no
     * data.
     */
    void DeleteVehicleSharedAccess(long myVehicleShareWithSubscriberId);

    void DeleteVehicleSharedAccessSuccessful();

    void DeleteVehicleSharedAccessUnsuccessful(String ErrorBody, int StatusCode);

    void RetrieveMySharedVehicles();

    void RetrieveMySharedVehiclesSuccessful(ArrayList<SharedVehicleAccess> sharedVehicleAccesses);

    void RetrieveMySharedVehiclesUnsuccessful(String ErrorBody, int StatusCode);
}
