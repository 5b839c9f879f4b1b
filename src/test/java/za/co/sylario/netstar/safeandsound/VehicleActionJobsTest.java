/*
 * Drives the signed-in main screen through AppHost's taps, dialog presses and screen reads, and
 * checks two things: what the screen and dialogs show, and what the server's records and outbox
 * hold afterwards. Most tests call focus first, because the bottom bar and the last-trip bar act
 * on the vehicle whose strip button was tapped last. Some tests first rebuild the server data with
 * restartStandIn, passing a lambda that edits the JSON before anyone signs in. After each action
 * the tests call AppHost.settle or AppHost.idle before reading the result. The private helpers
 * reach list rows, date fields and dialogs the same way in every test.
 */
package za.co.sylario.netstar.safeandsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;

import telematics.TelematicsServer;
import za.co.sylario.netstar.safeandsound.fragment.TripSearchFragment;

/**
 * Vehicle actions from the main screen: a vehicle is focused through its strip button, then the
 * bottom bar's buttons, the last-trip bar, the trip search screen and its dialogs are used as a
 * user would.
 * Trip 1002 (yesterday 17:10-17:20 local, 7.6 km, one alert) is the Family car's last trip; trip
 * 1001 the day before is its other one.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleActionJobsTest
{
    /**
     * This is yesterday's date in UTC, in ISO yyyy-MM-dd form. The trips in the data fall on
     * yesterday and the day before, so expected screen text, detail fields and report bodies are
     * built by joining this value with fixed times.
     */
    private static final String YESTERDAY = LocalDate.now(ZoneOffset.UTC).minusDays(1).toString();

    /**
     * JUnit makes a new test instance for each test method, and with it a new AppHost; host.server
     * and host.record read the server that this host runs.
     */
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void armDisarmConfirmsByCurrentStateAndSetsArmStatus()
    {
        // Vehicle 102 starts out armed, so the button's dialog offers to disarm it, and the
        // negative button leaves it as it is.
        MainActivity main = focus(host.signIn(), 102L);
        assertTrue(AppHost.screen(main).contains("Armed"));
        AppHost.click(main, R.id.ArmDisarmButton);
        assertTrue(dialogText().contains("Disarm Vehicle"));
        AppHost.press(DialogInterface.BUTTON_NEGATIVE);

        focus(main, 101L);
        assertTrue(AppHost.screen(main).contains("Disarmed"));
        AppHost.click(main, R.id.ArmDisarmButton);
        assertTrue(dialogText().contains("Arm Vehicle"));
        AppHost.press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(AppHost.screen(main).contains("Waiting to Arm"));
        // Either value passes, so the check holds whether the record still says WaitingToArm or
        // already says Armed when it is read.
        String status = host.record("Vehicles", 101).get("ArmStatus").getAsString();
        assertTrue(status, status.equals("WaitingToArm") || status.equals("Armed"));
    }

    @Test
    public void armDisarmDisabledForTheServiceDealShowsNotEnabled() throws Exception
    {
        // The edit sets ArmDisarmExt to Disabled on the Track and Trace feature before sign-in.
        // The bar then shows Not Enabled, and the button explains this instead of asking to arm or
        // disarm.
        host.restartStandIn(data -> AppHost.feature(data, "Track and Trace").addProperty("ArmDisarmExt", "Disabled"));
        MainActivity main = focus(host.signIn(), 102L);
        assertTrue(AppHost.screen(main).contains("Not Enabled"));
        AppHost.click(main, R.id.ArmDisarmButton);
        assertTrue(dialogText().contains("This service is not enabled for this vehicle."));
        // The vehicle's record keeps its arm status, so the refused tap sent no change.
        assertEquals("Armed", host.record("Vehicles", 102).get("ArmStatus").getAsString());
    }

    @Test
    public void shareLocationOpensTheShareChooserWithTheMessage()
    {
        MainActivity main = focus(host.signIn(), 101L);
        AppHost.click(main, R.id.ShareLocationButton);
        // The tap starts a chooser intent, and the SEND intent with the message text is nested in
        // it under EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The message must carry the account holder's name, the vehicle name, the address, the
        // latitude and longitude on two lines, and a maps link built from the same coordinates.
        for (String part : new String[]{"Thandi Mokoena", "Family car", "12 Mulbarton Rd, Bryanston", "-26.0525\n28.015",
                "http://maps.google.com/?q=-26.0525,28.015"})
            assertTrue(text, text.contains(part));
    }

    @Test
    public void lastTripBarDrawsTheTripAndASecondTapReturnsToTheLiveView()
    {
        MainActivity main = focus(host.signIn(), 101L);
        // The bar lists the title, the start address, the end address, the start time and the end
        // time, in that order.
        assertTrue(AppHost.screen(main).contains("Last Trip\n5 Alice Ln, Sandton\n12 Mulbarton Rd, Bryanston\n"
                + YESTERDAY + " 17:10\n" + YESTERDAY + " 17:20\n"));

        // The first tap on the bar draws the last trip: one polyline of six points, Trip Start and
        // Trip End markers, and the alert's snippet.
        AppHost.click(main, R.id.InfoContainer);
        AppHost.settle();
        MapboxMap map = MainActivity.getFragmentHelper().getMapBoxMapFragment().mMapboxMap;
        assertEquals(1, map.getPolylines().size());
        assertEquals(6, map.getPolylines().get(0).getPoints().size());
        assertEquals(-26.1075, marker(map, "Trip Start").getPosition().getLatitude(), 1e-6);
        assertEquals(-26.0525, marker(map, "Trip End").getPosition().getLatitude(), 1e-6);
        assertTrue(String.join("\n", AppHost.snippets(map)).contains("Family car entered the zone Home"));

        // A second tap removes the polyline and the alert snippet, and the bar returns to the
        // vehicle's live status line.
        AppHost.click(main, R.id.InfoContainer);
        AppHost.settle();
        assertEquals(0, map.getPolylines().size());
        assertFalse(String.join("\n", AppHost.snippets(map)).contains("Family car entered the zone Home"));
        assertTrue(AppHost.screen(main).contains("Family car - Ignition Off"));
    }

    @Test
    public void businessOrPrivateFromTheBarARowAndTheDetailDialog()
    {
        MainActivity main = focus(host.signIn(), 101L);
        // The bar's type button acts on the last trip, 1002. After the confirmation it is saved as
        // business.
        AppHost.click(main, R.id.InfoContainerTypeButton);
        assertTrue(dialogText().contains("Change Trip Type"));
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(isBusiness(1002));

        // Rows run newest first, so row 1 is trip 1001. Its type button changes the record without
        // a confirmation dialog.
        ListView list = openTripSearch(main);
        row(list, 1).findViewById(R.id.TripTypeButton).performClick();
        AppHost.settle();
        assertTrue(isBusiness(1001));

        // Row 0's detail dialog is for trip 1002. Its switch is checked because the first step in
        // this test made that trip business.
        row(list, 0).findViewById(R.id.TripInfoButton).performClick();
        AppHost.idle();
        Dialog detail = ShadowDialog.getLatestDialog();
        SwitchCompat business = detail.findViewById(R.id.EnableBusinessTrip);
        assertTrue(business.isChecked());
        business.performClick();
        AppHost.settle();
        assertFalse(isBusiness(1002));
        // Stepping to the next trip and back reloads 1002's detail. The still-unchecked switch
        // shows the change was kept, not just toggled on screen.
        detail.findViewById(R.id.NextImageView).performClick();
        detail.findViewById(R.id.PrevImageView).performClick();
        AppHost.settle();
        assertFalse(business.isChecked());
        assertFalse(isBusiness(1002));
    }

    @Test
    public void tripTypeControlsShowOnlyWithTheTaxLogbookMenu() throws Exception
    {
        // Setting SHOW_TAX_LOGBOOK to Hidden must hide all three trip type controls: the bar
        // button, the row button and the detail switch. The list's Type column header must go as
        // well.
        host.restartStandIn(data -> {
            for (com.google.gson.JsonElement item : data.getAsJsonObject("Configuration").getAsJsonArray("MenuItems"))
                if (item.getAsJsonObject().get("Name").getAsString().equals("SHOW_TAX_LOGBOOK"))
                    item.getAsJsonObject().addProperty("Value", "Hidden");
        });
        MainActivity main = focus(host.signIn(), 101L);
        assertTrue(AppHost.screen(main).contains("Last Trip"));
        assertEquals(View.GONE, main.findViewById(R.id.InfoContainerTypeButton).getVisibility());
        ListView list = openTripSearch(main);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.TripTypeButton).getVisibility());
        assertFalse(AppHost.screen(main).contains("Type\n"));
        row(list, 0).findViewById(R.id.TripInfoButton).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.EnableBusinessTrip).getVisibility());
    }

    @Test
    public void tripSearchListsLatestTripsSearchesARangeAndDrawsARow()
    {
        MainActivity main = focus(host.signIn(), 101L);
        ListView list = openTripSearch(main);
        String screen = AppHost.screen(main);
        // Without a search the list shows the latest trips under the Last 10 Trips title. Each row
        // holds its date and time, its start address and its alert count, here 1.
        assertTrue(screen, screen.contains("Last 10 Trips"));
        assertTrue(screen.contains(YESTERDAY + " 17:10\n5 Alice Ln, Sandton\n1\n"));
        assertTrue(screen.contains("12 Mulbarton Rd, Bryanston\n1\n"));

        row(list, 0).findViewById(R.id.TripInfoButton).performClick();
        AppHost.idle();
        Dialog detail = ShadowDialog.getLatestDialog();
        String shown = AppHost.screen(detail);
        // The detail shows both times, the start address, the end position to six decimals, the
        // distance and the duration. The duration runs from 17:10 to 17:20, which gives 00h10m00s.
        for (String part : new String[]{YESTERDAY + " 17:10", YESTERDAY + " 17:20", "5 Alice Ln, Sandton", "Lat: -26.052500, Lon: 28.015000", "7.6 km", "00h10m00s"})
            assertTrue(shown, shown.contains(part));
        // Prev is off on the newest trip and Next is off on the oldest, so the two trips bound the
        // stepping.
        assertFalse(detail.findViewById(R.id.PrevImageView).isEnabled());
        detail.findViewById(R.id.NextImageView).performClick();
        assertTrue(AppHost.screen(detail).contains(LocalDate.parse(YESTERDAY).minusDays(1) + " 07:30"));
        assertFalse(detail.findViewById(R.id.NextImageView).isEnabled());
        detail.findViewById(R.id.DoneButton).performClick();
        AppHost.settle();

        // Only the From date is picked. The result is the one trip that falls from yesterday on.
        pickDate(main, R.id.FromEditText, YESTERDAY);
        AppHost.click(main, R.id.ViewTripButton);
        AppHost.settle();
        assertTrue(AppHost.screen(main).contains("Search Results"));
        // Footer views are counted by the adapter, so they are taken off to leave only the trip
        // rows.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());

        row(list, 0).findViewById(R.id.TripInfoButton).performClick();
        AppHost.idle();
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.NextImageView).isEnabled());
        ShadowDialog.getLatestDialog().dismiss();

        // Tapping the row itself, not its info button, selects the trip and draws its six-point
        // route. SearchResultsButton then returns to the same results.
        row(list, 0).performClick();
        AppHost.settle();
        assertTrue(AppHost.screen(main).contains("Selected Trip\n5 Alice Ln, Sandton"));
        assertEquals(6, MainActivity.getFragmentHelper().getMapBoxMapFragment().mMapboxMap.getPolylines().get(0).getPoints().size());
        AppHost.click(main, R.id.SearchResultsButton);
        AppHost.settle();
        assertTrue(AppHost.screen(main).contains("Search Results"));
    }

    @Test
    public void tripSearchChecksItsCriteria()
    {
        MainActivity main = focus(host.signIn(), 101L);
        openTripSearch(main);
        TextView from = main.findViewById(R.id.FromEditText), to = main.findViewById(R.id.ToEditText);

        // An end date one day before the start is refused, and the To field is put back to the
        // From value.
        pickDate(main, R.id.ToEditText, LocalDate.parse(from.getText().toString()).minusDays(1).toString());
        assertTrue(dialogText().contains("The end date must not be before the start date."));
        assertEquals(from.getText().toString(), to.getText().toString());
        AppHost.press(DialogInterface.BUTTON_POSITIVE);

        ((TextView) main.findViewById(R.id.TimeEditText)).setText("12:00");
        ((TextView) main.findViewById(R.id.Time2EditText)).setText("08:00");
        // With equal dates, an end time of 08:00 before a start time of 12:00 is refused when View
        // is tapped.
        AppHost.click(main, R.id.ViewTripButton);
        assertTrue(dialogText().contains("The end time must not be before the start time."));
        AppHost.press(DialogInterface.BUTTON_POSITIVE);

        // With a date cleared, the search is refused with an inline message, and the list keeps
        // its default title.
        from.setText("");
        AppHost.click(main, R.id.ViewTripButton);
        assertTrue(AppHost.screen(main).contains("Please complete the search criteria"));
        assertTrue(AppHost.screen(main).contains("Last 10 Trips"));
    }

    @Test
    public void tripReportForTheListedTripsAndForTheSearchedPeriod()
    {
        MainActivity main = focus(host.signIn(), 101L);
        openTripSearch(main);
        // The report covers the rows the list shows. With both trips listed its body has two
        // lines, one per trip.
        AppHost.click(main, R.id.PDFReportRequestButton);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains("Trip Report Requested\nThe report has been e-mailed to thandi.mokoena@example.com."));
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        TelematicsServer.Message report = host.server.outbox().get(0);
        assertEquals("Trip report for CA 123-456", report.subject);
        assertEquals(2, report.body.split("\n").length);

        pickDate(main, R.id.FromEditText, YESTERDAY);
        AppHost.click(main, R.id.ViewTripButton);
        AppHost.settle();
        AppHost.click(main, R.id.PDFReportRequestButton);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        report = host.server.outbox().get(1);
        // A report made after the search covers only the one result, so its body is exactly one
        // line. The type reads private because the trip's IsBusiness is false.
        assertEquals(YESTERDAY + "T17:10:00 5 Alice Ln, Sandton to " + YESTERDAY + "T17:20:00 12 Mulbarton Rd, Bryanston, 7.6 km, private", report.body);
    }

    @Test
    public void tripSearchListsAVehiclesOnlyTripAndReportsIt()
    {
        host.restartStandIn(data -> {
            // The Family car keeps only its last trip, 1002.
            data.getAsJsonArray("Trips").asList().removeIf(trip -> trip.getAsJsonObject().get("Id").getAsLong() == 1001);
            // The trip's alerts are removed along with it, so no alert is left pointing at a
            // missing trip.
            data.getAsJsonArray("Alerts").asList().removeIf(alert -> alert.getAsJsonObject().get("TripId").getAsLong() == 1001);
        });
        MainActivity main = focus(host.signIn(), 101L);
        openTripSearch(main);
        assertTrue(AppHost.screen(main).contains("Last 10 Trips\nDate\nStart address\nAlerts\nType\n" + YESTERDAY + " 17:10\n5 Alice Ln, Sandton\n1\n"));
        AppHost.click(main, R.id.PDFReportRequestButton);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(YESTERDAY + "T17:10:00 5 Alice Ln, Sandton to " + YESTERDAY + "T17:20:00 12 Mulbarton Rd, Bryanston, 7.6 km, private",
                host.server.outbox().get(0).body);
    }

    @Test
    public void detailedReportOfOneTrip()
    {
        MainActivity main = focus(host.signIn(), 101L);
        // The detail dialog has its own report button, which asks for a report on that one trip.
        // The subject names the trip id as well as the registration.
        row(openTripSearch(main), 0).findViewById(R.id.TripInfoButton).performClick();
        AppHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.PDFReportRequestButton).performClick();
        AppHost.idle();
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains("Detailed Trip Report Requested\nThe report has been e-mailed to thandi.mokoena@example.com."));
        TelematicsServer.Message report = host.server.outbox().get(0);
        assertEquals("Trip report for trip 1002 of CA 123-456", report.subject);
        assertEquals(6, report.body.split("\n").length);
    }

    @Test
    public void tripTypeRefusedByTheServerOffersRetry() throws Exception
    {
        MainActivity main = focus(host.signIn(), 201L);
        // Access is withdrawn only after focus, so the screen still offers the type button, and
        // the server refuses the change when it arrives.
        host.pieterWithdrawsSharedAccess();

        AppHost.click(main, R.id.InfoContainerTypeButton);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains("The trip type could not be updated."));
        assertTrue(dialogText().contains("[Retry]"));
        // The refused change leaves trip 1006 private on the server.
        assertFalse(isBusiness(1006));
    }

    // ---- helpers

    /** Taps the vehicle's button in the strip. */
    private static MainActivity focus(MainActivity main, long vehicleId)
    {
        // performClick returns true only when a click listener ran, so a button with no listener
        // fails here. An unknown vehicle id yields null from the map and throws.
        assertTrue(main.getVehicleButtons().get(vehicleId).performClick());
        AppHost.settle();
        return main;
    }

    private static ListView openTripSearch(MainActivity main)
    {
        AppHost.click(main, R.id.TripSearchButton);
        AppHost.settle();
        return main.findViewById(R.id.TripSearchResultsListView);
    }

    private static View row(ListView list, int position)
    {
        // getChildAt counts only the rows that are laid out, starting from the first visible one.
        // Position 0 is therefore the top visible row, and that matches the list's first item only
        // while it is unscrolled.
        return list.getChildAt(position);
    }

    /** Taps a date field and answers its date picker as the user would. */
    private static void pickDate(MainActivity main, int field, String date)
    {
        // The tap opens the field's date picker, and then the fragment's onDateSet is called
        // directly with no picker view. Months are counted from zero there, so March is passed as
        // 2.
        AppHost.click(main, field);
        LocalDate day = LocalDate.parse(date);
        TripSearchFragment fragment = MainActivity.getFragmentHelper().getTripSearchFragment();
        fragment.onDateSet(null, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        AppHost.idle();
    }

    /** What the dialog shown last shows. */
    private static String dialogText()
    {
        // Only the most recent dialog is read, so text in an earlier dialog that is still open is
        // not seen.
        return AppHost.screen(ShadowDialog.getLatestDialog());
    }

    private static Marker marker(MapboxMap map, String title)
    {
        // The first marker with the title wins. A missing one raises AssertionError, so the test
        // fails with the title named instead of with a null pointer.
        for (Marker marker : map.getMarkers())
            if (title.equals(marker.getTitle()))
                return marker;
        throw new AssertionError("no marker " + title);
    }

    private boolean isBusiness(long tripId)
    {
        // Reads the saved server record rather than the screen, so a change that was shown but
        // never stored would fail.
        return host.record("Trips", tripId).get("IsBusiness").getAsBoolean();
    }
}
