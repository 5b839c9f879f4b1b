/*
 * Models a driver behaviour score for one vehicle as Gson reads it from JSON. It holds an overall
 * score, a list of incidents, each with a location and a deduction, a list of weighted categories,
 * and a list of named periods that each carry their own score and categories. The three nested
 * types are inner classes, so each instance holds a reference to an enclosing DriverScore. Java
 * serialization writes that outer object too, and creating one in code needs an existing
 * DriverScore. Numeric fields use wrapper types, so absent keys leave null rather than zero.
 */
package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DriverScore implements Serializable{

    /**
     * Long and Double wrappers are null when their key is absent; unboxing them into long or
     * double then throws NullPointerException.
     */
    @SerializedName("VehicleId")
    private Long VehicleId;

    @SerializedName("Score")
    private Double Score;

    /**
     * Lists start empty, so a key missing from the JSON yields an empty list when the object is
     * built through its no-argument constructor. The getters return these lists themselves, not
     * copies.
     */
    @SerializedName("Incidents")
    private List<Incident> Incidents = new ArrayList<>();

    @SerializedName("Categories")
    private List<Category> Categories = new ArrayList<>();

    @SerializedName("Periods")
    private List<Period> Periods = new ArrayList<>();

    public Long getVehicleId() {
        return VehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        VehicleId = vehicleId;
    }

    public Double getScore() {
        return Score;
    }

    public void setScore(Double score) {
        Score = score;
    }

    public List<Incident> getIncidents() {
        return Incidents;
    }

    public void setIncidents(List<Incident> incidents) {
        Incidents = incidents;
    }

    public List<Category> getCategories() {
        return Categories;
    }

    public void setCategories(List<Category> categories) {
        Categories = categories;
    }

    public List<Period> getPeriods() {
        return Periods;
    }

    public void setPeriods(List<Period> periods) {
        Periods = periods;
    }

    public class Period implements Serializable{
        @SerializedName("Name")
        private String Name;

        @SerializedName("Score")
        private Double Score;

        /**
         * The JSON key is Category, in the singular, while the field and getter use the plural.
         * The setter is named setCategory, so tools that pair getX with setX will not see a
         * writable Categories property.
         */
        @SerializedName("Category")
        private List<Category> Categories = new ArrayList<>();

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public Double getScore() {
            return Score;
        }

        public void setScore(Double score) {
            Score = score;
        }

        public List<Category> getCategories() {
            return Categories;
        }

        public void setCategory(List<Category> categories) {
            Categories = categories;
        }
    }

    /**
     * Each incident pairs a VehicleLocation with a Deduction value. This class does not apply the
     * deduction to any score.
     */
    public class Incident implements Serializable{
        @SerializedName("Location")
        private VehicleLocation Location;

        @SerializedName("Deduction")
        private Double Deduction;

        public VehicleLocation getLocation() {
            return Location;
        }

        public void setLocation(VehicleLocation location) {
            Location = location;
        }

        public Double getDeduction() {
            return Deduction;
        }

        public void setDeduction(Double deduction) {
            Deduction = deduction;
        }
    }

    /**
     * The same Category type is used both in the top-level Categories list and inside each Period.
     * Its Score and Weight are stored as read, and nothing here combines them into the overall
     * Score.
     */
    public class Category implements Serializable{
        @SerializedName("Name")
        private String Name;

        @SerializedName("Score")
        private Double Score;

        @SerializedName("Weight")
        private Double Weight;

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public Double getScore() {
            return Score;
        }

        public void setScore(Double score) {
            Score = score;
        }

        public Double getWeight() {
            return Weight;
        }

        public void setWeight(Double weight) {
            Weight = weight;
        }
    }
}
