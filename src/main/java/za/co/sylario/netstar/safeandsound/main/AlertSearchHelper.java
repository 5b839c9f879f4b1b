/*
 * Drives the alert-search screen for MainActivity. The button handler shows or refreshes
 * AlertSearchFragment. The clear method resets the search-results state and can hand the active
 * vehicle's trip back to trip search. drawSelectedAlert moves to the map and fills the info panel
 * for one alert. All work goes through MainActivity's static helpers and its views, reached
 * through a static field that the constructor sets.
 */
package za.co.sylario.netstar.safeandsound.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.fragment.AlertSearchFragment;
import za.co.sylario.netstar.safeandsound.fragment.MapBoxMapFragment;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.model.VehicleAlert;
import za.co.sylario.netstar.safeandsound.utility.AlertUtility;
import za.co.sylario.netstar.safeandsound.utility.DateTimeUtility;

public class AlertSearchHelper {
    public static final String TAG = "AlertSearchHelper";
    /**
     * Static, so every instance shares it; the most recently constructed helper decides which
     * activity all of them use.
     */
    private static MainActivity mMainActivity;

    public AlertSearchHelper(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    public void AlertSearchButtonClick() {
        final Fragment containerFragment = MainActivity.getFragmentHelper().getContainerFragment();
        // First branch: the alert service is enabled and the alert screen is not yet in the
        // container. The else branch covers a screen that is already shown or a disabled service.
        if (MainActivity.getVehicleHelper().isAlertSearchServiceEnabled() && !(containerFragment instanceof AlertSearchFragment)) {
            MapBoxMapFragment mapBoxMapFragment = MainActivity.getFragmentHelper().getMapBoxMapFragment();
            MainActivity.getTripSearchHelper().clearTripSearchFragmentResults(false);
            mapBoxMapFragment.ClearCurrentTrip();
            mMainActivity.getInfoContainer().setVisibility(View.GONE);
            mMainActivity.getCloseVehicleActionContainerButton().setVisibility(View.GONE);
            // An alert fragment already kept by the fragment manager is refreshed with the latest
            // ten alerts; a brand new one is not, since it is only created further down.
            if (MainActivity.getFragmentHelper().getFragment(AlertSearchFragment.class) != null) {
                mMainActivity.SetBusyProcessing();
                mMainActivity.GetLatestTenAlerts();
            }
            // fetchCreateFragment returns null when it had to create the fragment, having already
            // navigated to it, so SetDefaultValues runs only on an existing fragment being brought
            // back.
            Fragment mFragment = MainActivity.getFragmentHelper().fetchCreateFragment(AlertSearchFragment.class);
            if (mFragment != null) {
                MainActivity.getFragmentHelper().navigateToFragment(mFragment);
                ((AlertSearchFragment) mFragment).SetDefaultValues();
            }
            mMainActivity.HideSearchResultsButton();
        } else {
            mMainActivity.getInfoContainer().setVisibility(View.GONE);
            mMainActivity.getCloseVehicleActionContainerButton().setVisibility(View.GONE);
            if (containerFragment instanceof AlertSearchFragment) {
                AlertSearchFragment alertSearchFragment = (AlertSearchFragment) containerFragment;
                alertSearchFragment.ServiceEnabled(MainActivity.getVehicleHelper().isAlertSearchServiceEnabled());
                if (MainActivity.getVehicleHelper().isAlertSearchServiceEnabled()) {
                    // With no search run yet, reload the latest ten alerts and reset the form;
                    // otherwise repeat the fragment's current search. Both paths show the busy
                    // indicator first.
                    if (!alertSearchFragment.GetIsSearchInvoked()) {
                        mMainActivity.SetBusyProcessing();
                        mMainActivity.GetLatestTenAlerts();
                        alertSearchFragment.SetDefaultValues();
                    } else {
                        mMainActivity.SetBusyProcessing();
                        alertSearchFragment.InvokeSearch();
                    }
                    mMainActivity.HideSearchResultsButton();
                }
            } else if (!MainActivity.getVehicleHelper().isAlertSearchServiceEnabled()) {
                mMainActivity.ServiceNotEnabledDialog();
            }
        }
    }

    /**
     * Resets the alert-search state. The close button is made visible only when restoreCloseButton
     * is false and the map is in the container; a true value leaves it untouched. Afterwards the
     * search-results button is hidden and the selected-item flag is cleared.
     */
    public void clearAlertSearchFragmentResults(boolean restoreCloseButton) {
        final Fragment containerFragment = MainActivity.getFragmentHelper().getContainerFragment();
        /**Checking if close vehicle action button visibility need restore**/
        if (!restoreCloseButton && containerFragment instanceof MapBoxMapFragment) {
            mMainActivity.getCloseVehicleActionContainerButton().setVisibility(View.VISIBLE);
        }
        Vehicle vehicle = MainActivity.getActiveVehicle();
        /**If an ActiveVehicle was set and user was browsing previous results, go back to that trip**/
        if (mMainActivity.getCurrentVehicleTrip() != null && mMainActivity.getCurrentVehicleTrip().getTripStart() != null && vehicle != null) {
            if (vehicle.getId().equals(mMainActivity.getCurrentVehicleTrip().getTripStart().getVehicleId())) {
                MainActivity.getTripSearchHelper().setLastTripInfo(mMainActivity.getCurrentVehicleTrip());
            }
        }
        mMainActivity.getSearchResultsButton().setVisibility(View.GONE);
        mMainActivity.setDrawingSelectedItemOnMap(false);
    }

    public void drawAlert() {
        // TODO: Implement
    }

    /**
     * Shows one alert on the map. The drawing flag is set before the map fragment is looked up,
     * and getFragment never creates it, so with no map fragment in the manager nothing else
     * happens but the flag stays true.
     */
    public void drawSelectedAlert(Vehicle vehicle, VehicleAlert alertItem) {
        mMainActivity.setDrawingSelectedItemOnMap(true);
        Fragment mFragment = MainActivity.getFragmentHelper().getFragment(MapBoxMapFragment.class);
        if (mFragment != null) {
            try {
                mMainActivity.IsAllButtonEnabled(true);
                // unlock drawer
                mMainActivity.LockNavigationDrawer(false);
                // ensure Action Bar Navigation State is enabled
                MainActivity.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
                // show the map
                MainActivity.getFragmentHelper().navigateToFragment(mFragment);

                // Arguments for the map: search type "AlertSearch" and the alert itself, stored as
                // a Serializable.
                Bundle args = new Bundle();
                args.putString("SearchType", "AlertSearch");
                args.putSerializable("AlertItem", alertItem);
                ((MapBoxMapFragment) mFragment).SetFragmentArguments(args);
                mMainActivity.IsVehicleActionContainerEnabled(true);
                mMainActivity.SetActiveButton(vehicle);
                mMainActivity.getInfoContainer().setVisibility(View.VISIBLE);
                mMainActivity.ShowVehicleActionContainer(vehicle);
                mMainActivity.getInfoContainerHeadingTextView().setText(mMainActivity.getApplicationContext().getString(R.string.selected_alert));
                // Left text is the alert message over its geo address; right text is the alert
                // name over its friendly date-time, each pair split by a newline.
                mMainActivity.getInfoContainerLeftTextView().setText(alertItem.getMessage() + "\n" + alertItem.getLocation().getGeoAddress());
                mMainActivity.getInfoContainerRightTextView().setText(alertItem.getName() + "\n" + DateTimeUtility.GetFriendlyDateTimeString(DateTimeUtility.getDate(alertItem.getLocation().getDateTime())));
                int iconResourceID = AlertUtility.getAlertTypeIcon(alertItem);
                mMainActivity.getInfoContainerTypeButton().setVisibility(View.VISIBLE);
                mMainActivity.getInfoContainerTypeButton().setImageResource(iconResourceID);
                mMainActivity.getCloseVehicleActionContainerButton().setVisibility(View.GONE);
                mMainActivity.getSearchResultsButton().setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Toast.makeText(mMainActivity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
