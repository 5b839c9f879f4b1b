package za.co.sylario.netstar.safeandsound.utility;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.Subscriber;

/**
 * Units of the signed-in subscriber's measurement system, "Metric" or "Imperial". Metric is used
 * when there is no subscriber or the system is not "Imperial".
 */
public class MeasurementSystemUtility
{
    private static final String IMPERIAL = "Imperial";

    private static boolean isImperial(SafeAndSoundApplication application)
    {
        Subscriber subscriber = application == null ? null : application.getSubscriber();
        return subscriber != null && IMPERIAL.equalsIgnoreCase(subscriber.getMeasurementSystem());
    }

    public static String getMeasurementSystemDistanceUnit(SafeAndSoundApplication application)
    {
        return isImperial(application) ? "mi" : "km";
    }

    /**
     * The small unit. Callers compare it with R.string.ft to convert metres to feet, so that
     * string is returned for Imperial.
     */
    public static String getMeasurementSystemDistanceUnitLow(SafeAndSoundApplication application)
    {
        return isImperial(application) ? application.getString(R.string.ft) : "m";
    }

    public static String getMeasurementSystemSpeedUnit(SafeAndSoundApplication application)
    {
        return isImperial(application) ? "mph" : "km/h";
    }
}
