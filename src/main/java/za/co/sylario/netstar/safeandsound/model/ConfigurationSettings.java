/*
 * Holds the app configuration that Gson reads from JSON, each field bound to its JSON key by
 * @SerializedName. The top level gathers menu entries, a DecartaMaps block of strings, a vehicle
 * name length limit, map layer templates, an external app entry and a list of per-feature flag
 * sets, each held in a nested type. Only getMapTemplates does more than store and return. It
 * builds a default template set from MapConstants when none was loaded, and on every call it
 * rewrites SatelliteOption to Satellite unless both header-key strings are non-empty and the
 * option exactly matches a name from getSatelliteOptions. Every type here is Serializable, so the
 * whole object graph can go through Java serialization.
 */
package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import za.co.sylario.netstar.safeandsound.common.MapConstants;

/**
 * Root of the parsed configuration. Its two list fields start as empty lists, so when an instance
 * is built through the implicit no-argument constructor and the JSON leaves a list key out, the
 * getter returns an empty list rather than null.
 */
public class ConfigurationSettings implements Serializable {
    /**
     * Menu entries in the order they were read. The getter returns this same list, not a copy, so
     * changes made through it are seen by every holder of this object.
     */
    @SerializedName("MenuItems")
    private List<Menu> MenuItems = new ArrayList<>();

    /**
     * Read from the DecartaMaps key and stays null when that key is absent, since neither the
     * field nor its getter supplies a default.
     */
    @SerializedName("DecartaMaps")
    private DecartaMaps DecartaMaps;

    /**
     * Primitive int, so a missing key leaves it at 0 rather than null, and a caller that treats it
     * as a length limit gets 0 in that case.
     */
    @SerializedName("MaxVehicleNameLength")
    private int MaxVehicleNameLength;

    /**
     * Meant to be read through getMapTemplates, which supplies defaults and normalises
     * SatelliteOption; reading the field directly inside this class skips both steps.
     */
    @SerializedName("MapTemplates")
    private MapTemplates MapTemplates;

    /**
     * May stay null; getExternalApp returns it unchanged with no fallback.
     */
    @SerializedName("ExternalApp")
    private ExternalApp ExternalApp;

    /**
     * One entry per feature block, each carrying its own flag set. It follows the same shared-list
     * rule as MenuItems.
     */
    @SerializedName("Features")
    private List<Feature> Features = new ArrayList<>();

    public int getMaxVehicleNameLength() {
        return MaxVehicleNameLength;
    }

    public void setMaxVehicleNameLength(int maxVehicleNameLength) {
        MaxVehicleNameLength = maxVehicleNameLength;
    }

    public List<Menu> getMenuItems() {
        return MenuItems;
    }

    /**
     * Replaces the list reference outright; passing null makes getMenuItems return null afterwards
     * instead of an empty list.
     */
    public void setMenuItems(List<Menu> menuItems) {
        MenuItems = menuItems;
    }

    public DecartaMaps getDecartaMaps() {
        return DecartaMaps;
    }

    /**
     * Returns the stored templates after two repairs that change the field itself, so their effect
     * persists between calls. Example: JSON with SatelliteOption "Wmts" and both header-key
     * strings non-empty keeps "Wmts". With "wmts", or with SatelliteHeaderKey set to "", the
     * option becomes "Satellite", because the set lookup is case-sensitive and either empty key
     * forces the fallback.
     */
    public MapTemplates getMapTemplates() {
        // No templates were loaded, or setMapTemplates(null) was called. A full set is built from
        // MapConstants and kept in the field, so later calls reuse this same object instead of
        // rebuilding it.
        if(MapTemplates == null){
            MapTemplates = new MapTemplates();
            MapTemplates.setTiles(MapConstants.STREET_VIEW);
            MapTemplates.setSatellite(MapConstants.SATELLITE_VIEW);
            MapTemplates.setHybrid(MapConstants.HYBRID_VIEW);
            MapTemplates.setTraffic(MapConstants.TRAFFIC_VIEW);
            // Both header-key values come from constants on this path, so the check below depends
            // only on those constants and on SatelliteOption, which is still null at this point.
            MapTemplates.setSatelliteWithHeaderKey(MapConstants.WMTSSATELLITE_VIEW);
            MapTemplates.setSatelliteHeaderKey(MapConstants.WMTSSATELLITE_KEY);
        }
        // Falls back when either header-key string is null or empty, or when the option is not
        // exactly Overlay, Satellite or Wmts. A null option also falls back, since a HashSet that
        // never had null added returns false for contains(null). The null tests sit before the
        // isEmpty calls so that short-circuiting avoids a NullPointerException.
        if(MapTemplates.getSatelliteHeaderKey() == null || MapTemplates.getSatelliteWithHeaderKey() == null ||
                MapTemplates.getSatelliteHeaderKey().isEmpty() || MapTemplates.getSatelliteWithHeaderKey().isEmpty() ||
                    !getSatelliteOptions().contains(MapTemplates.getSatelliteOption())){
            // An enum without a toString override returns its constant name, so the stored value
            // is the string Satellite, which getSatelliteOptions also contains; the next call
            // therefore leaves it alone.
            MapTemplates.setSatelliteOption(SatelliteOption.Satellite.toString());
        }
        return MapTemplates;
    }

