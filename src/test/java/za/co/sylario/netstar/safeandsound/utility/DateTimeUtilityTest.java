/*
 * Checks DateTimeUtility with fixed strings. ToFormattedDateTime joins a date field and a time
 * field into the server form when its flag is true and into the display form when it is false.
 * getDate parses only the T-separated server form, and getDateFromShortFormat keeps only the date
 * part of either form.
 */
package za.co.sylario.netstar.safeandsound.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The date rules the trip and alert searches rest on: the fields hold yyyy-MM-dd and HH:mm, the
 * server gets yyyy-MM-dd'T'HH:mm:ss, and the pickers read back either form.
 */
public class DateTimeUtilityTest
{
    @Test
    public void searchFieldsAndServerDatesConvertBothWays() throws Exception
    {
        assertEquals("2024-03-05T14:30:00", DateTimeUtility.ToFormattedDateTime("2024-03-05", "14:30", true));
        assertEquals("2024-03-05 14:30", DateTimeUtility.ToFormattedDateTime("2024-03-05", "14:30", false));

        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        assertEquals("2024-03-05 14:30:15", full.format(DateTimeUtility.getDate("2024-03-05T14:30:15")));
        assertEquals("2024-03-05", DateTimeUtility.GetFriendlyDateString(DateTimeUtility.getDate("2024-03-05T14:30:15")));
        // A null date gives an empty string rather than throwing.
        assertEquals("", DateTimeUtility.GetFriendlyDateString(null));
        // A space-separated value, as the display form writes it, is rejected by getDate.
        assertThrows(ParseException.class, () -> DateTimeUtility.getDate("2024-03-05 14:30"));

        assertEquals("2024-03-05 00:00:00", full.format(DateTimeUtility.getDateFromShortFormat("2024-03-05")));
        // Any time part is dropped, so both inputs come back as midnight of the same day.
        assertEquals("2024-03-05 00:00:00", full.format(DateTimeUtility.getDateFromShortFormat("2024-03-05T14:30:00")));
    }
}
