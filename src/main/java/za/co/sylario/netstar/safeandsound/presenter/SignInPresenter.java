/*
 * Drives the sign-in screen. It validates the typed credentials, authenticates, stores the
 * returned API token, and loads configuration settings, subscriber details and an emergency number
 * for the view. Each request goes through SignInManager (or VehicleManager for images) with this
 * presenter as the callback. Replies arrive in OnResponseCompleted or onErrorResponseCompleted,
 * keyed by endpoint string. The configuration and subscriber requests read the token from
 * SettingsConfiguration, so they depend on an earlier authenticate reply having stored it. Sign-in
 * and the emergency-number request set the busy state, and onRequestFinished clears it once the
 * request queue is empty.
 */
package za.co.sylario.netstar.safeandsound.presenter;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.infrastructure.SignInManager;
import za.co.sylario.netstar.safeandsound.infrastructure.VehicleManager;
import za.co.sylario.netstar.safeandsound.model.ConfigurationSettings;
import za.co.sylario.netstar.safeandsound.model.Subscriber;
import za.co.sylario.netstar.safeandsound.modelInterface.ISignInUserInput;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebImageRequest;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.presenterInterface.ISignInPresenter;
import za.co.sylario.netstar.safeandsound.utility.StringUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.ISignInView;

import java.net.HttpURLConnection;

/**
 * This is the Presenter class for the sign in process. It take input from the SignIn View
 * and manages the communication between the View and Model.
 *
 */
public class SignInPresenter implements ISignInPresenter, IWebRequest, IWebImageRequest {
    private static final String TAG = SignInPresenter.class.getSimpleName();
    /**
     * Not static, so each presenter talks only to the view it was built with.
     */
    ISignInView mSignInView;

    private Gson mGson = new GsonBuilder().create();

    public SignInPresenter(ISignInView signInView){
        mSignInView = signInView;
    }

    @Override
    public void GetConfigurationSettings() {
        // Sends the stored API token with the fixed name "SafeAndSound". No busy state is set
        // here, unlike in GetEmergencyNumber.
        new SignInManager().GetConfigurationSettings(SettingsConfiguration.getApiToken(), "SafeAndSound", this, mSignInView.getSafeAndSoundApplication());
    }

    @Override
    public void GetEmergencyNumber() {
        // The busy state is set before the request so that onRequestFinished has something to
        // clear when the queue empties.
        mSignInView.SetBusyProcessing();
        new SignInManager().GetEmergencyNumber(this, mSignInView.getSafeAndSoundApplication());
    }

    /**
     * Basic validation of username and password, just checks for empty strings.
     * @param signInInput - Input object to used to retrieve username and password.
     * @return Returns true if credentials are valid.
     */
    private boolean IsValidCredentials( ISignInUserInput signInInput ){
        // Errors from an earlier attempt are cleared first, so only the current problems show.
        mSignInView.ClearUsernameError();
        mSignInView.ClearPasswordError();

        boolean isValid = true;
        // Both fields are checked without stopping at the first failure, so both errors can show
        // at once. An empty username with password "x" returns false and sets only the username
        // error.
        if( StringUtility.IsNullOrEmpty( signInInput.getUsername() ) ){
            isValid = false;
            mSignInView.SetInvalidUsername( mSignInView.getSafeAndSoundApplication().getString(R.string.missing_username) );
        }
        if( StringUtility.IsNullOrEmpty( signInInput.getPassword() ) ){
            isValid = false;
            mSignInView.SetInvalidPassword( mSignInView.getSafeAndSoundApplication().getString( R.string.missing_password ) );
        }
        return isValid;
    }

    @Override
    public void SignInUser( ISignInUserInput signInInput  ) {
        // Check for validation of user input.
        if( IsValidCredentials(signInInput) ){
            // The busy state is set and the request started only after validation passes. Invalid
            // input just leaves the field errors showing.
            mSignInView.SetBusyProcessing();
            new SignInManager().SignInUser(signInInput, this, mSignInView.getSafeAndSoundApplication());
        }
    }

    @Override
    public void SignUpUser() {
        // Moving to sign-up is left entirely to the view.
        mSignInView.SignUpUser();
    }

    @Override
    public void RequestSubscriberInfo() {
        // Uses the token stored by the authenticate reply, so this is meaningful only after a
        // successful sign-in.
        new SignInManager().GetSubscriberInformation(SettingsConfiguration.getApiToken(), this, mSignInView.getSafeAndSoundApplication());
    }

