/*
 * Serializable Gson model of one vehicle, together with its location. Id, registration, make,
 * model, year and service deal have only getters. Name, arm status, trip type, service interval,
 * the two dates and the location have setters, so the app can store edited or separately fetched
 * values on the same object.
 */
package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A subscriber's vehicle as read through Gson. VehicleLocation and ArmStatus are filled in by the
 * app from the latest-location and arm-status replies.
 */
public class Vehicle implements Serializable {

    @SerializedName("Id")
    private Long Id;

    @SerializedName("Registration")
    private String Registration;

    @SerializedName("VehicleName")
    private String VehicleName;

    @SerializedName("Make")
    private String Make;

    @SerializedName("Model")
    private String Model;

    /**
     * Integer rather than int, so a missing year or service interval is null, not 0. Unboxing such
     * a null into an int throws NullPointerException.
     */
    @SerializedName("ManufactureYear")
    private Integer ManufactureYear;

    @SerializedName("ServiceDeal")
    private String ServiceDeal;

    @SerializedName("ArmStatus")
    private String ArmStatus;

    @SerializedName("DefaultTripType")
    private String DefaultTripType;

    @SerializedName("ServiceInterval")
    private Integer ServiceInterval;

    /**
     * Both dates are kept as the server's text; this class neither parses nor checks them.
     */
    @SerializedName("NextServiceDate")
    private String NextServiceDate;

    @SerializedName("VehicleLicenceRenewalDate")
    private String VehicleLicenceRenewalDate;

    /**
     * Vehicle can only be serialized because VehicleLocation is Serializable too, and serializing
     * a Vehicle carries its current location with it.
     */
    @SerializedName("VehicleLocation")
    private VehicleLocation VehicleLocation;

    public Long getId() {
        return Id;
    }

    public String getRegistration() {
        return Registration;
    }

    public String getVehicleName() {
        return VehicleName;
    }

    public void setVehicleName(String vehicleName) {
        VehicleName = vehicleName;
    }

    public String getMake() {
        return Make;
    }

    public String getModel() {
        return Model;
    }

    public Integer getManufactureYear() {
        return ManufactureYear;
    }

    public String getServiceDeal() {
        return ServiceDeal;
    }

    public String getArmStatus() {
        return ArmStatus;
    }

    public void setArmStatus(String armStatus) {
        ArmStatus = armStatus;
    }

    public String getDefaultTripType() {
        return DefaultTripType;
    }

    public void setDefaultTripType(String defaultTripType) {
        DefaultTripType = defaultTripType;
    }

    public Integer getServiceInterval() {
        return ServiceInterval;
    }

    public void setServiceInterval(Integer serviceInterval) {
        ServiceInterval = serviceInterval;
    }

    public String getNextServiceDate() {
        return NextServiceDate;
    }

    public void setNextServiceDate(String nextServiceDate) {
        NextServiceDate = nextServiceDate;
    }

    public String getVehicleLicenceRenewalDate() {
        return VehicleLicenceRenewalDate;
    }

    public void setVehicleLicenceRenewalDate(String vehicleLicenceRenewalDate) {
        VehicleLicenceRenewalDate = vehicleLicenceRenewalDate;
    }

    public VehicleLocation getVehicleLocation() {
        return VehicleLocation;
    }

    public void setVehicleLocation(VehicleLocation vehicleLocation) {
        VehicleLocation = vehicleLocation;
    }
}
