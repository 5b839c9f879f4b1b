/*
 * Lists and deletes geozones for a zone-management view. DeleteGeoZone and RetrieveGeoZones each
 * start a ZoneManager request with the stored API token and mark the view busy. The results come
 * back through the IWebRequest callbacks, which are routed by request key string. For the list
 * result, the JSON array is parsed, and then each zone's editor metadata string is parsed; any
 * zone whose metadata is missing or bad gets default metadata. The view and the Gson instance are
 * shared by all callbacks, and the busy state ends only when the web queue empties.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.text.TextUtils;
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
import za.co.sylario.netstar.safeandsound.infrastructure.ZoneManager;
import za.co.sylario.netstar.safeandsound.model.Geozone;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IZoneManagementPresenter;
import za.co.sylario.netstar.safeandsound.viewInterface.IZoneManagementView;

public class ZoneManagementPresenter implements IZoneManagementPresenter, IWebRequest {

    //region declaration
    private Gson mGson = new GsonBuilder().create();
    /**
     * Used both as the log tag and as the identifier that getRequestPresenter returns.
     */
    private static final String TAG = ZoneManagementPresenter.class.getSimpleName();
    /**
     * Set once in the constructor and dereferenced by every method, so it must be non-null before
     * any call.
     */
    IZoneManagementView mZoneManagementView;
    //endregion

    public ZoneManagementPresenter(IZoneManagementView vView) {
        mZoneManagementView = vView;
    }


    //region public functions
    @Override
    public void DeleteGeoZone(Geozone geozone) {
        ZoneManager mZoneManger = new ZoneManager();
        // This presenter is passed as the callback, so the outcome arrives in OnResponseCompleted
        // or onErrorResponseCompleted under the key "SafeAndSound/delete".
        mZoneManger.DeleteGeoZone(SettingsConfiguration.getApiToken(), geozone, this, mZoneManagementView.getSafeAndSoundApplication());
        // Busy is set after the request is queued; onRequestFinished clears it when the queue size
        // drops to zero.
        mZoneManagementView.SetBusyProcessing();
    }

    @Override
    public void RetrieveGeoZones() {
        ZoneManager mZoneManger = new ZoneManager();
        mZoneManger.GetGeoZones(SettingsConfiguration.getApiToken(), this, mZoneManagementView.getSafeAndSoundApplication());
        mZoneManagementView.SetBusyProcessing();
    }
    //endregion

    //region request handlers
    @Override
    public void OnResponseCompleted(String request, String response) {
        ArrayList<Geozone> mGeoZones;
        // Keys are matched exactly, and a response for any other key is ignored without notifying
        // the view.
        switch (request) {
            case "SafeAndSound/delete":
                // A delete counts as a success on any completed response, and its body is not
                // read.
                mZoneManagementView.DeleteGeoZoneSuccessful();
                break;
            case "SafeAndSound/geozones":
                try {
                    // The anonymous TypeToken subclass keeps the generic List<Geozone> type, which
                    // erasure would otherwise lose for Gson.
                    Type type = new TypeToken<List<Geozone>>() {
                    }.getType();
                    // If Gson yields null, as for an empty body, the loop below throws and the
                    // outer catch reports the generic failure.
                    mGeoZones = mGson.fromJson(response, type);
                    for (Geozone mGeozone : mGeoZones) {
                        // Each zone has its own try, so one bad metadata string falls back to
                        // defaults instead of failing the whole list.
                        try {
                            Geozone.GeoZoneMetaData parsedMetaData = mGson.fromJson(mGeozone.getEditorMetadata(), Geozone.GeoZoneMetaData.class);
                            // Gson returns null for null or empty metadata, so throwing here sends
                            // that case into the same default branch as malformed JSON.
                            if (parsedMetaData == null) {
                                throw new IllegalStateException("Editor metadata missing");
                            }
                            mGeozone.setGeoZoneMetaData(parsedMetaData);
                        } catch (Exception e) {
                            //This is set by default (meta data), in case the meta data is not in the deserialised object
                            Geozone.GeoZoneMetaData geoZoneMetaData = new Geozone.GeoZoneMetaData();
                            geoZoneMetaData.setHeight("0");
                            geoZoneMetaData.setWidth("0");
                            geoZoneMetaData.setColor("#00275D");
                            geoZoneMetaData.setShape("polygon");
                            // The isEmpty check guards against a null zone string before contains
                            // is called. For example, a zone containing "CIRCULAR" becomes
                            // "circle", and every other zone stays "polygon".
                            if (!TextUtils.isEmpty(mGeozone.getZone())) {
                                if (mGeozone.getZone().contains("CIRCULAR")) {
                                    geoZoneMetaData.setShape("circle");
                                }
                            }
                            mGeozone.setGeoZoneMetaData(geoZoneMetaData);

                            if (DebugConstants.showLogMessages) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The list is delivered even when some zones are carrying default metadata.
                    mZoneManagementView.GetGeoZonesSuccessful(mGeoZones);
                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages) {
                        ex.printStackTrace();
                    }
                    // Any parse failure is reported with the generic message and
                    // HTTP_CLIENT_TIMEOUT as the error number, not a status from the server.
                    mZoneManagementView.GetGeoZonesUnsuccessful(mZoneManagementView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String request, String message, int errorNumber) {
        // Error routing uses the same two keys as the success path, and any other key is dropped.
        switch (request) {
            case "SafeAndSound/delete":
                mZoneManagementView.DeleteGeoZoneUnsuccessful(message, errorNumber);
                break;
            case "SafeAndSound/geozones":
                mZoneManagementView.GetGeoZonesUnsuccessful(message, errorNumber);
                break;
        }
    }

    @Override
    public void onRequestFinished(String request, IWebRequest iWebRequest, int webQueueSize) {
        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "Request Queue Size: " + webQueueSize);
        }
        // The test is <= 0 so busy clears only after the last outstanding request. If a delete and
        // a list are both queued, a size of 1 after the first finishes keeps the view busy.
        if (webQueueSize <= 0) {
            mZoneManagementView.SetFinishProcessing();
        }
    }

    @Override
    public String getRequestPresenter() {
        return TAG;
    }
    //endregion
}
