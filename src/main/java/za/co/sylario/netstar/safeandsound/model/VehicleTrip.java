/*
 * Gson model of one trip: its start and end as VehicleLocation, the distance, a nested Duration, a
 * business flag and a notification count. Id, TripEnd and IsBusiness can be changed after parsing;
 * the other fields keep what the reply held.
 */
package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.SerializedName;

/**
 * A trip from the trip replies: where it started and ended, how far and how long it went, and
 * whether it is marked as business.
 */
public class VehicleTrip {

    @SerializedName("Id")
    private Long Id;

    /**
     * Gson fills only the JSON fields of these locations. Their friendly date and coordinates stay
     * unset until setDateTime and setGeoAddress(lat, lon, address) are called on them.
     */
    @SerializedName("TripStart")
    private VehicleLocation TripStart;

    @SerializedName("TripEnd")
    private VehicleLocation TripEnd;

    @SerializedName("Distance")
    private Double Distance;

    @SerializedName("Duration")
    private Duration Duration;

    /**
     * Boxed, so a reply without the flag gives null rather than false, and unboxing that null into
     * a boolean throws.
     */
    @SerializedName("IsBusiness")
    private Boolean IsBusiness;

    @SerializedName("NotificationCount")
    private Integer NotificationCount;

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        Id = id;
    }

    public VehicleLocation getTripStart() {
        return TripStart;
    }

    public VehicleLocation getTripEnd() {
        return TripEnd;
    }

    public void setTripEnd(VehicleLocation tripEnd) {
        TripEnd = tripEnd;
    }

    public Double getDistance() {
        return Distance;
    }

    public Duration getDuration() {
        return Duration;
    }

    public Boolean getIsBusiness() {
        return IsBusiness;
    }

    public void setIsBusiness(Boolean isBusiness) {
        IsBusiness = isBusiness;
    }

    public Integer getNotificationCount() {
        return NotificationCount;
    }

    /**
     * Trip length split into whole hours, minutes and seconds.
     */
    public static class Duration {
        /**
         * Primitives, so a missing part reads as 0. If the whole Duration is missing, getDuration
         * on the trip returns null instead.
         */
        @SerializedName("Hours")
        private int Hours;

        @SerializedName("Minutes")
        private int Minutes;

        @SerializedName("Seconds")
        private int Seconds;

        public int getHours() {
            return Hours;
        }

        public int getMinutes() {
            return Minutes;
        }

        public int getSeconds() {
            return Seconds;
        }
    }
}
