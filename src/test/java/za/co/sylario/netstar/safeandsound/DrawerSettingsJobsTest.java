/*
 * Drives the drawer's settings screens end to end under Robolectric: notifications, FAQ, feedback,
 * profile, vehicle filter and change password. Each test signs in through the shared AppHost rule,
 * opens a drawer item and acts on the widgets. It then checks both what the screen shows and the
 * JSON state held by the host's server, such as saved subscriber fields, the mail outbox and user
 * records. Tests that need altered server data edit it through restartStandIn before signing in.
 * Private helpers find views by their text, pick spinner entries, fill the change-password form
 * and read the first subscriber or user record.
 */
package za.co.sylario.netstar.safeandsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static za.co.sylario.netstar.safeandsound.AppHost.error;
import static za.co.sylario.netstar.safeandsound.AppHost.last;
import static za.co.sylario.netstar.safeandsound.AppHost.latestDialog;
import static za.co.sylario.netstar.safeandsound.AppHost.message;
import static za.co.sylario.netstar.safeandsound.AppHost.openDrawerItem;
import static za.co.sylario.netstar.safeandsound.AppHost.pickDate;
import static za.co.sylario.netstar.safeandsound.AppHost.tap;
import static za.co.sylario.netstar.safeandsound.AppHost.title;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import telematics.TelematicsServer;
import za.co.sylario.netstar.safeandsound.view.ChangePasswordActivity;
import za.co.sylario.netstar.safeandsound.view.SignInActivity;
import za.co.sylario.netstar.safeandsound.view.VehicleFilterActivity;

/** The drawer's settings screens, opened from the drawer after signing in. */
@RunWith(RobolectricTestRunner.class)
public class DrawerSettingsJobsTest
{
    /**
     * JUnit rule shared by every test; its server field is where saved settings and sent mail are
     * checked, and next() yields the activity a screen started.
     */
    @Rule
    public AppHost host = new AppHost();

    // ---- push notification choices

    @Test
    public void pushNotificationSwitchesAreSavedAndAGroupOffTurnsItsItemsOff()
    {
        MainActivity main = host.signIn();
        openDrawerItem(main, R.string.notification_management);
        CompoundButton ignition = (CompoundButton) withText(main, "Ignition on and off");
        assertFalse(ignition.isChecked());

        // Ignition starts unticked; ticking it and then the Driving group switch must leave
        // ignition on while Speeding, an item of the switched-off group, reads off, and the saved
        // PushChoices object must equal the three-key literal exactly.
        tap(ignition);
        tap(withText(main, "Driving"));

        assertTrue(ignition.isChecked());
        assertFalse(((CompoundButton) withText(main, "Speeding")).isChecked());
        assertEquals(JsonParser.parseString("{\"2\":true,\"3\":false,\"4\":false}"), subscriber(host).get("PushChoices"));

        // Reopening the item rebuilds the screen, so these checks show the ticks come back from
        // saved choices and do not just linger in the old views.
        openDrawerItem(main, R.string.notification_management);
        assertTrue(((CompoundButton) withText(main, "Ignition on and off")).isChecked());
        assertFalse(((CompoundButton) withText(main, "Harsh driving")).isChecked());
    }

    // ---- FAQ

    @Test
    public void faqListsTheServersQuestionsAndAnswers()
    {
        MainActivity main = host.signIn();
        openDrawerItem(main, R.string.faq);

        // Every question and answer in the server's Faq array must appear somewhere in the
        // flattened screen text; an empty Faq array would make the loop pass without checking
        // anything.
        String screen = AppHost.screen(main);
        for (JsonElement faq : host.server.state().getAsJsonArray("Faq"))
        {
            assertTrue(screen.contains(faq.getAsJsonObject().get("Question").getAsString()));
            assertTrue(screen.contains(faq.getAsJsonObject().get("Answer").getAsString()));
        }
    }

    // ---- feedback

