package za.co.sylario.netstar.safeandsound.common;

import java.util.ArrayList;
import java.util.Arrays;

public class AlertTypeConstants
{
    /**
     * The alert types of the add/edit screen, in a new list on each call so callers may sort it.
     */
    public static ArrayList<String> getAlertTypeList()
    {
        return new ArrayList<>(Arrays.asList("Speeding", "Impacts", "Acceleration", "Cornering", "Lane-Change", "Braking", "Geo Zone", "Time Rule"));
    }
}
