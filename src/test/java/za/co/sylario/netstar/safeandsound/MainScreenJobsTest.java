/*
 * Exercises the main screen under Robolectric after sign-in. It covers vehicle markers and
 * tooltips, the vehicle action panel and its feature switches, and the map style layers. It also
 * covers the my-location flow with its permission and location service, the update pop-up, the
 * configurable drawer items, log-out, terms, the partner traffic app, social and the emergency
 * dial. Most tests pass host.signIn() through mapReady, which waits until the map fragment has
 * markers. Tests that need other server data change it through restartStandIn first, and helpers
 * read markers, tooltips, the toolbar menu, the loaded style and the drawer labels.
 */
package za.co.sylario.netstar.safeandsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.co.sylario.netstar.safeandsound.AppHost.focus;
import static za.co.sylario.netstar.safeandsound.AppHost.openDrawerItem;
import static za.co.sylario.netstar.safeandsound.AppHost.snippets;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.fragment.AlertManagementFragment;
import za.co.sylario.netstar.safeandsound.fragment.MapBoxMapFragment;
import za.co.sylario.netstar.safeandsound.fragment.UserAdminFragment;
import za.co.sylario.netstar.safeandsound.services.LocationService;
import za.co.sylario.netstar.safeandsound.view.SignInActivity;
import za.co.sylario.netstar.safeandsound.view.TermsAndConditionsActivity;

