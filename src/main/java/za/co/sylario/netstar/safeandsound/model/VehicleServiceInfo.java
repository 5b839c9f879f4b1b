/*
 * Editable copy of a vehicle's admin values that reports each change through java.beans
 * PropertyChangeSupport. A listener added with addChangeListener is called synchronously, on the
 * thread that calls the setter. It runs after the field already holds the new value, so it can
 * read the getters.
 */
package za.co.sylario.netstar.safeandsound.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The vehicle admin values being edited. Each setter tells the listeners, under the property
 * name given in its call, when the value changes.
 */
public class VehicleServiceInfo {
    /**
     * Created with this object as the source of every event it fires.
     */
    private final PropertyChangeSupport mChangeSupport = new PropertyChangeSupport(this);

    /**
     * Start as 0 and null until a setter runs.
     */
    private int mCurrentOdo;
    private int mServiceInterval;
    private String mNextServiceDate;
    private String mLicenseRenewalDate;
    private String mVehicleName;
    private String mVehicleTripType;

    public void addChangeListener(PropertyChangeListener listener) {
        mChangeSupport.addPropertyChangeListener(listener);
    }

    public int getCurrentOdo() {
        return mCurrentOdo;
    }

    /**
     * The int overload of firePropertyChange fires only when the old and new values differ. For
     * example, setting 1200 while the odometer is already 1200 tells no listener.
     */
    public void setCurrentOdo(int currentOdo) {
        int old = mCurrentOdo;
        mCurrentOdo = currentOdo;
        mChangeSupport.firePropertyChange("currentOdo", old, currentOdo);
    }

    public int getServiceInterval() {
        return mServiceInterval;
    }

    public void setServiceInterval(int serviceInterval) {
        int old = mServiceInterval;
        mServiceInterval = serviceInterval;
        mChangeSupport.firePropertyChange("serviceInterval", old, serviceInterval);
    }

    public String getNextServiceDate() {
        return mNextServiceDate;
    }

    /**
     * The Object overload skips the event only when both values are non-null and equal. Setting
     * null over null still fires, with null as both the old and the new value.
     */
    public void setNextServiceDate(String nextServiceDate) {
        String old = mNextServiceDate;
        mNextServiceDate = nextServiceDate;
        mChangeSupport.firePropertyChange("nextServiceDate", old, nextServiceDate);
    }

    public String getLicenseRenewalDate() {
        return mLicenseRenewalDate;
    }

    public void setLicenseRenewalDate(String licenseRenewalDate) {
        String old = mLicenseRenewalDate;
        mLicenseRenewalDate = licenseRenewalDate;
        mChangeSupport.firePropertyChange("licenseRenewalDate", old, licenseRenewalDate);
    }

    public String getVehicleName() {
        return mVehicleName;
    }

    public void setVehicleName(String vehicleName) {
        String old = mVehicleName;
        mVehicleName = vehicleName;
        mChangeSupport.firePropertyChange("vehicleName", old, vehicleName);
    }

    public String getVehicleTripType() {
        return mVehicleTripType;
    }

    public void setVehicleTripType(String vehicleTripType) {
        String old = mVehicleTripType;
        mVehicleTripType = vehicleTripType;
        // The event name is tripType, not vehicleTripType, so listeners must match on tripType.
        mChangeSupport.firePropertyChange("tripType", old, vehicleTripType);
    }
}
