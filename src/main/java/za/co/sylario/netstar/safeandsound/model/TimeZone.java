package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.SerializedName;

/**
 * A time zone the subscriber may choose: Name is the id sent to the server, DisplayName the text
 * shown.
 */
public class TimeZone {

    @SerializedName("Name")
    private String Name;

    @SerializedName("DisplayName")
    private String DisplayName;

    public String getName() {
        return Name;
    }

    public String getDisplayName() {
        return DisplayName;
    }
}
