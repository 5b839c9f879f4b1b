/*
 * Robolectric tests drive the signed-in MainActivity through the alert search, driving-behaviour,
 * and vehicle-admin screens, with AppHost as the rule that signs in, taps views, picks dates, and
 * settles pending work. Each test reads the result back through the screen text, the views, the
 * dialogs, or the JSON state that host.server keeps. Private helpers at the end open a vehicle's
 * screen, read the last dialog, format dates the way the app shows them, and find the highest
 * odometer recorded for a vehicle. Calls that change the screen are followed by AppHost.settle or
 * AppHost.idle before anything is asserted.
 */
package za.co.sylario.netstar.safeandsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.library.linechartmodule.charts.LineChart;
import com.library.linechartmodule.data.LineDataSet;
import com.mapbox.mapboxsdk.annotations.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.List;

import telematics.TelematicsServer;
import za.co.sylario.netstar.safeandsound.fragment.AlertSearchFragment;
import za.co.sylario.netstar.safeandsound.fragment.MapBoxMapFragment;
import za.co.sylario.netstar.safeandsound.utility.DateTimeUtility;

@RunWith(RobolectricTestRunner.class)
public class AlertBehaviourAdminJobsTest
{
    /**
     * A fresh AppHost per test, so server state and outbox changes made by one test do not reach
     * the next.
     */
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void alertSearchListsLatestAlertsSearchesARangeAndShowsOneOnTheMap()
    {
        MainActivity main = open(host, "Family car", R.id.AlertSearchButton);
        String latest = AppHost.screen(main);
        assertTrue(latest, latest.contains("Last 10 Alerts\nFamily car entered the zone Home\nHome\n12 Mulbarton Rd, Bryanston"));
        assertTrue(latest, latest.contains("Harsh braking on William Nicol Dr"));

        // Moving the From date back one day and searching keeps the zone alert but drops the
        // harsh-braking one, which only the unfiltered latest-ten list shows.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        AppHost.pickDate(main, R.id.FromEditText, yesterday);
        AppHost.click(main, R.id.ViewAlertButton);
        AppHost.settle();
        String found = AppHost.screen(main);
        assertTrue(found, found.contains("Search Results\nFamily car entered the zone Home"));
        assertFalse(found, found.contains("Harsh braking"));

        ListView list = main.findViewById(R.id.AlertSearchResultsListView);
        // Tapping the first result swaps the list for the info panel and selects that alert's map
        // marker; the right-hand text joins the zone name with the alert's date and 17:20 time.
        assertTrue(list.getChildAt(0).performClick());
        AppHost.settle();
        assertEquals("Selected Alert", AppHost.text(main, R.id.InfoContainerHeadingTextView));
        assertEquals("Family car entered the zone Home\n12 Mulbarton Rd, Bryanston", AppHost.text(main, R.id.InfoContainerLeftTextView));
        assertEquals("Home\n" + shown(yesterday) + " 17:20", AppHost.text(main, R.id.InfoContainerRightTextView));
        Marker marker = MainActivity.getFragmentHelper().getMapBoxMapFragment().mMapboxMap.getSelectedMarkers().get(0);
        assertEquals(-26.0525, marker.getPosition().getLatitude(), 1e-6);
        assertEquals(28.015, marker.getPosition().getLongitude(), 1e-6);

        // The results button goes back to the search fragment with the earlier results still
        // listed, not the latest ten.
        AppHost.click(main, R.id.SearchResultsButton);
        AppHost.settle();
        assertTrue(MainActivity.getFragmentHelper().getContainerFragment() instanceof AlertSearchFragment);
        assertTrue(AppHost.screen(main).contains("Search Results\nFamily car entered the zone Home"));
    }

