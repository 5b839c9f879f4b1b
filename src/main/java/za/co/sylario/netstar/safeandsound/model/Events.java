/*
 * Each event class stores its payload in private fields set only by its constructor, with getters
 * and no setters. The four driver-score events share DriverScoreEvent for their single DriverScore
 * and add nothing, so only their type tells them apart. Classes with no fields signal by type
 * alone. TripTypeChanged is posted sticky by TripSearchHelper after a trip's business flag flips.
 */
package za.co.sylario.netstar.safeandsound.model;

import android.location.Location;

/**
 * The events posted on the EventBus. Each nested class is one event; subscribers receive it in an
 * onEventMainThread method taking that class.
 */
public class Events {

    public static class CurrentLocationUpdated {
        private Location mLocation;

        public CurrentLocationUpdated(Location location) {
            // The Location reference is stored as given, so later changes to that object show
            // through getLocation.
            mLocation = location;
        }

        public Location getLocation() {
            return mLocation;
        }
    }

    public static class GpsStatusChanged {
        /**
         * Built from a primitive boolean and never reassigned, so getIsEnabled never returns null.
         */
        private Boolean mIsEnabled;

        public GpsStatusChanged(boolean isEnabled) {
            mIsEnabled = isEnabled;
        }

        public Boolean getIsEnabled() {
            return mIsEnabled;
        }
    }

    public static class SuccessGcmRegId {
        private String mRegId;

        public SuccessGcmRegId(String regId) {
            mRegId = regId;
        }

        public String getRegId() {
            return mRegId;
        }
    }

    /**
     * Unlike SuccessGcmRegId it carries no id or reason; receiving it is the whole message.
     */
    public static class FailedGcmRegId {
    }

    public static class TripTypeChanged {
        private Long mTripId;
        /**
         * The constructor takes a Boolean, so this can be null; TripSearchHelper passes the trip's
         * own flag, which its icon code treats as possibly null.
         */
        private Boolean mIsBusiness;

        public TripTypeChanged(Long tripId, Boolean isBusiness) {
            mTripId = tripId;
            mIsBusiness = isBusiness;
        }

        public Long getTripId() {
            return mTripId;
        }

        public Boolean getIsBusiness() {
            return mIsBusiness;
        }
    }

    /**
     * Base of the events that carry a driver score.
     */
    public static class DriverScoreEvent {
        private DriverScore mDriverScore;

        public DriverScoreEvent(DriverScore driverScore) {
            mDriverScore = driverScore;
        }

        public DriverScore getDriverScore() {
            return mDriverScore;
        }
    }

    public static class DriverScoreForVehicleReceived extends DriverScoreEvent {
        public DriverScoreForVehicleReceived(DriverScore driverScore) {
            super(driverScore);
        }
    }

    public static class DriverScoreForVehicleReset extends DriverScoreEvent {
        public DriverScoreForVehicleReset(DriverScore driverScore) {
            super(driverScore);
        }
    }

    public static class NewDriverScoreUpdated extends DriverScoreEvent {
        public NewDriverScoreUpdated(DriverScore driverScore) {
            super(driverScore);
        }
    }

    /**
     * The driver score may be null.
     */
    public static class SetDriverScoreGoal extends DriverScoreEvent {
        public SetDriverScoreGoal(DriverScore driverScore) {
            super(driverScore);
        }
    }

    public static class DriverScoreGoalReceived {
    }

    public static class DriverScoreGoalUpdated {
    }

    public static class SetGoalEnabled {
    }

    public static class RefreshAlertManagement {
    }

    public static class RefreshUserManagement {
    }

    public static class RefreshVehicleMap {
    }

    public static class RefreshZoneManagement {
    }
}
