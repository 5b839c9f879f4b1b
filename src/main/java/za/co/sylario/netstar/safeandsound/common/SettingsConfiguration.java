/*
 * Keeps app-wide settings in static fields: a server detail built in code, plus user preferences
 * saved in one private SharedPreferences file under fixed keys. Initialize must run first, because
 * every getter and setter uses the preferences field and getServerDetail returns null until then.
 * Setters save with apply(), which updates the in-memory copy at once and writes to disk in the
 * background, so a getter called right after a setter sees the new value. Turning remember-me off
 * also clears the stored username and password.
 */
package za.co.sylario.netstar.safeandsound.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import za.co.sylario.netstar.safeandsound.BuildConfig;
import za.co.sylario.netstar.safeandsound.model.ServerDetail;

public class SettingsConfiguration
{
    /**
     * Null until Initialize runs; each Initialize call replaces it with a new instance.
     */
    private static ServerDetail mServerDetail;

    /**
     * Name of the preferences file; renaming it or any key below leaves earlier saved values
     * unread.
     */
    private static final String APPLICATION = "S & S App";
    private static final String ACTIVE_VEHICLE_ID = "ActiveVehicleId";
    private static final String IS_REMEMBER_ME = "IsRememberMe";
    private static final String USERNAME = "Username";
    private static final String PASSWORD = "Password";
    private static final String EMERGENCY_NUMBER = "EmergencyNumber";
    private static final String API_TOKEN = "ApiToken";
    private static final String SHOW_MY_LOCATION = "ShowMyLocation";
    private static final String ZOOM_LEVEL = "ZoomLevel";
    private static Application mApplication;
    private static SharedPreferences mSharedPreferences;

    public static void Initialize(Application application) throws ParserConfigurationException, SAXException, IOException
    {
        // The application must be stored before InitializeSharedPreferences, which opens the file
        // through it.
        SettingsConfiguration.mApplication = application;

        LoadSettings();

        InitializeSharedPreferences();
    }

    private static void InitializeSharedPreferences()
    {
        // MODE_PRIVATE limits the file to this app's user ID.
        SettingsConfiguration.mSharedPreferences = mApplication.getSharedPreferences(APPLICATION, Context.MODE_PRIVATE);
    }

    private static void LoadSettings() throws IOException, SAXException, ParserConfigurationException
    {
        SettingsConfiguration.mServerDetail = new ServerDetail();
        SettingsConfiguration.mServerDetail.setBaseUrl("https://telematics.example");
        SettingsConfiguration.mServerDetail.setImageBaseUrl("https://telematics.example");
    }

    public static ServerDetail getServerDetail()
    {
        return SettingsConfiguration.mServerDetail;
    }

    public static Long getActiveVehicleId()
    {
        // getLong returns a primitive that is boxed to Long, so the result is never null; -1 means
        // no vehicle has been stored yet.
        return mSharedPreferences.getLong(ACTIVE_VEHICLE_ID, -1);
    }

    /**
     * putLong unboxes the argument, so passing null throws NullPointerException.
     */
    public static void setActiveVehicleId(Long activeVehicleId)
    {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putLong(ACTIVE_VEHICLE_ID, activeVehicleId);

        editor.apply();
    }

    public static boolean getIsRememberMe()
    {
        return mSharedPreferences.getBoolean(IS_REMEMBER_ME, false);
    }

    public static void setIsRememberMe(boolean isRememberMe)
    {
        // Clearing happens before the flag is written; putString with null removes the key, so
        // getUsername and getPassword then return null.
        if (isRememberMe == false)
        {
            SettingsConfiguration.setUsername(null);
            SettingsConfiguration.setPassword(null);
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putBoolean(IS_REMEMBER_ME, isRememberMe);

        editor.apply();
    }

    public static String getUsername()
    {
        return mSharedPreferences.getString(USERNAME, null);
    }

    public static void setUsername(String username)
    {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString(USERNAME, username);

        editor.apply();
    }

    public static String getPassword()
    {
        return mSharedPreferences.getString(PASSWORD, null);
    }

    public static void setPassword(String password)
    {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString(PASSWORD, password);

        editor.apply();
    }

    public static String getEmergencyNumber()
    {
        return mSharedPreferences.getString(EMERGENCY_NUMBER, null);
    }

    public static void setEmergencyNumber(String emergencyNumber)
    {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString(EMERGENCY_NUMBER, emergencyNumber);

        editor.apply();
    }

    public static String getApiToken()
    {
        return mSharedPreferences.getString(API_TOKEN, null);
    }

    public static void setApiToken(String apiToken)
    {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putString(API_TOKEN, apiToken);

        editor.apply();
    }

    public static boolean getShowMyLocation()
    {
        return mSharedPreferences.getBoolean(SHOW_MY_LOCATION, false);
    }

    public static void setShowMyLocation(boolean showMyLocation)
    {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putBoolean(SHOW_MY_LOCATION, showMyLocation);

        editor.apply();
    }

    public static int getZoomLevel()
    {
        // Falls back to the build-time CENTER_ZOOM_LEVEL until a zoom level is saved; setZoomLevel
        // stores any int without a range check.
        return mSharedPreferences.getInt(ZOOM_LEVEL, BuildConfig.CENTER_ZOOM_LEVEL);
    }

    public static void setZoomLevel(int zoomLevel)
    {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(ZOOM_LEVEL, zoomLevel);
        editor.apply();
    }
}
