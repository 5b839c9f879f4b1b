package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A named zone drawn on the map. Zone is its outline as WKT text; EditorMetadata is the JSON of
 * its GeoZoneMetaData. Only the Expose fields are sent, so GeoZoneMetaData travels as that text.
 */
public class Geozone implements Serializable {

    @Expose
    @SerializedName("Id")
    private Long Id;

    @Expose
    @SerializedName("OwnerId")
    private Long OwnerId;

    @Expose
    @SerializedName("Name")
    private String Name;

    @Expose
    @SerializedName("Zone")
    private String Zone;

    @Expose
    @SerializedName("EditorMetadata")
    private String EditorMetadata;

    private GeoZoneMetaData GeoZoneMetaData;

    public Long getId() {
        return Id;
    }

    public void setOwnerId(Long ownerId) {
        OwnerId = ownerId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getZone() {
        return Zone;
    }

    public void setZone(String zone) {
        Zone = zone;
    }

    public String getEditorMetadata() {
        return EditorMetadata;
    }

    public void setEditorMetadata(String editorMetadata) {
        EditorMetadata = editorMetadata;
    }

    public GeoZoneMetaData getGeoZoneMetaData() {
        return GeoZoneMetaData;
    }

    public void setGeoZoneMetaData(GeoZoneMetaData geoZoneMetaData) {
        GeoZoneMetaData = geoZoneMetaData;
    }

    /**
     * How the zone editor draws the zone; Shape is a ZoneConstants shape name.
     */
    public static class GeoZoneMetaData implements Serializable {
        @SerializedName("Shape")
        private String Shape;

        @SerializedName("Color")
        private String Color;

        @SerializedName("Width")
        private String Width;

        @SerializedName("Height")
        private String Height;

        public String getShape() {
            return Shape;
        }

        public void setShape(String shape) {
            Shape = shape;
        }

        public void setColor(String color) {
            Color = color;
        }

        public void setWidth(String width) {
            Width = width;
        }

        public void setHeight(String height) {
            Height = height;
        }
    }
}