    @Test
    public void feedbackIsSentWithTheTraceInfoAndTheAnswerShown()
    {
        MainActivity main = host.signIn();
        openDrawerItem(main, R.string.feedback);
        Button submit = main.findViewById(R.id.SubmitFeedbackButton);
        assertEquals("Report a Bug", ((Spinner) main.findViewById(R.id.feedbackSpinner)).getSelectedItem());
        // Submit starts disabled; typing one letter and then clearing it shows that an emptied
        // message disables it again, not only that it starts off.
        assertFalse(submit.isEnabled());
        AppHost.type(main, R.id.feedbackMessageEditText, "x");
        AppHost.type(main, R.id.feedbackMessageEditText, "");
        assertFalse(submit.isEnabled());

        AppHost.type(main, R.id.feedbackMessageEditText, "The map froze after arming");
        assertTrue(submit.isEnabled());
        tap(submit);

        // last() takes the newest outbox message; its subject joins the assistance prefix with the
        // spinner's default choice, and the body begins with the typed message followed by the
        // sender line.
        TelematicsServer.Message mail = last(host.server.outbox());
        assertEquals("support@telematics.example", mail.to);
        assertEquals("Assistance: Report a Bug", mail.subject);
        assertTrue(mail.body.startsWith("The map froze after arming\nFrom: Thandi Mokoena"));
        assertTrue(mail.body.contains("Device: App Version: 1.6.2408.0701; Android OS Version: "));
        AlertDialog answer = latestDialog();
        assertEquals("Feedback Sent", title(answer));
        assertEquals("Thank you. Your request has been sent to our support team.", message(answer));
        // Dismissing the thank-you dialog leaves the feedback screen, so its submit button is no
        // longer in the view tree.
        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertNull(main.findViewById(R.id.SubmitFeedbackButton));
    }

    @Test
    public void feedbackOfOnlySpacesShowsTheServersRefusal()
    {
        MainActivity main = host.signIn();
        openDrawerItem(main, R.string.feedback);
        // Three spaces are enough to enable submit on the device, but the server rejects them: its
        // error text fills the dialog and the outbox stays empty.
        AppHost.type(main, R.id.feedbackMessageEditText, "   ");
        tap(main.findViewById(R.id.SubmitFeedbackButton));

        AlertDialog refusal = latestDialog();
        assertEquals("Feedback Not Sent", title(refusal));
        assertEquals("message is required.", message(refusal));
        assertTrue(host.server.outbox().isEmpty());
    }

    @Test
    public void feedbackWithoutAssistanceTypesSendsNothing()
    {
        // With the server offering no assistance types, pressing submit must send no mail and must
        // leave the typed message on screen.
        host.restartStandIn(data -> data.add("AssistanceTypes", new JsonArray()));
        MainActivity main = host.signIn();
        openDrawerItem(main, R.string.feedback);
        AppHost.type(main, R.id.feedbackMessageEditText, "The map froze after arming");
        tap(main.findViewById(R.id.SubmitFeedbackButton));

        assertTrue(host.server.outbox().isEmpty());
        assertTrue(AppHost.screen(main).contains("The map froze after arming"));
    }

    // ---- profile