    /**
     * Null is accepted here; the next getMapTemplates call then rebuilds the defaults from
     * MapConstants.
     */
    public void setMapTemplates(MapTemplates mapTemplates) {
        MapTemplates = mapTemplates;
    }

    public void setDecartaMaps(DecartaMaps decartaMaps) {
        DecartaMaps = decartaMaps;
    }

    public ExternalApp getExternalApp() {
        return ExternalApp;
    }

    public void setExternalApp(ExternalApp externalApp) {
        ExternalApp = externalApp;
    }

    public List<Feature> getFeatures() {
        return Features;
    }

    public void setFeatures(List<Feature> features) {
        Features = features;
    }

    /**
     * Plain strings for each map layer. The class applies no checks of its own, and all defaulting
     * happens in the outer getMapTemplates. As a static nested class, it can be created by Gson or
     * by Java serialization without an enclosing ConfigurationSettings.
     */
    public static class MapTemplates implements Serializable{
        @SerializedName("Tiles")
        private String Tiles;

        @SerializedName("Satellite")
        private String Satellite;

        /**
         * This value and SatelliteHeaderKey must both be non-null and non-empty for any
         * SatelliteOption other than Satellite to survive getMapTemplates.
         */
        @SerializedName("SatelliteWithHeaderKey")
        private String SatelliteWithHeaderKey;

        /**
         * Held as a String rather than the enum, so any JSON string loads without error;
         * getMapTemplates then replaces values that are not one of the enum constant names.
         */
        @SerializedName("SatelliteOption")
        private String SatelliteOption;

        @SerializedName("SatelliteHeaderKey")
        private String SatelliteHeaderKey;

        @SerializedName("Hybrid")
        private String Hybrid;

        @SerializedName("Traffic")
        private String Traffic;

        public String getSatelliteOption() {
            return SatelliteOption;
        }

        public void setSatelliteOption(String satelliteOption) {
            SatelliteOption = satelliteOption;
        }

        public String getTiles() {
            return Tiles;
        }

        public void setTiles(String tiles) {
            Tiles = tiles;
        }

        public String getSatellite() {
            return Satellite;
        }

        public void setSatellite(String satellite) {
            Satellite = satellite;
        }

        public String getHybrid() {
            return Hybrid;
        }

        public void setHybrid(String hybrid) {
            Hybrid = hybrid;
        }

        public String getTraffic() {
            return Traffic;
        }

        public void setTraffic(String traffic) {
            Traffic = traffic;
        }

        public String getSatelliteWithHeaderKey() {
            return SatelliteWithHeaderKey;
        }

        public void setSatelliteWithHeaderKey(String satelliteWithHeaderKey) {
            SatelliteWithHeaderKey = satelliteWithHeaderKey;
        }

        public String getSatelliteHeaderKey() {
            return SatelliteHeaderKey;
        }

        public void setSatelliteHeaderKey(String satelliteHeaderKey) {
            SatelliteHeaderKey = satelliteHeaderKey;
        }
    }

    /**
     * The constant names form the set of accepted SatelliteOption strings, matched with exact
     * case. Renaming, adding or removing a constant changes which stored values getMapTemplates
     * keeps.
     */
    public enum SatelliteOption{
        Overlay,
        Satellite,
        Wmts
    }

    /**
     * One name and value pair from the MenuItems array; either string is null when its key is
     * missing.
     */
    public static class Menu implements Serializable {
        @SerializedName("Name")
        private String Name;

