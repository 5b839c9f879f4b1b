package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An alert raised for a vehicle, from the notification history replies. It is also the base of
 * AlertNotification; the fields marked Expose are the ones an AlertNotification sends back.
 */
public class VehicleAlert implements Serializable {

    @Expose
    @SerializedName("Id")
    private Long Id;

    @Expose
    @SerializedName("Name")
    private String Name;

    @Expose
    @SerializedName("Active")
    private boolean Active;

    @SerializedName("Message")
    private String Message;

    @SerializedName("Category")
    private String Category;

    @SerializedName("Location")
    private VehicleLocation Location;

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean getActive() {
        return Active;
    }

    public void setActive(boolean active) {
        Active = active;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getCategory() {
        return Category;
    }

    public VehicleLocation getLocation() {
        return Location;
    }

    public void setLocation(VehicleLocation location) {
        Location = location;
    }
}
