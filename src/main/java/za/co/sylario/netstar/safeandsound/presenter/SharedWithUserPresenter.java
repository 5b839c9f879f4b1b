/*
 * Fetches the vehicles shared with the user, and deletes a shared vehicle by id, for the fragment
 * behind ISharedWithUserFragment. Both actions start a ShareVehiclesManager request with the
 * stored API token and pass this presenter as the callback. Replies are routed by endpoint string
 * to a success or failure method on the fragment. The fragment reference is static and each new
 * presenter replaces it, so every instance and getSharedWithUserView use the latest one. When the
 * request queue is empty, the main view is told to stop its busy state.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.fragmentInterface.ISharedWithUserFragment;
import za.co.sylario.netstar.safeandsound.infrastructure.ShareVehiclesManager;
import za.co.sylario.netstar.safeandsound.model.SharedVehicle;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.ISharedWithUserPresenter;

/**
 * This is the Presenter class for the 'Vehicles shared with me' process. It takes input
 * from the Fragment and manages the communication between the View and Model.
 */
public class SharedWithUserPresenter implements ISharedWithUserPresenter, IWebRequest {
    private static final String TAG = SharedWithUserPresenter.class.getSimpleName();
    /**
     * Static, so the fragment given to the last constructed presenter receives the callbacks of
     * every instance.
     */
    private static ISharedWithUserFragment mSharedWithUserFragment;

    private Gson mGson = new GsonBuilder().create();

    public SharedWithUserPresenter(ISharedWithUserFragment sharedWithUserFragment){
        mSharedWithUserFragment = sharedWithUserFragment;
    }

    public static ISharedWithUserFragment getSharedWithUserView(){
        return (ISharedWithUserFragment) mSharedWithUserFragment;
    }

    @Override
    public void DeleteVehicleSharedWithUser(long vehicleId) {
        // The outcome comes back later through the delete endpoint cases in the two response
        // methods; this call returns nothing itself.
        new ShareVehiclesManager().DeleteVehicleSharedWithUser(SettingsConfiguration.getApiToken(), vehicleId, this, mSharedWithUserFragment.getSafeAndSoundApplication());
    }

    @Override
    public void RetrieveVehiclesSharedWithUser() {
        new ShareVehiclesManager().GetVehiclesSharedWithUser(SettingsConfiguration.getApiToken(), this, mSharedWithUserFragment.getSafeAndSoundApplication());
    }

    @Override
    public void OnResponseCompleted(String endpoint, String response) {
        switch (endpoint){
            case "VehicleSharedAccess/vehiclessharedwithuser":
                try {
                    // The list goes to the fragment as Gson builds it. A malformed body throws and
                    // lands in the catch, while an empty body gives null, which is passed on as
                    // is.
                    ArrayList<SharedVehicle> sharedVehicles = mGson.fromJson(response, new TypeToken<List<SharedVehicle>>(){}.getType());

                    mSharedWithUserFragment.RetrieveVehiclesSharedWithUserSuccessful(sharedVehicles);
                } catch (Exception e) {
                    if(DebugConstants.showLogMessages) { e.printStackTrace(); }
                    // Reads the application through the static getter, which returns the same
                    // fragment as mSharedWithUserFragment. The failure is reported with the
                    // generic text and code 408.
                    mSharedWithUserFragment.RetrieveVehiclesSharedWithUserUnsuccessful(getSharedWithUserView().getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            case "VehicleSharedAccess/deletevehiclesharedwithuser":
                // The delete reply body is not read, so any completed response for this endpoint
                // counts as success.
                mSharedWithUserFragment.DeleteVehicleSharedWithUserSuccessful();
                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String endpoint, String errorMessage, int errorCode) {
        // Only these two endpoints reach the fragment; errors for any other endpoint are ignored.
        switch (endpoint){
            case "VehicleSharedAccess/vehiclessharedwithuser":
                mSharedWithUserFragment.RetrieveVehiclesSharedWithUserUnsuccessful(errorMessage, errorCode);
                break;
            case "VehicleSharedAccess/deletevehiclesharedwithuser":
                mSharedWithUserFragment.DeleteVehicleSharedWithUserUnsuccessful(errorMessage, errorCode);
                break;
        }
    }

    @Override
    public void onRequestFinished(String endpoint, IWebRequest context, int requestQueueSize) {
        if(DebugConstants.showLogMessages) { Log.d(TAG, "Request Queue Size: "+ requestQueueSize); }
        // Disable progressing after last response
        if (requestQueueSize <= 0) {
            // Clears the busy state on the main view rather than on the fragment.
            MainPresenter.getMainView().SetFinishProcessing();
        }
    }

    @Override
    public String getRequestPresenter() {
        // Reports MainPresenter's tag rather than this class's own.
        return MainPresenter.TAG;
    }

}