        @SerializedName("Value")
        private String Value;

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getValue() {
            return Value;
        }

        public void setValue(String value) {
            Value = value;
        }
    }

    /**
     * Flags for one feature set. Each Boolean has a matching String with the Ext suffix, read from
     * its own key, while VehicleAdminSetDefaultTripType is a String with no Boolean partner. The
     * Booleans are wrappers, so an absent key leaves null, distinct from false. Unboxing one in an
     * if or with ! throws NullPointerException, so callers need a null check or
     * Boolean.TRUE.equals.
     */
    public static class Feature implements Serializable {
        @SerializedName("Name")
        private String Name;

        @SerializedName("IconName")
        private String IconName;

        @SerializedName("LatestVehicleMapLocation")
        private Boolean LatestVehicleMapLocation;

        @SerializedName("LatestTripMenuBar")
        private Boolean LatestTripMenuBar;

        @SerializedName("MarkTripBusinessPrivate")
        private Boolean MarkTripBusinessPrivate;

        @SerializedName("TripSearchView")
        private Boolean TripSearchView;

        @SerializedName("MarkTripSearchBusinessPrivate")
        private Boolean MarkTripSearchBusinessPrivate;

        @SerializedName("ViewSelectedSearchedTrip")
        private Boolean ViewSelectedSearchedTrip;

        @SerializedName("ArmDisarm")
        private Boolean ArmDisarm;

        @SerializedName("PushNotifications")
        private Boolean PushNotifications;

        @SerializedName("AlertManagement")
        private Boolean AlertManagement;

        @SerializedName("ViewDriverBehaviour")
        private Boolean ViewDriverBehaviour;

        @SerializedName("ShareVehicleLocation")
        private Boolean ShareVehicleLocation;

        @SerializedName("ViewTrafficHeatMap")
        private Boolean ViewTrafficHeatMap;

        @SerializedName("InrixFunctionality")
        private Boolean InrixFunctionality;

        @SerializedName("FuelManagement")
        private Boolean FuelManagement;

        @SerializedName("AccidentManagement")
        private Boolean AccidentManagement;

        @SerializedName("SocialInteraction")
        private Boolean SocialInteraction;

        @SerializedName("VehicleAdminCurrentOdometer")
        private Boolean VehicleAdminCurrentOdometer;

        @SerializedName("VehicleAdminServiceInterval")
        private Boolean VehicleAdminServiceInterval;

        @SerializedName("VehicleAdminNextServiceInterval")
        private Boolean VehicleAdminNextServiceInterval;

        /**
         * Each Ext string is read independently of the Boolean with the same base name; nothing in
         * this class ties a non-null Ext value to a true flag or the reverse.
         */
        @SerializedName("LatestVehicleMapLocationExt")
        private String LatestVehicleMapLocationExt;

        @SerializedName("LatestTripMenuBarExt")
        private String LatestTripMenuBarExt;

        @SerializedName("MarkTripBusinessPrivateExt")
        private String MarkTripBusinessPrivateExt;

        @SerializedName("TripSearchViewExt")
        private String TripSearchViewExt;

        @SerializedName("MarkTripSearchBusinessPrivateExt")
        private String MarkTripSearchBusinessPrivateExt;

        @SerializedName("ViewSelectedSearchedTripExt")
        private String ViewSelectedSearchedTripExt;

        @SerializedName("ArmDisarmExt")
        private String ArmDisarmExt;

        @SerializedName("PushNotificationsExt")
        private String PushNotificationsExt;

        @SerializedName("AlertManagementExt")
        private String AlertManagementExt;

        @SerializedName("ViewDriverBehaviourExt")
        private String ViewDriverBehaviourExt;

        @SerializedName("ShareVehicleLocationExt")
        private String ShareVehicleLocationExt;

        @SerializedName("ViewTrafficHeatMapExt")
        private String ViewTrafficHeatMapExt;

        @SerializedName("InrixFunctionalityExt")
        private String InrixFunctionalityExt;

        @SerializedName("FuelManagementExt")
        private String FuelManagementExt;

        @SerializedName("AccidentManagementExt")
        private String AccidentManagementExt;

        @SerializedName("SocialInteractionExt")
        private String SocialInteractionExt;

        @SerializedName("VehicleAdminCurrentOdometerExt")
        private String VehicleAdminCurrentOdometerExt;

        @SerializedName("VehicleAdminServiceIntervalExt")
        private String VehicleAdminServiceIntervalExt;

