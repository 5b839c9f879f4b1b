/*
 * Handles adding or editing a user's shared vehicle access. Each request method builds a new
 * ShareVehiclesManager or VehicleManager and passes it the application from the view, with this
 * presenter as the IWebRequest callback; three of the calls also pass the stored API token.
 * Replies come back as a request path string plus a body. OnResponseCompleted parses the body with
 * Gson or org.json and calls the view's matching success method, while parse failures and
 * onErrorResponseCompleted call the matching failure method. onRequestFinished tells the view to
 * stop its processing state once the reported queue count falls to zero.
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

import org.json.JSONException;
import org.json.JSONObject;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.infrastructure.ShareVehiclesManager;
import za.co.sylario.netstar.safeandsound.infrastructure.VehicleManager;
import za.co.sylario.netstar.safeandsound.model.SharedVehicleAccess;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IUserAddEditPresenter;
import za.co.sylario.netstar.safeandsound.viewInterface.IUserAddEditView;

public class UserAddEditPresenter implements IUserAddEditPresenter, IWebRequest {
    /**
     * Stores the view in a static field, so creating another presenter replaces the view that
     * every instance of this class reports to.
     */
    public UserAddEditPresenter(IUserAddEditView view){
        mUserAddEditView = view;
    }

    /**
     * One default Gson instance, reused for every reply parsed in OnResponseCompleted.
     */
    private Gson mGson = new GsonBuilder().create();

    @Override
    public void ConfirmUser(SharedVehicleAccess sharedVehicleAccess) {
        new ShareVehiclesManager().ConfirmUserDetails(SettingsConfiguration.getApiToken(), sharedVehicleAccess, this, mUserAddEditView.getSafeAndSoundApplication());
    }

    @Override
    public void AddOrUpdateMySharedVehicles(SharedVehicleAccess sharedVehicleAccess) {
        new ShareVehiclesManager().AddOrUpdateVehicleSharedAccess(SettingsConfiguration.getApiToken(), sharedVehicleAccess, this, mUserAddEditView.getSafeAndSoundApplication());
    }

    @Override
    public void GetVehicles() {
        new VehicleManager().GetVehicles(SettingsConfiguration.getApiToken(), null, this, mUserAddEditView.getSafeAndSoundApplication());
    }

    @Override
    public void SendAccountDetailsBySMS(Long VehicleSharedAccessId) {
        // Takes only the shared-access id and no API token, unlike ConfirmUser and
        // AddOrUpdateMySharedVehicles; the email variant below does the same.
        new ShareVehiclesManager().SendAccountDetailsViaSMS(VehicleSharedAccessId, this, mUserAddEditView.getSafeAndSoundApplication());
    }

    @Override
    public void SendAccountDetailsByEmail(Long VehicleSharedAccessId) {
        new ShareVehiclesManager().SendAccountDetailsViaEmail(VehicleSharedAccessId, this, mUserAddEditView.getSafeAndSoundApplication());
    }

    @Override
    public void OnResponseCompleted(String request, String res) {
        // Dispatches on the request path; a path with no case falls through silently and the view
        // gets no callback for it.
        switch (request) {
            case "VehicleSharedAccess/confirmuser":
                try {
                    // Any exception from parsing or from the view's success method lands in the
                    // catch below, which reports the generic failure text with HTTP_CLIENT_TIMEOUT
                    // (408) as the code in place of a server status.
                    SharedVehicleAccess sharedVehicleAccess = mGson.fromJson(res, SharedVehicleAccess.class);
                    mUserAddEditView.ConfirmUserSuccessful(sharedVehicleAccess);
                }
                catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mUserAddEditView.ConfirmUserUnsuccessful(mUserAddEditView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;

            case "VehicleSharedAccess/addorupdatevehicleshareaccess":
                try {
                    SharedVehicleAccess sharedVehicleAccess = mGson.fromJson(res, SharedVehicleAccess.class);
                    mUserAddEditView.AddUpdateVehicleShareAccessSuccessful(sharedVehicleAccess);
                }
                catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mUserAddEditView.AddUpdateVehicleShareAccessUnsuccessful(mUserAddEditView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;

            case "VehicleSharedAccess/sendaccountdetailssms":
                // Only JSONException is caught in this case and the next, so other exceptions
                // thrown here reach the caller instead of the failure callback.
                String response = null;
                try {
                    JSONObject object = new JSONObject(res);
                    // get throws JSONException when the reply has no Response key, so a body like
                    // {"Result":1} ends in SendAccountDetailsUnsuccessful; whatever value is
                    // present is turned into text with toString.
                    response = object.get("Response").toString();
                    mUserAddEditView.SendAccountDetailsSuccessful(response);
                }
                catch (JSONException ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mUserAddEditView.SendAccountDetailsUnsuccessful(mUserAddEditView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;

            case "VehicleSharedAccess/sendaccountdetailsemail":
                // Handled the same way as the SMS case, and both report through the same
                // SendAccountDetails callbacks, so the view cannot tell which channel answered.
                String response2 =   null;
                try {
                    JSONObject object = new JSONObject(res);
                    response2 = object.get("Response").toString();
                    mUserAddEditView.SendAccountDetailsSuccessful(response2);
                }
                catch (JSONException ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mUserAddEditView.SendAccountDetailsUnsuccessful(mUserAddEditView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;

            case "SafeAndSound/vehicles":
                try {
                    // A body of JSON null yields a null list, so vehicles.size() throws and the
                    // catch reports the generic failure.
                    ArrayList<Vehicle> vehicles = mGson.fromJson(res, new TypeToken<List<Vehicle>>() {
                    }.getType());
                    LongSparseArray<Vehicle> longSparseArray = new LongSparseArray<>(vehicles.size());
                    for (Vehicle vehicle : vehicles) {
                        // Keyed by vehicle id; a repeated id keeps only the later vehicle, so two
                        // entries with id 7 leave one in the array.
                        longSparseArray.put(vehicle.getId(), vehicle);
                    }
                    mUserAddEditView.SuccessfulVehiclesReceived(longSparseArray);
                }
                catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mUserAddEditView.UnsuccessfulVehiclesReceived(mUserAddEditView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String request, String errorMessage, int errorCode) {
        // Passes the message and code straight through to the view; the SMS and email paths share
        // one failure callback, and unknown paths are ignored.
        switch (request) {
            case "VehicleSharedAccess/confirmuser":
                mUserAddEditView.ConfirmUserUnsuccessful(errorMessage, errorCode);
                break;

            case "VehicleSharedAccess/addorupdatevehicleshareaccess":
                mUserAddEditView.AddUpdateVehicleShareAccessUnsuccessful(errorMessage, errorCode);
                break;

            case "VehicleSharedAccess/sendaccountdetailssms":
                mUserAddEditView.SendAccountDetailsUnsuccessful(errorMessage, errorCode);
                break;

            case "VehicleSharedAccess/sendaccountdetailsemail":
                mUserAddEditView.SendAccountDetailsUnsuccessful(errorMessage, errorCode);
                break;

            case "SafeAndSound/vehicles":
                mUserAddEditView.UnsuccessfulVehiclesReceived(errorMessage, errorCode);
                break;
        }
    }

    @Override
    public void onRequestFinished(String s, IWebRequest iWebRequest, int requestSize) {
        if (DebugConstants.showLogMessages)
            Log.d(TAG, "Request Queue Size: " + requestSize);
        // Only a count of zero or below ends the view's processing state; a count of 1 leaves it
        // running.
        if (requestSize <= 0) {
            mUserAddEditView.SetFinishProcessing();
        }
    }

    @Override
    public String getRequestPresenter() {
        return TAG;
    }

    private static IUserAddEditView mUserAddEditView;
    private static final String TAG = "UserAddEditPresenter";
}
