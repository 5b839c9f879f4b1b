/*
 * Backs the user admin screen, reading and updating subscriber settings such as measurement
 * system, time zone, vehicle label use and licence renewal date. Each call creates a new
 * SignInManager and passes this presenter as the IWebRequest callback. OnResponseCompleted
 * dispatches on the request path, parses list and subscriber replies with Gson, and calls the
 * fragment's success or failure methods; replies to updates only signal success, and their bodies
 * are not read. Request counts are kept in a static field for getQueueSize, and when the count
 * reaches zero the main view, not the fragment, is told to finish processing.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IUserAdminFragment;
import za.co.sylario.netstar.safeandsound.infrastructure.SignInManager;
import za.co.sylario.netstar.safeandsound.model.Subscriber;
import za.co.sylario.netstar.safeandsound.model.TimeZone;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.IUserAdminPresenter;

public class UserAdminPresenter implements IUserAdminPresenter, IWebRequest {
    private static final String TAG = "UserAdminPresenter";
    /**
     * Keeps the fragment in an instance field, unlike the static queue count that all instances
     * share.
     */
    public UserAdminPresenter(IUserAdminFragment userAdminFragment) {mUserAdminView = userAdminFragment;}

    private Gson mGson = new GsonBuilder().create();

    @Override
    public void ChangePassword() {
        // Delegates straight to the fragment without any network request; TermsAndConditions below
        // does the same.
        mUserAdminView.ChangePassword();
    }

    @Override
    public void RequestSubscriberInfo(String apiToken) {
        new SignInManager().GetSubscriberInformation(apiToken, this, mUserAdminView.getSafeAndSoundApplication());
    }

    @Override
    public void RetrieveMeasurementSystems() {
        // The two lookup lists, measurement systems and time zones, are requested without an API
        // token, unlike the subscriber and update calls.
        new SignInManager().GetMeasurementSystems(this, mUserAdminView.getSafeAndSoundApplication());
    }

    @Override
    public void RetrieveTimeZones() {
        new SignInManager().GetTimeZones(this, mUserAdminView.getSafeAndSoundApplication());
    }

    @Override
    public void TermsAndConditions() {
        mUserAdminView.TermsAndConditions();
    }

    @Override
    public void UpdateMeasurementSystem(String apiToken, String measurementSystem) {
        new SignInManager().UpdateMeasurementSystem(apiToken, measurementSystem, this, mUserAdminView.getSafeAndSoundApplication());
    }

    @Override
    public void UpdateTimeZone(String apiToken, String timeZone) {
        new SignInManager().UpdateTimeZone(apiToken, timeZone, this, mUserAdminView.getSafeAndSoundApplication());
    }

    @Override
    public void UpdateUseVehicleLabel(String apiToken, String yesOrNo) {
        new SignInManager().UpdateUseVehicleLabel(apiToken, yesOrNo, this, mUserAdminView.getSafeAndSoundApplication());
    }

    @Override
    public void UpdateLicenseRenewalDate(String apiToken, Date licenseRenewalDate) {
        new SignInManager().UpdateLicenceRenewDate(apiToken, licenseRenewalDate, this, mUserAdminView.getSafeAndSoundApplication());
    }

    @Override
    public void OnResponseCompleted(String request, String res) {
        switch (request) {
            case "SafeAndSound/getmeasurementsystems":
                try {
                    // Any exception, whether from Gson or from the fragment's success method, goes
                    // to the generic failure with HTTP_CLIENT_TIMEOUT (408) in place of a server
                    // status; the other two parsing cases work the same way.
                    ArrayList<String> measurementSystems = mGson.fromJson(res, new TypeToken<List<String>>(){}.getType());
                    mUserAdminView.RetrieveMeasurementSystemsSuccessful(measurementSystems);
                }
                catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mUserAdminView.RetrieveMeasurementSystemsUnsuccessful(mUserAdminView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;

            case "SafeAndSound/gettimezones":
                try {
                    ArrayList<TimeZone> timeZones = mGson.fromJson(res, new TypeToken<List<TimeZone>>(){}.getType());
                    mUserAdminView.RetrieveTimeZonesSuccessful(timeZones);
                }
                catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mUserAdminView.RetrieveTimeZonesUnsuccessful(mUserAdminView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;

            case "SafeAndSound/subscriber":
                try {
                    Subscriber subscriber  = mGson.fromJson(res, Subscriber.class);
                    mUserAdminView.RequestSubscriberInfoSuccessful(subscriber);
                }
                catch (Exception ex) {
                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                    mUserAdminView.RequestSubscriberInfoUnsuccessful(mUserAdminView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
                break;

            // Update replies carry no parsed data: only the path is matched and res is not read.
            case "SafeAndSound/setdriverslicenserenewdate":
                mUserAdminView.SetLicenceRenewDateSuccessful();
                break;

            case "SafeAndSound/setmeasurementsystem":
                mUserAdminView.SetMeasurementSystemSuccessful();
                break;

            case "SafeAndSound/setdisplayvehiclename":
                mUserAdminView.SetVehicleDisplayNameSuccessful();
                break;

            case "SafeAndSound/settimezone":
                mUserAdminView.SetTimeZoneSuccessful();
                break;
        }
    }

    @Override
    public void onErrorResponseCompleted(String request, String errorMessage, int errorCode) {
        // Paths without a case are ignored, setdriverslicenserenewdate among them, so a failed
        // licence date update reaches no fragment callback.
        switch (request) {
            case "SafeAndSound/getmeasurementsystems":
                mUserAdminView.RetrieveMeasurementSystemsUnsuccessful(errorMessage, errorCode);
                break;

            case "SafeAndSound/gettimezones":
                mUserAdminView.RetrieveTimeZonesUnsuccessful(errorMessage, errorCode);
                break;

            case "SafeAndSound/subscriber":
                mUserAdminView.RequestSubscriberInfoUnsuccessful(errorMessage, errorCode);
                break;

            case "SafeAndSound/setmeasurementsystem":
                mUserAdminView.SetMeasurementSystemUnsuccessful(errorMessage, errorCode);
                break;

            case "SafeAndSound/settimezone":
                mUserAdminView.SetTimeZoneUnsuccessful(errorMessage, errorCode);
                break;

            case "SafeAndSound/setdisplayvehiclename":
                mUserAdminView.SetVehicleDisplayNameUnsuccessful(errorMessage, errorCode);
                break;
        }
    }

    @Override
    public void onRequestFinished(String s, IWebRequest iWebRequest, int requestSize) {
        if (DebugConstants.showLogMessages)
            Log.d(TAG, "Request Queue Size: " + requestSize);
        // Stored before the zero check so that getQueueSize also sees the count from the last
        // finish.
        mQueueSize = requestSize;
        if (requestSize <= 0) {
            // The finish signal goes to the main view through MainPresenter rather than to this
            // fragment.
            MainPresenter.getMainView().SetFinishProcessing();
        }
    }

    @Override
    public String getRequestPresenter() {
        // Reports MainPresenter's tag, not this class's TAG, which here serves only for logging.
        return MainPresenter.TAG;
    }



    /**
     * Asked from the success callbacks, which Volley runs before it finishes their request, so the
     * last count reported still includes the request being answered.
     */
    @Override
    public int getQueueSize() {
        // With a stored count of 3 this returns 2.
        return mQueueSize - 1;
    }

    /**
     * Static, so every instance reads and writes one count; it starts at 0, so getQueueSize
     * returns -1 before any request has finished.
     */
    private static int mQueueSize = 0;
    IUserAdminFragment mUserAdminView;
}
