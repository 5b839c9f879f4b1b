/*
 * Builds and runs the app's left navigation drawer for the main activity. It adds a header with an
 * emergency dial button and a footer that opens the terms screen, turns the menu configuration
 * into a list of visible drawer items, and maps a clicked position to a screen or action.
 * initializeLeftDrawerDataSource must run before any selection, because it records each visible
 * item's 1-based list position in the position fields. selectLeftDrawerItem and
 * navigationDrawerOnBackPressed compare against those fields. Selections go through
 * selectLeftDrawerItem, which needs connectivity, clears the back stack and swaps in a new
 * fragment.
 */
package za.co.sylario.netstar.safeandsound.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.fragment.AlertManagementFragment;
import za.co.sylario.netstar.safeandsound.fragment.AlertSearchFragment;
import za.co.sylario.netstar.safeandsound.fragment.BehaviourFragment;
import za.co.sylario.netstar.safeandsound.fragment.FaqFragment;
import za.co.sylario.netstar.safeandsound.fragment.FeedbackFragment;
import za.co.sylario.netstar.safeandsound.fragment.MapBoxMapFragment;
import za.co.sylario.netstar.safeandsound.fragment.NotificationManagementFragment;
import za.co.sylario.netstar.safeandsound.fragment.ShareVehiclesFragment;
import za.co.sylario.netstar.safeandsound.fragment.TripSearchFragment;
import za.co.sylario.netstar.safeandsound.fragment.UserAdminFragment;
import za.co.sylario.netstar.safeandsound.fragment.VehicleAdminFragment;
import za.co.sylario.netstar.safeandsound.fragment.WorkItemFragment;
import za.co.sylario.netstar.safeandsound.model.ConfigurationSettings;
import za.co.sylario.netstar.safeandsound.model.DrawerItem;
import za.co.sylario.netstar.safeandsound.utility.AppUtility;
import za.co.sylario.netstar.safeandsound.utility.DialerUtility;
import za.co.sylario.netstar.safeandsound.view.SignInActivity;
import za.co.sylario.netstar.safeandsound.view.TermsAndConditionsActivity;

public class NavigationDrawerHelper {
    public static final String TAG = NavigationDrawerHelper.class.getSimpleName();

    /**
     * Static, so every instance of this helper and every click listener it creates use the
     * activity passed to the most recent constructor call.
     */
    private static MainActivity mMainActivity;

    //list to store the menu items
    private List<ConfigurationSettings.Menu> menu;

    // this is what will tell us that someone clicked on an icon
    private int BOTTOM_FRAGMENTS = 500;

    //fragment position; while the map item is hidden it stays BOTTOM_FRAGMENTS, which no click
    //matches and which back and the bottom icons still take to the map
    private int DECARTA_MAP_FRAGMENT_LEFT_DRAWER_POSITION = BOTTOM_FRAGMENTS;
    /**
     * Each position below stays -1 until initializeLeftDrawerDataSource finds its item visible;
     * selectLeftDrawerItem only acts on positions of 0 or more, so an item that still holds -1 can
     * never be selected.
     */
    private int ALERT_MANAGEMENT_FRAGMENT_LEFT_DRAWER_POSITION = -1;
    private int SOCIAL_FRAGMENT_LEFT_DRAWER_POSITION = -1;
    private int TRAFFIC_LEFT_DRAWER_POSITION = -1;
    private int WORK_ITEMS_LEFT_DRAWER_POSITION = -1;
    private int SHARE_VEHICLES_LEFT_DRAWER_POSITION = -1;
    private int NOTIFICATION_MANAGEMENT_FRAGMENT_LEFT_DRAWER_POSITION = -1;
    private int FAQ_FRAGMENT_LEFT_DRAWER_POSITION = -1;
    private int FEEDBACK_FRAGMENT_LEFT_DRAWER_POSITION = -1;
    private int USER_ADMIN_FRAGMENT_LEFT_DRAWER_POSITION = -1;
    private int LOGOUT_FRAGMENT_LEFT_DRAWER_POSITION = -1;
    //must have remains the same as DECARTA_MAP_FRAGMENT_LEFT_DRAWER_POSITION
    public final int DEFAULT_LEFT_DRAWER_ITEM_SELECTED_POSITION = 1;

