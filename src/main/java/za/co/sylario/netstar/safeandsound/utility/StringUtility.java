package za.co.sylario.netstar.safeandsound.utility;

/**
 * String checks used by the presenters' input validation.
 */
public class StringUtility
{
    public static boolean IsNullOrEmpty(String value)
    {
        return value == null || value.isEmpty();
    }
}
