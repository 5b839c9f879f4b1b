package za.co.sylario.netstar.safeandsound.common;

import java.util.ArrayList;
import java.util.Arrays;

public class RuleConstants
{
    public static class GeoZone
    {
        /**
         * The zone alert types, in a new list on each call so callers may sort it.
         */
        public static ArrayList<String> getGeoZoneTypeList()
        {
            return new ArrayList<>(Arrays.asList("Enter GeoZone", "Exit GeoZone", "Ignition On", "Ignition Off"));
        }
    }
}
