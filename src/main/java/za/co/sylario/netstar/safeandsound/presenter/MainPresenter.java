/*
 * Acts as the presenter between the main screen and the backend, for vehicles, locations, arm
 * status, trips, alerts, emailed reports, configuration and push registration. Each request method
 * builds a fresh manager and hands it the API token, the application and this presenter as its
 * IWebRequest. Replies are handled in OnResponseCompleted and onErrorResponseCompleted, which
 * dispatch on the resource path and call the matching success or failure method on the view. Three
 * pieces of state link requests to replies: the static view, the arm state recorded by
 * SetArmStatus, and a counter that routes replies shared by the two latest-trip requests. The busy
 * indicator is turned on by some request methods and turned off once the reported request queue
 * size drops low enough.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;
import android.util.LongSparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.common.VehicleArmingStates;
import za.co.sylario.netstar.safeandsound.infrastructure.AlertManager;
import za.co.sylario.netstar.safeandsound.infrastructure.ArmManager;
import za.co.sylario.netstar.safeandsound.infrastructure.PushNotificationManager;
import za.co.sylario.netstar.safeandsound.infrastructure.SafeAndSoundRequestQueue;
import za.co.sylario.netstar.safeandsound.infrastructure.SendTripReportFilteredByDate;
import za.co.sylario.netstar.safeandsound.infrastructure.SignInManager;
import za.co.sylario.netstar.safeandsound.infrastructure.TripReportManager;
import za.co.sylario.netstar.safeandsound.infrastructure.VehicleManager;
import za.co.sylario.netstar.safeandsound.model.ArmStatus;
import za.co.sylario.netstar.safeandsound.model.ConfigurationSettings;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.model.VehicleAlert;
import za.co.sylario.netstar.safeandsound.model.VehicleLocation;
import za.co.sylario.netstar.safeandsound.model.VehicleTrip;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IMainPresenter;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;
import za.co.sylario.netstar.safeandsound.wearable.SafeAndSoundProviderService;

public class MainPresenter implements IMainPresenter, IWebRequest {

    public static final String TAG = "MainPresenter";

    /**
     * Static, so constructing a presenter replaces the view for every instance and for
     * getMainView; every callback below goes to the view that was set last.
     */
    private static IMainView mMainView;

    /**
     * Holds the interim state shown when a set-arm reply arrives. It is written only for Armed or
     * Disarmed requests, so any other requested status leaves the previous value in place, which
     * is null until the first such call.
     */
    private String lastArmStatus;

    /**
     * Latest-ten-trips requests still waiting for their reply. Both latest trip requests answer
     * under "SafeAndSound/latesttrips", so this tells the trip list's replies from the last trip's.
     */
    private int mPendingLatestTenTripsRequests;

    /**
     * One Gson instance with default settings, shared by every JSON reply parsed below.
     */
    private Gson mGson = new GsonBuilder().create();

    /**
     * Sets the shared static view, which the request methods then read for the application and the
     * callbacks.
     */
    public MainPresenter(IMainView view) {
        super();
        mMainView = view;
    }

    /**
     * Returns the view of the most recently constructed presenter, or null if none has been
     * constructed yet.
     */
    public static IMainView getMainView() {
        return mMainView;
    }

    @Override
    public void GetArmStatus(Long vehicleId) {
        // A new manager is made on every call; unlike the report requests, this one does not show
        // the busy indicator.
        ArmManager armManager = new ArmManager();
        armManager.GetArmStatus(SettingsConfiguration.getApiToken(), vehicleId, this, mMainView.getSafeAndSoundApplication());
    }

    @Override
    public void SetArmStatus(Long vehicleId, String armStatus){
        // The requested status is compared with equals, so it must not be null. For example, a
        // request for Armed records WaitingToArm, and that interim value, not Armed, goes to the
        // view and the wearable when the set reply arrives.
        if (armStatus.equals(VehicleArmingStates.ArmingState.Armed.toString())) {
            lastArmStatus = VehicleArmingStates.ArmingState.WaitingToArm.toString();
        }
        else  if (armStatus.equals(VehicleArmingStates.ArmingState.Disarmed.toString())){
            lastArmStatus = VehicleArmingStates.ArmingState.WaitingToDisarm.toString();
        }

        ArmManager armManager = new ArmManager();
        armManager.SetArmStatus(SettingsConfiguration.getApiToken(), vehicleId, armStatus, this, mMainView.getSafeAndSoundApplication());
    }

    @Override
    public void UpdateArmStatus(Long vehicleId, String armStatus){
        // Drops updates for any vehicle other than the active one: with vehicle 3 active, an
        // update for vehicle 7 is ignored. Long.equals compares values, so boxed ids that are
        // equal but are different objects still match.
        if (getMainView().GetActiveVehicle() != null && getMainView().GetActiveVehicle().getId().equals(vehicleId)) {
            mMainView.SuccessfulVehicleStatusReceived(armStatus);
        }
    }

    @Override
    public void SendDetailedTripReport(Long vehicleId) {
        // The indicator shown here is cleared through onRequestFinished or
        // onErrorResponseCompleted once the request queue is small enough.
        mMainView.SetBusyProcessing();

        TripReportManager tripReportManager = new TripReportManager();
        tripReportManager.SendDetailedTripReport(SettingsConfiguration.getApiToken(), vehicleId, this, mMainView.getSafeAndSoundApplication());
    }

    @Override
    public void SendAlertReportFilteredByDate(Long vehicleId, String startDate, String endDate) {
        mMainView.SetBusyProcessing();

        // The date strings go to the manager exactly as given; no format check is made here.
        AlertManager alertManager = new AlertManager();
        alertManager.SendAlertReportFilteredByDate(SettingsConfiguration.getApiToken(), vehicleId, startDate, endDate, this, mMainView.getSafeAndSoundApplication());
    }

    @Override
    public void SendTripReportFilteredByDate(Long vehicleId, String startDate, String endDate) {
        mMainView.SetBusyProcessing();

        TripReportManager tripReportManager = new TripReportManager();
        tripReportManager.SendTripReportFilteredByDate(SettingsConfiguration.getApiToken(), vehicleId, startDate, endDate, this, mMainView.getSafeAndSoundApplication());
    }

    @Override
    public void GetConfigurationSettings() {
        mMainView.SetBusyProcessing();

        SignInManager signInManager = new SignInManager();
        // The fixed literal "SafeAndSound" is passed to the manager with the token.
        signInManager.GetConfigurationSettings(SettingsConfiguration.getApiToken(), "SafeAndSound", this, mMainView.getSafeAndSoundApplication());
    }

    @Override
    public void GetAllVehicleLocations(boolean showBusyProcessing) {

        // The busy indicator is shown only when both the caller asks for it and a subscriber
        // exists.
        if (showBusyProcessing && mMainView.getSafeAndSoundApplication().getSubscriber() != null)
            mMainView.SetBusyProcessing();

        // Without a subscriber no request is made and the busy indicator is left untouched.
        if (mMainView.getSafeAndSoundApplication().getSubscriber() != null) {

            VehicleManager vehicleManager = new VehicleManager();
            // The current subscriber's vehicle display IDs pick the vehicles whose latest
            // locations are requested. The busy flag is passed along to the manager as well.
            vehicleManager.GetLatestLocations(SettingsConfiguration.getApiToken(), null,
                    mMainView.getSafeAndSoundApplication().getSubscriber().getVehicleDisplayIDs(), this, mMainView.getSafeAndSoundApplication(), showBusyProcessing);
        }
    }

    @Override
    public void GetVehicles() {
        // Without a subscriber, nothing is requested and the busy indicator is not shown.
        if (mMainView.getSafeAndSoundApplication().getSubscriber() != null) {
            mMainView.SetBusyProcessing();
            VehicleManager vehicleManager = new VehicleManager();
            vehicleManager.GetVehicles(SettingsConfiguration.getApiToken(),
                    mMainView.getSafeAndSoundApplication().getSubscriber().getVehicleDisplayIDs(), this, mMainView.getSafeAndSoundApplication());
        }
    }

    @Override
    public void GetVehicleAlerts(Long vehicleId, String startDate, String endDate, int pageIndex, int pageSize) {
        // Paging values go to the manager unchanged, and no busy indicator is shown for alert
        // queries.
        AlertManager alertManager = new AlertManager();
        alertManager.GetVehicleAlerts(SettingsConfiguration.getApiToken(), vehicleId, startDate, endDate, pageIndex, pageSize, this, mMainView.getSafeAndSoundApplication());
    }

    @Override
    public void GetLatestTenVehicleAlerts(Long vehicleId, int pageIndex, int pageSize) {
        AlertManager alertManager = new AlertManager();
        alertManager.GetVehicleLatestAlerts(SettingsConfiguration.getApiToken(), vehicleId, pageIndex, pageSize, this, mMainView.getSafeAndSoundApplication());
    }

    @Override
    public void GetTripAlerts(Long tripID) {
        AlertManager alertManager = new AlertManager();
        alertManager.GetTripAlerts(SettingsConfiguration.getApiToken(), tripID, this, mMainView.getSafeAndSoundApplication());
    }

    @Override
    public void GetLatestVehicleTrip(Long vehicleId) {
        // The pending counter is not incremented here, so if no ten-trip request is outstanding,
        // this reply takes the single-trip route in the latesttrips case.
        mMainView.SetBusyProcessing();

        SendTripReportFilteredByDate tripManager = new SendTripReportFilteredByDate();
        tripManager.GetLatestTrip(SettingsConfiguration.getApiToken(), vehicleId, this, mMainView.getSafeAndSoundApplication());
    }

    @Override
    public void GetLatestTenVehicleTrips(Long vehicleId) {
        // The count goes up before the request is issued, so the reply always finds it. For
        // example, two ten-trip requests make the count 2, and the next two latesttrips replies
        // each take one off and go to the list callback.
        mPendingLatestTenTripsRequests++;
        SendTripReportFilteredByDate tripManager = new SendTripReportFilteredByDate();
        tripManager.GetLatestTenTrips(SettingsConfiguration.getApiToken(), vehicleId, this, mMainView.getSafeAndSoundApplication());
    }

    @Override
    public void GetTripLocations(Long tripID) {
        SendTripReportFilteredByDate tripManager = new SendTripReportFilteredByDate();
        tripManager.GetTripLocations(SettingsConfiguration.getApiToken(), tripID, this, mMainView.getSafeAndSoundApplication());
    }

    @Override
    public void GetVehicleTrips(Long vehicleId, String startDate, String endDate) {
        SendTripReportFilteredByDate tripManager = new SendTripReportFilteredByDate();
        tripManager.GetTrips(SettingsConfiguration.getApiToken(),vehicleId, startDate, endDate, this, mMainView.getSafeAndSoundApplication());
    }

    @Override
    public void RegisterDeviceForPushNotifications(String registrationId) {
        PushNotificationManager pushNotificationManager = new PushNotificationManager();
        pushNotificationManager.RegisterDeviceForPushNotifications(SettingsConfiguration.getApiToken(), registrationId, this, mMainView.getSafeAndSoundApplication());
    }

    @Override
    public void UpdateTripInfo(Long tripId, Boolean wasReceived) {
        SendTripReportFilteredByDate tripManager = new SendTripReportFilteredByDate();
        // The received flag is passed through unchanged. On success the reply body is ignored, and
        // only the view's update callback runs.
        tripManager.UpdateTripInfo(SettingsConfiguration.getApiToken(), tripId, wasReceived, this, mMainView.getSafeAndSoundApplication());
    }

    @Override
    public void OnResponseCompleted(String resourceUrl, String response) {
        switch (resourceUrl) {
            case "SafeAndSound/latestlocation": {
                try {
                    // Gson returns null for an empty or "null" body. The loop then throws, and the
                    // catch handles it silently; for this case the view gets no failure callback.
                    ArrayList<VehicleLocation> locations = mGson.fromJson(response, new TypeToken<List<VehicleLocation>>() {
                    }.getType());

                    Map<Long, VehicleLocation> vehicleLocationMap = new HashMap<>();
                    for (VehicleLocation vehicleLocation : locations) {
                        // Gson fills fields directly without calling setters, so each value is
                        // sent back through its own setter to apply whatever processing the setter
                        // performs.
                        vehicleLocation.setGeoAddress(vehicleLocation.getLatitude(), vehicleLocation.getLongitude(), vehicleLocation.getGeoAddress());
                        vehicleLocation.setDateTime(vehicleLocation.getDateTime());
                        // The map is keyed by vehicle id, so if a reply holds two locations for
                        // the same vehicle, the later one replaces the earlier.
                        vehicleLocationMap.put(vehicleLocation.getVehicleId(), vehicleLocation);
                    }
                    mMainView.SuccessfulVehicleLocationsReceived(vehicleLocationMap);
                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                }
                break;
            }

            case "SafeAndSound/vehicles": {
                try {
                    ArrayList<Vehicle> vehicles = mGson.fromJson(response, new TypeToken<List<Vehicle>>() {
                    }.getType());

                    // The sparse array is sized to the reply, and a repeated id keeps the last
                    // vehicle with that id.
                    LongSparseArray<Vehicle> vehicleMap = new LongSparseArray<>(vehicles.size());
                    for (Vehicle vehicle : vehicles) {
                        vehicleMap.put(vehicle.getId(), vehicle);
                    }
                    mMainView.SuccessfulVehiclesReceived(vehicleMap);
                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mMainView.UnsuccessfulVehiclesReceived(mMainView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            }

            case "SafeAndSound/getarmstatus": {
                try {
                    // A null result, such as from an empty body, skips both the view and the
                    // wearable without reporting an error.
                    ArmStatus armStatus = mGson.fromJson(response, ArmStatus.class);

                    if (armStatus != null) {
                        mMainView.SuccessfulVehicleStatusReceived(armStatus.getArmStatus());

                        // The status is forwarded to the wearable only when a provider service
                        // instance currently exists.
                        if (SafeAndSoundProviderService.getService() != null) {
                            SafeAndSoundProviderService.getService().SendArm(armStatus.getArmStatus());
                        }
                    }

                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mMainView.UnsuccessfulVehicleStatusReceived(mMainView
                            .getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            }

            case "SafeAndSound/setarmstatus": {
                // The reply body is ignored. The view and wearable get the interim WaitingToArm or
                // WaitingToDisarm value recorded by SetArmStatus, or null if none was recorded.
                mMainView.UpdateArmStatus(lastArmStatus);

                if (SafeAndSoundProviderService.getService() != null) {
                    SafeAndSoundProviderService.getService().SendArm(lastArmStatus);
                }
                break;
            }

            case "SafeAndSound/triplocations": {
                try {
                    ArrayList<VehicleLocation> tripLocations = mGson.fromJson(response, new TypeToken<List<VehicleLocation>>() {
                    }.getType());
                    for (VehicleLocation vehicleLocation : tripLocations) {
                        vehicleLocation.setGeoAddress(vehicleLocation.getLatitude(), vehicleLocation.getLongitude(), vehicleLocation.getGeoAddress());
                        vehicleLocation.setDateTime(vehicleLocation.getDateTime());
                    }
                    mMainView.SuccessfulVehicleTripLocationReceived(tripLocations);
                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mMainView.UnsuccessfulVehicleTripLocationReceived(mMainView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            }

            case "SafeAndSound/latesttrips": {
                // The pending count is taken and reduced before parsing, so a reply that fails to
                // parse still uses up its pending ten-trip request.
                boolean latestTenTrips = mPendingLatestTenTripsRequests > 0;
                if (latestTenTrips)
                    mPendingLatestTenTripsRequests--;
                try {
                    ArrayList<VehicleTrip> vehicleTrip = mGson.fromJson(response, new TypeToken<List<VehicleTrip>>() {
                    }.getType());

                    for (VehicleTrip vehicleTrip1 : vehicleTrip) {
                        // Both the start and end locations go back through their setters, as
                        // location replies do. A trip with no start or end throws, and the whole
                        // reply is then treated as a failure.
                        vehicleTrip1.getTripStart().setGeoAddress(vehicleTrip1.getTripStart().getLatitude(), vehicleTrip1.getTripStart().getLongitude(), vehicleTrip1.getTripStart().getGeoAddress());
                        vehicleTrip1.getTripStart().setDateTime(vehicleTrip1.getTripStart().getDateTime());

                        vehicleTrip1.getTripEnd().setGeoAddress(vehicleTrip1.getTripEnd().getLatitude(), vehicleTrip1.getTripEnd().getLongitude(), vehicleTrip1.getTripEnd().getGeoAddress());
                        vehicleTrip1.getTripEnd().setDateTime(vehicleTrip1.getTripEnd().getDateTime());
                    }

                    // A reply to a latest-ten-trips request goes to the list whatever its count.
                    // Otherwise one trip goes to the single-trip callback, and an empty list
                    // produces no callback at all.
                    if (!latestTenTrips && vehicleTrip.size() == 1)
                        mMainView.SuccessfulVehicleLatestTripReceived(vehicleTrip.get(0));
                    else if (latestTenTrips || vehicleTrip.size() > 1)
                        mMainView.SuccessfulTenVehicleLatestTripsReceived(vehicleTrip);
                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    // A failed parse always goes to the single-trip failure callback, even when
                    // the reply was for a ten-trip request.
                    mMainView.UnsuccessfulVehicleLatestTripReceived(mMainView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            }

            case "SafeAndSound/latesttripsbydaterange": {
                try {
                    // Every trip in the reply goes to one callback, and an empty list is passed on
                    // as it is.
                    ArrayList<VehicleTrip> vehicleTrips = mGson.fromJson(response, new TypeToken<List<VehicleTrip>>() {
                    }.getType());

                    for (VehicleTrip vehicleTrip : vehicleTrips) {
                        vehicleTrip.getTripStart().setGeoAddress(vehicleTrip.getTripStart().getLatitude(), vehicleTrip.getTripStart().getLongitude(), vehicleTrip.getTripStart().getGeoAddress());
                        vehicleTrip.getTripStart().setDateTime(vehicleTrip.getTripStart().getDateTime());

                        vehicleTrip.getTripEnd().setGeoAddress(vehicleTrip.getTripEnd().getLatitude(), vehicleTrip.getTripEnd().getLongitude(), vehicleTrip.getTripEnd().getGeoAddress());
                        vehicleTrip.getTripEnd().setDateTime(vehicleTrip.getTripEnd().getDateTime());
                    }
                    mMainView.SuccessfulVehicleTripByDateRangeReceived(vehicleTrips);
                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mMainView.UnsuccessfulVehicleTripByDateRangeReceived(mMainView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            }

            case "SafeAndSound/notificationhistory": {
                try {
                    // Each alert's location goes back through its setters. An alert with no
                    // location throws, and the whole reply then fails.
                    ArrayList<VehicleAlert> vehicleAlert = mGson.fromJson(response, new TypeToken<List<VehicleAlert>>() {
                    }.getType());

                    for (VehicleAlert vehicleAlert1 : vehicleAlert) {
                        vehicleAlert1.getLocation().setGeoAddress(vehicleAlert1.getLocation().getLatitude(), vehicleAlert1.getLocation().getLongitude(), vehicleAlert1.getLocation().getGeoAddress());
                        vehicleAlert1.getLocation().setDateTime(vehicleAlert1.getLocation().getDateTime());
                    }

                    mMainView.SuccessfulVehicleAlertsReceived(vehicleAlert);
                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mMainView.UnsuccessfulVehicleAlertsReceived(mMainView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            }

            case "SafeAndSound/tripnotificationhistory": {
                try {
                    // This is handled the same way as the alert history above, but the result goes
                    // to the trip-alert callbacks.
                    ArrayList<VehicleAlert> vehicleAlert = mGson.fromJson(response, new TypeToken<List<VehicleAlert>>() {
                    }.getType());

                    for (VehicleAlert vehicleAlert1 : vehicleAlert) {
                        vehicleAlert1.getLocation().setGeoAddress(vehicleAlert1.getLocation().getLatitude(), vehicleAlert1.getLocation().getLongitude(), vehicleAlert1.getLocation().getGeoAddress());
                        vehicleAlert1.getLocation().setDateTime(vehicleAlert1.getLocation().getDateTime());
                    }

                    mMainView.SuccessfulTripAlertsReceived(vehicleAlert);
                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mMainView.UnsuccessfulTripAlertsReceived(mMainView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            }

            case "SafeAndSound/notificationhistorybydaterange": {
                try {
                    // This is the date-range variant of the alert history, handled the same way
                    // with its own callbacks.
                    ArrayList<VehicleAlert> vehicleAlert = mGson.fromJson(response, new TypeToken<List<VehicleAlert>>() {
                    }.getType());

                    for (VehicleAlert vehicleAlert1 : vehicleAlert) {
                        vehicleAlert1.getLocation().setGeoAddress(vehicleAlert1.getLocation().getLatitude(), vehicleAlert1.getLocation().getLongitude(), vehicleAlert1.getLocation().getGeoAddress());
                        vehicleAlert1.getLocation().setDateTime(vehicleAlert1.getLocation().getDateTime());
                    }

                    mMainView.SuccessfulVehicleAlertsByDateRangeReceived(vehicleAlert);
                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mMainView.UnsuccessfulVehicleAlertsByDateRangeReceived(mMainView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            }

            case "SafeAndSoundReporting/senddetailtripreport": {
                try {
                    // The string in the reply's "Response" field is passed to the view. A non-JSON
                    // body or a missing field throws JSONException, which is always printed; the
                    // view then gets no callback for the report.
                    JSONObject jsonObject = new JSONObject(response);
                    mMainView.SuccessfulDetailedReportSend(jsonObject.getString("Response"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case "SafeAndSoundReporting/sendalerthistoryreport": {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    mMainView.SuccessfulAlertReportFilteredByDateSend(jsonObject.getString("Response"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case "SafeAndSoundReporting/sendtripreport": {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    mMainView.SuccessfulTripReportFilteredByDateSend(jsonObject.getString("Response"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            case "SafeAndSound/configurationsettings": {
                try {
                    // A null result from an empty body is passed to the view as it is; only an
                    // exception triggers the failure callback.
                    ConfigurationSettings configurationSettings = mGson.fromJson(response, ConfigurationSettings.class);
                    mMainView.SuccessfulGetConfigurations(configurationSettings);
                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mMainView.UnsuccessfulGetConfigurations(mMainView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
            }

            case "SafeAndSound/updatetripinfo":
                mMainView.SuccessfulUpdateVehicleTripInfo();
                break;

            case "SafeAndSound/registerdeviceforpushnotifications":{
                // Registration success is only logged, and only when debug logging is on; the view
                // is not told.
                if (DebugConstants.showLogMessages)
                    Log.d(TAG, "Notification Hub: Successfully Registered");
                break;
            }

        }
    }

    @Override
    public void onErrorResponseCompleted(String resourceUrl, String response, int statusCode) {
        switch (resourceUrl) {
            case "SafeAndSound/vehicles":
                mMainView.UnsuccessfulVehiclesReceived(response, statusCode);
                break;

            case "SafeAndSound/latesttrips":
                // The guard keeps the count from going negative. Decrementing here stops an
                // outstanding count from sending a later single-trip reply to the list callback.
                if (mPendingLatestTenTripsRequests > 0)
                    mPendingLatestTenTripsRequests--;
                mMainView.UnsuccessfulVehicleLatestTripReceived(response, statusCode);
                break;

            case "SafeAndSound/notificationhistory":
                mMainView.UnsuccessfulVehicleAlertsReceived(response, statusCode);
                break;

            case "SafeAndSound/latesttripsbydaterange":
                mMainView.UnsuccessfulVehicleTripByDateRangeReceived(response, statusCode);
                break;

            case "SafeAndSound/notificationhistorybydaterange":
                mMainView.UnsuccessfulVehicleAlertsByDateRangeReceived(response, statusCode);
                break;

            case "SafeAndSound/triplocations":
                mMainView.UnsuccessfulVehicleTripLocationReceived(response, statusCode);
                break;

            case "SafeAndSound/tripnotificationhistory":
                mMainView.UnsuccessfulTripAlertsReceived(response, statusCode);
                break;

            case "SafeAndSound/getarmstatus":
                mMainView.UnsuccessfulVehicleStatusReceived(response, statusCode);
                break;

            // Error bodies from the report endpoints are expected to be JSON with a "Response"
            // field. A non-JSON error body is logged and passed to the view as it is.
            case "SafeAndSoundReporting/sendalerthistoryreport":
                try {
                    // The error body is parsed for its "Response" field. If it is not JSON or
                    // lacks the field, the raw body is passed on instead, so the view is always
                    // told.
                    JSONObject jsonObject = new JSONObject(response);
                    mMainView.UnSuccessfulAlertReportFilteredByDateSend(jsonObject.getString("Response"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mMainView.UnSuccessfulAlertReportFilteredByDateSend(response);
                }
                break;

            case "SafeAndSoundReporting/sendtripreport":
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    mMainView.UnSuccessfulTripReportFilteredByDateSend(jsonObject.getString("Response"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mMainView.UnSuccessfulTripReportFilteredByDateSend(response);
                }
                break;

            case "SafeAndSoundReporting/senddetailtripreport":
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    mMainView.UnSuccessfulDetailedReportSend(jsonObject.getString("Response"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mMainView.UnSuccessfulDetailedReportSend(response);
                }
                break;

            case "SafeAndSound/configurationsettings":
                // The configuration failure gets the server's body and status, unlike the parse
                // failure, which reports the generic message with 408.
                mMainView.UnsuccessfulGetConfigurations(response, statusCode);
                break;

            case "SafeAndSound/updatetripinfo":
                // Only this path reports a failed trip-info update. A successful reply is never
                // parsed, so it cannot fail that way.
                mMainView.UnsuccessfulUpdateVehicleTripInfo(response, statusCode);
                break;

            case "SafeAndSound/registerdeviceforpushnotifications":{
                if (DebugConstants.showLogMessages)
                    Log.d(TAG, "Notification Hub: Registration Failed");
                break;
            }
        }

        // This check uses at most one, where onRequestFinished uses zero or fewer. A map size of 1
        // clears the busy indicator here, while a size of 2 leaves it on.
        int requestQueueSize = SafeAndSoundRequestQueue.getInstance(mMainView.getSafeAndSoundApplication()).getRequestMapSize();
        if (requestQueueSize <= 1)
            mMainView.SetFinishProcessing();
    }

    @Override
    public void onRequestFinished(String requestUrl, IWebRequest requester, int requestQueueSize) {
        if (DebugConstants.showLogMessages)
            Log.d(TAG, "Request Queue Size: " + requestQueueSize);
        if (requestQueueSize <= 0) {
            mMainView.SetFinishProcessing();
        }
    }

    @Override
    public String getRequestPresenter() {
        return TAG;
    }
}