    @Test
    public void profileChangesAreSavedAndTheSubscriberReloaded()
    {
        MainActivity main = host.signIn();
        openDrawerItem(main, R.string.user_admin);
        String screen = AppHost.screen(main);
        // Each expected value is also passed as the assertion message, so a failure names the
        // profile value that is missing.
        for (String shown : new String[]{"Thandi", "Mokoena", "thandi.mokoena@example.com", "0821234567", "Metric", "(UTC+02:00) Johannesburg, Pretoria", "2028-03-31", "V 1.6.2408.0701"})
            assertTrue(shown, screen.contains(shown));
        Button update = main.findViewById(R.id.UpdateUnitAndTimezoneButton);
        assertFalse(update.isEnabled());

        tap(main.findViewById(R.id.VehicleLabelCheckBox));
        pickDate(main, R.id.LicenseRenewalEditText, new GregorianCalendar(2030, Calendar.JANUARY, 15));
        // Units wait for the time zone (unitsFollowTheTimeZone...), while the date's own reload
        // resets the units picker: one press with both is left out, as its result depends on
        // which reply comes first.
        select(main, R.id.TimeZoneSpinner, "(UTC+03:00) Nairobi");
        tap(update);

        // The server's first subscriber must hold the new label, the renewal date and the zone's
        // IANA name, and the app's own subscriber must match, which shows it was reloaded; the
        // button disables again because nothing now differs from the saved values.
        JsonObject saved = subscriber(host);
        assertEquals("Registration", saved.get("VehicleLabel").getAsString());
        assertEquals("2030-01-15", saved.get("LicenceRenewDate").getAsString());
        assertEquals("Africa/Nairobi", saved.get("TimeZoneName").getAsString());
        assertEquals("Registration", main.getSafeAndSoundApplication().getSubscriber().getVehicleLabel());
        assertEquals("2030-01-15", main.getSafeAndSoundApplication().getSubscriber().getLicenceRenewDate());
        assertFalse(update.isEnabled());
    }

    @Test
    public void profileUpdateIsEnabledOnlyByARealChange()
    {
        MainActivity main = host.signIn();
        openDrawerItem(main, R.string.user_admin);
        Button update = main.findViewById(R.id.UpdateUnitAndTimezoneButton);

        // Switching units away and back disables the button again, so the check compares against
        // the saved value rather than reacting to any touch.
        select(main, R.id.UnitSettingSpinner, "Imperial");
        assertTrue(update.isEnabled());
        select(main, R.id.UnitSettingSpinner, "Metric");
        assertFalse(update.isEnabled());

        tap(main.findViewById(R.id.VehicleLabelCheckBox));
        assertTrue(update.isEnabled());
        tap(main.findViewById(R.id.VehicleLabelCheckBox));
        assertFalse(update.isEnabled());

        // Picking the date that is already saved does not count as a change.
        pickDate(main, R.id.LicenseRenewalEditText, new GregorianCalendar(2028, Calendar.MARCH, 31));
        assertFalse(update.isEnabled());
        // Picking today's date must leave the field at the saved 2028-03-31 and the button off, so
        // the screen is expected to reject that choice.
        pickDate(main, R.id.LicenseRenewalEditText, Calendar.getInstance());
        assertEquals("2028-03-31", ((TextView) main.findViewById(R.id.LicenseRenewalEditText)).getText().toString());
        assertFalse(update.isEnabled());
    }

    @Test
    public void unitsFollowTheTimeZoneAndThenTheSubscriberIsReloaded()
    {
        MainActivity main = host.signIn();
        openDrawerItem(main, R.string.user_admin);
        // Units and time zone are changed together in one press; the server must end with Imperial
        // and the reloaded subscriber must carry both new values.
        select(main, R.id.UnitSettingSpinner, "Imperial");
        select(main, R.id.TimeZoneSpinner, "(UTC+03:00) Nairobi");
        tap(main.findViewById(R.id.UpdateUnitAndTimezoneButton));

        assertEquals("Imperial", subscriber(host).get("MeasurementSystem").getAsString());
        assertEquals("Imperial", main.getSafeAndSoundApplication().getSubscriber().getMeasurementSystem());
        assertEquals("Africa/Nairobi", main.getSafeAndSoundApplication().getSubscriber().getTimeZoneName());
    }

    // ---- vehicle filter

