/*
 * Builds the requests for sign-in, account recovery, configuration lookups and user-setting
 * updates, with one public method per server call. Each method creates a fresh request
 * configuration object and fills a new HashMap with the call's arguments under the keys the server
 * expects. It attaches that map with setParams and passes it, with the caller's IWebRequest and
 * the application, to a new JsonWebRequest, or to a JsonArrayWebRequest for the list lookups. The
 * class holds no fields, so calls share no state and may come in any order. Every method returns
 * void, so results can only reach the caller through the IWebRequest it supplies.
 */
package za.co.sylario.netstar.safeandsound.infrastructure;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.modelInterface.ISignInUserInput;
import za.co.sylario.netstar.safeandsound.modelInterface.IWebRequest;
import za.co.sylario.netstar.safeandsound.utility.DateTimeUtility;
import za.co.sylario.netstar.safeandsound.webRequest.EmergencyNumber;
import za.co.sylario.netstar.safeandsound.webRequest.GetConfigurationSettings;
import za.co.sylario.netstar.safeandsound.webRequest.GetMeasurementSystems;
import za.co.sylario.netstar.safeandsound.webRequest.GetTimeZones;
import za.co.sylario.netstar.safeandsound.webRequest.RetrieveUsername;
import za.co.sylario.netstar.safeandsound.webRequest.RetrieveUsernameAndPasswordEmail;
import za.co.sylario.netstar.safeandsound.webRequest.RetrieveUsernameAndPasswordSMS;
import za.co.sylario.netstar.safeandsound.webRequest.SetMeasurementSystem;
import za.co.sylario.netstar.safeandsound.webRequest.SetTimeZone;
import za.co.sylario.netstar.safeandsound.webRequest.SetUsersLicenseRenewDate;
import za.co.sylario.netstar.safeandsound.webRequest.SetVehicleDisplayIds;
import za.co.sylario.netstar.safeandsound.webRequest.SetVehicleDisplayName;
import za.co.sylario.netstar.safeandsound.webRequest.SignIn;
import za.co.sylario.netstar.safeandsound.webRequest.SubscriberInfo;

public class SignInManager {

