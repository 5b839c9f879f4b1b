/*
 * Loads the user's vehicles for a filter screen and saves which vehicle IDs should be displayed,
 * passing each web result back to the view. Both public actions mark the view busy and hand this
 * object to a manager as the callback. Results come back through OnResponseCompleted or
 * onErrorResponseCompleted, chosen by the request name string, and onRequestFinished clears the
 * busy state. The vehicle list is parsed with Gson and re-keyed by vehicle id before the view
 * receives it.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;
import android.util.LongSparseArray;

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
import za.co.sylario.netstar.safeandsound.infrastructure.SignInManager;
import za.co.sylario.netstar.safeandsound.infrastructure.VehicleManager;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IMyVehiclesFilterPresenter;
import za.co.sylario.netstar.safeandsound.viewInterface.IMyVehicleFilterView;

public class MyVehiclesFilterPresenter implements IMyVehiclesFilterPresenter, IWebRequest {
    private static final String TAG = MyVehiclesFilterPresenter.class.getSimpleName();
    /**
     * Set once in the constructor; every busy, finish and result call goes to this view.
     */
    IMyVehicleFilterView mMyVehicleFilterView;
    /**
     * One Gson instance is reused for every parse this presenter does.
     */
    private Gson mGson = new GsonBuilder().create();

    public MyVehiclesFilterPresenter(IMyVehicleFilterView view) {
        mMyVehicleFilterView = view;
    }

    @Override
    public String getRequestPresenter() {
        // Returns this class's own simple name, whereas NotificationManagementPresenter and
        // ShareMyVehiclesPresenter return MainPresenter.TAG.
        return TAG;
    }

    @Override
    public void GetVehicleList() {
        mMyVehicleFilterView.SetBusyProcessing();
        // The API token comes from SettingsConfiguration here, while UpdateVehicleFilter takes it
        // from its caller. The null second argument is passed through unchanged.
        new VehicleManager().GetVehicles(SettingsConfiguration.getApiToken(), null, this, mMyVehicleFilterView.getSafeAndSoundApplication());
    }

    @Override
    public void UpdateVehicleFilter(String apiToken, int[] vehicleList) {
        mMyVehicleFilterView.SetBusyProcessing();
        new SignInManager().SetVehicleDisplayIDs(apiToken, vehicleList, this, mMyVehicleFilterView.getSafeAndSoundApplication());
    }

    @Override
    public void OnResponseCompleted(String requestName, String response) {
        switch (requestName) {
            // Case labels must equal the incoming requestName exactly. A name that matches neither
            // case sends nothing to the view from this method.
            case "SafeAndSound/vehicles":
                try {
                    // The anonymous TypeToken subclass keeps the generic List<Vehicle> type, which
                    // erasure would otherwise lose.
                    Type type = new TypeToken<List<Vehicle>>() { }.getType();
                    // Gson builds an ArrayList for a List type, so this assignment works. A null
                    // or empty response makes fromJson return null, and the size() call below then
                    // throws into the catch.
                    ArrayList< Vehicle > vehicleList = mGson.fromJson(response, type);
                    // Keyed by getId(). If ids arrive as 7, 3, 7, the array holds two entries, and
                    // key 7 maps to the third vehicle.
                    LongSparseArray<Vehicle> sparseArray = new LongSparseArray<>(vehicleList.size());
                    for (Vehicle vehicle : vehicleList) {
                        sparseArray.put(vehicle.getId(), vehicle);
                    }
                    mMyVehicleFilterView.RetrieveVehicleListSuccessful(sparseArray);
                } catch(Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mMyVehicleFilterView.RetrieveVehicleListUnsuccessful(mMyVehicleFilterView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            case "SafeAndSound/setdisplayvehicleids":
                // The response body is not read; reaching this case counts as success.
                mMyVehicleFilterView.SetVehicleDisplayIDsSuccessful();
                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String requestName, String response, int statusCode) {
        switch (requestName) {
            case "SafeAndSound/vehicles":
                mMyVehicleFilterView.RetrieveVehicleListUnsuccessful(response, statusCode);
                break;
            case "SafeAndSound/setdisplayvehicleids":
                mMyVehicleFilterView.SetVehicleDisplayIDsUnsuccessful(response, statusCode);
                break;
        }
    }

    @Override
    public void onRequestFinished(String requestName, IWebRequest webRequest, int queueSize) {
        if (DebugConstants.showLogMessages)
            Log.d(TAG, "Request Queue Size: " + queueSize);
        // Clears busy state on every finished request whatever queueSize is, unlike the other
        // presenters, which wait until it is zero or less.
        mMyVehicleFilterView.SetFinishProcessing();
    }
}
