/*
 * Manages the fragments shown in MainActivity's R.id.container. Each fragment is tagged, and its
 * back-stack entry named, with its fully qualified class name, so getFragment,
 * getVisibleFragmentTag and the remove methods find screens by class. Navigation replaces the
 * container and pushes a back-stack entry. The remove methods pop a screen's entry and every newer
 * one, and the BackPressed methods pair that removal with the related helper's cleanup.
 */
package za.co.sylario.netstar.safeandsound.main;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.fragment.AlertSearchFragment;
import za.co.sylario.netstar.safeandsound.fragment.BehaviourFragment;
import za.co.sylario.netstar.safeandsound.fragment.MapBoxMapFragment;
import za.co.sylario.netstar.safeandsound.fragment.TripSearchFragment;
import za.co.sylario.netstar.safeandsound.fragment.VehicleAdminFragment;

public class FragmentHelper {
    public static final String TAG = "FragmentHelper";
    /**
     * Static: shared by all instances and overwritten by each constructor.
     */
    private static MainActivity mMainActivity;

    public FragmentHelper(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    /**
     * Returns the fragment already in the manager, found by class-name tag. If there is none, it
     * instantiates one, navigates to it at once and returns null, so null means "created and
     * shown", not failure; callers never get the new instance back.
     */
    public Fragment fetchCreateFragment(Class<? extends Fragment> fragmentClass) {
        Fragment mFragment = getFragment(fragmentClass);
        if (mFragment == null) {
            if (DebugConstants.showLogMessages)
                Log.d(TAG, "Creating Fragment: " + fragmentClass.getName());
            mFragment = Fragment.instantiate(mMainActivity.getApplicationContext(), fragmentClass.getName());
            navigateToFragment(mFragment);
            return null;
        } else {
            if (DebugConstants.showLogMessages)
                Log.d(TAG, "Restoring Fragment: " + fragmentClass.getName());
            return mFragment;
        }
    }

    /**
     * The tag is the class's fully qualified name, the same tag navigateToFragment uses; the
     * lookup runs twice, once to test and once to return. Null when no fragment with that tag is
     * in the manager.
     */
    public Fragment getFragment(Class<? extends Fragment> fragmentClass) {
        String fragmentName = fragmentClass.getName();
        FragmentManager fragmentManager = mMainActivity.getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(fragmentName) != null) {
            if (DebugConstants.showLogMessages)
                Log.d(TAG, "Got Fragment: " + fragmentName);
            return fragmentManager.findFragmentByTag(fragmentName);
        }
        else {
            return null;
        }
    }

    /**
     * Replaces whatever is in R.id.container with the fragment, tagged and pushed on the back
     * stack under its class name, with a fade. Each call adds an entry, even for a fragment
     * already shown. commit() is asynchronous, so the container may still hold the old fragment
     * right after this returns. A null fragment is ignored, and exceptions are logged only when
     * DebugConstants.showLogMessages is set.
     */
    public void navigateToFragment(Fragment fragment) {
        if (fragment != null) {
            try {
                FragmentManager manager = mMainActivity.getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                String fragmentName = fragment.getClass().getName();

                if (DebugConstants.showLogMessages)
                    Log.d(TAG, "Fragment: " + fragment);
                transaction.replace(R.id.container, fragment, fragmentName);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(fragmentName);
                transaction.commit();
            } catch (Exception exception) {
                String temp = exception.toString();
                if (DebugConstants.showLogMessages)
                    Log.e(TAG, "" + temp);
            }
        }
    }

