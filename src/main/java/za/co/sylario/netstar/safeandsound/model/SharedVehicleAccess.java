/*
 * Serializable Gson model of one access grant: its id, the person it is given to, whether it is
 * active, and the vehicles it covers. The setters let the app build or change a grant.
 */
package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Access the subscriber gives another person (the Owner here) to his vehicles. Null Vehicles
 * means all of them.
 */
public class SharedVehicleAccess implements Serializable {

    @SerializedName("Id")
    private Long Id;

    @SerializedName("Owner")
    private Owner Owner;

    /**
     * A primitive, so a missing value reads as false.
     */
    @SerializedName("Active")
    private boolean Active;

    /**
     * Serializing this object also serializes this list and each Vehicle in it, so any list set
     * here must itself be serializable.
     */
    @SerializedName("Vehicles")
    private List<Vehicle> Vehicles;

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        Id = id;
    }

    public Owner getOwner() {
        return Owner;
    }

    public void setOwner(Owner owner) {
        Owner = owner;
    }

    public boolean getActive() {
        return Active;
    }

    public void setActive(boolean active) {
        Active = active;
    }

    public List<Vehicle> getVehicles() {
        return Vehicles;
    }

    public void setVehicles(List<Vehicle> vehicles) {
        Vehicles = vehicles;
    }
}