    public NavigationDrawerHelper(MainActivity passedInMainActivity) {
        mMainActivity = passedInMainActivity;
    }

    //<editor-fold desc="LEFT DRAWER METHODS">
    public void initializeLeftDrawerHeader() {
        // Inflating against the list view with attachToRoot false gives the header the list's
        // layout params without attaching it; addHeaderView then makes it list row 0, which is why
        // drawer item positions start at 1.
        View header = ((LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nav_drawer_header, mMainActivity.getLeftDrawerListView(), false);
        mMainActivity.getLeftDrawerListView().addHeaderView(header);
        mMainActivity.getDrawerLayout().setDrawerTitle(Gravity.START, "");
        setDrawerHeaderHandlers(header);
    }

    /**
     * Takes a height in pixels, typically from calculateNavigationDrawerFooterOffset; any value of
     * 300 or less, including a negative offset on a short screen, becomes 300, e.g. -150 and 300
     * both give 300 while 420 stays 420.
     */
    public void initializeLeftDrawerFooter(int footerHeight) {

        View footer = ((LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nav_drawer_footer, mMainActivity.getLeftDrawerListView(), false);

        if (footerHeight <= 300) {
            footerHeight = 300;
        }

        // AbsListView params are required here because addFooterView turns the footer into a row
        // of the list.
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHeight));
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is closed before the terms screen starts, so it is already shut when
                // the user comes back.
                mMainActivity.getDrawerLayout().closeDrawer(mMainActivity.getLeftDrawerListView());
                Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(mMainActivity).toBundle();
                Intent intTACIntent = new Intent(mMainActivity, TermsAndConditionsActivity.class);
                mMainActivity.startActivity(intTACIntent, options);
            }
        });
        mMainActivity.getLeftDrawerListView().addFooterView(footer);
    }


    /**
     * Linear search of the menu loaded by initializeLeftDrawerDataSource. The first entry whose
     * name matches decides, and it counts as shown only when its value is exactly "Visible",
     * case-sensitive. A name absent from the menu counts as hidden, and later duplicates of a name
     * are never reached.
     */
    private boolean checkMenu(String name) {
        for (int x = 0; x < menu.size(); x++) {
            if (menu.get(x).getName().equals(name)) {
                if (menu.get(x).getValue().equals("Visible")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public DrawerItem[] initializeLeftDrawerDataSource() {
        // Loaded first because checkMenu reads this field for every item built below.
        menu = MainActivity.getMenuItems();
        // Items are added in fixed drawer order; each visibility comes from the menu
        // configuration, while the position passed in is just the field's current value and is
        // overwritten by setPosition further down.
        ArrayList<DrawerItem> arrayList = new ArrayList<DrawerItem>(menu.size());
        ArrayList<DrawerItem> enabledMenuItems = new ArrayList<DrawerItem>();
        //set the visibility correctly

        arrayList.add(new DrawerItem(R.drawable.menu_map, mMainActivity.getString(R.string.map_view), checkMenu(mMainActivity.getString(R.string.menu_map)), DECARTA_MAP_FRAGMENT_LEFT_DRAWER_POSITION));
        arrayList.add(new DrawerItem(R.drawable.menu_alert, mMainActivity.getString(R.string.alert_management), checkMenu(mMainActivity.getString(R.string.menu_alert)), ALERT_MANAGEMENT_FRAGMENT_LEFT_DRAWER_POSITION));
        arrayList.add(new DrawerItem(R.drawable.menu_social, mMainActivity.getString(R.string.social), checkMenu(mMainActivity.getString(R.string.menu_social)), SOCIAL_FRAGMENT_LEFT_DRAWER_POSITION));
        arrayList.add(new DrawerItem(R.drawable.menu_traffic, mMainActivity.getString(R.string.traffic), checkMenu(mMainActivity.getString(R.string.menu_traffic)), TRAFFIC_LEFT_DRAWER_POSITION));
        arrayList.add(new DrawerItem(R.drawable.menu_share_vehicle, mMainActivity.getString(R.string.share_vehicles), checkMenu(mMainActivity.getString(R.string.menu_share_vehicle)), SHARE_VEHICLES_LEFT_DRAWER_POSITION));
        arrayList.add(new DrawerItem(R.drawable.menu_notifications, mMainActivity.getString(R.string.notification_management), checkMenu(mMainActivity.getString(R.string.menu_notifications)), NOTIFICATION_MANAGEMENT_FRAGMENT_LEFT_DRAWER_POSITION));
        arrayList.add(new DrawerItem(R.drawable.menu_faq, mMainActivity.getString(R.string.faq), checkMenu(mMainActivity.getString(R.string.menu_faq)), FAQ_FRAGMENT_LEFT_DRAWER_POSITION));
        arrayList.add(new DrawerItem(R.drawable.menu_feedback, mMainActivity.getString(R.string.feedback), checkMenu(mMainActivity.getString(R.string.menu_feedback)), FEEDBACK_FRAGMENT_LEFT_DRAWER_POSITION));
        arrayList.add(new DrawerItem(R.drawable.menu_useradmin, mMainActivity.getString(R.string.user_admin), checkMenu(mMainActivity.getString(R.string.menu_user_admin)), USER_ADMIN_FRAGMENT_LEFT_DRAWER_POSITION));

        // Logout is always enabled, whatever the menu configuration says.
        arrayList.add(new DrawerItem(R.drawable.menu_logout, mMainActivity.getString(R.string.logout), true, LOGOUT_FRAGMENT_LEFT_DRAWER_POSITION));
        //loop through all menu items to check if it should be enabled or not
        for (DrawerItem item : arrayList) {
            // Hidden items are dropped here, so they receive no position and their fields are not
            // set in the loop below.
            if (item.isEnabled()) {
                enabledMenuItems.add(item);
            }
        }
        //update the positions of the enabled menu items to properly reflect and correctly display on left menu
        int counter = 1;
        // Positions are 1-based to match list rows after the header in row 0, and the array index
        // is position minus 1. Example: with only map, FAQ and logout enabled they get positions
        // 1, 2 and 3 at indices 0, 1 and 2, and FAQ_FRAGMENT_LEFT_DRAWER_POSITION becomes 2.
        DrawerItem[] drawerItemArray = new DrawerItem[enabledMenuItems.size()];

        for (DrawerItem item : enabledMenuItems) {
            drawerItemArray[counter - 1] = item;
            // The new position is stored on the item and then in the field whose display name
            // matches, using the same string resources the items were created with.
            item.setPosition(counter);

            //Set the positions of all the menu items
            if (item.getName().equals(mMainActivity.getString(R.string.map_view))) {
                DECARTA_MAP_FRAGMENT_LEFT_DRAWER_POSITION = counter;
            } else if (item.getName().equals(mMainActivity.getString(R.string.alert_management))) {
                ALERT_MANAGEMENT_FRAGMENT_LEFT_DRAWER_POSITION = counter;
            } else if (item.getName().equals(mMainActivity.getString(R.string.social))) {
                SOCIAL_FRAGMENT_LEFT_DRAWER_POSITION = counter;
            } else if (item.getName().equals(mMainActivity.getString(R.string.traffic))) {
                TRAFFIC_LEFT_DRAWER_POSITION = counter;
            } else if (item.getName().equals(mMainActivity.getString(R.string.share_vehicles))) {
                SHARE_VEHICLES_LEFT_DRAWER_POSITION = counter;
            } else if (item.getName().equals(mMainActivity.getString(R.string.work_items))) {
                WORK_ITEMS_LEFT_DRAWER_POSITION = counter;
            } else if (item.getName().equals(mMainActivity.getString(R.string.notification_management))) {
                NOTIFICATION_MANAGEMENT_FRAGMENT_LEFT_DRAWER_POSITION = counter;
            } else if (item.getName().equals(mMainActivity.getString(R.string.faq))) {
                FAQ_FRAGMENT_LEFT_DRAWER_POSITION = counter;
            } else if (item.getName().equals(mMainActivity.getString(R.string.feedback))) {
                FEEDBACK_FRAGMENT_LEFT_DRAWER_POSITION = counter;
            } else if (item.getName().equals(mMainActivity.getString(R.string.user_admin))) {
                USER_ADMIN_FRAGMENT_LEFT_DRAWER_POSITION = counter;
            } else if (item.getName().equals(mMainActivity.getString(R.string.logout))) {
                LOGOUT_FRAGMENT_LEFT_DRAWER_POSITION = counter;
            }
            counter++;
        }

        return drawerItemArray;
    }

    public void setTrafficMenuItemText() {
        if (mMainActivity.checkMenu(mMainActivity.getString(R.string.menu_traffic))) {

            // Positions are 1-based, so the array index is one less; this lookup relies on
            // initializeLeftDrawerDataSource having already given traffic its position.
            DrawerItem trafficDrawerItem = mMainActivity.getLeftDrawerItems()[TRAFFIC_LEFT_DRAWER_POSITION - 1];

            //if there was an entry in the traffic table, set the menu based on the enternal app menu text
            if (trafficDrawerItem != null && MainActivity.getExternalApp() != null && !TextUtils.isEmpty(MainActivity.getExternalApp().getAndroidPackageDescription())) {
                trafficDrawerItem.setName(MainActivity.getExternalApp().getAndroidPackageDescription());
            }
        }
    }

    /**
     * The row is checked before the selection runs, so it is checked even when
     * selectLeftDrawerItem then stops for lack of connectivity.
     */
    public void setSelectedLeftDrawerItem(int leftDrawerPosition) {
        mMainActivity.getLeftDrawerListView().setItemChecked(leftDrawerPosition, true);
        selectLeftDrawerItem(leftDrawerPosition);
    }

    private void setDrawerHeaderHandlers(View header) {
        // The emergency number is read from settings on each click, not when the header is built.
        View btnEmergencyNumberContainer = header.findViewById(R.id.EmergencyNumberImageView);
        btnEmergencyNumberContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialerUtility.openDialer(mMainActivity, SettingsConfiguration.getEmergencyNumber());
            }
        });
    }

    /**
     * Hides the vehicle strip, the vehicle actions and the search-results button; every branch of
     * selectLeftDrawerItem that opens a non-map fragment calls it first.
     */
    private void hideVehicleView() {
        mMainActivity.hideVehicleHorizontalScrollView();
        mMainActivity.HideVehicleActionContainer();
        mMainActivity.getSearchResultsButton().setVisibility(View.GONE);
    }

    /**
     * Dispatcher for drawer clicks, bottom icons and back navigation. The position is compared
     * against the fields set by initializeLeftDrawerDataSource, so that method must have run
     * first.
     */
    public void selectLeftDrawerItem(int leftDrawerPosition) {

        // Offline, nothing changes: no fragment swap, no back-stack clear, and the drawer stays as
        // it is.
        if (!CheckConnectivity.isOnline(mMainActivity)) {
            mMainActivity.ShowSnackbarMessage(mMainActivity.getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
            return;
        }

        //If less than zero, the body bottom icons was clicked and we don't need to set things
        if (leftDrawerPosition >= 0) {

            // The BOTTOM_FRAGMENTS sentinel first re-enables the drawer toggle and unlocks the
            // drawer, then is replaced by the map's position; e.g. with the map visible at
            // position 1, 500 becomes 1.
            if (leftDrawerPosition == BOTTOM_FRAGMENTS) {
                MainActivity.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
                mMainActivity.LockNavigationDrawer(false);
                leftDrawerPosition = DECARTA_MAP_FRAGMENT_LEFT_DRAWER_POSITION;
            }

            Fragment fragment = null;
            // Visible items each hold a distinct position and hidden ones hold -1, so at most one
            // branch matches; a position that matches none falls through with fragment still null.
            if (leftDrawerPosition == DECARTA_MAP_FRAGMENT_LEFT_DRAWER_POSITION) {
                mMainActivity.LockNavigationDrawer(false);
                // Returning to the map resets trip and alert search results and shows the vehicle
                // strip scrolled back to its start. It also asks the presenter for all vehicle
                // locations before the map fragment is created.
                MainActivity.getTripSearchHelper().clearTripSearchFragmentResults(true);
                MainActivity.getAlertSearchHelper().clearAlertSearchFragmentResults(true);
                mMainActivity.showVehicleHorizontalScrollView();
                mMainActivity.getVehiclesHorizontalScrollView().scrollTo(0, 0);

                MainActivity.getMainPresenter().GetAllVehicleLocations(true);
                fragment = new MapBoxMapFragment();
            } else if (leftDrawerPosition == ALERT_MANAGEMENT_FRAGMENT_LEFT_DRAWER_POSITION) {

                hideVehicleView();

                fragment = new AlertManagementFragment();
            } else if (leftDrawerPosition == SOCIAL_FRAGMENT_LEFT_DRAWER_POSITION) {
                // Social only shows a message and returns before the back stack is cleared.
                mMainActivity.ShowSnackbarMessage("Social", Snackbar.LENGTH_LONG);
                return;
            } else if (leftDrawerPosition == TRAFFIC_LEFT_DRAWER_POSITION) {


                // Traffic hands off to an external app and returns early, leaving the current
                // fragment, back stack and drawer untouched; with no external app configured
                // nothing happens at all.
                if (MainActivity.getExternalApp() == null) {
                    return;
                }
                if (AppUtility.isPackageInstalled(MainActivity.getExternalApp().getAndroidPackageName(), mMainActivity)) {
                    AppUtility.launchApp(mMainActivity, MainActivity.getExternalApp().getAndroidPackageName());
                } else {
                    try {
                        // The market: scheme opens an installed store app; if no activity can
                        // handle it, the web store page is opened instead.
                        mMainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.getExternalApp().getAndroidPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        mMainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.getExternalApp().getAndroidPackageName())));
                    }
                }

                return;
            } else if (leftDrawerPosition == SHARE_VEHICLES_LEFT_DRAWER_POSITION) {
                hideVehicleView();
                fragment = new ShareVehiclesFragment();
            } else if (leftDrawerPosition == NOTIFICATION_MANAGEMENT_FRAGMENT_LEFT_DRAWER_POSITION) {

                hideVehicleView();

                fragment = new NotificationManagementFragment();
            } else if (leftDrawerPosition == FAQ_FRAGMENT_LEFT_DRAWER_POSITION) {

                hideVehicleView();

                fragment = new FaqFragment();
            } else if (leftDrawerPosition == FEEDBACK_FRAGMENT_LEFT_DRAWER_POSITION) {

                hideVehicleView();

                fragment = new FeedbackFragment();
            } else if (leftDrawerPosition == USER_ADMIN_FRAGMENT_LEFT_DRAWER_POSITION) {
                hideVehicleView();
                fragment = new UserAdminFragment();
            } else if (leftDrawerPosition == WORK_ITEMS_LEFT_DRAWER_POSITION) {

                hideVehicleView();
                fragment = new Fragment();
            } else if (leftDrawerPosition == LOGOUT_FRAGMENT_LEFT_DRAWER_POSITION) {
                // Logout leaves fragment null, so after the back-stack clear below nothing is
                // navigated to and the drawer is not closed here.
                doLogout();
            }

            //When a left drawer option is selected, we want to clear the backstack, no matter the fragment
            MainActivity.getFragmentHelper().clearBackStack();

            // Only a newly created fragment moves the list's checked row, scrolls to it and closes
            // the drawer.
            if (fragment != null) {
                MainActivity.getFragmentHelper().navigateToFragment(fragment);
                //update the main content by replacing the fragment if not none of the above

                mMainActivity.getLeftDrawerListView().setItemChecked(leftDrawerPosition, true);
                mMainActivity.getLeftDrawerListView().setSelection(leftDrawerPosition);
                mMainActivity.getDrawerLayout().closeDrawer(mMainActivity.getLeftDrawerListView());
            }
        }
    }

    /**
     * Remember-me is turned off and the active vehicle reset to -1 before the sign-in screen
     * starts; finishing the main activity removes it from the task, so back does not lead into it.
     */
    public void doLogout() {
        SettingsConfiguration.setIsRememberMe(false);
        SettingsConfiguration.setActiveVehicleId(-1L);

        Intent intent = new Intent(mMainActivity, SignInActivity.class);
        mMainActivity.startActivity(intent);
        mMainActivity.finish();
    }

    /**
     * Expects at least one back-stack entry, because the top fragment's tag is read directly. Tags
     * are compared with full class names, so fragments must be on the back stack under their class
     * name for a match.
     */
    public void navigationDrawerOnBackPressed() {

        FragmentManager fm = mMainActivity.getSupportFragmentManager();
        // The map is the fallback when the entry below the top is missing or its tag matches none
        // of the screens listed below.
        int selectedIndex = DECARTA_MAP_FRAGMENT_LEFT_DRAWER_POSITION;
        Fragment fragment = MainActivity.getFragmentHelper().getBackStackFragmentByPosition(fm.getBackStackEntryCount() - 1);

        if (fragment.getTag().equals(VehicleAdminFragment.class.getName()) || fragment.getTag().equals(AlertSearchFragment.class.getName()) || fragment.getTag().equals(TripSearchFragment.class.getName()) || fragment.getTag().equals(BehaviourFragment.class.getName())) {
            //If the search fragment is clicked to see results then we must select the main page and close the drawer
            selectLeftDrawerItem(BOTTOM_FRAGMENTS);
        } else {
            //get the fragment that was pressed before to correctly set the left drawer
            fragment = MainActivity.getFragmentHelper().getBackStackFragmentByPosition(fm.getBackStackEntryCount() - 2);

            // The entry below the top is the screen back returns to; e.g. with the back stack
            // [map, FAQ], index 0 holds the map fragment, so the map item is selected.
            if (fragment != null) {

                if (fragment.getTag().equals(MapBoxMapFragment.class.getName())) {
                    selectedIndex = DECARTA_MAP_FRAGMENT_LEFT_DRAWER_POSITION;
                } else if (fragment.getTag().equals(FaqFragment.class.getName())) {
                    selectedIndex = FAQ_FRAGMENT_LEFT_DRAWER_POSITION;
                } else if (fragment.getTag().equals(FeedbackFragment.class.getName())) {
                    selectedIndex = FEEDBACK_FRAGMENT_LEFT_DRAWER_POSITION;
                } else if (fragment.getTag().equals(NotificationManagementFragment.class.getName())) {
                    selectedIndex = NOTIFICATION_MANAGEMENT_FRAGMENT_LEFT_DRAWER_POSITION;
                } else if (fragment.getTag().equals(UserAdminFragment.class.getName())) {
                    selectedIndex = USER_ADMIN_FRAGMENT_LEFT_DRAWER_POSITION;
                } else if (fragment.getTag().equals(AlertManagementFragment.class.getName())) {
                    selectedIndex = ALERT_MANAGEMENT_FRAGMENT_LEFT_DRAWER_POSITION;
                } else if (fragment.getTag().equals(ShareVehiclesFragment.class.getName())) {
                    selectedIndex = SHARE_VEHICLES_LEFT_DRAWER_POSITION;
                } else if (fragment.getTag().equals(WorkItemFragment.class.getName())) {
                    selectedIndex = WORK_ITEMS_LEFT_DRAWER_POSITION;
                }
            }

            // The chosen screen is rebuilt through selectLeftDrawerItem, which clears the back
            // stack rather than popping one entry, and does nothing while offline.
            selectLeftDrawerItem(selectedIndex);
        }
    }
    //</editor-fold>

    public int calculateNavigationDrawerFooterOffset() {
        int measuredHeight = 0;
        int itemsHeight = 0;
        int newHeight = 0;

        // Unspecified specs let each view report its natural size with no limit from a parent.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        mMainActivity.getLeftDrawerListView().measure(widthSpec, heightSpec);
        measuredHeight = mMainActivity.getLeftDrawerListView().getMeasuredHeight();


        // A row is built from the adapter and measured on its own for each drawer item, and the
        // heights are summed.
        for (int i = 0; i < mMainActivity.getLeftDrawerItems().length; i++) {
            View listItem = mMainActivity.getLeftDrawerListView().getAdapter().getView(i, null, mMainActivity.getLeftDrawerListView());
            listItem.measure(widthSpec, heightSpec);
            itemsHeight += listItem.getMeasuredHeight();
        }

        DisplayMetrics displayMetrics = mMainActivity.getResources().getDisplayMetrics();

        // The screen height left after the items, the list's own measured height and a 100-pixel
        // margin; e.g. 1920 - (1000 + 400 + 100) = 420. The result can be negative, which
        // initializeLeftDrawerFooter raises to 300.
        newHeight = displayMetrics.heightPixels - (itemsHeight + measuredHeight + 100);

        return newHeight;
    }
}
