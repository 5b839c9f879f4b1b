package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;

import za.co.sylario.netstar.safeandsound.decarta.location.Position;
import za.co.sylario.netstar.safeandsound.utility.DateTimeUtility;

/**
 * One reported position of a vehicle. GeoCoordinates and DateTimeFriendly are not in the JSON;
 * they are derived by setGeoAddress(lat, lon, address) and setDateTime, which the presenters call
 * again after every Gson parse.
 */
public class VehicleLocation implements Serializable {

    @SerializedName("VehicleId")
    private Long VehicleId;

    @SerializedName("Latitude")
    private Double Latitude;

    @SerializedName("Longitude")
    private Double Longitude;

    @SerializedName("GeoAddress")
    private String GeoAddress;

    @SerializedName("DateTime")
    private String DateTime;

    @SerializedName("Heading")
    private Integer Heading;

    @SerializedName("IsIgnitionOn")
    private Boolean IsIgnitionOn;

    @SerializedName("Odometer")
    private Integer Odometer;

    @SerializedName("Speed")
    private Integer Speed;

    @SerializedName("SpeedLimit")
    private Integer SpeedLimit;

    private Position GeoCoordinates;

    private String DateTimeFriendly;

    public Long getVehicleId() {
        return VehicleId;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public String getGeoAddress() {
        return GeoAddress;
    }

    public void setGeoAddress(String geoAddress) {
        GeoAddress = geoAddress;
    }

    /**
     * Also builds GeoCoordinates, which stays null while either coordinate is missing.
     */
    public void setGeoAddress(Double latitude, Double longitude, String geoAddress) {
        Latitude = latitude;
        Longitude = longitude;
        GeoAddress = geoAddress;
        GeoCoordinates = (latitude != null && longitude != null) ? new Position(latitude, longitude) : null;
    }

    public Position getGeoCoordinates() {
        return GeoCoordinates;
    }

    public String getDateTime() {
        return DateTime;
    }

    /**
     * Also sets DateTimeFriendly: the server date-time reformatted, or the text as given when it
     * does not parse.
     */
    public void setDateTime(String dateTime) {
        DateTime = dateTime;
        try {
            DateTimeFriendly = dateTime == null ? null : DateTimeUtility.GetFriendlyDateTimeString(DateTimeUtility.getDate(dateTime));
        } catch (ParseException e) {
            DateTimeFriendly = dateTime;
        }
    }

    public String getDateTimeFriendly() {
        return DateTimeFriendly;
    }

    public Integer getHeading() {
        return Heading;
    }

    public Boolean getIsIgnitionOn() {
        return IsIgnitionOn;
    }

    public Integer getOdometer() {
        return Odometer;
    }

    public void setOdometer(Integer odometer) {
        Odometer = odometer;
    }

    public Integer getSpeed() {
        return Speed;
    }

    public Integer getSpeedLimit() {
        return SpeedLimit;
    }
}
