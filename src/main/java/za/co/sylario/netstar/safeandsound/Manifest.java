/*
 * Exposes the app's custom permission name as a string constant inside a nested permission class.
 */
package za.co.sylario.netstar.safeandsound;

public final class Manifest {
    public static final class permission {
        public static final String safeandsound = "za.co.sylario.netstar.safeandsound";
    }
}