        @SerializedName("VehicleAdminNextServiceIntervalExt")
        private String VehicleAdminNextServiceIntervalExt;

        /**
         * The only member with no Boolean counterpart; it is a String and is null when the key is
         * absent.
         */
        @SerializedName("VehicleAdminSetDefaultTripType")
        private String VehicleAdminSetDefaultTripType;

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getIconName() {
            return IconName;
        }

        public void setIconName(String iconName) {
            IconName = iconName;
        }

        public Boolean getLatestVehicleMapLocation() {
            return LatestVehicleMapLocation;
        }

        public void setLatestVehicleMapLocation(Boolean latestVehicleMapLocation) {
            LatestVehicleMapLocation = latestVehicleMapLocation;
        }

        public Boolean getLatestTripMenuBar() {
            return LatestTripMenuBar;
        }

        public void setLatestTripMenuBar(Boolean latestTripMenuBar) {
            LatestTripMenuBar = latestTripMenuBar;
        }

        public Boolean getMarkTripBusinessPrivate() {
            return MarkTripBusinessPrivate;
        }

        public void setMarkTripBusinessPrivate(Boolean markTripBusinessPrivate) {
            MarkTripBusinessPrivate = markTripBusinessPrivate;
        }

        public Boolean getTripSearchView() {
            return TripSearchView;
        }

        public void setTripSearchView(Boolean tripSearchView) {
            TripSearchView = tripSearchView;
        }

        public Boolean getMarkTripSearchBusinessPrivate() {
            return MarkTripSearchBusinessPrivate;
        }

        public void setMarkTripSearchBusinessPrivate(Boolean markTripSearchBusinessPrivate) {
            MarkTripSearchBusinessPrivate = markTripSearchBusinessPrivate;
        }

        public Boolean getViewSelectedSearchedTrip() {
            return ViewSelectedSearchedTrip;
        }

        public void setViewSelectedSearchedTrip(Boolean viewSelectedSearchedTrip) {
            ViewSelectedSearchedTrip = viewSelectedSearchedTrip;
        }

        public Boolean getArmDisarm() {
            return ArmDisarm;
        }

        public void setArmDisarm(Boolean armDisarm) {
            ArmDisarm = armDisarm;
        }

        public Boolean getPushNotifications() {
            return PushNotifications;
        }

        public void setPushNotifications(Boolean pushNotifications) {
            PushNotifications = pushNotifications;
        }

        public Boolean getAlertManagement() {
            return AlertManagement;
        }

        public void setAlertManagement(Boolean alertManagement) {
            AlertManagement = alertManagement;
        }

        public Boolean getViewDriverBehaviour() {
            return ViewDriverBehaviour;
        }

        public void setViewDriverBehaviour(Boolean viewDriverBehaviour) {
            ViewDriverBehaviour = viewDriverBehaviour;
        }

        public Boolean getShareVehicleLocation() {
            return ShareVehicleLocation;
        }

        public void setShareVehicleLocation(Boolean shareVehicleLocation) {
            ShareVehicleLocation = shareVehicleLocation;
        }

        public Boolean getViewTrafficHeatMap() {
            return ViewTrafficHeatMap;
        }

        public void setViewTrafficHeatMap(Boolean viewTrafficHeatMap) {
            ViewTrafficHeatMap = viewTrafficHeatMap;
        }

        public Boolean getInrixFunctionality() {
            return InrixFunctionality;
        }

        public void setInrixFunctionality(Boolean inrixFunctionality) {
            InrixFunctionality = inrixFunctionality;
        }

        public Boolean getFuelManagement() {
            return FuelManagement;
        }

        public void setFuelManagement(Boolean fuelManagement) {
            FuelManagement = fuelManagement;
        }

        public Boolean getAccidentManagement() {
            return AccidentManagement;
        }

        public void setAccidentManagement(Boolean accidentManagement) {
            AccidentManagement = accidentManagement;
        }

        public Boolean getSocialInteraction() {
            return SocialInteraction;
        }

        public void setSocialInteraction(Boolean socialInteraction) {
            SocialInteraction = socialInteraction;
        }

        public Boolean getVehicleAdminCurrentOdometer() {
            return VehicleAdminCurrentOdometer;
        }

        public void setVehicleAdminCurrentOdometer(Boolean vehicleAdminCurrentOdometer) {
            VehicleAdminCurrentOdometer = vehicleAdminCurrentOdometer;
        }

