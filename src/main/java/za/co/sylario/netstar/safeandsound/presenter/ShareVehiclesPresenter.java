/*
 * Loads vehicles for the share-vehicles fragment and hands them back in a map keyed by vehicle id.
 * GetVehicles starts a VehicleManager request with the stored API token and passes this presenter
 * as the IWebRequest callback. The reply arrives in OnResponseCompleted or
 * onErrorResponseCompleted, and both call back into the fragment. The fragment reference is
 * static, so every instance and getShareVehiclesView share it, and each new presenter replaces it.
 * When the request queue empties, the main view is told to stop its busy state, not this fragment.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;
import android.util.LongSparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IShareVehiclesFragment;
import za.co.sylario.netstar.safeandsound.infrastructure.VehicleManager;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IShareVehiclesPresenter;

public class ShareVehiclesPresenter implements IShareVehiclesPresenter, IWebRequest {
    private static final String TAG = ShareVehiclesPresenter.class.getSimpleName();
    /**
     * Static, so it holds the fragment passed to the most recently built presenter, and callbacks
     * on any instance reach that fragment.
     */
    private static IShareVehiclesFragment mShareVehiclesFragment;

    private Gson mGson = new GsonBuilder().create();

    public ShareVehiclesPresenter(IShareVehiclesFragment shareVehiclesFragment){
        mShareVehiclesFragment = shareVehiclesFragment;
    }

    public static IShareVehiclesFragment getShareVehiclesView(){
        return (IShareVehiclesFragment) mShareVehiclesFragment;
    }

    @Override
    public void GetVehicles() {
        new VehicleManager().GetVehicles(SettingsConfiguration.getApiToken(), null, this,
                mShareVehiclesFragment.getSafeAndSoundApplication());
    }

    @Override
    public void OnResponseCompleted(String endpoint, String response) {
        switch (endpoint){
            case "SafeAndSound/vehicles":
                try {
                    ArrayList<Vehicle> vehicles = mGson.fromJson(response, new TypeToken<List<Vehicle>>(){}.getType());
                    // Sized to the list length up front. If Gson returns null (for example for an
                    // empty body), size() throws, and the catch below reports it as a failure.
                    LongSparseArray<Vehicle> allVehicles = new LongSparseArray<>( vehicles.size());

                    for ( Vehicle currentVehicle : vehicles ) {
                        // Keyed by vehicle id, so a repeated id keeps only the later vehicle: ids
                        // 4, 7, 4 give two entries, and id 4 holds the second vehicle with that
                        // id.
                        allVehicles.put(currentVehicle.getId(),currentVehicle);
                    }

                    mShareVehiclesFragment.SuccessfulVehiclesReceived( allVehicles );
                } catch (Exception e) {
                    if(DebugConstants.showLogMessages) { e.printStackTrace(); }
                    // Any parse or mapping failure is reported with the generic failure text and
                    // code 408 (HTTP_CLIENT_TIMEOUT), not with a code from the server.
                    mShareVehiclesFragment.UnsuccessfulVehiclesReceived(mShareVehiclesFragment.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String endpoint, String errorMessage, int errorCode) {
        switch (endpoint){
            case "SafeAndSound/vehicles":
                mShareVehiclesFragment.UnsuccessfulVehiclesReceived(errorMessage, errorCode);
                break;
        }
    }

    @Override
    public void onRequestFinished(String endpoint, IWebRequest context, int requestQueueSize) {
        if(DebugConstants.showLogMessages) { Log.d(TAG, "Request Queue Size: "+ requestQueueSize); }
        // Disable progressing after last response
        if (requestQueueSize <= 0) {
            // The finish signal goes to the main view through MainPresenter's static getter, not
            // to the fragment this presenter holds.
            MainPresenter.getMainView().SetFinishProcessing();
        }
    }

    @Override
    public String getRequestPresenter() {
        // Reports MainPresenter's tag rather than this class's own.
        return MainPresenter.TAG;
    }

}