    @Test
    public void alertSearchForAVehicleWithoutAlertsShowsOneRowThatStaysPut()
    {
        // Replaces the server's Alerts with an empty array before sign-in, so the list holds only
        // the no-alerts row.
        host.restartStandIn(data -> data.add("Alerts", new JsonArray()));
        MainActivity main = open(host, "Family car", R.id.AlertSearchButton);
        assertTrue(AppHost.screen(main).contains("Last 10 Alerts\nNo alerts found for this period.\n"));

        ListView list = main.findViewById(R.id.AlertSearchResultsListView);
        // The placeholder row accepts the click but opens nothing; the search fragment and its
        // text remain.
        assertTrue(list.getChildAt(0).performClick());
        AppHost.settle();
        assertTrue(MainActivity.getFragmentHelper().getContainerFragment() instanceof AlertSearchFragment);
        assertTrue(AppHost.screen(main).contains("Last 10 Alerts\nNo alerts found for this period.\n"));
    }

    @Test
    public void alertSearchRefusesAnEndBeforeTheStart()
    {
        MainActivity main = open(host, "Family car", R.id.AlertSearchButton);
        Calendar today = Calendar.getInstance(), yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        // A To date of yesterday lies before the default From date of today, so it is refused and
        // the field keeps showing today.
        AppHost.pickDate(main, R.id.ToEditText, yesterday);
        assertEquals("The end date must not be before the start date.", latestDialogMessage());
        assertEquals(shown(today), AppHost.text(main, R.id.ToEditText));

        // Same-day times of 12:00 to 08:30 pass the pickers and are only refused on submit; the
        // Last 10 Alerts heading shows no search ran.
        AppHost.pickTime(main, R.id.TimeEditText, 12, 0);
        AppHost.pickTime(main, R.id.Time2EditText, 8, 30);
        AppHost.click(main, R.id.ViewAlertButton);
        assertEquals("The end time must not be before the start time.", latestDialogMessage());
        assertTrue(AppHost.screen(main).contains("Last 10 Alerts"));
    }