        public Boolean getVehicleAdminServiceInterval() {
            return VehicleAdminServiceInterval;
        }

        public void setVehicleAdminServiceInterval(Boolean vehicleAdminServiceInterval) {
            VehicleAdminServiceInterval = vehicleAdminServiceInterval;
        }

        public Boolean getVehicleAdminNextServiceInterval() {
            return VehicleAdminNextServiceInterval;
        }

        public void setVehicleAdminNextServiceInterval(Boolean vehicleAdminNextServiceInterval) {
            VehicleAdminNextServiceInterval = vehicleAdminNextServiceInterval;
        }

        public String getLatestVehicleMapLocationExt() {
            return LatestVehicleMapLocationExt;
        }

        public void setLatestVehicleMapLocationExt(String latestVehicleMapLocationExt) {
            LatestVehicleMapLocationExt = latestVehicleMapLocationExt;
        }

        public String getLatestTripMenuBarExt() {
            return LatestTripMenuBarExt;
        }

        public void setLatestTripMenuBarExt(String latestTripMenuBarExt) {
            LatestTripMenuBarExt = latestTripMenuBarExt;
        }

        public String getMarkTripBusinessPrivateExt() {
            return MarkTripBusinessPrivateExt;
        }

        public void setMarkTripBusinessPrivateExt(String markTripBusinessPrivateExt) {
            MarkTripBusinessPrivateExt = markTripBusinessPrivateExt;
        }

        public String getTripSearchViewExt() {
            return TripSearchViewExt;
        }

        public void setTripSearchViewExt(String tripSearchViewExt) {
            TripSearchViewExt = tripSearchViewExt;
        }

        public String getMarkTripSearchBusinessPrivateExt() {
            return MarkTripSearchBusinessPrivateExt;
        }

        public void setMarkTripSearchBusinessPrivateExt(String markTripSearchBusinessPrivateExt) {
            MarkTripSearchBusinessPrivateExt = markTripSearchBusinessPrivateExt;
        }

        public String getViewSelectedSearchedTripExt() {
            return ViewSelectedSearchedTripExt;
        }

        public void setViewSelectedSearchedTripExt(String viewSelectedSearchedTripExt) {
            ViewSelectedSearchedTripExt = viewSelectedSearchedTripExt;
        }

        public String getArmDisarmExt() {
            return ArmDisarmExt;
        }

        public void setArmDisarmExt(String armDisarmExt) {
            ArmDisarmExt = armDisarmExt;
        }

        public String getPushNotificationsExt() {
            return PushNotificationsExt;
        }

        public void setPushNotificationsExt(String pushNotificationsExt) {
            PushNotificationsExt = pushNotificationsExt;
        }

        public String getAlertManagementExt() {
            return AlertManagementExt;
        }

        public void setAlertManagementExt(String alertManagementExt) {
            AlertManagementExt = alertManagementExt;
        }

        public String getViewDriverBehaviourExt() {
            return ViewDriverBehaviourExt;
        }

        public void setViewDriverBehaviourExt(String viewDriverBehaviourExt) {
            ViewDriverBehaviourExt = viewDriverBehaviourExt;
        }

        public String getShareVehicleLocationExt() {
            return ShareVehicleLocationExt;
        }

        public void setShareVehicleLocationExt(String shareVehicleLocationExt) {
            ShareVehicleLocationExt = shareVehicleLocationExt;
        }

        public String getViewTrafficHeatMapExt() {
            return ViewTrafficHeatMapExt;
        }

        public void setViewTrafficHeatMapExt(String viewTrafficHeatMapExt) {
            ViewTrafficHeatMapExt = viewTrafficHeatMapExt;
        }

        public String getInrixFunctionalityExt() {
            return InrixFunctionalityExt;
        }

        public void setInrixFunctionalityExt(String inrixFunctionalityExt) {
            InrixFunctionalityExt = inrixFunctionalityExt;
        }

        public String getFuelManagementExt() {
            return FuelManagementExt;
        }

        public void setFuelManagementExt(String fuelManagementExt) {
            FuelManagementExt = fuelManagementExt;
        }

        public String getAccidentManagementExt() {
            return AccidentManagementExt;
        }

        public void setAccidentManagementExt(String accidentManagementExt) {
            AccidentManagementExt = accidentManagementExt;
        }