    /**
     * Sends the caller's applicationName under "application" and the fixed name "SafeAndSound"
     * under "appName", so the two keys can carry different values.
     */
    public void GetConfigurationSettings(final String token, final String applicationName, IWebRequest webRequest, SafeAndSoundApplication application) {
        GetConfigurationSettings request = new GetConfigurationSettings();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("application", applicationName);
        params.put("appName", "SafeAndSound");
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest,  request, application);
    }

    /**
     * Needs no token; the only parameter is the fixed app name.
     */
    public void GetEmergencyNumber(IWebRequest webRequest, SafeAndSoundApplication application) {
        EmergencyNumber request = new EmergencyNumber();
        Map<String,Object> params = new HashMap<>();
        params.put("appName",  "SafeAndSound");
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest,  request, application);
    }

    /**
     * Sets no params at all and uses the array request, so the call is identified by the request
     * object alone.
     */
    public void GetMeasurementSystems(IWebRequest webRequest, SafeAndSoundApplication application) {
        GetMeasurementSystems request = new GetMeasurementSystems();
        JsonArrayWebRequest jsonArrayWebRequest = new JsonArrayWebRequest(webRequest,  request, application);
    }

    public void GetSubscriberInformation(final String token, IWebRequest webRequest, SafeAndSoundApplication application) {
        SubscriberInfo request = new SubscriberInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest,  request, application);
    }

    /**
     * Like GetMeasurementSystems, this sends no params and uses the array request.
     */
    public void GetTimeZones(IWebRequest webRequest, SafeAndSoundApplication application) {
        GetTimeZones request = new GetTimeZones();
        JsonArrayWebRequest jsonArrayWebRequest = new JsonArrayWebRequest(webRequest,  request, application);
    }

    /**
     * Passes value and communicationType through unchecked, so the string the caller gives decides
     * which channel value belongs to.
     */
    public void RetrieveUsername(final String communicationType, final String value, IWebRequest webRequest, SafeAndSoundApplication application) {
        RetrieveUsername request = new RetrieveUsername();
        Map<String, Object> params = new HashMap<>();
        params.put("value", value);
        params.put("communicationType", communicationType);
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest,  request, application);
    }

    /**
     * The email and SMS variants differ only in request type and in their single key, "email" or
     * "sms".
     */
    public void RetrieveUsernamePasswordEmail(final String email, IWebRequest webRequest, SafeAndSoundApplication application) {
        RetrieveUsernameAndPasswordEmail request = new RetrieveUsernameAndPasswordEmail();
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest,  request, application);
    }

    public void RetrieveUsernamePasswordSMS(final String sms, IWebRequest webRequest, SafeAndSoundApplication application) {
        RetrieveUsernameAndPasswordSMS request = new RetrieveUsernameAndPasswordSMS();
        Map<String, Object> params = new HashMap<>();
        params.put("sms", sms);
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest,  request, application);
    }

    /**
     * Reads username and password from the input object at call time, so both must already be set
     * when this is called.
     */
    public void SignInUser(ISignInUserInput iSignInUserInput, IWebRequest webRequest, SafeAndSoundApplication application) {
        SignIn request = new SignIn();
        Map<String, Object> params = new HashMap<>();
        params.put("userName", iSignInUserInput.getUsername());
        params.put("password", iSignInUserInput.getPassword());
        // The version string is fixed here and not read from the build, so it has to be edited by
        // hand to change what the server receives.
        params.put("version", "1.6.2408.0701");
        params.put("appName", "SafeAndSound");
        // getDisplayLanguage gives the language's name in the default locale, not its code: an
        // en_US device sends "English" rather than "en", and a de_DE device sends "Deutsch".
        String language = Locale.getDefault().getDisplayLanguage();
        params.put("language", language);
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest,  request, application);
    }

    public void UpdateTimeZone(final String token, final String timeZoneName, IWebRequest webRequest, SafeAndSoundApplication application) {
        SetTimeZone request = new SetTimeZone();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("timeZoneName", timeZoneName);
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest,  request, application);
    }

    /**
     * The request object and key are for the vehicle display name, whatever the method name
     * suggests.
     */
    public void UpdateUseVehicleLabel(final String token, final String vehicleDisplayName, IWebRequest webRequest, SafeAndSoundApplication application) {
        SetVehicleDisplayName request = new SetVehicleDisplayName();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("vehicleDisplayName", vehicleDisplayName);
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest,  request, application);
    }

    /**
     * The vehicleIds array goes into the map as the array object itself, so how it becomes text is
     * left to JsonWebRequest.
     */
    public void SetVehicleDisplayIDs(final String token, final int[] vehicleIds, IWebRequest webRequest, SafeAndSoundApplication application) {
        SetVehicleDisplayIds request = new SetVehicleDisplayIds();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("vehicleIds", vehicleIds);
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest,  request, application);
    }

    public void UpdateMeasurementSystem(final String token, final String measurementSystem, IWebRequest webRequest, SafeAndSoundApplication application) {
        SetMeasurementSystem request = new SetMeasurementSystem();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("measurementSystem", measurementSystem);
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest,  request, application);
    }

    /**
     * The Date is turned into text by DateTimeUtility.GetFriendlyDateString before sending, so the
     * server gets that string form rather than a timestamp, and a null renewDate is handed to that
     * utility as is.
     */
    public void UpdateLicenceRenewDate(final String token, final Date renewDate, IWebRequest webRequest, SafeAndSoundApplication application) {
        SetUsersLicenseRenewDate request = new SetUsersLicenseRenewDate();
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("renewDate", DateTimeUtility.GetFriendlyDateString(renewDate));
        request.setParams(params);
        JsonWebRequest jsonWebRequest = new JsonWebRequest(webRequest,  request, application);
    }

}
