package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A vehicle someone else shares with the subscriber, and its owner.
 */
public class SharedVehicle implements Serializable {

    @SerializedName("Owner")
    private Owner Owner;

    @SerializedName("Vehicle")
    private Vehicle Vehicle;

    public Owner getOwner() {
        return Owner;
    }

    public Vehicle getVehicle() {
        return Vehicle;
    }
}
