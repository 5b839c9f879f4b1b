package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.SerializedName;

/**
 * The driver score a vehicle's driver aims for; 0 means no goal is set.
 */
public class BehaviourGoal {

    @SerializedName("VehicleId")
    private Long VehicleId;

    @SerializedName("Goal")
    private double Goal;

    public Long getVehicleId() {
        return VehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        VehicleId = vehicleId;
    }

    public double getGoal() {
        return Goal;
    }

    public void setGoal(double goal) {
        Goal = goal;
    }
}
