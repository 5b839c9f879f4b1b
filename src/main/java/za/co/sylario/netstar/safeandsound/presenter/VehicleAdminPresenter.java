/*
 * Connects a vehicle admin view to the web layer. Each request method builds a fresh manager and
 * passes it the API token from SettingsConfiguration, the vehicle map id and any new value, this
 * presenter as the IWebRequest callback, and the view's application. It then returns at once.
 * Replies come back through OnResponseCompleted or onErrorResponseCompleted, where the request URL
 * string picks the matching success or failure call on the view. onRequestFinished tells the main
 * view to stop its processing display once the queue count reaches zero. The view sits in a static
 * field, so every instance shares whichever view was passed last.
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
import za.co.sylario.netstar.safeandsound.fragmentInterface.IVehicleAdminFragment;
import za.co.sylario.netstar.safeandsound.infrastructure.VehicleAdminManager;
import za.co.sylario.netstar.safeandsound.infrastructure.VehicleManager;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.model.VehicleLocation;
import za.co.sylario.netstar.safeandsound.model.VehicleNextServiceInfo;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IVehicleAdminPresenter;

public class VehicleAdminPresenter implements IVehicleAdminPresenter, IWebRequest
{
    private static final String TAG = "VehicleAdminPresenter";
    /**
     * Static, so each new presenter replaces the view for all instances and for
     * getVehicleAdminView. It stays referenced until the next constructor call.
     */
    private static IVehicleAdminFragment mVehicleAdminFragment;
    private Gson mGson;

    public VehicleAdminPresenter(IVehicleAdminFragment VehicleAdminView)
    {
        // Default Gson, so JSON field names must match the model field names exactly.
        mGson = new GsonBuilder().create();
        mVehicleAdminFragment = VehicleAdminView;
    }

    /**
     * Returns null until a presenter has been constructed.
     */
    public static IVehicleAdminFragment getVehicleAdminView() { return mVehicleAdminFragment; }

    @Override
    public void GetActiveVehicleLatestLocation(Long subscriberId, int[] VehicleIDs) {
        VehicleManager vehicleManager = new VehicleManager();
        vehicleManager.GetLatestLocations(SettingsConfiguration.getApiToken(), subscriberId,VehicleIDs, this, mVehicleAdminFragment.getSafeAndSoundApplication(), false);

    }

    @Override
    public void RetrieveVehicleByVehicleId(Long VehicleMapId)
    {
        VehicleAdminManager vehicleAdminManager = new VehicleAdminManager();
        vehicleAdminManager.GetVehicleByVehicleId(SettingsConfiguration.getApiToken(), VehicleMapId, this, mVehicleAdminFragment.getSafeAndSoundApplication());
    }

    @Override
    public void RetrieveVehicleNextServiceInfo(Long VehicleMapId)
    {
        VehicleAdminManager vehicleAdminManager = new VehicleAdminManager();
        vehicleAdminManager.GetVehicleNextServiceInfo(SettingsConfiguration.getApiToken(), VehicleMapId, this, mVehicleAdminFragment.getSafeAndSoundApplication());
    }

    /**
     * The odometer value is passed on unchecked. Its success callback carries no data, so the view
     * must keep the value it sent if it wants to show it.
     */
    @Override
    public void UpdateVehicleOdometer(Long VehicleMapId, int odometer)
    {
        VehicleAdminManager vehicleAdminManager = new VehicleAdminManager();
        vehicleAdminManager.UpdateVehicleOdometerValue(SettingsConfiguration.getApiToken(), VehicleMapId, odometer, this, mVehicleAdminFragment.getSafeAndSoundApplication());
    }

    @Override
    public void UpdateVehicleServiceInterval(Long VehicleMapId, int serviceInterval)
    {
        VehicleAdminManager vehicleAdminManager = new VehicleAdminManager();
        vehicleAdminManager.UpdateVehicleServiceIntervalValue(SettingsConfiguration.getApiToken(), VehicleMapId, serviceInterval, this, mVehicleAdminFragment.getSafeAndSoundApplication());
    }

    @Override
    public void UpdateVehicleNextServiceDate(Long VehicleMapId, String nextServiceDate)
    {
        VehicleAdminManager vehicleAdminManager = new VehicleAdminManager();
        vehicleAdminManager.UpdateVehicleNextServiceDateValue(SettingsConfiguration.getApiToken(), VehicleMapId, nextServiceDate, this, mVehicleAdminFragment.getSafeAndSoundApplication());
    }

    @Override
    public void UpdateVehicleLicenseRenewalDate(Long vehicleMapId, String licenseRenewalDate)
    {
        VehicleAdminManager vehicleAdminManager = new VehicleAdminManager();
        vehicleAdminManager.UpdateVehicleLicenseRenewalDateValue(SettingsConfiguration.getApiToken(), vehicleMapId, licenseRenewalDate, this, mVehicleAdminFragment.getSafeAndSoundApplication());
    }

    @Override
    public void UpdateVehicleName(Long vehicleMapId, String vehicleName) {
        VehicleAdminManager vehicleAdminManager = new VehicleAdminManager();
        vehicleAdminManager.UpdateVehicleName(SettingsConfiguration.getApiToken(), vehicleMapId, vehicleName, this, mVehicleAdminFragment.getSafeAndSoundApplication());
    }

    @Override
    public void UpdateDefaultTripType(Long vehicleMapId, String defaultTripType)
    {
        VehicleAdminManager vehicleAdminManager = new VehicleAdminManager();
        vehicleAdminManager.UpdateDefaultTripType(SettingsConfiguration.getApiToken(), vehicleMapId, defaultTripType, this, mVehicleAdminFragment.getSafeAndSoundApplication());
    }

    /**
     * A String switch compares with equals, so requestURL must match a case exactly, including the
     * spelling "licence". An unknown URL is silently ignored, and a null requestURL throws
     * NullPointerException.
     */
    @Override
    public void OnResponseCompleted(String requestURL, String response)
    {
        switch (requestURL)
        {
            case "SafeAndSound/latestlocation":
                try
                {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds VehicleLocation objects rather than maps. Assigning to ArrayList
                    // works because Gson's default List implementation is ArrayList.
                    Type type = new TypeToken<List<VehicleLocation>>(){}.getType();
                    ArrayList<VehicleLocation> vehicleLocations = mGson.fromJson(response, type);
                    // An empty or "null" body makes fromJson return null, and this loop then
                    // throws NullPointerException. The catch below reports that as a failure.
                    for (VehicleLocation location : vehicleLocations)
                    {
                        // Gson fills fields by reflection and never calls setters. Passing each
                        // object its own parsed values runs these setters once before the list
                        // reaches the view.
                        location.setGeoAddress(location.getLatitude(), location.getLongitude(), location.getGeoAddress());
                        location.setDateTime(location.getDateTime());
                    }
                    mVehicleAdminFragment.SuccessfulVehicleLocationsReceived(vehicleLocations);
                }
                catch (Exception ex)
                {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();

                    // Any parse or processing failure is reported as HTTP_CLIENT_TIMEOUT (408)
                    // with the generic message. By status code alone the view cannot tell it apart
                    // from a real timeout.
                    mVehicleAdminFragment.UnsuccessfulVehicleLocationsReceived(mVehicleAdminFragment.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            case "SafeAndSound/getvehicle":
                try
                {
                    // Vehicle is not generic, so a plain Class is enough and no TypeToken is
                    // needed.
                    Vehicle vehicle = mGson.fromJson(response, Vehicle.class);
                    mVehicleAdminFragment.RetrieveVehicleByVehicleIdSuccessful(vehicle);
                }
                catch (Exception e) {
                    if (DebugConstants.showLogMessages)
                        e.printStackTrace();

                    mVehicleAdminFragment.RetrieveVehicleByVehicleIdUnsuccessful(mVehicleAdminFragment.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            case "SafeAndSound/getnextservice":
                try
                {
                    VehicleNextServiceInfo vehicleNextServiceInfo = mGson.fromJson(response, VehicleNextServiceInfo.class);
                    mVehicleAdminFragment.RetrieveVehicleServiceInfoSuccessful(vehicleNextServiceInfo);
                }
                catch (Exception e) {
                    if (DebugConstants.showLogMessages)
                        e.printStackTrace();

                    mVehicleAdminFragment.RetrieveVehicleServiceInfoUnsuccessful(mVehicleAdminFragment.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            // For this and the other update cases the response body is ignored. The try only
            // guards the view callback, and an exception from it is printed only when debug
            // logging is on. No Unsuccessful callback follows.
            case "SafeAndSound/setodometer":
                try
                {
                    mVehicleAdminFragment.UpdateVehicleOdometerValueSuccessful();
                }
                catch (Exception e) {
                    if (DebugConstants.showLogMessages)
                        e.printStackTrace();
                }
                break;
            case "SafeAndSound/setserviceinterval":
                try
                {
                    mVehicleAdminFragment.UpdateVehicleServiceIntervalValueSuccessful();
                }
                catch (Exception e) {
                    if (DebugConstants.showLogMessages)
                        e.printStackTrace();
                }
                break;
            case "SafeAndSound/setlicencerenewaldate":
                try
                {
                    mVehicleAdminFragment.UpdateVehicleLicenseRenewalDateValueSuccessful();
                }
                catch (Exception e) {
                    if (DebugConstants.showLogMessages)
                        e.printStackTrace();
                }
                break;
            case "SafeAndSound/setnextservicedate":
                try
                {
                    mVehicleAdminFragment.UpdateVehicleNextServiceDateValueSuccessful();
                }
                catch (Exception e) {
                    if (DebugConstants.showLogMessages)
                        e.printStackTrace();
                }
                break;
            case "SafeAndSound/setvehiclename":
                try
                {
                    mVehicleAdminFragment.UpdateVehicleNameSuccessful();
                } catch (Exception e)
                {
                    if (DebugConstants.showLogMessages)
                        e.printStackTrace();
                }
                break;
            case "SafeAndSound/setdefaulttriptype":
                try
                {
                    mVehicleAdminFragment.UpdateVehicleTripTypeSuccessful();
                } catch (Exception e)
                {
                    if (DebugConstants.showLogMessages)
                        e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The server's message and status code are passed to the view unchanged. URLs not listed are
     * ignored.
     */
    @Override
    public void onErrorResponseCompleted(String requestURL, String errorMsg, int statusCode)
    {
        switch (requestURL)
        {
            case "SafeAndSound/latestlocation":
                mVehicleAdminFragment.UnsuccessfulVehicleLocationsReceived(errorMsg, statusCode);
                break;
            case "SafeAndSound/getvehicle":
                mVehicleAdminFragment.RetrieveVehicleByVehicleIdUnsuccessful(errorMsg, statusCode);
                break;
            case "SafeAndSound/getnextservice":
                mVehicleAdminFragment.RetrieveVehicleServiceInfoUnsuccessful(errorMsg, statusCode);
                break;
            case "SafeAndSound/setodometer":
                mVehicleAdminFragment.UpdateVehicleOdometerValueUnsuccessful(errorMsg, statusCode);
                break;
            case "SafeAndSound/setserviceinterval":
                mVehicleAdminFragment.UpdateVehicleServiceIntervalValueUnsuccessful(errorMsg, statusCode);
                break;
            case "SafeAndSound/setlicencerenewaldate":
                mVehicleAdminFragment.UpdateVehicleLicenseRenewalDateValueUnsuccessful(errorMsg, statusCode);
                break;
            case "SafeAndSound/setnextservicedate":
                mVehicleAdminFragment.UpdateVehicleNextServiceDateValueUnsuccessful(errorMsg, statusCode);
                break;
            case "SafeAndSound/setvehiclename":
                mVehicleAdminFragment.UpdateVehicleNameUnsuccessful(errorMsg, statusCode);
                break;
            case "SafeAndSound/setdefaulttriptype":
                mVehicleAdminFragment.UpdateVehicleTripTypeUnsuccessful(errorMsg, statusCode);
                break;
        }
    }

    @Override
    public void onRequestFinished(String requestName, IWebRequest requestPresenter, int queueCount) {
        // Logs only when DebugConstants.showLogMessages is on.
        if (DebugConstants.showLogMessages)
            Log.d(TAG, "Request Queue Size: " +queueCount);
        // Zero or a negative count means no requests remain queued. MainPresenter's main view must
        // be set by then, because it is dereferenced here.
        if (queueCount <=0)
            MainPresenter.getMainView().SetFinishProcessing();
    }

    @Override
    public String getRequestPresenter() {
        // Reports MainPresenter.TAG rather than this class's own TAG.
        return MainPresenter.TAG;
    }
}
