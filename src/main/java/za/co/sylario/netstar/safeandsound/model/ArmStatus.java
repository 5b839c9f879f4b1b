package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle's arm state; the value is a VehicleArmingStates.ArmingState name.
 */
public class ArmStatus {

    @SerializedName("ArmStatus")
    private String ArmStatus;

    public String getArmStatus() {
        return ArmStatus;
    }
}
