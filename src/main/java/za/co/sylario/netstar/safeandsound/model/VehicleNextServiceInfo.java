package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.SerializedName;

/**
 * How far a vehicle may still go before its next service, in the subscriber's distance unit.
 */
public class VehicleNextServiceInfo {

    @SerializedName("DistanceToNextService")
    private Integer DistanceToNextService;

    public Integer getDistanceToNextService() {
        return DistanceToNextService;
    }
}
