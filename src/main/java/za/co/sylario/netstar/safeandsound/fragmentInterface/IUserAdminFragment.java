/*
 * Callbacks for a user account settings screen. Subscriber info, measurement systems and time
 * zones are retrieved, and measurement system and time zone are set, each step reporting either
 * success or an error body with status code. The vehicle display name and the licence renew date
 * updates also report back here.
 */
package za.co.sylario.netstar.safeandsound.fragmentInterface;

import java.text.ParseException;
import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.Subscriber;
import za.co.sylario.netstar.safeandsound.model.TimeZone;

public interface IUserAdminFragment
{
    SafeAndSoundApplication getSafeAndSoundApplication();

    /**
     * Declared to throw ParseException, so any caller must catch or declare that checked
     * exception.
     */
    void RequestSubscriberInfoSuccessful(Subscriber subscriber) throws ParseException;

    void RequestSubscriberInfoUnsuccessful(String errorBody, int statusCode);

    void RetrieveMeasurementSystemsSuccessful(ArrayList<String> measurementSystems);

    void RetrieveMeasurementSystemsUnsuccessful(String errorBody, int statusCode);

    void SetMeasurementSystemSuccessful();

    void SetMeasurementSystemUnsuccessful(String errorBody, int statusCode);

    void SetLicenceRenewDateSuccessful();

    void SetVehicleDisplayNameSuccessful();

    void SetVehicleDisplayNameUnsuccessful(String errorBody, int statusCode);

    /**
     * Plain triggers that take no arguments and return nothing.
     */
    void ChangePassword();

    void TermsAndConditions();

    void RetrieveTimeZonesSuccessful(ArrayList<TimeZone> timeZones);

    void RetrieveTimeZonesUnsuccessful(String errorBody, int statusCode);

    void SetTimeZoneSuccessful();

    void SetTimeZoneUnsuccessful(String errorBody, int statusCode);
}
