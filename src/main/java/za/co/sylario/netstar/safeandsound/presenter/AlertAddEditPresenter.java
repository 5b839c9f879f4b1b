/*
 * Drives an alert add/edit screen by starting web requests through manager classes and turning
 * their string replies into model objects for the view. Each request passes this presenter as its
 * IWebRequest callback. Replies come back through OnResponseCompleted or onErrorResponseCompleted,
 * and the uuid, an endpoint-style string, selects the view method to call. Parse failures are
 * reported through the same Unsuccessful view methods as server errors. The view's busy indicator
 * is cleared only when onRequestFinished reports an empty queue.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.text.TextUtils;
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
import za.co.sylario.netstar.safeandsound.infrastructure.AlertNotificationManager;
import za.co.sylario.netstar.safeandsound.infrastructure.SignInManager;
import za.co.sylario.netstar.safeandsound.infrastructure.VehicleManager;
import za.co.sylario.netstar.safeandsound.infrastructure.ZoneManager;
import za.co.sylario.netstar.safeandsound.model.AlertNotification;
import za.co.sylario.netstar.safeandsound.model.Geozone;
import za.co.sylario.netstar.safeandsound.model.Subscriber;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IAlertAddEditPresenter;
import za.co.sylario.netstar.safeandsound.viewInterface.IAlertAddEditView;

public class AlertAddEditPresenter implements IAlertAddEditPresenter, IWebRequest {

    /**
     * Used as the log tag and returned by getRequestPresenter, so it identifies this presenter to
     * the request layer.
     */
    private String TAG = "AlertAddEditPresenter";
    /**
     * One Gson instance is shared by every parse in this presenter, including the nested metadata
     * parse.
     */
    private Gson mGson = new GsonBuilder().create();
    /**
     * Receives every result and supplies the application object that each manager call needs.
     */
    IAlertAddEditView mAlertAddEditView;

    public AlertAddEditPresenter(IAlertAddEditView pAlertView)
    {
        mAlertAddEditView = pAlertView;
    }

    //request
    @Override
    public void AddOrUpdateAlertNotification(String apiToken, AlertNotification alertNotification) {
        // Unlike RetrieveGeoZones, this request does not show the busy indicator first.
        new AlertNotificationManager().AddOrUpdateAlertNotification(apiToken, alertNotification, this, mAlertAddEditView.getSafeAndSoundApplication());
    }

    @Override
    public void GetVehicles() {
        // Uses the stored API token rather than a caller-supplied one, and passes null for the
        // manager's second argument.
        new VehicleManager().GetVehicles(SettingsConfiguration.getApiToken(), null, this, mAlertAddEditView.getSafeAndSoundApplication());
    }

    @Override
    public void RetrieveGeoZones() {
        // Busy is set before the request starts. It is cleared in onRequestFinished once the queue
        // count reaches zero.
        mAlertAddEditView.SetBusyProcessing();
        new ZoneManager().GetGeoZones(SettingsConfiguration.getApiToken(), this, mAlertAddEditView.getSafeAndSoundApplication());
    }

    @Override
    public void RequestSubscriberInfo(String token)
    {
        new SignInManager().GetSubscriberInformation(token, this, mAlertAddEditView.getSafeAndSoundApplication());

    }

    //responses
    @Override
    public void OnResponseCompleted(String uuid, String pResponse) {
        // The uuid is matched exactly against endpoint strings. Any uuid not listed here is
        // ignored without notifying the view.
        switch (uuid) {
            case "SafeAndSound/addorupdatealerts": {
                //Add or Update alert successful
                AlertNotification alertNotification = null;
                try {
                    // The try also covers the view callback, so an exception thrown inside
                    // AddUpdateAlertSuccessful is reported as an unsuccessful add or update.
                    alertNotification = mGson.fromJson(pResponse, AlertNotification.class);
                    mAlertAddEditView.AddUpdateAlertSuccessful(alertNotification);
                } catch (Exception pException) {
                    if (DebugConstants.showLogMessages) {
                        pException.printStackTrace();
                    }
                    // Local parse failures reuse the generic message with HTTP_CLIENT_TIMEOUT
                    // (408) as the reference, so the view cannot tell them apart from a server
                    // 408.
                    mAlertAddEditView.AddUpdateAlertUnsuccessful(mAlertAddEditView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
            }
            break;
            case "SafeAndSound/vehicles": {
                //Get vehicles successful
                ArrayList<Vehicle> vehicleArrayList = null;
                try {
                    Type type = new TypeToken<List<Vehicle>>() {}.getType();
                    // Gson builds an ArrayList for a List type, which allows the assignment. A
                    // null or empty body yields null, and the size() call below then throws, which
                    // reaches the catch.
                    vehicleArrayList = mGson.fromJson(pResponse, type);

                    // Vehicles are keyed by id. If two vehicles share an id, for example 5 and 5,
                    // the later one overwrites the earlier, leaving one entry.
                    LongSparseArray<Vehicle> vehicleLongSparseArray = new LongSparseArray<Vehicle>(vehicleArrayList.size());
                    for (Vehicle lVehicle : vehicleArrayList) {
                        vehicleLongSparseArray.put(lVehicle.getId(), lVehicle);
                    }
                    mAlertAddEditView.SuccessfulVehiclesReceived(vehicleLongSparseArray);
                } catch (Exception pException) {
                    if (DebugConstants.showLogMessages) {
                        pException.printStackTrace();
                    }
                    mAlertAddEditView.UnsuccessfulVehiclesReceived(mAlertAddEditView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
            }
            break;
            case "SafeAndSound/geozones": {
                ArrayList<Geozone> lGeoZones = null;
                try {
                    Type type = new TypeToken<List<Geozone>>() {}.getType();
                    lGeoZones = mGson.fromJson(pResponse, type);

                    // Each zone's metadata is parsed on its own, so one bad metadata string falls
                    // back to defaults without failing the whole list.
                    for (Geozone geoZone : lGeoZones) {
                        try {
                            //parse the meta data
                            geoZone.setGeoZoneMetaData(mGson.fromJson(geoZone.getEditorMetadata(), Geozone.GeoZoneMetaData.class));
                        } catch (Exception pException) {
                            //if error use default meta data
                            Geozone.GeoZoneMetaData defaultMetaData = new Geozone.GeoZoneMetaData();
                            defaultMetaData.setHeight("0");
                            defaultMetaData.setWidth("0");
                            // The fallback metadata is zero size with this fixed colour and a
                            // polygon shape.
                            defaultMetaData.setColor("#00275D");
                            defaultMetaData.setShape("polygon");
                            if (!TextUtils.isEmpty(geoZone.getZone())) {
                                // The check is case-sensitive. A zone text containing "CIRCULAR"
                                // switches the fallback shape to circle, while "circular" leaves
                                // it as polygon.
                                if (geoZone.getZone().contains("CIRCULAR")) {
                                    defaultMetaData.setShape("circle");
                                }
                            }
                            geoZone.setGeoZoneMetaData(defaultMetaData);
                            if (DebugConstants.showLogMessages) {
                                pException.printStackTrace();
                            }
                        }
                    }

                    //Add geo zones
                    mAlertAddEditView.GetGeoZonesSuccessful(lGeoZones);
                } catch (Exception pException) {
                    if (DebugConstants.showLogMessages) {
                        pException.printStackTrace();
                    }
                    mAlertAddEditView.GetGeoZonesUnsuccessful(mAlertAddEditView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
            }
            break;
            case "SafeAndSound/subscriber":
                Subscriber lSubscriber;
                try {
                    lSubscriber = mGson.fromJson(pResponse, Subscriber.class);
                    mAlertAddEditView.RequestSubscriberInfoSuccessful(lSubscriber);
                } catch (Exception pException) {
                    if (DebugConstants.showLogMessages) {
                        pException.printStackTrace();
                    }
                    mAlertAddEditView.RequestSubscriberInfoUnsuccessful(mAlertAddEditView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }

        }
    }

    @Override
    public void onErrorResponseCompleted(String uuid, String pDescription, int pReference) {
        // Server-side failures pass their own description and reference straight through. As in
        // the success switch, unknown uuids are ignored.
        switch (uuid){
            case "SafeAndSound/addorupdatealerts":
                mAlertAddEditView.AddUpdateAlertUnsuccessful(pDescription,pReference);
                break;
            case "SafeAndSound/vehicles":
                mAlertAddEditView.UnsuccessfulVehiclesReceived(pDescription, pReference);
                break;
            case "SafeAndSound/geozones":
                mAlertAddEditView.GetGeoZonesUnsuccessful(pDescription,pReference);
                break;
            case "SafeAndSound/subscriber":
                mAlertAddEditView.RequestSubscriberInfoUnsuccessful(pDescription,pReference);
                break;
        }
    }

    @Override
    public void onRequestFinished(String uuid, IWebRequest response, int numinqueue) {
        if (DebugConstants.showLogMessages) {
            //Log request queue size
            Log.d(TAG, "Request Queue Size: " + numinqueue);
        }
        //if request queue is empty and loading view is being displayed, set finished processing
        if (numinqueue <= 0) {
            mAlertAddEditView.SetFinishProcessing();
        }
    }

    @Override
    public String getRequestPresenter() {
        // Identifies this presenter by its own TAG, unlike the fragment presenters, which report
        // MainPresenter's.
        return TAG;
    }
}
