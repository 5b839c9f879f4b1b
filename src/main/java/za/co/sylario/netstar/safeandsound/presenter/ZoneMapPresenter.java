/*
 * Saves one geozone for a zone-map view by sending an add-or-update request through ZoneManager,
 * then turns the returned JSON into a Geozone for the view. Success and error callbacks are routed
 * by the key "SafeAndSound/addorupdategeozone". The busy state set by AddUpdateGeoZone is cleared
 * in onRequestFinished once the web queue is empty. Unlike the list path in
 * ZoneManagementPresenter, metadata gets no defaults here.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.infrastructure.ZoneManager;
import za.co.sylario.netstar.safeandsound.model.Geozone;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IZoneMapPresenter;
import za.co.sylario.netstar.safeandsound.viewInterface.IZoneMapView;

import java.net.HttpURLConnection;

public class ZoneMapPresenter implements IZoneMapPresenter, IWebRequest {
    //region declaration
    private Gson mGson = new GsonBuilder().create();
    private static final String TAG = ZoneMapPresenter.class.getSimpleName();
    /**
     * Receives every result and the busy and finished state; it is dereferenced without checks, so
     * it must be non-null.
     */
    IZoneMapView mZoneMapView;
    //endregion

    //region Constructor
    public ZoneMapPresenter(IZoneMapView vView) {
        mZoneMapView = vView;
    }
    //endregion

    //region public functions

    @Override
    public void AddUpdateGeoZone(Geozone geozone) {
        ZoneManager mZoneManger = new ZoneManager();
        // This presenter is passed as the callback, so the reply comes back to OnResponseCompleted
        // or onErrorResponseCompleted.
        mZoneManger.AddUpdateGeoZone(SettingsConfiguration.getApiToken(), geozone, this, mZoneMapView.getSafeAndSoundApplication());
        mZoneMapView.SetBusyProcessing();
    }
    //endregion

    //region request handlers
    @Override
    public void OnResponseCompleted(String request, String response) {
        Geozone mAddedUpdatedGeoZone;
        switch (request) {
            case "SafeAndSound/addorupdategeozone":
                try {
                    // An empty body makes Gson return null, so the next line throws and the catch
                    // reports failure.
                    mAddedUpdatedGeoZone = mGson.fromJson(response, Geozone.class);
                    // Null or empty editor metadata leaves the zone's metadata null without error,
                    // while malformed metadata throws and is reported as a failure.
                    mAddedUpdatedGeoZone.setGeoZoneMetaData(mGson.fromJson(mAddedUpdatedGeoZone.getEditorMetadata(), Geozone.GeoZoneMetaData.class));
                    mZoneMapView.AddUpdateGeoZoneSuccessful(mAddedUpdatedGeoZone);
                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages) {
                        ex.printStackTrace();
                    }
                    // Parse failures use the generic message with HTTP_CLIENT_TIMEOUT as the error
                    // number, not a status from the server.
                    mZoneMapView.AddUpdateGeoZoneUnsuccessful(mZoneMapView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String request, String message, int errorNumber) {
        switch (request) {
            case "SafeAndSound/addorupdategeozone":
                mZoneMapView.AddUpdateGeoZoneUnsuccessful(message, errorNumber);
                break;
        }
    }

    @Override
    public void onRequestFinished(String request, IWebRequest iWebRequest, int webQueueSize) {
        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "Request Queue Size: " + webQueueSize);
        }
        // The finished state is set only once no queued requests remain, including requests from
        // other presenters sharing the queue.
        if (webQueueSize <= 0) {
            mZoneMapView.SetFinishProcessing();
        }
    }

    @Override
    public String getRequestPresenter() {
        // Returned as this presenter's identifier to the request layer.
        return TAG;
    }
    //endregion

}
