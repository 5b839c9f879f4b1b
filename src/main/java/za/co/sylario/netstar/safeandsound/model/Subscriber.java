/*
 * Gson model of the signed-in subscriber as read from the server. Only the vehicle display ids can
 * be changed after parsing. The measurement system, time zone name and dates stay as the server's
 * text, unparsed and unchecked.
 */
package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in subscriber's profile and display preferences. Null VehicleDisplayIDs means every
 * vehicle is shown.
 */
public class Subscriber {

    @SerializedName("Id")
    private Long Id;

    @SerializedName("Name")
    private String Name;

    @SerializedName("Surname")
    private String Surname;

    @SerializedName("EmailAddress")
    private String EmailAddress;

    @SerializedName("CellNo")
    private String CellNo;

    @SerializedName("MeasurementSystem")
    private String MeasurementSystem;

    @SerializedName("TimeZoneName")
    private String TimeZoneName;

    @SerializedName("VehicleLabel")
    private String VehicleLabel;

    @SerializedName("LicenceRenewDate")
    private String LicenceRenewDate;

    /**
     * Gson accepts either key when reading and always writes VehicleDisplayIDs. If a reply holds
     * both keys, the one that comes last wins.
     */
    @SerializedName(value = "VehicleDisplayIDs", alternate = {"DisplayVehicleIds"})
    private int[] VehicleDisplayIDs;

    public Long getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getSurname() {
        return Surname;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public String getCellNo() {
        return CellNo;
    }

    public String getMeasurementSystem() {
        return MeasurementSystem;
    }

    public String getTimeZoneName() {
        return TimeZoneName;
    }

    public String getVehicleLabel() {
        return VehicleLabel;
    }

    public String getLicenceRenewDate() {
        return LicenceRenewDate;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this subscriber.
     */
    public int[] getVehicleDisplayIDs() {
        return VehicleDisplayIDs;
    }

    /**
     * Stores the given array without copying it. Passing null returns to the case where every
     * vehicle is shown.
     */
    public void setDisplayVehicleIds(int[] displayVehicleIds) {
        VehicleDisplayIDs = displayVehicleIds;
    }
}