        public String getSocialInteractionExt() {
            return SocialInteractionExt;
        }

        public void setSocialInteractionExt(String socialInteractionExt) {
            SocialInteractionExt = socialInteractionExt;
        }

        public String getVehicleAdminCurrentOdometerExt() {
            return VehicleAdminCurrentOdometerExt;
        }

        public void setVehicleAdminCurrentOdometerExt(String vehicleAdminCurrentOdometerExt) {
            VehicleAdminCurrentOdometerExt = vehicleAdminCurrentOdometerExt;
        }

        public String getVehicleAdminServiceIntervalExt() {
            return VehicleAdminServiceIntervalExt;
        }

        public void setVehicleAdminServiceIntervalExt(String vehicleAdminServiceIntervalExt) {
            VehicleAdminServiceIntervalExt = vehicleAdminServiceIntervalExt;
        }

        public String getVehicleAdminNextServiceIntervalExt() {
            return VehicleAdminNextServiceIntervalExt;
        }

        public void setVehicleAdminNextServiceIntervalExt(String vehicleAdminNextServiceIntervalExt) {
            VehicleAdminNextServiceIntervalExt = vehicleAdminNextServiceIntervalExt;
        }

        public String getVehicleAdminSetDefaultTripType() {
            return VehicleAdminSetDefaultTripType;
        }

        public void setVehicleAdminSetDefaultTripType(String vehicleAdminSetDefaultTripType) {
            VehicleAdminSetDefaultTripType = vehicleAdminSetDefaultTripType;
        }
    }

    /**
     * Five strings read from the DecartaMaps block, including a client name and password held as
     * ordinary fields. No getter adds a default, so each may be null.
     */
    public static class DecartaMaps implements Serializable{
        @SerializedName("Host")
        private String Host;

        @SerializedName("ClientName")
        private String ClientName;

        @SerializedName("ClientPassword")
        private String ClientPassword;

        @SerializedName("Configuration")
        private String Configuration;

        @SerializedName("TransparentConfiguration")
        private String TransparentConfiguration;

        public String getHost() {
            return Host;
        }

        public void setHost(String host) {
            Host = host;
        }

        public String getClientName() {
            return ClientName;
        }

        public void setClientName(String clientName) {
            ClientName = clientName;
        }

        public String getClientPassword() {
            return ClientPassword;
        }

        public void setClientPassword(String clientPassword) {
            ClientPassword = clientPassword;
        }

        public String getConfiguration() {
            return Configuration;
        }

        public void setConfiguration(String configuration) {
            Configuration = configuration;
        }

        public String getTransparentConfiguration() {
            return TransparentConfiguration;
        }

        public void setTransparentConfiguration(String transparentConfiguration) {
            TransparentConfiguration = transparentConfiguration;
        }
    }

    /**
     * Unlike the other nested types, this is an inner class. Each instance holds a reference to an
     * enclosing ConfigurationSettings, and Java serialization writes that outer object along with
     * it. Creating one in code needs an outer instance, as in outer.new ExternalApp().
     */
    public class ExternalApp implements Serializable {
        @SerializedName("AndroidPackageName")
        private String AndroidPackageName;

        @SerializedName("AndroidPackageDescription")
        private String AndroidPackageDescription;

        public String getAndroidPackageName() {
            return AndroidPackageName;
        }

        public void setAndroidPackageName(String androidPackageName) {
            AndroidPackageName = androidPackageName;
        }

        public String getAndroidPackageDescription() {
            return AndroidPackageDescription;
        }

        public void setAndroidPackageDescription(String androidPackageDescription) {
            AndroidPackageDescription = androidPackageDescription;
        }
    }

    /**
     * Builds a new set of the SatelliteOption constant names on every call, so it always matches
     * the current enum; with the three constants shown, it holds Overlay, Satellite and Wmts. Each
     * caller gets its own set and may change it without affecting others, and getMapTemplates
     * calls this once per invocation.
     */
    public static HashSet<String> getSatelliteOptions() {
        HashSet<String> keys = new HashSet<>();
        ConfigurationSettings.SatelliteOption[] satelliteOptions = ConfigurationSettings.SatelliteOption.values();
        for (SatelliteOption option: satelliteOptions) {
            // name() is final and returns the declared spelling, so the set matches the constants
            // exactly whatever toString returns.
            keys.add(option.name());
        }
        return keys;
    }
}
