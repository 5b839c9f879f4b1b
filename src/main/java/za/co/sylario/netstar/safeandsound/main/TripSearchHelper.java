package za.co.sylario.netstar.safeandsound.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.fragment.MapBoxMapFragment;
import za.co.sylario.netstar.safeandsound.fragment.TripSearchFragment;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.model.VehicleTrip;

/**
 * Opens, refreshes and clears the trip search screen, fills the info container with the last or
 * selected trip and draws a trip on the map. The activity reference is static, so building another
 * helper replaces it for every instance.
 */
public class TripSearchHelper {
    public static final String TAG = "TripSearchHelper";
    private static MainActivity mMainActivity;

    public TripSearchHelper(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    /**
     * Opens the trip search screen, or refreshes it when it is already showing. If the service is
     * disabled and another screen is showing, only the not-enabled dialog appears.
     */
    public void TripSearchButtonClick() {
        final Fragment containerFragment = MainActivity.getFragmentHelper().getContainerFragment();
        if (MainActivity.getVehicleHelper().isTripSearchServiceEnabled() && !(containerFragment instanceof TripSearchFragment)) {
            MapBoxMapFragment mapBoxMapFragment = MainActivity.getFragmentHelper().getMapBoxMapFragment();
            MainActivity.getAlertSearchHelper().clearAlertSearchFragmentResults(false);
            mapBoxMapFragment.ClearSelectedAlert(false);
            mapBoxMapFragment.ClearCurrentTrip();
            mMainActivity.getInfoContainer().setVisibility(View.GONE);
            mMainActivity.getCloseVehicleActionContainerButton().setVisibility(View.GONE);
            // An existing fragment is reused rather than re-created, so its latest ten trips are
            // requested here.
            if (MainActivity.getFragmentHelper().getFragment(TripSearchFragment.class) != null) {
                mMainActivity.SetBusyProcessing();
                mMainActivity.GetLatestTenTrips();
            }
            // Null means the fragment was just created and already shown by fetchCreateFragment.
            Fragment mFragment = MainActivity.getFragmentHelper().fetchCreateFragment(TripSearchFragment.class);
            if (mFragment != null) {
                MainActivity.getFragmentHelper().navigateToFragment(mFragment);
                ((TripSearchFragment) mFragment).SetDefaultValues();
            }
            mMainActivity.HideSearchResultsButton();
        } else {
            mMainActivity.getInfoContainer().setVisibility(View.GONE);
            mMainActivity.getCloseVehicleActionContainerButton().setVisibility(View.GONE);
            // Already on the trip screen: with the service on, the latest trips are loaded if no
            // search has run yet; otherwise the last search is run again.
            if (containerFragment instanceof TripSearchFragment) {
                TripSearchFragment tripSearchFragment = (TripSearchFragment) containerFragment;
                tripSearchFragment.ServiceEnabled(MainActivity.getVehicleHelper().isTripSearchServiceEnabled());
                if (MainActivity.getVehicleHelper().isTripSearchServiceEnabled()) {
                    mMainActivity.SetBusyProcessing();
                    if (!tripSearchFragment.GetIsSearchInvoked()) {
                        mMainActivity.GetLatestTenTrips();
                        tripSearchFragment.SetDefaultValues();
                    } else {
                        tripSearchFragment.InvokeSearch();
                    }
                    mMainActivity.HideSearchResultsButton();
                }
            } else if (!MainActivity.getVehicleHelper().isTripSearchServiceEnabled()) {
                mMainActivity.ServiceNotEnabledDialog();
            }
        }
    }

    /**
     * Same as clearing alert results: passing false shows the close button again when the map is
     * on screen, the active vehicle's current trip goes back into the info container, and the
     * results button and selected-item flag are cleared.
     */
    public void clearTripSearchFragmentResults(boolean restoreCloseButton) {
        final Fragment containerFragment = MainActivity.getFragmentHelper().getContainerFragment();
        if (!restoreCloseButton && containerFragment instanceof MapBoxMapFragment) {
            mMainActivity.getCloseVehicleActionContainerButton().setVisibility(View.VISIBLE);
        }
        Vehicle vehicle = MainActivity.getActiveVehicle();
        VehicleTrip currentTrip = mMainActivity.getCurrentVehicleTrip();
        if (currentTrip != null && currentTrip.getTripStart() != null && vehicle != null
                && vehicle.getId().equals(currentTrip.getTripStart().getVehicleId())) {
            setLastTripInfo(currentTrip);
        }
        mMainActivity.getSearchResultsButton().setVisibility(View.GONE);
        mMainActivity.setDrawingSelectedItemOnMap(false);
    }

    /**
     * The heading contains the last trip text, which MainActivity tests before its info container
     * clicks act on the trip.
     */
    public void setLastTripInfo(VehicleTrip vehicleTrip) {
        setTripInfo(vehicleTrip, R.string.last_trip);
    }

    /**
     * Called after the trip's business flag was flipped locally. The trip search list is told
     * through TripTypeChanged.
     */
    public void setTripTypeIcon(VehicleTrip vehicleTrip) {
        showTripTypeIcon(vehicleTrip);
        EventBus.getDefault().postSticky(new Events.TripTypeChanged(vehicleTrip.getId(), vehicleTrip.getIsBusiness()));
    }

    /**
     * Requests the trip's locations and alerts; MainActivity hands each reply to the map.
     */
    public void drawTripLocations(Long tripId) {
        MainActivity.getMainPresenter().GetTripLocations(tripId);
        MainActivity.getMainPresenter().GetTripAlerts(tripId);
    }

    /**
     * Shows one trip from the search results on the map, with its details in the info container.
     * The trip becomes the current trip, so the info container and type button act on it. Nothing
     * else happens if no map fragment has been registered yet.
     */
    public void drawSelectedTrip(Vehicle vehicle, VehicleTrip vehicleTrip) {
        mMainActivity.setDrawingSelectedItemOnMap(true);
        Fragment mFragment = MainActivity.getFragmentHelper().getFragment(MapBoxMapFragment.class);
        if (mFragment != null) {
            try {
                mMainActivity.IsAllButtonEnabled(true);
                mMainActivity.LockNavigationDrawer(false);
                MainActivity.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
                MainActivity.getFragmentHelper().navigateToFragment(mFragment);

                Bundle args = new Bundle();
                args.putString("SearchType", "TripSearch");
                ((MapBoxMapFragment) mFragment).SetFragmentArguments(args);
                mMainActivity.IsVehicleActionContainerEnabled(true);
                mMainActivity.SetActiveButton(vehicle);
                mMainActivity.getInfoContainer().setVisibility(View.VISIBLE);
                mMainActivity.ShowVehicleActionContainer(vehicle);
                mMainActivity.setCurrentVehicleTrip(vehicleTrip);
                setTripInfo(vehicleTrip, R.string.selected_trip);
                mMainActivity.getCloseVehicleActionContainerButton().setVisibility(View.GONE);
                mMainActivity.getSearchResultsButton().setVisibility(View.VISIBLE);
                drawTripLocations(vehicleTrip.getId());
            } catch (Exception e) {
                Toast.makeText(mMainActivity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Left: start and end address. Right: start and end time.
     */
    private void setTripInfo(VehicleTrip vehicleTrip, int headingResId) {
        mMainActivity.getInfoContainerHeadingTextView().setText(headingResId);
        mMainActivity.getInfoContainerLeftTextView().setText(vehicleTrip.getTripStart().getGeoAddress() + "\n" + vehicleTrip.getTripEnd().getGeoAddress());
        mMainActivity.getInfoContainerRightTextView().setText(vehicleTrip.getTripStart().getDateTimeFriendly() + "\n" + vehicleTrip.getTripEnd().getDateTimeFriendly());
        showTripTypeIcon(vehicleTrip);
    }

    /**
     * The type button shows only with the tax logbook menu and a known business flag.
     */
    private void showTripTypeIcon(VehicleTrip vehicleTrip) {
        ImageButton typeButton = mMainActivity.getInfoContainerTypeButton();
        if (mMainActivity.checkMenu("SHOW_TAX_LOGBOOK") && vehicleTrip.getIsBusiness() != null) {
            typeButton.setImageResource(vehicleTrip.getIsBusiness() ? R.drawable.trip_business : R.drawable.trip_private);
            typeButton.setVisibility(View.VISIBLE);
        } else {
            typeButton.setVisibility(View.GONE);
        }
    }
}
