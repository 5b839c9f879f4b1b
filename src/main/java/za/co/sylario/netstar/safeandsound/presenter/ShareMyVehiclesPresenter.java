/*
 * Lists the vehicle access the user has shared with others and deletes a single shared-access
 * entry, forwarding results to the share fragment. The fragment is stored in a static field and
 * exposed through a static getter. Each new presenter therefore replaces the view for every
 * existing instance and for static callers. The token always comes from SettingsConfiguration. The
 * finish signal goes to MainPresenter's main view once the queue size is zero or less, and
 * getRequestPresenter returns MainPresenter.TAG.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IShareMyVehiclesFragment;
import za.co.sylario.netstar.safeandsound.infrastructure.ShareVehiclesManager;
import za.co.sylario.netstar.safeandsound.model.SharedVehicleAccess;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IShareMyVehiclesPresenter;

public class ShareMyVehiclesPresenter implements IShareMyVehiclesPresenter, IWebRequest {
    private static final String TAG = ShareMyVehiclesPresenter.class.getSimpleName();
    /**
     * Static, so the most recently constructed presenter decides which fragment every instance
     * reports to.
     */
    private static IShareMyVehiclesFragment mShareMyVehiclesFragment;
    private Gson mGson = new GsonBuilder().create();

    public ShareMyVehiclesPresenter(IShareMyVehiclesFragment view) {
        mShareMyVehiclesFragment = view;
    }

    @Override
    public String getRequestPresenter() {
        // Returns MainPresenter.TAG instead of this class's TAG, which is used only for logging.
        return MainPresenter.TAG;
    }

    /**
     * Returns the same static field that the instance methods use, so callers holding no instance
     * get the current fragment.
     */
    static public IShareMyVehiclesFragment getShareMyVehiclesView() {
        return mShareMyVehiclesFragment;
    }

    @Override
    public void DeleteVehicleSharedAccess(long vehicleAccessId) {
        // vehicleAccessId is passed to the manager unchanged; no busy state is set here.
        new ShareVehiclesManager().DeleteVehicleSharedAccess(SettingsConfiguration.getApiToken(),
                vehicleAccessId, this, mShareMyVehiclesFragment.getSafeAndSoundApplication());
    }

    @Override
    public void RetrieveMySharedVehicles() {
        new ShareVehiclesManager().GetSharedVehicleAccessList(SettingsConfiguration.getApiToken(),
                this, mShareMyVehiclesFragment.getSafeAndSoundApplication());
    }

    @Override
    public void OnResponseCompleted(String requestName, String response) {
        switch (requestName) {
            case "VehicleSharedAccess/sharedvehicleaccesslist":
                try {
                    // The TypeToken subclass keeps the generic List<SharedVehicleAccess> type for
                    // Gson.
                    Type vehicleTypeList = new TypeToken<List<SharedVehicleAccess>>() { }.getType();
                    // For a null or empty body Gson returns null, and that null goes to the
                    // fragment as is.
                    ArrayList<SharedVehicleAccess> vehicleSharedMyList = mGson.fromJson(response, vehicleTypeList);
                    mShareMyVehiclesFragment.RetrieveMySharedVehiclesSuccessful(vehicleSharedMyList);
                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    // getShareMyVehiclesView() reads the same static field as
                    // mShareMyVehiclesFragment, so both refer to one view.
                    mShareMyVehiclesFragment.RetrieveMySharedVehiclesUnsuccessful(getShareMyVehiclesView().
                            getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            case "VehicleSharedAccess/deletevehiclesharedaccess":
                // The delete response body is ignored.
                mShareMyVehiclesFragment.DeleteVehicleSharedAccessSuccessful();
                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String requestName, String response, int statusCode) {
        switch (requestName) {
            case "VehicleSharedAccess/sharedvehicleaccesslist":
                mShareMyVehiclesFragment.RetrieveMySharedVehiclesUnsuccessful(response, statusCode);
                break;
            case "VehicleSharedAccess/deletevehiclesharedaccess":
                mShareMyVehiclesFragment.DeleteVehicleSharedAccessUnsuccessful(response, statusCode);
                break;
        }
    }

    @Override
    public void onRequestFinished(String requestName, IWebRequest webRequest, int queueSize) {
        if (DebugConstants.showLogMessages)
            Log.d(TAG, "Request Queue Size: " + queueSize);
        // Clears the main view's busy state only when the reported queue size is zero or less.
        if (queueSize <= 0)
            MainPresenter.getMainView().SetFinishProcessing();
    }
}
