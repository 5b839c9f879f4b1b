/*
 * Gson model of a named group of push notification settings. The group holds its PushNotification
 * entries, and each entry has an id, a description and an on-off flag.
 */
package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of push notification settings, each of which the subscriber can switch on or off.
 */
public class Notification {

    @SerializedName("Name")
    private String Name;

    /**
     * Starts as an empty list, so a reply without this key still gives an empty list rather than
     * null. The getter hands back this same list, not a copy.
     */
    @SerializedName("PushNotifications")
    private List<PushNotification> PushNotifications = new ArrayList<>();

    public String getName() {
        return Name;
    }

    public List<PushNotification> getPushNotifications() {
        return PushNotifications;
    }

    public static class PushNotification {
        @SerializedName("Id")
        private Long Id;

        @SerializedName("Description")
        private String Description;

        /**
         * A primitive, so a missing or null value reads as false (off).
         */
        @SerializedName("Active")
        private boolean Active;

        public Long getId() {
            return Id;
        }

        public String getDescription() {
            return Description;
        }

        public boolean getActive() {
            return Active;
        }
    }
}
