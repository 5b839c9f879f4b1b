package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An alert rule set: when its rules match, a message goes out on its channels. It is sent with a
 * Gson that keeps only Expose fields, so every field the server needs carries Expose.
 */
public class AlertNotification extends VehicleAlert {

    @Expose
    @SerializedName("VehicleOwnerId")
    private int VehicleOwnerId;

    @Expose
    @SerializedName("MarkTripAsBusiness")
    private boolean MarkTripAsBusiness;

    @Expose
    @SerializedName("EditorMetadata")
    private String EditorMetadata;

    @Expose
    @SerializedName("Channels")
    private ArrayList<Channel> Channels = new ArrayList<>();

    @Expose
    @SerializedName("Rules")
    private ArrayList<Rule> Rules = new ArrayList<>();

    public void setVehicleOwnerId(int vehicleOwnerId) {
        VehicleOwnerId = vehicleOwnerId;
    }

    public void setMarkTripAsBusiness(boolean markTripAsBusiness) {
        MarkTripAsBusiness = markTripAsBusiness;
    }

    public String getEditorMetadata() {
        return EditorMetadata;
    }

    public void setEditorMetadata(String editorMetadata) {
        EditorMetadata = editorMetadata;
    }

    public ArrayList<Channel> getChannels() {
        return Channels;
    }

    public void setChannels(ArrayList<Channel> channels) {
        Channels = channels;
    }

    public ArrayList<Rule> getRules() {
        return Rules;
    }

    public void setRules(ArrayList<Rule> rules) {
        Rules = rules;
    }

    /**
     * One condition, for example Property "Speed", Operator ">", Value "120".
     */
    public static class Rule implements Serializable {
        @Expose
        @SerializedName("Property")
        private String Property;

        @Expose
        @SerializedName("Operator")
        private String Operator;

        @Expose
        @SerializedName("Value")
        private String Value;

        public String getProperty() {
            return Property;
        }

        public void setProperty(String property) {
            Property = property;
        }

        public String getOperator() {
            return Operator;
        }

        public void setOperator(String operator) {
            Operator = operator;
        }

        public String getValue() {
            return Value;
        }

        public void setValue(String value) {
            Value = value;
        }
    }

    /**
     * Where the alert goes: NotificationType "Email" with an e-mail address, or
     * "PushNotification" with "gcm:" or "apns:" and the subscriber id.
     */
    public static class Channel implements Serializable {
        @Expose
        @SerializedName("NotificationType")
        private String NotificationType;

        @Expose
        @SerializedName("Address")
        private String Address;

        public String getNotificationType() {
            return NotificationType;
        }

        public void setNotificationType(String notificationType) {
            NotificationType = notificationType;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String address) {
            Address = address;
        }
    }
}
