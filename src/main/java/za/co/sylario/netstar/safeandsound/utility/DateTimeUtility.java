package za.co.sylario.netstar.safeandsound.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats shared with the server. Server date-times are yyyy-MM-dd'T'HH:mm:ss in local time
 * with no zone, plain dates are yyyy-MM-dd, and the screens show yyyy-MM-dd HH:mm.
 */
public class DateTimeUtility
{
    private static final String SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * SimpleDateFormat is not thread-safe, so each call gets its own.
     */
    private static SimpleDateFormat format(String pattern)
    {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /**
     * A null date gives "".
     */
    public static String GetFriendlyDateString(Date date)
    {
        return date == null ? "" : format(DATE_FORMAT).format(date);
    }

    public static String GetFriendlyDateTimeString(Date date)
    {
        return date == null ? "" : format(DATE_TIME_FORMAT).format(date);
    }

    /**
     * Joins a yyyy-MM-dd date and an HH:mm time: "2024-03-05", "14:30" gives
     * "2024-03-05T14:30:00" for the server, or "2024-03-05 14:30" when forServer is false.
     */
    public static String ToFormattedDateTime(String date, String time, boolean forServer)
    {
        return forServer ? date + "T" + time + ":00" : date + " " + time;
    }

    /**
     * Parses a server date-time. Trailing text such as fractions of a second is ignored.
     */
    public static Date getDate(String dateTime) throws ParseException
    {
        return format(SERVER_DATE_TIME_FORMAT).parse(dateTime);
    }

    /**
     * Reads the leading yyyy-MM-dd of a date or a date-time, so both the friendly date and the
     * server date-time parse to midnight of that day.
     */
    public static Date getDateFromShortFormat(String date) throws ParseException
    {
        return format(DATE_FORMAT).parse(date);
    }

    public static Date getDateOnlyFromShortFormat(String date) throws ParseException
    {
        return getDateFromShortFormat(date);
    }
}
