package za.co.sylario.netstar.safeandsound.common;

import za.co.sylario.netstar.safeandsound.BuildConfig;

/**
 * Log output is on only in debug builds.
 */
public class DebugConstants
{
    public static final boolean showLogMessages = BuildConfig.DEBUG;
}