    @Test
    public void vehicleFilterKeepsOnlyTheTickedVehiclesOnTheMainStrip()
    {
        MainActivity main = host.signIn();
        openDrawerItem(main, R.string.user_admin);
        tap(main.findViewById(R.id.MyVehicleButton));
        // host.next returns the activity the profile screen started, used here as the vehicle
        // filter; every vehicle starts ticked along with the all box.
        VehicleFilterActivity filter = host.next(main);
        Button update = filter.findViewById(R.id.VehicleFilterUpdateButton);
        CompoundButton all = filter.findViewById(R.id.vehicleFilterCheckAll);
        assertTrue(all.isChecked());
        assertTrue(((CompoundButton) withText(filter, "Work bakkie")).isChecked());

        // Unticking the all box clears every vehicle; with none chosen, update is disabled and the
        // hint asking for at least one vehicle shows.
        tap(all);
        assertFalse(((CompoundButton) withText(filter, "Work bakkie")).isChecked());
        assertFalse(update.isEnabled());
        assertTrue(AppHost.screen(filter).contains("Select at least one vehicle"));

        tap(withText(filter, "Family car"));
        assertTrue(update.isEnabled());
        // Only Family car is ticked, so the server saves a single-entry id list, [101], and the
        // map strip later shows just that vehicle.
        tap(update);

        assertEquals(JsonParser.parseString("[101]"), subscriber(host).get("VehicleDisplayIDs"));
        // Back closes the filter; opening Map again rebuilds the strip from the saved choice.
        filter.onBackPressed();
        openDrawerItem(main, R.string.map_view);
        String strip = AppHost.screen(main);
        assertTrue(strip.contains("Family car"));
        assertFalse(strip.contains("Work bakkie"));
        assertFalse(strip.contains("Polo"));
    }

    @Test
    public void vehicleFilterRefusesUntickingTheLastVehicle()
    {
        MainActivity main = host.signIn();
        openDrawerItem(main, R.string.user_admin);
        tap(main.findViewById(R.id.MyVehicleButton));
        VehicleFilterActivity filter = host.next(main);
        Button update = filter.findViewById(R.id.VehicleFilterUpdateButton);

        // Unticking one vehicle must also untick the all box; unticking the other two empties the
        // selection and disables update again.
        tap(withText(filter, "Work bakkie"));
        assertTrue(update.isEnabled());
        assertFalse(((CompoundButton) filter.findViewById(R.id.vehicleFilterCheckAll)).isChecked());
        tap(withText(filter, "Family car"));
        tap(withText(filter, "Polo"));

        assertFalse(update.isEnabled());
        assertTrue(AppHost.screen(filter).contains("Select at least one vehicle"));
    }

    @Test
    public void vehicleFilterOfflineTakesTheAllBoxWithNoVehiclesListed()
    {
        MainActivity main = host.signIn();
        openDrawerItem(main, R.string.user_admin);
        // Going offline before opening the filter leaves its list empty; the all box can still be
        // ticked, but no vehicle names appear.
        AppHost.goOffline(main);
        tap(main.findViewById(R.id.MyVehicleButton));
        VehicleFilterActivity filter = host.next(main);
        assertTrue(AppHost.screen(filter).contains("No internet connection"));

        CompoundButton all = filter.findViewById(R.id.vehicleFilterCheckAll);
        tap(all);
        assertTrue(all.isChecked());
        assertFalse(AppHost.screen(filter).contains("Family car"));
    }

    // ---- change password

    @Test
    public void changedPasswordLogsOutAndSignsInWithTheNewOne()
    {
        MainActivity main = host.signIn();
        ChangePasswordActivity change = openChangePassword(host, main);
        // A successful change finishes both the change screen and the main screen and starts
        // sign-in, where the new password must then lead to the main screen.
        changePassword(change, AppHost.PASSWORD, "NewSecret9", "NewSecret9");

        assertTrue(change.isFinishing());
        assertTrue(main.isFinishing());
        Activity signIn = host.next(main);
        assertTrue(signIn instanceof SignInActivity);
        AppHost.type(signIn, R.id.UsernameEditText, AppHost.USER);
        AppHost.type(signIn, R.id.PasswordEditText, "NewSecret9");
        AppHost.click(signIn, R.id.SignInButton);
        // The activity returned by awaitNext on sign-in is passed to next, and whatever that
        // yields must be MainActivity.
        assertTrue(host.next(AppHost.awaitNext(signIn)) instanceof MainActivity);
    }

