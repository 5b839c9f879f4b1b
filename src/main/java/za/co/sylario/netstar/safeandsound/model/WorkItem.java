/*
 * Serializable Gson model of one driver job: status, description, customer details, preferred
 * time, and a nested Address with street and coordinates. Only Description has a setter; every
 * other field keeps what the reply held. Address is Serializable as well, because serializing a
 * WorkItem serializes its Address.
 */
package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A job given to the driver. PreferredDateTime is a server date-time string, so it sorts by
 * time. Address is never null; a coordinate of 0 means the job has no position.
 */
public class WorkItem implements Serializable {

    /**
     * A primitive, so a missing id reads as 0.
     */
    @SerializedName("Id")
    private int Id;

    @SerializedName("JobStatus")
    private String JobStatus;

    @SerializedName("Description")
    private String Description;

    @SerializedName("CustomerName")
    private String CustomerName;

    @SerializedName("CustomerContact")
    private String CustomerContact;

    @SerializedName("SpecialInstructions")
    private String SpecialInstructions;

    @SerializedName("PreferredTime")
    private String PreferredTime;

    @SerializedName("PreferredDateTime")
    private String PreferredDateTime;

    /**
     * Created here, so a reply without an Address key still leaves an Address with a null street
     * and 0 coordinates.
     */
    @SerializedName("Address")
    private Address Address = new Address();

    public int getId() {
        return Id;
    }

    public String getJobStatus() {
        return JobStatus;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getCustomerContact() {
        return CustomerContact;
    }

    public String getSpecialInstructions() {
        return SpecialInstructions;
    }

    public String getPreferredTime() {
        return PreferredTime;
    }

    public String getPreferredDateTime() {
        return PreferredDateTime;
    }

    public Address getAddress() {
        return Address;
    }

    public static class Address implements Serializable {
        @SerializedName("Street")
        private String Street;

        /**
         * Primitive doubles, so a missing coordinate reads as 0. That is the no-position case, so
         * a check for 0 is how that case is detected.
         */
        @SerializedName("Latitude")
        private double Latitude;

        @SerializedName("Longitude")
        private double Longitude;

        public String getStreet() {
            return Street;
        }

        public double getLatitude() {
            return Latitude;
        }

        public double getLongitude() {
            return Longitude;
        }
    }
}
