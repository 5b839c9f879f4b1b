package za.co.sylario.netstar.safeandsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static za.co.sylario.netstar.safeandsound.AppHost.byName;
import static za.co.sylario.netstar.safeandsound.AppHost.latestDialog;
import static za.co.sylario.netstar.safeandsound.AppHost.message;
import static za.co.sylario.netstar.safeandsound.AppHost.openDrawerItem;
import static za.co.sylario.netstar.safeandsound.AppHost.press;
import static za.co.sylario.netstar.safeandsound.AppHost.tap;
import static za.co.sylario.netstar.safeandsound.AppHost.vehicleBox;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.model.Geozone;
import za.co.sylario.netstar.safeandsound.services.LocationService;

/**
 * Alert rules and geozones, reached from the drawer's "Alert Management" item.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertRuleZoneJobsTest
{
    @Rule
    public AppHost host = new AppHost();

    /** The service keeps its last fix in a static, which would outlive this test's device. */
    @After
    public void forgetLocation() throws Exception
    {
        // The field is static, so `set` takes a null receiver. Clearing it means a fix recorded by
        // `addZoneCentredOnMyLocation` does not carry into a test such as
        // `addZoneWithoutALocationFixAsksForAShapeInsteadOfSaving`, which expects an empty map.
        Field location = LocationService.class.getDeclaredField("mLocation");
        location.setAccessible(true);
        location.set(null, null);
    }

    @Test
    public void alertRulesAreListedByTypeAndOneIsDeleted()
    {
        MainActivity main = alertManagement();
        ExpandableListView list = main.findViewById(R.id.AlertListView);
        // Geo-Fencing rules are headed "Geo Zone"; headings and rules are sorted by name.
        assertEquals("Geo Zone: Home | Speeding: Speed over 120", listed(list));
        expandAll(list);

        // Only `idle` follows, not `settle`: the button just shows a confirmation dialog, and the
        // delete request goes out on `proceed`.
        assertTrue(row(list, R.id.AlertItemText, "Home").findViewById(R.id.DeleteAlertButton).performClick());
        AppHost.idle();
        assertEquals(main.getString(R.string.title_delete_alert), AppHost.title(latestDialog()));
        proceed();

        // Two rules before the delete, one after, so exactly the confirmed rule reached the
        // server.
        assertEquals(1, host.server.state().getAsJsonArray("AlertNotifications").size());
        assertEquals("Speeding: Speed over 120", listed(list));
    }

    @Test
    public void addGeoZoneAlertRuleSavesItsRulesAndChannels()
    {
        MainActivity main = alertManagement();
        AppHost.click(main, R.id.AddAlertTextView);
        Activity add = host.next(main);
        Spinner type = add.findViewById(R.id.AlertSpinner);
        // Walks every alert type the spinner offers. For each, the speed properties show only for
        // "Speeding" and the zone properties only for "Geo Zone"; any other type shows neither.
        // The vehicle, time and notification sections show for all types. The label is the
        // assertion message, so a failure names the type.
        for (int i = 0; i < type.getCount(); i++)
        {
            type.setSelection(i);
            AppHost.settle();
            String shown = type.getSelectedItem().toString();
            assertEquals(shown, shown.equals("Speeding"), visible(add, R.id.SpeedRulePropertyContainer));
            assertEquals(shown, shown.equals("Geo Zone"), visible(add, R.id.GeoZoneRulePropertyContainer));
            assertTrue(visible(add, R.id.VehicleListContainer) && visible(add, R.id.TimePropertyContainer) && visible(add, R.id.NotificationsContainer));
        }

        // The loop left the last type selected, so the type is picked again explicitly.
        pick(type, "Geo Zone");
        AppHost.type(add, R.id.RuleNameEditText, "Office ignition off");
        pick(add.findViewById(R.id.ZoneListSpinner), "Office");
        pick(add.findViewById(R.id.ZoneDescriptionSpinner), "Ignition Off");
        assertTrue(vehicleBox(add, "Polo").performClick());
        AppHost.type(add, R.id.Recipient1EmailEditText, "pieter.vanwyk@example.com");
        // `tap`, not `click`: a switch may carry no click listener, so `performClick` could return
        // false.
        tap(add.findViewById(R.id.PushNotificationsSwitch));
        AppHost.click(add, R.id.SaveAlertButton);
        assertEquals(add.getString(R.string.title_confirm_create_alert_dialog), AppHost.title(latestDialog()));
        proceed();

        // The form finishes only after a successful save; the failure test checks the opposite.
        assertTrue(add.isFinishing());
        JsonObject saved = byName(host.server.state().getAsJsonArray("AlertNotifications"), "Office ignition off");
        assertEquals("Geo-Fencing", saved.get("EditorMetadata").getAsString());
        assertTrue(saved.get("Active").getAsBoolean());
        // Rules are stored in this order: event, zone, vehicles, time window, days. Time and days
        // keep the form defaults (00:00 to 23:59, all seven days) because the test never touches
        // them.
        assertEquals(JsonParser.parseString("[{'Property':'EventId','Operator':'=','Value':'0'},"
                + "{'Property':'GeoZoneId','Operator':'=','Value':'402'},{'Property':'VehicleId','Operator':'in','Value':'101,102'},"
                + "{'Property':'Time','Operator':'inrange','Value':'00:00, 23:59'},"
                + "{'Property':'DayOfWeek','Operator':'in','Value':'Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday'}]"),
                saved.get("Rules"));
        // The one push switch yields two PushNotification channels beside the email channel.
        assertEquals(JsonParser.parseString("[{'NotificationType':'Email','Address':'pieter.vanwyk@example.com'},"
                + "{'NotificationType':'PushNotification','Address':'gcm:1'},{'NotificationType':'PushNotification','Address':'apns:1'}]"),
                saved.get("Channels"));
        // The new rule sorts after "Home" within the Geo Zone heading because rules are ordered by
        // name.
        assertEquals("Geo Zone: Home, Office ignition off | Speeding: Speed over 120", listed(main.findViewById(R.id.AlertListView)));
    }

    @Test
    public void editAlertRuleFromItsRow()
    {
        MainActivity main = alertManagement();
        ExpandableListView list = main.findViewById(R.id.AlertListView);
        expandAll(list);
        // Tapping the rule's text opens the edit screen. The deleted-elsewhere test reaches the
        // same screen through the row's edit button.
        assertTrue(row(list, R.id.AlertItemText, "Speed over 120").findViewById(R.id.AlertItemText).performClick());
        Activity edit = host.next(main);
        // The form is filled from the stored rule: type, name, threshold, email recipient, push
        // switch and the ticked vehicles.
        assertEquals(edit.getString(R.string.title_activity_edit_alert), title(edit));
        assertEquals("Speeding", ((Spinner) edit.findViewById(R.id.AlertSpinner)).getSelectedItem());
        assertEquals("Speed over 120", AppHost.text(edit, R.id.RuleNameEditText));
        assertEquals("120", AppHost.text(edit, R.id.SpeedThresholdEditText));
        assertEquals("thandi.mokoena@example.com", AppHost.text(edit, R.id.Recipient1EmailEditText));
        assertTrue(((CompoundButton) edit.findViewById(R.id.PushNotificationsSwitch)).isChecked());
        assertTrue(vehicleBox(edit, "Family car").isChecked() && vehicleBox(edit, "Work bakkie").isChecked());
        assertFalse(vehicleBox(edit, "Polo").isChecked());

        AppHost.type(edit, R.id.RuleNameEditText, "Speed over 140");
        AppHost.type(edit, R.id.SpeedThresholdEditText, "140");
        AppHost.click(edit, R.id.SaveAlertButton);
        proceed();

        JsonObject saved = byName(host.server.state().getAsJsonArray("AlertNotifications"), "Speed over 140");
        // The Id stays 301, so the save updated the existing rule instead of creating a new one.
        assertEquals(301, saved.get("Id").getAsInt());
        // For a Speeding rule, index 0 holds the speed threshold and index 1 the vehicle list,
        // which the edit left as it was.
        assertEquals("Speed", rule(saved, 0).get("Property").getAsString());
        assertEquals("140", rule(saved, 0).get("Value").getAsString());
        assertEquals("101,102", rule(saved, 1).get("Value").getAsString());
        assertEquals("Geo Zone: Home | Speeding: Speed over 140", listed(list));
    }

    @Test
    public void alertRuleDeletedElsewhereIsRefusedWithTheServersMessage() throws Exception
    {
        MainActivity main = alertManagement();
        ExpandableListView list = main.findViewById(R.id.AlertListView);
        expandAll(list);
        assertTrue(row(list, R.id.AlertItemText, "Home").findViewById(R.id.EditAlertButton).performClick());
        Activity edit = host.next(main);
        // Items in the zone spinner are `Geozone` objects, so the name comes from `getName`. The
        // zone-type spinner stays on its "Enter GeoZone" entry.
        assertEquals("Home", ((Geozone) ((Spinner) edit.findViewById(R.id.ZoneListSpinner)).getSelectedItem()).getName());
        assertEquals("Enter GeoZone", ((Spinner) edit.findViewById(R.id.ZoneDescriptionSpinner)).getSelectedItem());
        // Meanwhile the rule is deleted from another device.
        host.post("SafeAndSound/delete", "{\"token\": \"" + SettingsConfiguration.getApiToken() + "\", \"id\": 302, \"type\": \"Notification\"}");

        AppHost.type(edit, R.id.RuleNameEditText, "Home again");
        AppHost.click(edit, R.id.SaveAlertButton);
        proceed();
        // The failure dialog shows the server's reply text as its message, and the form stays open
        // so the user keeps their edits.
        assertEquals(edit.getString(R.string.title_failed_add_or_edit_alert), AppHost.title(latestDialog()));
        assertEquals("Not found.", message(latestDialog()));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void alertRuleNeedsNameGeozoneZoneTypeAndSpeedThreshold()
    {
        MainActivity main = alertManagement();
        AppHost.click(main, R.id.AddAlertTextView);
        Activity add = host.next(main);
        // The name error shows as soon as the form opens, before anything is typed.
        assertEquals(add.getString(R.string.rule_name_missing), ((EditText) add.findViewById(R.id.RuleNameEditText)).getError());
        saveExpecting(add, "Rule Name cannot be empty.\n");

        AppHost.type(add, R.id.RuleNameEditText, "Too fast");
        pick(add.findViewById(R.id.AlertSpinner), "Speeding");
        // With Speeding chosen and no threshold, the field shows its error and Save is disabled,
        // so there is no save attempt here.
        assertEquals(add.getString(R.string.rule_speed_threshold_missing), ((EditText) add.findViewById(R.id.SpeedThresholdEditText)).getError());
        assertFalse(add.findViewById(R.id.SaveAlertButton).isEnabled());

        // Switching to Geo Zone drops the threshold requirement. Validation then stops first at
        // the missing zone and, once a zone is picked, at the missing zone type.
        pick(add.findViewById(R.id.AlertSpinner), "Geo Zone");
        saveExpecting(add, "Please select a Geo Zone from the list.\n");
        pick(add.findViewById(R.id.ZoneListSpinner), "Home");
        saveExpecting(add, "Please select a Geo Zone Type from the list.\n");
        // Still two rules on the server, so none of the failed attempts saved anything.
        assertEquals(2, host.server.state().getAsJsonArray("AlertNotifications").size());
    }

    @Test
    public void geoZoneRuleOfflineAsksForAZoneInsteadOfSaving()
    {
        MainActivity main = alertManagement();
        AppHost.click(main, R.id.AddAlertTextView);
        Activity add = host.next(main);
        // The app is offline before Geo Zone is chosen, so no zone can be picked. Save stops at
        // the zone check instead of reaching the server.
        AppHost.goOffline(add);
        AppHost.type(add, R.id.RuleNameEditText, "Home arrival");
        pick(add.findViewById(R.id.AlertSpinner), "Geo Zone");

        saveExpecting(add, "Please select a Geo Zone from the list.\n");
        assertFalse(add.isFinishing());
        assertEquals(2, host.server.state().getAsJsonArray("AlertNotifications").size());
    }

    @Test
    public void alertRuleNeedsValidRecipientsTimeWindowAndAVehicle()
    {
        MainActivity main = alertManagement();
        AppHost.click(main, R.id.AddAlertTextView);
        Activity add = host.next(main);
        AppHost.type(add, R.id.RuleNameEditText, "Night use");
        // "thandi@" fails the email check: the field shows an error and Save is disabled.
        AppHost.type(add, R.id.Recipient1EmailEditText, "thandi@");
        assertEquals(add.getString(R.string.invalid_email_address), ((EditText) add.findViewById(R.id.Recipient1EmailEditText)).getError());
        assertFalse(add.findViewById(R.id.SaveAlertButton).isEnabled());
        // Once the push switch is on, Save responds again. It shows the email validation message
        // directly, with no confirmation step first, which is why `saveExpecting` is not used.
        tap(add.findViewById(R.id.PushNotificationsSwitch));
        AppHost.click(add, R.id.SaveAlertButton);
        assertEquals("Please enter a valid Email Recipient.\n", message(latestDialog()));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Clearing "any time" lets the start and end times be picked.
        tap(add.findViewById(R.id.AnyTimeCheckbox));
        AppHost.pickTime(add, R.id.EnableAlertTextView, 18, 0);
        assertEquals("18:00", AppHost.text(add, R.id.EnableAlertTextView));
        // An end of 07:30 before the 18:00 start is refused with the range message, and the end
        // field falls back to 23:59.
        AppHost.pickTime(add, R.id.DisableAlertTextView, 7, 30);
        assertEquals(add.getString(R.string.message_alert_invalid_time_range), message(latestDialog()));
        assertEquals("23:59", AppHost.text(add, R.id.DisableAlertTextView));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After the select-all box is clicked, the screen shows the minimum-vehicle message and
        // Save stays disabled.
        assertTrue(vehicleBox(add, add.getString(R.string.select_all_vehicles)).performClick());
        AppHost.idle();
        assertTrue(AppHost.screen(add).contains(add.getString(R.string.vehicle_filter_minimum)));
        assertFalse(add.findViewById(R.id.SaveAlertButton).isEnabled());
    }

    @Test
    public void zonesAreListedByNameAndOneIsDeleted()
    {
        Activity zones = manageZones(alertManagement());
        // `screen` puts one view per line, so this checks that Home is listed directly above
        // Office.
        assertTrue(AppHost.screen(zones).contains("Home\nOffice\n"));
        assertTrue(row(zones.findViewById(R.id.ZoneManagementRecyclerView), R.id.ZoneNameTextView, "Office").findViewById(R.id.DeleteZoneButton).performClick());
        AppHost.idle();
        assertEquals(zones.getString(R.string.title_delete_zone), AppHost.title(latestDialog()));
        proceed();

        // Only Home is left on the server, and the zones screen no longer shows Office.
        JsonArray left = host.server.state().getAsJsonArray("Geozones");
        assertEquals(1, left.size());
        assertEquals("Home", left.get(0).getAsJsonObject().get("Name").getAsString());
        assertFalse(AppHost.screen(zones).contains("Office"));
    }

    @Test
    public void addZoneCentredOnMyLocation()
    {
        // The shadow location manager reports GPS as on and hands out this fix as the last known
        // one. The fix time is now, so it is not stale.
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-26.1);
        here.setLongitude(28.05);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity main = host.signIn();
        // "My location" on the main map starts the location service; Android then runs it.
        shadowOf(main).clickMenuItem(R.id.action_my_location);
        Robolectric.buildService(LocationService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // The drawer is opened on the same main screen, because sign-in already happened above.
        openDrawerItem(main, R.string.alert_management);
        Activity zones = manageZones(main);
        AppHost.click(zones, R.id.AddZoneTextView);
        Activity create = host.next(zones);

        assertEquals(create.getString(R.string.title_activity_create_zone), title(create));
        MapboxMap map = map(create);
        // The create screen centres on the fix and draws one default shape around it.
        assertEquals(new LatLng(-26.1, 28.05), map.getCameraPosition().target);
        assertEquals(1, map.getPolygons().size());
        // A new zone opens with the name error shown and Update disabled.
        assertEquals(create.getString(R.string.zone_name_missing), ((EditText) create.findViewById(R.id.ZoneNameEditText)).getError());
        assertFalse(create.findViewById(R.id.UpdateZoneButton).isEnabled());

        AppHost.type(create, R.id.ZoneNameEditText, "Gym");
        ((SeekBar) create.findViewById(R.id.ZoneSeekBar1)).setProgress(250);
        assertEquals("250 m", AppHost.text(create, R.id.ZoneSeekBar1ValueTextView));
        AppHost.click(create, R.id.UpdateZoneButton);
        assertEquals(create.getString(R.string.title_create_zone), AppHost.title(latestDialog()));
        proceed();

        assertTrue(create.isFinishing());
        JsonObject gym = byName(host.server.state().getAsJsonArray("Geozones"), "Gym");
        assertEquals("circle", JsonParser.parseString(gym.get("EditorMetadata").getAsString()).getAsJsonObject().get("Shape").getAsString());
        // A closed ring of the south, east, north and west points 250 m from my location.
        String[] south = gym.get("Zone").getAsString().replaceAll("CIRCULARSTRING\\(|\\)", "").split(", ")[0].split(" ");
        assertEquals(28.05, Double.parseDouble(south[0]), 1e-6);
        // The first point keeps the centre's longitude. Its latitude is the centre minus 250 m
        // over 110 780 m a degree: -26.1 - 0.0022568 = -26.1022568, within 2e-5.
        assertEquals(-26.1 - 250 / 110_780.0, Double.parseDouble(south[1]), 2e-5);
        // The zones list reloads after the save, with Gym sorted first by name.
        assertTrue(AppHost.screen(zones).contains("Gym\nHome\nOffice\n"));
    }

    @Test
    public void addZoneWithoutALocationFixAsksForAShapeInsteadOfSaving()
    {
        Activity zones = manageZones(alertManagement());
        AppHost.click(zones, R.id.AddZoneTextView);
        Activity create = host.next(zones);
        // With no fix there is nothing to centre on, so no shape is drawn.
        assertEquals(0, map(create).getPolygons().size());

        AppHost.type(create, R.id.ZoneNameEditText, "Gym");
        AppHost.click(create, R.id.UpdateZoneButton);
        proceed();

        // Without a shape, the save stops at the shape message, and the server still has its two
        // zones.
        assertTrue(AppHost.screen(create).contains(create.getString(R.string.message_shape_not_valid)));
        assertEquals(2, host.server.state().getAsJsonArray("Geozones").size());
    }

    @Test
    public void editZoneFromItsRow()
    {
        Activity zones = manageZones(alertManagement());
        Activity edit = editZone(zones, "Home");

        assertEquals(edit.getString(R.string.title_activity_edit_zone), title(edit));
        assertEquals("Home", AppHost.text(edit, R.id.ZoneNameEditText));
        // Home's stored radius shows as 299 m. Its marker sits at the centre, longitude 28.015 and
        // latitude -26.0525.
        assertEquals("299 m", AppHost.text(edit, R.id.ZoneSeekBar1ValueTextView));
        MapboxMap map = map(edit);
        assertEquals(28.015, map.getMarkers().get(0).getPosition().getLongitude(), 1e-9);
        assertEquals(-26.0525, map.getMarkers().get(0).getPosition().getLatitude(), 1e-9);
        assertEquals(1, map.getPolygons().size());

        AppHost.type(edit, R.id.ZoneNameEditText, "Home in Bryanston");
        AppHost.click(edit, R.id.UpdateZoneButton);
        assertEquals(edit.getString(R.string.title_update_zone), AppHost.title(latestDialog()));
        proceed();

        JsonObject home = byName(host.server.state().getAsJsonArray("Geozones"), "Home in Bryanston");
        // The Id stays 401, so the rename updated the zone in place.
        assertEquals(401, home.get("Id").getAsInt());
        assertTrue(AppHost.screen(zones).contains("Home in Bryanston\nOffice\n"));
    }

    @Test
    public void zoneInFeetIsDrawnAtItsSavedRadius()
    {
        host.restartStandIn(data -> data.getAsJsonArray("Subscribers").get(0).getAsJsonObject().addProperty("MeasurementSystem", "Imperial"));
        Activity edit = editZone(manageZones(alertManagement()), "Home");

        // 299 m × 3.28084 ft/m ≈ 980.97, shown rounded as 981 ft, while the outline is still drawn
        // from the saved metres.
        assertEquals("981 ft", AppHost.text(edit, R.id.ZoneSeekBar1ValueTextView));
        // Starts at -90, the lowest latitude, so any point of the outline raises it; the result is
        // the northernmost point.
        double north = -90;
        for (LatLng point : map(edit).getPolygons().get(0).getPoints())
            north = Math.max(north, point.getLatitude());
        // The outline takes 100 000 m a degree: 299 m north of the centre.
        assertEquals(-26.0525 + 299 / 100_000.0, north, 1e-5);
    }

    @Test
    public void zoneMapTypeMenuSwitchesTheMapAndKeepsOneZoneMarker()
    {
        Activity edit = editZone(manageZones(alertManagement()), "Home");
        MapboxMap map = map(edit);

        // `idle` lets the style change run. The satellite layer must then exist, and redrawing
        // must not add a second marker or shape.
        shadowOf(edit).clickMenuItem(R.id.action_satellite_map);
        AppHost.idle();
        assertNotNull(map.getStyle().getLayer("satelliteLayer"));
        assertEquals(1, map.getMarkers().size());
        assertEquals(1, map.getPolygons().size());
    }

    @Test
    public void renamingARectangleZoneKeepsItsShapeAndPoints()
    {
        Activity zones = manageZones(alertManagement());
        Activity edit = editZone(zones, "Office");
        // The stored ring is captured before the rename, so the save can be shown to leave the
        // points untouched.
        String ring = byName(host.server.state().getAsJsonArray("Geozones"), "Office").get("Zone").getAsString();

        AppHost.type(edit, R.id.ZoneNameEditText, "Head office");
        AppHost.click(edit, R.id.UpdateZoneButton);
        proceed();

        JsonObject office = byName(host.server.state().getAsJsonArray("Geozones"), "Head office");
        assertEquals(ring, office.get("Zone").getAsString());
        // The editor metadata still records the shape as a rectangle.
        assertEquals("rectangle", JsonParser.parseString(office.get("EditorMetadata").getAsString()).getAsJsonObject().get("Shape").getAsString());
        assertTrue(AppHost.screen(zones).contains("Head office\nHome\n"));
    }

    // ---- the user's steps

    private MainActivity alertManagement()
    {
        // Signs in through the launcher as the default user, then taps the drawer row.
        return openDrawerItem(host.signIn(), R.string.alert_management);
    }

    /** Taps the zone's edit button on the zones screen and returns the screen that opens. */
    private Activity editZone(Activity zones, String name)
    {
        // The row is found by the zone's name text. Its edit button must take the click before
        // `host.next` starts the screen it asked for.
        assertTrue(row(zones.findViewById(R.id.ZoneManagementRecyclerView), R.id.ZoneNameTextView, name).findViewById(R.id.EditZoneButton).performClick());
        return host.next(zones);
    }

    private Activity manageZones(MainActivity main)
    {
        // The button asks Android to start the zones screen, and `host.next` starts it.
        AppHost.click(main, R.id.ManageZonesButton);
        return host.next(main);
    }

    private static void expandAll(ExpandableListView list)
    {
        // Expands every group so `row` can find child rows; `settle` then lets the list lay them
        // out.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
            list.expandGroup(g);
        AppHost.settle();
    }

    /**
     * The headings and rules the alert list shows, read from its adapter: after a screen opened
     * with a scene transition closes, the host does not resume MainActivity, so its views are not
     * laid out again.
     */
    private static String listed(ExpandableListView list)
    {
        ExpandableListAdapter shown = list.getExpandableListAdapter();
        StringBuilder text = new StringBuilder();
        for (int g = 0; g < shown.getGroupCount(); g++)
        {
            // Builds "Heading: child, child | Heading: child". A heading with no children adds
            // just "Heading:".
            text.append(g > 0 ? " | " : "").append(shown.getGroup(g)).append(":");
            for (int c = 0; c < shown.getChildrenCount(g); c++)
                text.append(c > 0 ? ", " : " ").append(shown.getChild(g, c));
        }
        return text.toString();
    }

    /** The list row whose text view shows the text. */
    private static View row(ViewGroup list, int textId, String text)
    {
        // Only children currently laid out are searched, so rows inside collapsed groups or off
        // screen are not found.
        for (int i = 0; i < list.getChildCount(); i++)
        {
            TextView shown = list.getChildAt(i).findViewById(textId);
            if (shown != null && shown.getText().toString().equals(text))
                return list.getChildAt(i);
        }
        // No matching row fails the test, naming the text searched for.
        throw new AssertionError("no row " + text);
    }

    /** Touches the spinner (the form swaps in its real list on the first touch) and picks the entry. */
    private static void pick(Spinner spinner, String label)
    {
        // A touch down lets the form swap in its real list. The cancel ends the gesture without a
        // click, so no dropdown opens.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        for (int i = 0; i < spinner.getCount(); i++)
        {
            Object item = spinner.getItemAtPosition(i);
            // `Geozone` entries match on their name, and any other entry on its `toString`.
            if ((item instanceof Geozone ? ((Geozone) item).getName() : item.toString()).equals(label))
            {
                // `settle` after selecting, because a new selection can load data or show and hide
                // parts of the form.
                spinner.setSelection(i);
                AppHost.settle();
                return;
            }
        }
        // No entry with the label fails the test.
        fail("no entry " + label);
    }

    /** Taps Save, confirms, and expects the form's validation dialog. */
    private static void saveExpecting(Activity form, String validation)
    {
        // The first positive press confirms the save dialog. The validation dialog then appears,
        // and the second press dismisses it. Validation messages end with "\n".
        AppHost.click(form, R.id.SaveAlertButton);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(validation, message(latestDialog()));
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Taps the confirmation dialog's Proceed and lets the request and the reload finish. */
    private static void proceed()
    {
        // `settle`, not `idle`: Volley answers on its own threads, and the screen's reload follows
        // the reply.
        press(AlertDialog.BUTTON_POSITIVE);
        AppHost.settle();
    }

    // ---- what the user sees

    private static String title(Activity activity)
    {
        // The title is read from the support action bar, so the activity must be an
        // `AppCompatActivity`.
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    private static boolean visible(Activity activity, int id)
    {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static MapboxMap map(Activity activity)
    {
        // A one-element array holds the map because the lambda cannot assign a local. `idle` runs
        // the callback; if the map is not ready by then, null is returned.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.ZoneMapView)).getMapAsync(ready -> map[0] = ready);
        AppHost.idle();
        return map[0];
    }

    private static JsonObject rule(JsonObject alert, int index)
    {
        // Rules are read by their position in the stored order.
        return alert.getAsJsonArray("Rules").get(index).getAsJsonObject();
    }
}
