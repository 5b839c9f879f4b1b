/*
 * Robolectric tests that drive the app's account flows through AppHost helpers: sign-in,
 * remember-me, offline sign-in, registration with a one-time password, forgotten login details,
 * and the terms screen. The server object lives at host.server. Each test checks screen text,
 * field errors, the count of shown dialogs, saved settings, and the server's state and outbox.
 * Helpers at the end open the create-account screen, pull a six-digit code from a message, pass an
 * activity result back to its parent, and wait for a dialog by title.
 */
package za.co.sylario.netstar.safeandsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static za.co.sylario.netstar.safeandsound.AppHost.awaitNext;
import static za.co.sylario.netstar.safeandsound.AppHost.click;
import static za.co.sylario.netstar.safeandsound.AppHost.error;
import static za.co.sylario.netstar.safeandsound.AppHost.idle;
import static za.co.sylario.netstar.safeandsound.AppHost.last;
import static za.co.sylario.netstar.safeandsound.AppHost.press;
import static za.co.sylario.netstar.safeandsound.AppHost.screen;
import static za.co.sylario.netstar.safeandsound.AppHost.settle;
import static za.co.sylario.netstar.safeandsound.AppHost.tap;
import static za.co.sylario.netstar.safeandsound.AppHost.type;
import static za.co.sylario.netstar.safeandsound.AppHost.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import telematics.TelematicsServer;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.model.ConfigurationSettings;
import za.co.sylario.netstar.safeandsound.view.CreateNewAccountActivity;
import za.co.sylario.netstar.safeandsound.view.RequestOtpActivity;
import za.co.sylario.netstar.safeandsound.view.RetrieveUsernameActivity;
import za.co.sylario.netstar.safeandsound.view.TermsAndConditionsActivity;