    @Test
    public void changePasswordChecksTheFieldsAndShowsTheServersRefusal()
    {
        MainActivity main = host.signIn();
        ChangePasswordActivity change = openChangePassword(host, main);

        // All three fields left empty each get the same required-password error.
        changePassword(change, "", "", "");
        assertEquals("Please enter your password", error(change, R.id.CurrentPasswordEditText));
        assertEquals("Please enter your password", error(change, R.id.NewPasswordEditText));
        assertEquals("Please enter your password", error(change, R.id.ConfirmNewPasswordEditText));

        // Once the current password is filled its error clears, while the mismatched pair marks
        // both new-password fields.
        changePassword(change, AppHost.PASSWORD, "NewSecret9", "NewSecret8");
        assertNull(error(change, R.id.CurrentPasswordEditText));
        assertEquals("The passwords do not match", error(change, R.id.NewPasswordEditText));
        assertEquals("The passwords do not match", error(change, R.id.ConfirmNewPasswordEditText));

        // A wrong current password passes the local checks, so the refusal text comes from the
        // server; the screen stays open and the stored password is unchanged.
        changePassword(change, "Wrong1", "NewSecret9", "NewSecret9");
        AlertDialog refusal = latestDialog();
        assertEquals("Password Not Changed", title(refusal));
        assertEquals("The current password is incorrect.", message(refusal));
        assertFalse(change.isFinishing());
        assertEquals(AppHost.PASSWORD, user(host).get("Password").getAsString());
    }

    // ---- helpers

    private static ChangePasswordActivity openChangePassword(AppHost host, MainActivity main)
    {
        // Opens the profile screen, presses change password and returns the activity that button
        // started.
        openDrawerItem(main, R.string.user_admin);
        tap(main.findViewById(R.id.ChangePasswordButton));
        return host.next(main);
    }

    /**
     * Types the three fields in order and presses submit; empty strings are typed as given, which
     * is how the required-field errors are triggered.
     */
    private static void changePassword(Activity change, String current, String next, String confirm)
    {
        AppHost.type(change, R.id.CurrentPasswordEditText, current);
        AppHost.type(change, R.id.NewPasswordEditText, next);
        AppHost.type(change, R.id.ConfirmNewPasswordEditText, confirm);
        tap(change.findViewById(R.id.SubmitChangePasswordButton));
    }

    /**
     * Selects the first entry equal to the text, then settles so the selection's listeners run
     * before the caller asserts; if no entry matches, the test fails instead of keeping the old
     * selection.
     */
    private static void select(Activity activity, int spinnerId, String text)
    {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++)
            if (text.equals(spinner.getItemAtPosition(i)))
            {
                spinner.setSelection(i);
                AppHost.settle();
                return;
            }
        throw new AssertionError("no choice " + text);
    }

    private static View withText(Activity activity, String text)
    {
        // Starts from the window's decor view, so only views in the activity's own window are
        // searched.
        return withText(activity.getWindow().getDecorView(), text);
    }

    /** The view showing this text, visible or not. */
    private static View withText(View view, String text)
    {
        // contentEquals compares the TextView's CharSequence directly, so styled text matches on
        // its characters alone.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        // Depth-first search in child order, where the first match wins; text that appears twice
        // returns the earliest view.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        // Only the call at the root view turns a miss into a failure; nested calls return null so
        // the search can go on to siblings.
        if (view.getRootView() == view)
            throw new AssertionError("nothing shows " + text);
        return null;
    }

    /**
     * The first entry of the server's Subscribers array, the record these tests check; an empty
     * array makes get(0) throw.
     */
    private static JsonObject subscriber(AppHost host)
    {
        return host.server.state().getAsJsonArray("Subscribers").get(0).getAsJsonObject();
    }

    /**
     * The first entry of the server's Users array, read here to confirm the stored password.
     */
    private static JsonObject user(AppHost host)
    {
        return host.server.state().getAsJsonArray("Users").get(0).getAsJsonObject();
    }
}