    @Override
    public void OnResponseCompleted(String endpoint, String response) {
        // The authentication response carries the API token, so it is not logged
        if(DebugConstants.showLogMessages) { Log.d(TAG, "Endpoint: "+endpoint+" | Response: "+("SafeAndSound/authenticate".equals(endpoint) ? "<redacted>" : response)); }
        switch (endpoint) {
            case "SafeAndSound/authenticate": {
                try {
                    // Retrieves API token to be used for web requests.
                    JSONObject jsonResponse = new JSONObject(response);
                    // The token is stored before SuccessfulSignIn, so any request the view starts
                    // from that callback already carries it. A missing "Response" key throws
                    // JSONException and is reported as a failed sign-in with code 408.
                    SettingsConfiguration.setApiToken(jsonResponse.getString("Response"));
                    mSignInView.SuccessfulSignIn();
                } catch (JSONException e) {
                    if(DebugConstants.showLogMessages) { e.printStackTrace(); }
                    mSignInView.UnsuccessfulSignIn(mSignInView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
            }
            break;

            case "SafeAndSound/emergencynumber": {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // A parse failure here is printed whatever DebugConstants says, and no
                    // callback reaches the view. This endpoint also has no case in
                    // onErrorResponseCompleted.
                    mSignInView.SetEmergencyNumber(jsonResponse.getString("Response"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case "SafeAndSound/configurationsettings": {
                try {
                    // Any Gson failure falls to the catch and is reported with the generic text
                    // and code 408.
                    ConfigurationSettings configSettings = mGson.fromJson(response, ConfigurationSettings.class);
                    mSignInView.SuccessfulGetConfigurations(configSettings);
                } catch (Exception e) {
                    if(DebugConstants.showLogMessages) { e.printStackTrace(); }
                    mSignInView.UnsuccessfulGetConfigurations(mSignInView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
            }
            break;

            case "SafeAndSound/subscriber": {
                try {
                    // Mapped the same way as the configuration settings, and a failure is reported
                    // the same way.
                    Subscriber subscriber = mGson.fromJson(response, Subscriber.class);
                    mSignInView.RequestSubscriberInfoSuccessful(subscriber);
                } catch (Exception e) {
                    if(DebugConstants.showLogMessages) { e.printStackTrace(); }
                    mSignInView.RequestSubscriberInfoUnsuccessful(mSignInView.getSafeAndSoundApplication().getResources().getString(R.string.message_failed_generic), HttpURLConnection.HTTP_CLIENT_TIMEOUT);
                }
            }
            break;

        }
    }

    @Override
    public void onErrorResponseCompleted(String endpoint, String errorMessage, int errorCode) {
        // Only authenticate, configuration and subscriber errors reach the view; other endpoints
        // are ignored.
        switch (endpoint) {
            case "SafeAndSound/authenticate":
                mSignInView.UnsuccessfulSignIn(errorMessage, errorCode);
                break;

            case "SafeAndSound/configurationsettings":
                mSignInView.UnsuccessfulGetConfigurations(errorMessage, errorCode);
                break;

            case "SafeAndSound/subscriber":
                mSignInView.RequestSubscriberInfoUnsuccessful(errorMessage, errorCode);
                break;

        }
    }

    @Override
    public void onRequestFinished(String endpoint, IWebRequest context, int requestQueueSize) {
        if(DebugConstants.showLogMessages) { Log.d(TAG, "Request Queue Size: "+ requestQueueSize); }
        // Disable progressing after last response
        if (requestQueueSize <= 0) {
            // Clears this presenter's own view, whereas the sharing presenters clear the main
            // view.
            mSignInView.SetFinishProcessing();
        }
    }

    @Override
    public String getRequestPresenter() {
        // Returns this class's own tag, as getImageRequestPresenter does for image requests.
        return TAG;
    }

    @Override
    public void GetVehicleImage(String imageId, String imageSize, String imageName) {
        // Passes this presenter as the IWebImageRequest callback, so results arrive in the image
        // callbacks below.
        new VehicleManager().GetVehicleImage(imageId, imageSize, imageName, this, mSignInView.getSafeAndSoundApplication());
    }

    @Override
    public void OnImageResponseCompleted(String endpoint, Bitmap response) {

    }

    @Override
    public void onErrorImageResponseCompleted(String endpoint, String errorMessage, int errorCode) {

    }

    @Override
    public String getImageRequestPresenter() {
        return TAG;
    }

    @Override
    public void onImageRequestFinished(String endpoint, IWebImageRequest context, int requestQueueSize) {

    }
}