    @Test
    public void alertReportForTheListedPeriodIsEmailed()
    {
        MainActivity main = open(host, "Family car", R.id.AlertSearchButton);
        AppHost.click(main, R.id.PDFReportRequestButton);
        // The positive button confirms the report request; the outbox entry is the e-mail built
        // from the listed alerts, each line as zone or type, colon, text.
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.settle();

        assertEquals("The report has been e-mailed to thandi.mokoena@example.com.", latestDialogMessage());
        TelematicsServer.Message report = host.server.outbox().get(0);
        assertEquals("Alert history for CA 123-456", report.subject);
        assertTrue(report.body, report.body.contains("Harsh braking: Harsh braking on William Nicol Dr"));
        assertTrue(report.body, report.body.contains("Home: Family car entered the zone Home"));

        AppHost.click(main, R.id.ViewAlertButton); // today: no alerts, so no report
        AppHost.settle();
        AppHost.click(main, R.id.PDFReportRequestButton);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.settle();
        // After searching today's empty period the confirmation stays the latest dialog, so no
        // report was sent and no success message followed.
        assertEquals("Do you want to proceed?", latestDialogMessage());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void behaviourShowsRatingsPerCategoryAndTheWeeklyChart()
    {
        MainActivity main = openBehaviour(host, "Family car");
        // Behaviour opens on page 1, the Analysis tab, not on Rating.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.BehaviourViewPager)).getCurrentItem());
        TabLayout tabs = main.findViewById(R.id.BehaviourTabLayout);
        assertEquals("Rating", tabs.getTabAt(0).getText());
        assertEquals("Analysis", tabs.getTabAt(1).getText());
        assertEquals("85%", AppHost.text(main, R.id.CurrentRatingTextView));
        assertTrue(AppHost.screen(main).contains("Goal Rating\n85%\nSpeeding\n83%\nAcceleration\n87%\nBraking\n82%\nCornering\n91%"));

        LineChart chart = main.findViewById(R.id.BehaviourAnalysisLineChart);
        // Data set 0 is the goal line, 1 the current rating, and 2 the weekly scores; 13 weekly
        // points sit at indexes 0 to 12, so index 12 is labelled Week 13.
        List<LineDataSet> lines = chart.getData().getDataSets();
        assertEquals("Goal (85 %)", lines.get(0).getLabel());
        assertEquals("Rating (85 %)", lines.get(1).getLabel());
        assertEquals(13, lines.get(2).getYVals().size());
        assertEquals(76.8f, lines.get(2).getYVals().get(0).getVal(), 0.01f);
        assertEquals("Week 13", chart.getData().getXVals().get(12));

        // Tapping x index 12 on data set 2 opens the week dialog for the current week, headed with
        // that week's Monday in UTC and showing its score of 92.
        chart.tapValue(12, 2);
        AppHost.idle();
        Dialog week = ShadowDialog.getLatestDialog();
        assertEquals("Week of " + LocalDate.now(ZoneOffset.UTC).with(DayOfWeek.MONDAY), ((TextView) week.findViewById(R.id.PeriodTextView)).getText().toString());
        assertEquals("92", ((TextView) week.findViewById(R.id.WeeklyScoreTextView)).getText().toString());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void behaviourGoalIsSetFromTheSlidersAndKept()
    {
        MainActivity main = openBehaviour(host, "Family car");
        RecyclerView categories = main.findViewById(R.id.RatingRecyclerView);
        // Raising row 0, Speeding, from 83 to 99 lifts the proposed rating to 91%; the server
        // later stores the unrounded 91.48 while the screen shows the rounded value.
        drag(categories, 0, 99);
        assertEquals("New Rating", AppHost.text(main, R.id.NewRatingLabelTextView));
        assertEquals("91%", AppHost.text(main, R.id.NewRatingTextView));

        AppHost.click(main, R.id.SetGoalButton);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.settle();
        assertEquals("Goal Rating", AppHost.text(main, R.id.NewRatingLabelTextView));
        LineChart chart = main.findViewById(R.id.BehaviourAnalysisLineChart);
        assertEquals("Goal (91 %)", chart.getData().getDataSets().get(0).getLabel());
        // The goal is saved as a BehaviourGoals record keyed by the vehicle id 101.
        JsonObject goal = host.server.state().getAsJsonArray("BehaviourGoals").get(0).getAsJsonObject();
        assertEquals(101, goal.get("VehicleId").getAsLong());
        assertEquals(91.48, goal.get("Goal").getAsDouble(), 0.001);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void behaviourSlidersOnlyRaiseTheGoalAndResetRestoresThem()
    {
        MainActivity main = openBehaviour(host, "Family car");
        RecyclerView categories = main.findViewById(R.id.RatingRecyclerView);
        // Lowering Speeding to 50 would give a goal below the current one, so Set Goal is disabled
        // while Reset stays enabled.
        drag(categories, 0, 50);
        assertFalse(main.findViewById(R.id.SetGoalButton).isEnabled());
        assertTrue(main.findViewById(R.id.ResetButton).isEnabled());

        // Reset puts the slider back to 83 and the heading back to Goal Rating, and the stored
        // goal keeps its 85.
        AppHost.click(main, R.id.ResetButton);
        AppHost.idle();
        assertEquals(83, ((SeekBar) categories.getChildAt(0).findViewById(R.id.RatingItemSeekBar)).getProgress());
        assertTrue(AppHost.screen(main).contains("Goal Rating\n85%\nSpeeding\n83%"));
        assertEquals(85, host.server.state().getAsJsonArray("BehaviourGoals").get(0).getAsJsonObject().get("Goal").getAsDouble(), 0);
    }

    @Test
    public void behaviourOfflineOnlySaysSo()
    {
        // The vehicle is focused while still online; only the Behaviour tap happens offline, so
        // the screen shows the connection notice and leaves the rating empty.
        MainActivity main = AppHost.focus(host.signIn(), "Family car");
        AppHost.goOffline(main);
        openBehaviour(host, main);
        assertTrue(AppHost.screen(main).contains("No internet connection"));
        assertEquals("", AppHost.text(main, R.id.CurrentRatingTextView));
    }

    @Test
    public void behaviourCoversTheBottomPanelsUntilBackReturnsToTheMap()
    {
        MainActivity main = openBehaviour(host, "Family car");
        // The disabledView overlay covers the bottom panels while Behaviour is open, and back
        // hides it again when the map returns.
        View cover = main.findViewById(R.id.disabledView);
        assertEquals(View.VISIBLE, cover.getVisibility());

        main.onBackPressed();
        AppHost.settle();
        assertTrue(MainActivity.getFragmentHelper().getContainerFragment() instanceof MapBoxMapFragment);
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void vehicleAdminShowsTheVehicleAndSendsEachChangedField()
    {
        MainActivity main = open(host, "Family car", R.id.VehicleAdminButton);
        assertTrue(AppHost.screen(main).contains("CA 123-456\nMake\nToyota\nModel\nCorolla\nYear\n2019\nVehicle name\nFamily car\n"
                + "Current odometer\n52325\nkm\nService interval\n15000\nkm\nNext service in\n7675\nkm\n"
                + "Next service date\n2028-02-15\nLicence renewal date\n2028-05-31"));
        assertTrue(((RadioButton) main.findViewById(R.id.VehicleAdminPrivateRadioButton)).isChecked());
        // Update stays disabled until a field differs from the loaded values.
        assertFalse(main.findViewById(R.id.UpdateButton).isEnabled());

        AppHost.type(main, R.id.CurrentOdoEditText, "53000");
        AppHost.type(main, R.id.ServiceIntervalEditText, "20000");
        Calendar service = Calendar.getInstance(), licence = Calendar.getInstance();
        service.add(Calendar.DAY_OF_MONTH, 30);
        licence.add(Calendar.DAY_OF_MONTH, 60);
        AppHost.pickDate(main, R.id.NextServiceDateTextView, service);
        AppHost.pickDate(main, R.id.LicenseRenewalDateTextView, licence);
        AppHost.type(main, R.id.VehicleLabelEditText, "Family SUV");
        // Choosing Business changes DefaultTripType from the Private value that was checked on
        // load.
        main.findViewById(R.id.VehicleAdminBusinessRadioButton).performClick();
        AppHost.click(main, R.id.UpdateButton);
        // The positive button confirms the update, after which the success dialog is expected.
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.settle();

        assertEquals("The vehicle information was updated.", latestDialogMessage());
        JsonObject vehicle = host.server.state().getAsJsonArray("Vehicles").get(0).getAsJsonObject();
        assertEquals(20000, vehicle.get("ServiceInterval").getAsLong());
        assertEquals(shown(service) + "T00:00:00", vehicle.get("NextServiceDate").getAsString());
        assertEquals(shown(licence) + "T00:00:00", vehicle.get("VehicleLicenceRenewalDate").getAsString());
        assertEquals("Family SUV", vehicle.get("VehicleName").getAsString());
        assertEquals("Business", vehicle.get("DefaultTripType").getAsString());
        // The odometer is checked through the highest Locations row for vehicle 101, not a field
        // of the vehicle record.
        assertEquals(53000, latestOdometer(host, 101));
        // Dismissing the success dialog reloads the form, so the new name appears in brackets and
        // Next service in is recomputed from the new reading and interval.
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        AppHost.settle();
        assertTrue(AppHost.screen(main).contains("[Family SUV]"));
        assertTrue(AppHost.screen(main).contains("Current odometer\n53000\nkm\nService interval\n20000\nkm\nNext service in\n12000\nkm\n"));
    }

    @Test
    public void vehicleAdminRefusesReadingsUnder1000AndOverlongNames()
    {
        MainActivity main = open(host, "Family car", R.id.VehicleAdminButton);
        EditText odometer = main.findViewById(R.id.CurrentOdoEditText);
        // Writing straight into the Editable skips AppHost.type; the field's filter refuses the
        // whole seven-digit value, so the old reading stays.
        odometer.getText().replace(0, odometer.length(), "1000000"); // over the field's 999999
        assertEquals("52325", odometer.getText().toString());

        // 999 passes the field filter but fails the check on submit, which needs at least 1000.
        AppHost.type(main, R.id.CurrentOdoEditText, "999");
        AppHost.click(main, R.id.UpdateButton);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter a valid odometer reading.", latestDialogMessage());

        AppHost.type(main, R.id.CurrentOdoEditText, "52325");
        // The odometer is put back to its valid value first, so the interval of 500 is the only
        // field refused.
        AppHost.type(main, R.id.ServiceIntervalEditText, "500");
        AppHost.click(main, R.id.UpdateButton);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter a valid service interval.", latestDialogMessage());

        // Typing past 20 characters keeps the first 20 and sets the error text on the field.
        AppHost.type(main, R.id.VehicleLabelEditText, "The family car for long trips");
        EditText name = main.findViewById(R.id.VehicleLabelEditText);
        assertEquals("The family car for l", name.getText().toString());
        assertEquals("Only 20 Characters Allowed.", name.getError().toString());
        // Settling after the refusals shows none of them reached the server: interval and odometer
        // keep their loaded values.
        AppHost.settle();
        assertEquals(15000, host.server.state().getAsJsonArray("Vehicles").get(0).getAsJsonObject().get("ServiceInterval").getAsLong());
        assertEquals(52325, latestOdometer(host, 101));
    }

    @Test
    public void vehicleAdminCompletesAnUpdateAfterARefusedOne() throws Exception
    {
        // The Polo is vehicle 201; the host then withdraws the shared access on the server, so the
        // next update for it is refused.
        MainActivity main = open(host, "Polo", R.id.VehicleAdminButton);
        host.pieterWithdrawsSharedAccess();
        AppHost.type(main, R.id.CurrentOdoEditText, "60000");
        AppHost.click(main, R.id.UpdateButton);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Unknown vehicle 201.", latestDialogMessage());
        // Closes the error dialog before going back, so the next dialog found is the one from the
        // second update.
        AppHost.press(DialogInterface.BUTTON_POSITIVE);

        main.onBackPressed();
        AppHost.settle();
        AppHost.click(AppHost.focus(main, "Family car"), R.id.VehicleAdminButton);
        AppHost.settle();
        // A name-only change on vehicle 101 then succeeds, showing the refused update leaves
        // nothing behind that blocks the next.
        AppHost.type(main, R.id.VehicleLabelEditText, "Family SUV");
        AppHost.click(main, R.id.UpdateButton);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The vehicle information was updated.", latestDialogMessage());
        assertEquals("Family SUV", host.record("Vehicles", 101).get("VehicleName").getAsString());
    }

    @Test
    public void vehicleAdminShowsARefusedTripTypeChange() throws Exception
    {
        MainActivity main = open(host, "Polo", R.id.VehicleAdminButton);
        host.pieterWithdrawsSharedAccess();
        // A trip-type change alone, with no odometer change, is refused with the same
        // unknown-vehicle message.
        main.findViewById(R.id.VehicleAdminBusinessRadioButton).performClick();
        AppHost.click(main, R.id.UpdateButton);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Unknown vehicle 201.", latestDialogMessage());
    }

    @Test
    public void vehicleAdminHidesTheFieldsItsServiceDealLeavesOut()
    {
        // Gson's parser is lenient, so the single-quoted keys parse; the three booleans switch off
        // the odometer, interval, and next-service fields, and Hidden removes the trip-type
        // choice.
        JsonObject off = JsonParser.parseString("{'VehicleAdminCurrentOdometer': false, 'VehicleAdminServiceInterval': false,"
                + " 'VehicleAdminNextServiceInterval': false, 'VehicleAdminSetDefaultTripType': 'Hidden'}").getAsJsonObject();
        // Each flag is copied onto the Track and Trace feature record before the app starts, and
        // the Work bakkie screen is then checked for it.
        host.restartStandIn(data -> {
            JsonObject deal = AppHost.feature(data, "Track and Trace");
            off.keySet().forEach(key -> deal.add(key, off.get(key)));
        });
        MainActivity main = open(host, "Work bakkie", R.id.VehicleAdminButton);

        // Both switched-off inputs are disabled, left empty, and show the Not available hint
        // instead of a value.
        for (int id : new int[]{R.id.CurrentOdoEditText, R.id.ServiceIntervalEditText})
        {
            EditText field = main.findViewById(id);
            assertFalse(field.isEnabled());
            assertEquals("", field.getText().toString());
            assertEquals("Not available", field.getHint().toString());
        }
        assertFalse(main.findViewById(R.id.NextServiceInTextView).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.DefaultTripTypeLayout).getVisibility());
        // Fields outside those flags, such as the vehicle name, still load.
        assertTrue(AppHost.screen(main).contains("Vehicle name\nWork bakkie"));
    }

    /**
     * Takes the highest Odometer over all Locations rows with the given VehicleId, returning 0
     * when there are none; with readings 52325 and 53000 the result is 53000.
     */
    private static long latestOdometer(AppHost host, long vehicleId)
    {
        long odometer = 0;
        for (JsonElement location : host.server.state().getAsJsonArray("Locations"))
            if (location.getAsJsonObject().get("VehicleId").getAsLong() == vehicleId)
                odometer = Math.max(odometer, location.getAsJsonObject().get("Odometer").getAsLong());
        return odometer;
    }

    /**
     * Formats the day as the app's date fields show it; the vehicle test appends T00:00:00 to this
     * to match the dates stored on the server.
     */
    private static String shown(Calendar day)
    {
        return DateTimeUtility.GetFriendlyDateString(day.getTime());
    }

    /** The message of the dialog shown last, which may have closed since. */
    private static String latestDialogMessage()
    {
        return AppHost.message(ShadowDialog.getLatestDialog());
    }

    /** Signs in, focuses the vehicle and taps one of its action buttons. */
    private static MainActivity open(AppHost host, String vehicle, int button)
    {
        // Focusing the named vehicle selects it on the map, so the button then opens that
        // vehicle's screen.
        MainActivity main = AppHost.focus(host.signIn(), vehicle);
        AppHost.click(main, button);
        AppHost.settle();
        return main;
    }

    private static MainActivity openBehaviour(AppHost host, String vehicle)
    {
        // Signs in and focuses, then reuses the overload that takes an activity, which the offline
        // test calls directly after changing connectivity.
        return openBehaviour(host, AppHost.focus(host.signIn(), vehicle));
    }

    /**
     * Taps Behaviour. The stand-in answers under its own lock; holding it while the screen lays
     * out keeps its replies behind the first frame, as a real network does, so the Rating and
     * Analysis pages exist when the score arrives.
     */
    private static MainActivity openBehaviour(AppHost host, MainActivity main)
    {
        synchronized (host.server)
        {
            AppHost.click(main, R.id.BehaviourButton);
        }
        AppHost.settle();
        return main;
    }

    /** Drags the slider of the category row to the value, as a finger does. */
    private static void drag(RecyclerView categories, int row, int value)
    {
        // Row 0 must already be laid out as a child of the RecyclerView; getChildAt gives only
        // attached views.
        SeekBar bar = categories.getChildAt(row).findViewById(R.id.RatingItemSeekBar);
        // Robolectric's shadow exposes the listener the screen registered, so the tracking
        // callbacks can be sent around the change as a touch gesture sends them.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        listener.onStopTrackingTouch(bar);
        // Runs queued main-looper work so the rating texts and buttons reflect the new value
        // before the caller asserts.
        AppHost.idle();
    }
}