/** Account jobs, run from the launcher against the telematics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
    /**
     * JUnit builds a new test-class instance per test method, so each test gets its own AppHost.
     */
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void signInOpensMainWithTheServersConfiguration()
    {
        // Returns the main screen once sign-in has finished.
        MainActivity main = host.signIn();

        // The configuration reaches the main screen as a serializable intent extra; it is checked
        // against the JSON the server holds under "Configuration".
        ConfigurationSettings configuration = (ConfigurationSettings) main.getIntent().getSerializableExtra("ConfigurationSettings");
        JsonObject sent = host.server.state().getAsJsonObject("Configuration");
        assertEquals(sent.getAsJsonArray("MenuItems").size(), configuration.getMenuItems().size());
        // every item the configuration shows Visible is in the drawer, with Logout
        assertEquals(10, ((HeaderViewListAdapter) main.getLeftDrawerListView().getAdapter()).getWrappedAdapter().getCount());
        assertEquals("Thandi", ((SafeAndSoundApplication) main.getApplication()).getSubscriber().getName());
        // The message argument prints the whole screen text if the vehicle name is absent.
        assertTrue(screen(main), screen(main).contains("Family car"));
    }

    // the field checks send nothing; a wrong password shows the server's message
    @Test
    public void signInRefusesEmptyFieldsAndAWrongPassword()
    {
        Activity signIn = host.launch();
        // Counting dialogs first lets the later equal count prove the field checks raised no
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();

        type(signIn, R.id.UsernameEditText, AppHost.USER);
        click(signIn, R.id.SignInButton);
        // Lets queued work run before the field errors are read.
        settle();
        assertEquals("Please enter your password", error(signIn, R.id.PasswordEditText));
        assertNull(error(signIn, R.id.UsernameEditText));

        type(signIn, R.id.UsernameEditText, "");
        type(signIn, R.id.PasswordEditText, AppHost.PASSWORD);
        click(signIn, R.id.SignInButton);
        settle();
        assertEquals("Please enter your username", error(signIn, R.id.UsernameEditText));
        assertNull(error(signIn, R.id.PasswordEditText));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // No token is stored, so no sign-in request succeeded.
        assertNull(SettingsConfiguration.getApiToken());

        type(signIn, R.id.UsernameEditText, AppHost.USER);
        type(signIn, R.id.PasswordEditText, "Wrong123");
        click(signIn, R.id.SignInButton);
        AlertDialog refused = awaitDialog("Sign In Failed");
        assertTrue(screen(refused).contains("Invalid username or password."));
        // A refused sign-in starts no further screen.
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void rememberMeSignsInByItselfAtTheNextLaunchUntilTurnedOff()
    {
        Activity first = host.launch();
        // Remember-me is turned on before the first sign-in so the credentials are saved.
        tap(first.findViewById(R.id.RememberMeSwitch));
        type(first, R.id.UsernameEditText, AppHost.USER);
        type(first, R.id.PasswordEditText, AppHost.PASSWORD);
        click(first, R.id.SignInButton);
        assertTrue(host.next(awaitNext(first)) instanceof MainActivity);

        // The second launch fills both fields from the saved values and signs in without a click,
        // as awaitNext shows.
        Activity second = host.launch();
        assertEquals(AppHost.USER, field(second, R.id.UsernameEditText));
        assertEquals(AppHost.PASSWORD, field(second, R.id.PasswordEditText));
        assertTrue(host.next(awaitNext(second)) instanceof MainActivity);

        // Turning the switch off clears the saved username and password at once.
        tap(second.findViewById(R.id.RememberMeSwitch));
        assertNull(SettingsConfiguration.getUsername());
        assertNull(SettingsConfiguration.getPassword());

        Activity third = host.launch();
        assertEquals("", field(third, R.id.UsernameEditText));
        assertNull(shadowOf(third).getNextStartedActivity());
        // A manual sign-in with remember-me off still does not save the password.
        host.signIn(third, AppHost.USER, AppHost.PASSWORD);
        assertNull(SettingsConfiguration.getPassword());
    }

    @Test
    public void signInOfflineOnlySaysSo()
    {
        Activity signIn = host.launch();
        // The request fails offline, so only the message appears and nothing is stored.
        AppHost.goOffline(signIn);
        type(signIn, R.id.UsernameEditText, AppHost.USER);
        type(signIn, R.id.PasswordEditText, AppHost.PASSWORD);
        click(signIn, R.id.SignInButton);
        settle();

        assertTrue(screen(signIn).contains("No internet connection"));
        assertNull(SettingsConfiguration.getApiToken());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void registerWithAnOtpThenSignInWithTheNewAccount()
    {
        Activity signIn = host.launch();
        click(signIn, R.id.RegisterButton);
        RequestOtpActivity requestOtp = host.next(signIn);
        CreateNewAccountActivity create = openCreateAccount(requestOtp);
        // The number in the banner comes from the account the server holds for SAS1003.
        assertTrue(screen(create), screen(create).contains("A one-time password has been sent to 0845550123."));

        // resend by e-mail: the new message replaces the banner, and the new OTP is the one that counts
        click(create, R.id.ResendOtpButton);
        // The resend choice opens as a separate dialog, so it is fetched as the latest shown.
        Dialog resend = ShadowDialog.getLatestDialog();
        tap(resend.findViewById(R.id.ResendOtpEmailRadioButton));
        // performClick returns true only when a click listener is attached.
        assertTrue(resend.findViewById(R.id.ConfirmResendOTPButton).performClick());
        waitFor(() -> screen(create).contains("sent to lerato.dlamini@example.com."));
        // The last message in the outbox is the e-mailed resend, so its code is the one typed
        // below.
        TelematicsServer.Message mail = last(host.server.outbox());
        assertEquals("Email", mail.channel);

        type(create, R.id.OtpEditText, otp(mail));
        type(create, R.id.UsernameEditText, "lerato");
        type(create, R.id.PasswordEditText, "Lerato789");
        type(create, R.id.ConfirmPasswordEditText, "Lerato789");
        click(create, R.id.SubmitNewAccountButton);
        // The create-account screen finishes itself once the server accepts the account.
        waitFor(create::isFinishing);

        // The result is passed back along the chain: create to request OTP, then request OTP to
        // sign-in.
        returnResult(create, requestOtp);
        assertTrue(requestOtp.isFinishing());
        returnResult(requestOtp, signIn);
        // The sign-in screen receives the new username and then signs in by itself, without a
        // click.
        assertEquals("lerato", field(signIn, R.id.UsernameEditText));
        MainActivity main = (MainActivity) host.next(awaitNext(signIn));
        assertEquals("Lerato", ((SafeAndSoundApplication) main.getApplication()).getSubscriber().getName());
        // The server now stores the new login, linked to subscriber 3.
        assertTrue(host.server.state().toString().contains("{\"UserName\":\"lerato\",\"Password\":\"Lerato789\",\"SubscriberId\":3}"));
    }

    // the input checks, and a wrong OTP refused by the server
    @Test
    public void registrationRefusesBadInput()
    {
        Activity signIn = host.launch();
        click(signIn, R.id.RegisterButton);
        RequestOtpActivity requestOtp = host.next(signIn);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // An empty account number is refused before any request or dialog.
        click(requestOtp, R.id.RequestCodeButton);
        settle();
        assertEquals("Please enter your account number", error(requestOtp, R.id.AccountNumberEditText));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        CreateNewAccountActivity create = openCreateAccount(requestOtp);
        // The code from the last outbox message is the one that counts.
        String otp = otp(last(host.server.outbox()));
        dialogs = ShadowDialog.getShownDialogs().size();
        // With all four fields empty, all four errors are shown at once.
        click(create, R.id.SubmitNewAccountButton);
        assertEquals("Please enter your username", error(create, R.id.UsernameEditText));
        assertEquals("Please enter your password", error(create, R.id.PasswordEditText));
        assertEquals("Please confirm your password", error(create, R.id.ConfirmPasswordEditText));
        assertEquals("Please enter the registration code", error(create, R.id.OtpEditText));

        type(create, R.id.UsernameEditText, "lerato");
        type(create, R.id.PasswordEditText, "Lerato789");
        // The confirmation differs only in its last digit.
        type(create, R.id.ConfirmPasswordEditText, "Lerato788");
        type(create, R.id.OtpEditText, otp);
        click(create, R.id.SubmitNewAccountButton);
        settle();
        assertEquals("The passwords do not match", error(create, R.id.ConfirmPasswordEditText));
        assertNull(error(create, R.id.UsernameEditText));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        type(create, R.id.ConfirmPasswordEditText, "Lerato789");
        // Picks a six-digit code that cannot equal the real one: 111111 when the real code is
        // 000000, otherwise 000000.
        type(create, R.id.OtpEditText, otp.equals("000000") ? "111111" : "000000");
        click(create, R.id.SubmitNewAccountButton);
        AlertDialog refused = awaitDialog("Account Not Created");
        assertTrue(screen(refused).contains("The one-time password is incorrect."));
        assertFalse(create.isFinishing());
        // The refused account is not stored anywhere in the server state.
        assertFalse(host.server.state().toString().contains("\"lerato\""));
    }

    @Test
    public void forgotDetailsAreSentByEmailAndBySms()
    {
        Activity signIn = host.launch();
        click(signIn, R.id.ForgotUsernameTextView);
        RetrieveUsernameActivity byEmail = host.next(signIn);
        type(byEmail, R.id.NotificationMethodEditText, "thandi.mokoena@example.com");
        click(byEmail, R.id.RetrieveUsernameButton);
        // The confirmation dialog must be accepted before the request is sent.
        press(awaitDialog("Send Login Details"), DialogInterface.BUTTON_POSITIVE);
        AlertDialog sent = awaitDialog("Details Sent");
        assertTrue(screen(sent).contains("Your login details have been sent to thandi.mokoena@example.com."));
        TelematicsServer.Message mail = last(host.server.outbox());
        assertEquals("Email", mail.channel);
        assertEquals("thandi.mokoena@example.com", mail.to);
        assertTrue(mail.body, mail.body.contains("Username: thandi"));
        // Accepting the result dialog finishes the retrieve screen, leaving the sign-in screen for
        // the next run.
        press(sent, DialogInterface.BUTTON_POSITIVE);
        assertTrue(byEmail.isFinishing());

        click(signIn, R.id.ForgotUsernameTextView);
        RetrieveUsernameActivity bySms = host.next(signIn);
        tap(bySms.findViewById(R.id.smsRadioButton));
        // The number is typed with spaces, while both the dialog and the outbox show it without
        // them, 0821234567.
        type(bySms, R.id.NotificationMethodEditText, "082 123 4567");
        click(bySms, R.id.RetrieveUsernameButton);
        press(awaitDialog("Send Login Details"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen(awaitDialog("Details Sent")).contains("Your login details have been sent to 0821234567."));
        TelematicsServer.Message sms = last(host.server.outbox());
        assertEquals("SMS", sms.channel);
        assertEquals("0821234567", sms.to);
    }

    // an invalid e-mail address is refused on the screen, an unknown one by the server
    @Test
    public void forgotDetailsRefusesAnInvalidOrUnknownAddress()
    {
        Activity signIn = host.launch();
        click(signIn, R.id.ForgotUsernameTextView);
        RetrieveUsernameActivity retrieve = host.next(signIn);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The address has no dot after the @, so it fails the check before any dialog.
        type(retrieve, R.id.NotificationMethodEditText, "thandi.mokoena@example");
        click(retrieve, R.id.RetrieveUsernameButton);
        assertEquals("Please enter a valid email address", error(retrieve, R.id.NotificationMethodEditText));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        type(retrieve, R.id.NotificationMethodEditText, "nobody@example.com");
        click(retrieve, R.id.RetrieveUsernameButton);
        press(awaitDialog("Send Login Details"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen(awaitDialog("Details Not Sent")).contains("No account matches nobody@example.com."));
        // The outbox is still empty, so neither attempt sent anything.
        assertTrue(host.server.outbox().isEmpty());
    }

    @Test
    public void termsAndConditionsShowTheServersContent()
    {
        MainActivity main = host.signIn();
        ListView drawer = main.getLeftDrawerListView();
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) drawer.getAdapter();
        // The footer sits at the last adapter position; getView returns it so its click listener
        // can be run.
        View footer = adapter.getView(adapter.getCount() - 1, null, drawer);
        assertTrue(footer.performClick());
        // Runs the queued work so the started activity is recorded before host.next reads it.
        idle();

        TermsAndConditionsActivity terms = host.next(main);
        String content = host.server.state().get("TermsAndConditions").getAsString();
        // The screen shows the server's terms text unchanged.
        assertEquals(content, ((TextView) terms.findViewById(R.id.TermsAndConditionsTextView)).getText().toString());
    }

    /** RequestOtp for account SAS1003 by SMS → terms dialog → Accept → CreateNewAccountActivity. */
    private CreateNewAccountActivity openCreateAccount(RequestOtpActivity requestOtp)
    {
        type(requestOtp, R.id.AccountNumberEditText, "SAS1003");
        click(requestOtp, R.id.RequestCodeButton);
        AlertDialog terms = awaitDialog("Terms and Conditions");
        String content = host.server.state().get("TermsAndConditions").getAsString();
        // The dialog's message view shows the server's terms text unchanged.
        assertEquals(content, ((TextView) terms.findViewById(R.id.MessageTextView)).getText().toString());
        press(terms, DialogInterface.BUTTON_POSITIVE);
        // Accepting the terms starts the create-account screen, which awaitNext waits for.
        return host.next(awaitNext(requestOtp));
    }

    private static String otp(TelematicsServer.Message message)
    {
        // Takes the first run of six digits in the body; if none is found, the body is printed
        // with the failure.
        Matcher m = Pattern.compile("\\d{6}").matcher(message.body);
        assertTrue(message.body, m.find());
        return m.group();
    }

    /** Hands a finished activity's result to the one that started it for a result, as Android does. */
    private static void returnResult(Activity finished, Activity parent)
    {
        // Delivers the finished activity's result code and data to the parent, much as Android
        // would deliver them to onActivityResult.
        shadowOf(parent).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Runs the parent's result handling before the caller checks it.
        idle();
    }

    private static AlertDialog awaitDialog(String title)
    {
        // Waits until the latest dialog is a showing AlertDialog whose screen text starts with the
        // title.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && screen(ShadowDialog.getLatestDialog()).startsWith(title));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String field(Activity activity, int id)
    {
        // Reads an EditText's current text; an empty field gives "".
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