    /**
     * Pops every entry (null name with the inclusive flag). The pop is scheduled, not immediate,
     * and an empty stack is left alone.
     */
    public void clearBackStack() {
        if (mMainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            mMainActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Position 0 is the oldest entry. Any failure, such as an out-of-range position, is swallowed
     * and yields null, as does an entry whose fragment is no longer in the manager.
     */
    public Fragment getBackStackFragmentByPosition(int position) {
        Fragment mFragment = null;
        try {
            String fragmentName = mMainActivity.getSupportFragmentManager().getBackStackEntryAt(position).getName();
            mFragment = mMainActivity.getSupportFragmentManager().findFragmentByTag(fragmentName);
        } catch (Exception exception) {
        }
        return mFragment;
    }

    /**
     * Name of the newest back-stack entry, which navigateToFragment sets to the class name; null
     * when the stack is empty. Example: entries [MapBoxMapFragment, TripSearchFragment] give
     * TripSearchFragment's name from index 2 - 1 = 1.
     */
    public String getVisibleFragmentTag() {
        String visibleFragment = null;
        if (mMainActivity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        } else {
            visibleFragment = mMainActivity.getSupportFragmentManager().getBackStackEntryAt(mMainActivity.getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
        }
        return visibleFragment;
    }

    /**
     * Non-null only while an AlertSearchFragment is the fragment in the container.
     */
    public AlertSearchFragment getAlertSearchFragment() {
        AlertSearchFragment alertSearchFragment = null;
        Fragment containerFragment = getContainerFragment();
        if (containerFragment instanceof AlertSearchFragment) {
            alertSearchFragment = (AlertSearchFragment) containerFragment;
        }
        return alertSearchFragment;
    }

    /**
     * Whatever fragment currently occupies R.id.container, or null; unlike getFragment it ignores
     * tags.
     */
    public Fragment getContainerFragment() {
        return (Fragment) mMainActivity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Tries the tag lookup, then the container, then fetchCreateFragment. The last step returns
     * null when it has to create the map fragment, so the call that creates it returns null while
     * navigation to the new map is under way.
     */
    public MapBoxMapFragment getMapBoxMapFragment() {
        MapBoxMapFragment mapBoxMapFragment = (MapBoxMapFragment) getFragment(MapBoxMapFragment.class);
        if (mapBoxMapFragment != null)
            return mapBoxMapFragment;
        else {
            // check if is visible
            Fragment containerFragment = getContainerFragment();
            if (containerFragment instanceof MapBoxMapFragment) {
                mapBoxMapFragment = (MapBoxMapFragment) containerFragment;
            } else {
                mapBoxMapFragment = (MapBoxMapFragment) fetchCreateFragment(MapBoxMapFragment.class);
            }
        }
        return mapBoxMapFragment;
    }

    /**
     * Same lookups as getMapBoxMapFragment but never creates: null when no trip search fragment is
     * in the manager or the container.
     */
    public TripSearchFragment getTripSearchFragment() {
        TripSearchFragment tripSearchFragment = (TripSearchFragment) getFragment(TripSearchFragment.class);
        if (tripSearchFragment != null)
            return tripSearchFragment;
        else {
            // check if is visible
            Fragment containerFragment = getContainerFragment();
            if (containerFragment instanceof TripSearchFragment) {
                tripSearchFragment = (TripSearchFragment) containerFragment;
            } else {
                tripSearchFragment = null;
            }
        }
        return tripSearchFragment;
    }

    /**
     * Removal comes first, then the alert helper clears its results with false, which makes the
     * close button visible if the map is then in the container.
     */
    public void alertSearchFragmentBackPressed() {
        if (getFragment(AlertSearchFragment.class) != null) {
            removeAlertSearchFragment();
            MainActivity.getAlertSearchHelper().clearAlertSearchFragmentResults(false);
        }
    }

    /**
     * Behaviour and admin screens are only removed; no helper state is cleared.
     */
    public void behaviourFragmentBackPressed() {
        if (getFragment(BehaviourFragment.class) != null) {
            removeBehaviourFragment();
        }
    }

    public void tripSearchFragmentBackPressed() {
        if (getFragment(TripSearchFragment.class) != null) {
            removeTripSearchFragment();
            MainActivity.getTripSearchHelper().clearTripSearchFragmentResults(false);
        }
    }

    public void vehicleAdminFragmentBackPressed() {
        if (getFragment(VehicleAdminFragment.class) != null) {
            removeVehicleAdminFragment();
        }
    }

    /**
     * Each of the four screens found in the manager is removed in this order: alert search,
     * behaviour, trip search, vehicle admin. Each check is repeated inside the called method.
     */
    public void clearVehicleActionFragments() {
        if (getFragment(AlertSearchFragment.class) != null) {
            alertSearchFragmentBackPressed();
        }
        if (getFragment(BehaviourFragment.class) != null) {
            behaviourFragmentBackPressed();
        }
        if (getFragment(TripSearchFragment.class) != null) {
            tripSearchFragmentBackPressed();
        }
        if (getFragment(VehicleAdminFragment.class) != null) {
            vehicleAdminFragmentBackPressed();
        }
    }

    /**
     * Scans the back stack from the oldest entry for one named after AlertSearchFragment.
     * popBackStackImmediate with the inclusive flag removes that entry and every newer one at
     * once, so the loop bound, reread on each pass, shrinks. Example: entries [MapBoxMapFragment,
     * AlertSearchFragment, TripSearchFragment]; at position 1 both newer entries go, the count
     * drops to 1 and the loop ends. If popping throws, the newest entry is popped instead.
     */
    private void removeAlertSearchFragment() {
        FragmentManager fragmentManager = mMainActivity.getSupportFragmentManager();
        if (getFragment(AlertSearchFragment.class) != null) {
            for (int position = 0; position < fragmentManager.getBackStackEntryCount(); position++) {
                if (DebugConstants.showLogMessages) {
                    Log.d(TAG, "Found fragment: " + fragmentManager.getBackStackEntryAt(position).getId());
                }
                if (fragmentManager.getBackStackEntryAt(position).getName().equals(AlertSearchFragment.class.getName())) {
                    try {
                        if (DebugConstants.showLogMessages) {
                            Log.d(TAG, "Removing AlertSearchFragment");
                        }
                        int entryId = fragmentManager.getBackStackEntryAt(position).getId();
                        fragmentManager.popBackStackImmediate(entryId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        fragmentManager.popBackStack(entryId, 0);
                    } catch (Exception exception) {
                        fragmentManager.popBackStackImmediate();
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same scan and pops as removeAlertSearchFragment, matching BehaviourFragment's class name.
     */
    private void removeBehaviourFragment() {
        FragmentManager fragmentManager = mMainActivity.getSupportFragmentManager();
        if (getFragment(BehaviourFragment.class) != null) {
            for (int position = 0; position < fragmentManager.getBackStackEntryCount(); position++) {
                if (DebugConstants.showLogMessages) {
                    Log.d(TAG, "Found fragment: " + fragmentManager.getBackStackEntryAt(position).getId());
                }
                if (fragmentManager.getBackStackEntryAt(position).getName().equals(BehaviourFragment.class.getName())) {
                    try {
                        if (DebugConstants.showLogMessages) {
                            Log.d(TAG, "Removing BehaviourFragment");
                        }
                        int entryId = fragmentManager.getBackStackEntryAt(position).getId();
                        fragmentManager.popBackStackImmediate(entryId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        fragmentManager.popBackStack(entryId, 0);
                    } catch (Exception exception) {
                        fragmentManager.popBackStackImmediate();
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same scan and pops as removeAlertSearchFragment, matching TripSearchFragment's class name.
     */
    private void removeTripSearchFragment() {
        FragmentManager fragmentManager = mMainActivity.getSupportFragmentManager();
        if (getFragment(TripSearchFragment.class) != null) {
            for (int position = 0; position < fragmentManager.getBackStackEntryCount(); position++) {
                if (DebugConstants.showLogMessages) {
                    Log.d(TAG, "Found fragment: " + fragmentManager.getBackStackEntryAt(position).getId());
                }
                if (fragmentManager.getBackStackEntryAt(position).getName().equals(TripSearchFragment.class.getName())) {
                    try {
                        if (DebugConstants.showLogMessages) {
                            Log.d(TAG, "Removing TripSearchFragment");
                        }
                        int entryId = fragmentManager.getBackStackEntryAt(position).getId();
                        fragmentManager.popBackStackImmediate(entryId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        fragmentManager.popBackStack(entryId, 0);
                    } catch (Exception exception) {
                        fragmentManager.popBackStackImmediate();
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same scan and pops as removeAlertSearchFragment, matching VehicleAdminFragment's class name.
     */
    private void removeVehicleAdminFragment() {
        FragmentManager fragmentManager = mMainActivity.getSupportFragmentManager();
        if (getFragment(VehicleAdminFragment.class) != null) {
            for (int position = 0; position < fragmentManager.getBackStackEntryCount(); position++) {
                if (DebugConstants.showLogMessages) {
                    Log.d(TAG, "Found fragment: " + fragmentManager.getBackStackEntryAt(position).getId());
                }
                if (fragmentManager.getBackStackEntryAt(position).getName().equals(VehicleAdminFragment.class.getName())) {
                    try {
                        if (DebugConstants.showLogMessages) {
                            Log.d(TAG, "Removing VehicleAdminFragment");
                        }
                        int entryId = fragmentManager.getBackStackEntryAt(position).getId();
                        fragmentManager.popBackStackImmediate(entryId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        fragmentManager.popBackStack(entryId, 0);
                    } catch (Exception exception) {
                        fragmentManager.popBackStackImmediate();
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

}