/** The main screen's jobs and the drawer, run from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest
{
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void signedInUserSeesEachLocatedVehicleAsAMarkerWithItsDetailsOnTap()
    {
        // mapReady waits until markers exist, and mMapboxMap is read straight from the fragment in
        // the container.
        MainActivity main = mapReady(host.signIn());
        MapboxMap map = map(main).mMapboxMap;

        // Snippets are compared as an ordered list, so the vehicles' order on the map matters.
        assertEquals(Arrays.asList("Family car", "Work bakkie", "Polo"), snippets(map));
        map.tapMarker(marker(map, "Family car"));
        // trip 1002 ends yesterday at 15:20 UTC, 17:20 in the subscriber's Johannesburg
        assertEquals("Family car - Ignition Off\n" + LocalDate.now(ZoneOffset.UTC).minusDays(1) + " 17:20\nSpeed: 0 km/h\n"
                + "12 Mulbarton Rd, Bryanston\nLat: -26.0525\nLon: 28.015", tooltip(marker(map, "Family car")));
    }

    @Test
    public void subscriberWhoChoseRegistrationsSeesThemOnTheMarkers()
    {
        // A second subscriber who chose registrations as labels sees plates, not names, on its two
        // markers.
        MainActivity main = mapReady(host.signIn("pieter", "Secret456"));

        assertEquals(Arrays.asList("CA 123-456", "ND 555-222"), snippets(map(main).mMapboxMap));
    }

    @Test
    public void focusingAVehicleShowsItsActionsArmStateAndLastTripAndCentresTheMap()
    {
        MainActivity main = mapReady(host.signIn());
        MapboxMap map = map(main).mMapboxMap;

        // Focusing one vehicle must show its action panel, arm state and last-trip block, move the
        // camera target exactly onto its marker and open its tooltip.
        focus(main, "Work bakkie");

        assertEquals(View.VISIBLE, main.findViewById(R.id.VehicleActionContainer).getVisibility());
        assertEquals("Armed", ((TextView) main.findViewById(R.id.ArmingTextView)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.InfoContainer).getVisibility());
        assertTrue(AppHost.screen(main).contains("Last Trip\nLenchen Ave, Centurion\n5 Alice Ln, Sandton\n"));
        assertEquals(marker(map, "Work bakkie").getPosition(), map.getCameraPosition().target);
        assertTrue(tooltip(marker(map, "Work bakkie")).startsWith("Work bakkie - Ignition Off\n"));
    }

    @Test
    public void featureMatrixDisablesOrHidesTheVehicleActionsOfItsServiceDeal()
    {
        host.restartStandIn(data -> {
            // Work bakkie's service deal
            JsonObject deal = data.getAsJsonObject("Configuration").getAsJsonArray("Features").get(1).getAsJsonObject();
            assertEquals("Track and Trace", deal.get("Name").getAsString());
            deal.addProperty("ArmDisarmExt", "Disabled");
            deal.addProperty("TripSearchViewExt", "Hidden");
            deal.addProperty("LatestTripMenuBarExt", "Disabled");
        });
        MainActivity main = mapReady(host.signIn());

        focus(main, "Work bakkie");

        // Disabled arming reads Not Enabled, hidden trip search is GONE while alert search stays,
        // and the disabled latest-trip bar leaves the info block GONE.
        assertEquals("Not Enabled", ((TextView) main.findViewById(R.id.ArmingTextView)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.TripSearchLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.AlertSearchLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.InfoContainer).getVisibility());
        // Pressing arm anyway must raise a dialog saying the service is not enabled.
        AppHost.click(main, R.id.ArmDisarmButton);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("This service is not enabled for this vehicle.", message.getText().toString());
    }

    @Test
    public void mapLayerMenuSwitchesTheMapStyle()
    {
        MainActivity main = mapReady(host.signIn());
        MapboxMap map = map(main).mMapboxMap;

        // style with 0 only reads the current style, the default streets style with its street
        // layer; each menu item then loads its own style, ending back on streets.
        assertEquals("mapbox://styles/mapbox/streets-v11", style(main, map, 0));
        assertNotNull(map.getStyle().getLayer("streetLayer"));
        assertEquals("mapbox://styles/mapbox/satellite-v9", style(main, map, R.id.action_satellite_map));
        assertEquals("mapbox://styles/mapbox/satellite-streets-v11", style(main, map, R.id.action_hybrid_map));
        assertEquals("mapbox://styles/mapbox/traffic-day-v2", style(main, map, R.id.action_traffic_map));
        assertEquals("mapbox://styles/mapbox/streets-v11", style(main, map, R.id.action_street_map));
    }

    @Test
    public void myLocationAsksForThePermissionWaitsForAFixThenMarksTheUserOnTheMap()
    {
        Application application = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = mapReady(host.signIn());
        MapboxMap map = map(main).mMapboxMap;
        // GPS is enabled before sign-in and fine location is denied afterwards, so the menu action
        // has to ask for the permission.
        shadowOf(application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        assertTrue(menu(main).performIdentifierAction(R.id.action_my_location, 0));
        AppHost.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is fed back by calling onRequestPermissionsResult directly with the request's
        // own code and permissions.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.idle();
        // With no fix yet, the waiting text shows and only the three vehicle markers exist.
        assertTrue(AppHost.screen(main).contains("Fetching your location…"));
        assertEquals(3, map.getMarkers().size());

        // The started LocationService intent is found among started services, then the service is
        // built and started by hand, as Robolectric does not run started services on its own.
        Intent service = shadowOf(application).getAllStartedServices().stream()
                .filter(intent -> intent.getComponent().getClassName().equals(LocationService.class.getName()))
                .findFirst().orElseThrow(AssertionError::new);
        // The user's marker must then sit at the last known GPS fix.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(-26.2041, 28.0473));
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        AppHost.idle();
        assertEquals(Arrays.asList(-26.2041, 28.0473), myPosition(map));

        // A simulated new fix moves that same single marker.
        shadowOf(locationManager).simulateLocation(location(-26.1, 28.1));
        AppHost.idle();
        assertEquals(Arrays.asList(-26.1, 28.1), myPosition(map));

        // GPS turned off hides the user's marker, and turned on again shows it
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppHost.idle();
        assertNull(myPosition(map));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppHost.idle();
        assertEquals(Arrays.asList(-26.1, 28.1), myPosition(map));
    }

    @Test
    public void newerAppPopUpShowsOnceAfterTheFirstLocationUpdate()
    {
        Application application = RuntimeEnvironment.getApplication();
        MainActivity main = mapReady(host.signIn());
        PopupWindow popup = shadowOf(application).getLatestPopupWindow();

        // The pop-up is already showing after sign-in; its download icon opens the store page and
        // close dismisses it.
        assertTrue(popup.isShowing());
        assertTrue(((TextView) ((ViewGroup) popup.getContentView()).getChildAt(1)).getText().toString().startsWith("A new version"));
        popup.getContentView().findViewById(R.id.ivdownloadimge).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=za.co.netstar.my.twa",
                shadowOf(main).getNextStartedActivity().getDataString());
        popup.getContentView().findViewById(R.id.ivClose).performClick();
        assertFalse(popup.isShowing());

        // Keeps vehicle 101's current location object, refreshes and waits until the reference
        // changes, which marks the next update; the latest pop-up must still be the same instance,
        // so it was not shown again.
        Object location = MainActivity.getVehicleMap().get(101L).getVehicleLocation();
        AppHost.click(main, R.id.btnRefresh);
        AppHost.waitFor(() -> MainActivity.getVehicleMap().get(101L).getVehicleLocation() != location); // the next update
        assertSame(popup, shadowOf(application).getLatestPopupWindow());
    }

    @Test
    public void drawerListsTheVisibleMenuItemsAndLogoutAndTrafficMenuByConfiguration()
    {
        // Hides social and the traffic overlay, sets feedback to lowercase visible, renames
        // MENU_FAQ so that no such entry exists, and gives the partner app a description.
        host.restartStandIn(data -> {
            JsonObject configuration = data.getAsJsonObject("Configuration");
            for (JsonElement item : configuration.getAsJsonArray("MenuItems"))
            {
                String name = item.getAsJsonObject().get("Name").getAsString();
                if (name.equals("MENU_SOCIAL") || name.equals("MENU_TRAFFIC_OVERLAY"))
                    item.getAsJsonObject().addProperty("Value", "Hidden");
                else if (name.equals("MENU_FEEDBACK"))
                    item.getAsJsonObject().addProperty("Value", "visible"); // not "Visible"
                else if (name.equals("MENU_FAQ"))
                    item.getAsJsonObject().addProperty("Name", "MENU_FAQS"); // no MENU_FAQ at all
            }
            configuration.getAsJsonObject("ExternalApp").addProperty("AndroidPackageDescription", "Road info");
        });
        MainActivity main = mapReady(host.signIn());

        // Social, Feedback and FAQ are missing: a lowercase value does not count as visible and an
        // absent entry hides its item. The partner app row takes its description as label, Log Out
        // ends the list, and the hidden overlay also hides the toolbar's traffic layer.
        assertEquals(Arrays.asList("Map", "Alert Management", "Road info", "Share Vehicles", "Notifications", "My Profile", "Log Out"),
                drawer(main));
        assertFalse(menu(main).findItem(R.id.action_traffic_map).isVisible());
        openDrawerItem(main, "My Profile");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UserAdminFragment);
    }

    @Test
    public void drawerWithoutTheMapItemOpensTheTappedItemAndBackReturnsToTheMap()
    {
        // Hiding MENU_MAP removes Map from the drawer so Alert Management comes first, yet back
        // from another item still returns to the map fragment.
        host.restartStandIn(data -> {
            for (JsonElement item : data.getAsJsonObject("Configuration").getAsJsonArray("MenuItems"))
                if (item.getAsJsonObject().get("Name").getAsString().equals("MENU_MAP"))
                    item.getAsJsonObject().addProperty("Value", "Hidden");
        });
        MainActivity main = mapReady(host.signIn());
        assertEquals("Alert Management", drawer(main).get(0));

        openDrawerItem(main, "Alert Management");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AlertManagementFragment);
        main.onBackPressed();
        AppHost.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapBoxMapFragment);
    }

    @Test
    public void trafficWithoutAPartnerAppInTheConfigurationStaysOnTheMap()
    {
        // With no ExternalApp entry, Traffic starts no activity and the map fragment stays.
        host.restartStandIn(data -> data.getAsJsonObject("Configuration").remove("ExternalApp"));
        MainActivity main = mapReady(host.signIn());

        openDrawerItem(main, "Traffic");

        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapBoxMapFragment);
    }

    @Test
    public void logoutReturnsToSignInWithRememberMeOff()
    {
        // Signs in from a separately launched sign-in screen so Remember Me can be switched on
        // first. Logging out must then switch it off, clear the saved password and show the switch
        // off on the new sign-in screen.
        Activity signIn = host.launch();
        signIn.findViewById(R.id.RememberMeSwitch).performClick();
        MainActivity main = mapReady(host.signIn(signIn, AppHost.USER, AppHost.PASSWORD));
        assertTrue(SettingsConfiguration.getIsRememberMe());

        openDrawerItem(main, "Log Out");

        assertTrue(main.isFinishing());
        Activity next = host.next(main);
        assertTrue(next instanceof SignInActivity);
        assertFalse(((SwitchCompat) next.findViewById(R.id.RememberMeSwitch)).isChecked());
        assertFalse(SettingsConfiguration.getIsRememberMe());
        assertNull(SettingsConfiguration.getPassword());
    }

    @Test
    public void drawerFooterOpensTheTerms()
    {
        MainActivity main = mapReady(host.signIn());
        ListView list = main.getLeftDrawerListView();

        // The footer is the adapter's last position; its row is built from the adapter and clicked
        // directly rather than through the list.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();

        Activity terms = host.next(main);
        assertTrue(terms instanceof TermsAndConditionsActivity);
        assertTrue(AppHost.screen(terms).contains("1. The service shows the position, trips and alerts"));
    }

    @Test
    public void trafficOpensThePartnerAppOrElseItsStorePage()
    {
        MainActivity main = mapReady(host.signIn());

        openDrawerItem(main, "Traffic");
        // With no app of that package installed the store link opens; once a launcher activity is
        // registered for the package, the same item starts that activity.
        assertEquals("market://details?id=com.example.traffic", shadowOf(main).getNextStartedActivity().getDataString());

        installLauncher("com.example.traffic", "com.example.traffic.MainActivity");
        openDrawerItem(main, "Traffic");
        assertEquals("com.example.traffic.MainActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void socialShowsItsSnackbar()
    {
        MainActivity main = mapReady(host.signIn());

        openDrawerItem(main, "Social");

        // The flattened screen text must include the snackbar's Social message and its Dismiss
        // action, while the map fragment remains.
        assertTrue(AppHost.screen(main).contains("\nSocial\n[Dismiss]"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapBoxMapFragment);
    }

    @Test
    public void emergencyIconDialsTheNumberFetchedAtSignIn()
    {
        MainActivity main = mapReady(host.signIn());

        main.findViewById(R.id.EmergencyNumberImageView).performClick();

        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // involved.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0800 112 112", dial.getDataString());
    }

    // ---- helpers

    /** Returns the main screen once its map shows the vehicles. */
    private static MainActivity mapReady(MainActivity main)
    {
        // Waits until the container holds a map fragment whose MapboxMap exists and has at least
        // one marker.
        AppHost.waitFor(() -> map(main) != null && map(main).mMapboxMap != null && !map(main).mMapboxMap.getMarkers().isEmpty());
        return main;
    }

    private static MapBoxMapFragment map(MainActivity main)
    {
        // Casts whatever fragment the container holds: another screen there throws
        // ClassCastException, and an empty container gives null.
        return (MapBoxMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Marker marker(MapboxMap map, String label)
    {
        // The first marker whose snippet starts with the label wins, so a label that is a prefix
        // of another snippet can match the wrong marker; the user's marker has no snippet and is
        // skipped.
        for (Marker marker : map.getMarkers())
            if (marker.getSnippet() != null && marker.getSnippet().startsWith(label))
                return marker;
        throw new AssertionError("no marker " + label);
    }

    /** What the marker's open tooltip shows. */
    private static String tooltip(Marker marker)
    {
        // The tooltip must already be open, and its info window view is read as a single TextView.
        assertTrue(marker.isInfoWindowShown());
        return ((TextView) marker.getInfoWindow().getView()).getText().toString();
    }

    /** The position of the one marker without a tooltip text: the user's own. */
    private static List<Double> myPosition(MapboxMap map)
    {
        // A marker with no snippet is taken as the user's own; a second one fails the test, and
        // none returns null, which the tests read as the marker being hidden.
        List<Double> position = null;
        for (Marker marker : map.getMarkers())
            if (marker.getSnippet() == null)
            {
                assertNull("one my-location marker", position);
                position = Arrays.asList(marker.getPosition().getLatitude(), marker.getPosition().getLongitude());
            }
        return position;
    }

    private static Location location(double latitude, double longitude)
    {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Gives the fix the current time instead of the zero a new Location starts with.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The toolbar's options menu, as the map screen prepares it. */
    private static Menu menu(MainActivity main)
    {
        // Invalidating and idling lets the activity rebuild and prepare the menu, so item
        // visibility reflects the current configuration; the my-location item confirms the map
        // screen's menu was built.
        main.invalidateOptionsMenu();
        AppHost.idle();
        Menu menu = MainActivity.getToolbar().getMenu();
        assertNotNull(menu.findItem(R.id.action_my_location));
        return menu;
    }

    /** Picks the layer (0: none) and returns the style the map loads. */
    private static String style(MainActivity main, MapboxMap map, int item)
    {
        // 0 skips the menu and only reads the current style; otherwise the item must be visible
        // and handled, and the new style loads during the idle.
        if (item != 0)
        {
            Menu menu = menu(main);
            assertTrue(menu.findItem(item).isVisible());
            assertTrue(menu.performIdentifierAction(item, 0));
        }
        AppHost.idle();
        return map.getStyle().getUri();
    }

    /** The drawer rows' labels, header and footer left out. */
    private static List<String> drawer(MainActivity main)
    {
        ListView list = main.getLeftDrawerListView();
        List<String> labels = new ArrayList<>();
        // Positions run from 1 to one before the last, leaving out the header row and the terms
        // footer; each row is built fresh from the adapter.
        for (int position = 1; position < list.getAdapter().getCount() - 1; position++)
        {
            View row = list.getAdapter().getView(position, null, list);
            labels.add(((TextView) row.findViewById(R.id.textViewName)).getText().toString());
        }
        return labels;
    }

    private static void installLauncher(String packageName, String activity)
    {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName component = new ComponentName(packageName, activity);
        // Registers the activity plus a MAIN/LAUNCHER filter with the shadow package manager, so a
        // lookup for the package's launch intent finds it.
        shadowOf(packageManager).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(component, filter);
    }
}
