/*
 * Drives the Share vehicles screen opened from the drawer: adding a person through the confirm and
 * send dialogs, form validation, retrying a failed vehicle load, refusals from the server,
 * changing or removing someone's access, and the Shared With Me tab. Each test signs in through
 * the AppHost rule and works the views by typing and clicking. It then calls AppHost.settle or
 * idle so pending work and dialogs finish before checking dialog text, list rows, the main
 * screen's vehicle buttons, or the server's SharedAccess and outbox data. The helpers read only
 * row 0 of a list, the second child of each row for its name, and every child of the map container
 * for vehicle labels.
 */
package za.co.sylario.netstar.safeandsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static za.co.sylario.netstar.safeandsound.AppHost.latestDialog;
import static za.co.sylario.netstar.safeandsound.AppHost.openDrawerItem;
import static za.co.sylario.netstar.safeandsound.AppHost.press;
import static za.co.sylario.netstar.safeandsound.AppHost.vehicleBox;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import telematics.TelematicsServer;
import za.co.sylario.netstar.safeandsound.view.UserAddEditActivity;
import za.co.sylario.netstar.safeandsound.view.ViewVehicleInfoActivity;

/** Share vehicles (drawer): share my vehicles, change or remove access, vehicles shared with me. */
@RunWith(RobolectricTestRunner.class)
public class SharingJobsTest
{
    /**
     * A new AppHost per test, so each test starts from the same server data, with two SharedAccess
     * entries and Pieter shared.
     */
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void shareMyVehiclesWithANewPerson()
    {
        MainActivity main = openDrawerItem(host.signIn(), R.string.share_vehicles);
        // names adds one line per row, so exactly one person has access before adding.
        assertEquals("Pieter van Wyk\n", names(main, R.id.UserManagementRecyclerView));

        // Opens the add form from My vehicles and types all four fields; with valid values Save
        // becomes enabled.
        UserAddEditActivity add = addUser(main, "Sipho", "Ndlovu", "sipho.ndlovu@example.com", "0829990000");
        assertTrue(add.findViewById(R.id.SaveUserButton).isEnabled());
        AppHost.click(add, R.id.SaveUserButton);
        // settle lets the save finish, so the latest dialog is the confirmation rather than an
        // older one.
        AppHost.settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Sipho Ndlovu", text(confirm, R.id.ConfirmUserNameSurnameTextView));
        // The account number was never typed; the confirm dialog shows one the app supplies for
        // the new person.
        assertEquals("SAS1004", text(confirm, R.id.ConfirmAccountNumberTextView));
        assertEquals("sipho.ndlovu@example.com", text(confirm, R.id.ConfirmEmailTextView));
        assertEquals("0829990000", text(confirm, R.id.ConfirmCellNumberTextView));

        // performClick returns true only when a click listener handled the tap, so the assertion
        // also proves the button is wired.
        assertTrue(confirm.findViewById(R.id.CreateUserButton).performClick());
        AppHost.settle();
        Dialog send = ShadowDialog.getLatestDialog();
        // SMS is chosen before Send, so the single outbox message goes by SMS to the cell number
        // typed.
        send.findViewById(R.id.smsRadioButton).performClick();
        assertTrue(send.findViewById(R.id.SendButton).performClick());
        AppHost.settle();

        List<TelematicsServer.Message> outbox = host.server.outbox();
        assertEquals(1, outbox.size());
        assertEquals("SMS", outbox.get(0).channel);
        assertEquals("0829990000", outbox.get(0).to);
        // Only the prefix is checked, because the password part is not fixed by the test.
        assertTrue(outbox.get(0).body.startsWith("Username: sipho.ndlovu@example.com, password: "));
        AlertDialog sent = latestDialog();
        assertEquals("Your login details have been sent to 0829990000.", text(sent, android.R.id.message));
        press(sent, AlertDialog.BUTTON_POSITIVE);

        // Pressing OK finishes the form; after settle the list shows both people, one per line.
        assertTrue(add.isFinishing());
        AppHost.settle();
        assertEquals("Pieter van Wyk\nSipho Ndlovu\n", names(main, R.id.UserManagementRecyclerView));
    }

    @Test
    public void userFormSavesOnlyWhenNameSurnameValidEmailAndCellphoneAreGiven()
    {
        UserAddEditActivity add = addUser(openDrawerItem(host.signIn(), R.string.share_vehicles), "", "", "", "");
        assertFalse(add.findViewById(R.id.SaveUserButton).isEnabled());
        // Ticking vehicles, including Select All, does not enable Save while the text fields are
        // empty.
        AppHost.tap(vehicleBox(add, "Family car"));
        AppHost.tap(vehicleBox(add, "Select All Vehicles"));
        assertFalse(add.findViewById(R.id.SaveUserButton).isEnabled());

        // Each call retypes all four fields, so every case leaves just one field bad and expects
        // Save disabled and that field's error text.
        assertRefused(add, "", "Ndlovu", "sipho@example.com", "0829990000", R.id.UserNameEditText, R.string.username_missing);
        assertRefused(add, "Sipho", "", "sipho@example.com", "0829990000", R.id.UserSurnameEditText, R.string.surname_missing);
        assertRefused(add, "Sipho", "Ndlovu", "", "0829990000", R.id.EmailEditText, R.string.email_address_missing);
        // "sipho@" is not empty but has nothing after the @, so it gets the invalid-address error
        // rather than the missing one.
        assertRefused(add, "Sipho", "Ndlovu", "sipho@", "0829990000", R.id.EmailEditText, R.string.invalid_email_address);
        assertRefused(add, "Sipho", "Ndlovu", "sipho@example.com", "", R.id.CellphoneEditText, R.string.cellphone_number_missing);

        fill(add, "Sipho", "Ndlovu", "sipho@example.com", "0829990000");
        assertTrue(add.findViewById(R.id.SaveUserButton).isEnabled());
    }

    @Test
    public void userFormRetryAfterAFailedVehicleLoadLoadsTheVehicles()
    {
        MainActivity main = openDrawerItem(host.signIn(), R.string.share_vehicles);
        // Thandi's password is changed elsewhere, so the server no longer takes her session.
        host.restartStandIn(data -> data.getAsJsonArray("Users").get(0).getAsJsonObject().addProperty("Password", "Changed1"));
        // The add form loads vehicles on open; with the session refused, that load fails and the
        // retry dialog appears.
        AppHost.click(main, R.id.AddUserTextView);
        UserAddEditActivity add = host.next(main);
        AppHost.settle();
        AlertDialog failed = latestDialog();
        assertEquals(add.getString(R.string.message_failed_retrieving_vehicles), AppHost.message(failed));

        // An empty change restores the original data, so pressing the positive button retries the
        // load and succeeds.
        host.restartStandIn(data -> { });
        press(failed, AlertDialog.BUTTON_POSITIVE);
        assertTrue(vehicleBox(add, "Family car") != null);
        // The retry only reads, so SharedAccess still has its two starting entries.
        assertEquals(2, host.server.state().getAsJsonArray("SharedAccess").size());
    }

    @Test
    public void sharingWithSomeoneAlreadySharedWithShowsTheServersRefusal()
    {
        // Pieter already has access, so saving should bring the server's refusal instead of a
        // confirmation.
        UserAddEditActivity add = addUser(openDrawerItem(host.signIn(), R.string.share_vehicles), "Pieter", "van Wyk", "pieter.vanwyk@example.com", "0837654321");
        AppHost.click(add, R.id.SaveUserButton);
        AppHost.settle();

        AlertDialog refused = latestDialog();
        assertEquals("Your vehicles are already shared with Pieter.", text(refused, android.R.id.message));
        // The refusal adds no access entry: two before, two after.
        assertEquals(2, host.server.state().getAsJsonArray("SharedAccess").size());
    }

    @Test
    public void changeThenRemoveSomeonesAccess()
    {
        MainActivity main = openDrawerItem(host.signIn(), R.string.share_vehicles);
        // Row 0 of My vehicles is Pieter, so this opens his access for editing with his saved
        // details filled in.
        row(main, R.id.UserManagementRecyclerView).performClick();
        UserAddEditActivity edit = host.next(main);
        assertEquals("Pieter", ((EditText) edit.findViewById(R.id.UserNameEditText)).getText().toString());
        assertEquals("SAS1002", ((EditText) edit.findViewById(R.id.AccountNumberEditText)).getText().toString());

        // An edit form opens with Save disabled until something is changed.
        assertFalse(edit.findViewById(R.id.SaveUserButton).isEnabled());

        AppHost.type(edit, R.id.CellphoneEditText, "0830001111");
        // The switch turns his access off, and ticking Work bakkie adds vehicle 102. After saving,
        // the entry reads Active false and VehicleIds [101,102], with the new cell number on its
        // Owner.
        edit.findViewById(R.id.EnableUserSwitch).performClick();
        vehicleBox(edit, "Work bakkie").performClick();
        assertTrue(edit.findViewById(R.id.SaveUserButton).isEnabled());
        AppHost.click(edit, R.id.SaveUserButton);
        // Confirms the change in the dialog that Save opens, then settle waits for the server
        // call.
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        AppHost.settle();

        assertTrue(edit.isFinishing());
        JsonObject access = host.server.state().getAsJsonArray("SharedAccess").get(0).getAsJsonObject();
        assertFalse(access.get("Active").getAsBoolean());
        assertEquals("[101,102]", access.get("VehicleIds").toString());
        assertEquals("0830001111", access.getAsJsonObject("Owner").get("CellNo").getAsString());
        TextView name = row(main, R.id.UserManagementRecyclerView).findViewById(R.id.UserManagementItemNameTextView);
        assertEquals("Pieter van Wyk", name.getText().toString());
        // Inactive access is shown in the hint colour while the name stays the same.
        assertEquals(main.getColor(R.color.text_color_hint), name.getCurrentTextColor());

        row(main, R.id.UserManagementRecyclerView).findViewById(R.id.DeleteUserButton).performClick();
        // idle lets the delete confirmation appear before it is pressed.
        AppHost.idle();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        AppHost.settle();

        // Removing Pieter takes SharedAccess from two entries to one and empties the list, so the
        // empty message replaces it.
        assertEquals(1, host.server.state().getAsJsonArray("SharedAccess").size());
        assertEquals(View.GONE, main.findViewById(R.id.UserManagementRecyclerView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.UserManagementEmptyTextView).getVisibility());
    }

    @Test
    public void sharingAVehicleSharedWithMeIsRefusedAndChangesNoAccess()
    {
        MainActivity main = openDrawerItem(host.signIn(), R.string.share_vehicles);
        // A JSON snapshot of the access list, so any change at all from the refused save would be
        // caught.
        String before = host.server.state().getAsJsonArray("SharedAccess").toString();
        row(main, R.id.UserManagementRecyclerView).performClick();
        UserAddEditActivity edit = host.next(main);
        AppHost.type(edit, R.id.CellphoneEditText, "0830001111");
        edit.findViewById(R.id.EnableUserSwitch).performClick();
        // Polo is a vehicle shared with Thandi, not one she owns, so the server must refuse to
        // share it on.
        vehicleBox(edit, "Polo").performClick();
        AppHost.click(edit, R.id.SaveUserButton);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        AppHost.settle();

        assertEquals("You can only share your own vehicles.", text(latestDialog(), android.R.id.message));
        assertEquals(before, host.server.state().getAsJsonArray("SharedAccess").toString());
    }

    @Test
    public void viewThenRemoveAVehicleSharedWithMe()
    {
        MainActivity main = openDrawerItem(host.signIn(), R.string.share_vehicles);
        TabLayout tabs = main.findViewById(R.id.ShareVehiclesTabLayout);
        assertEquals("Shared With Me", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        AppHost.idle();
        // Selecting the tab must also move the ViewPager to page 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.ShareVehiclesViewPager)).getCurrentItem());
        assertEquals("ND 555-222\n", names(main, R.id.SharedWithMeManagementRecyclerView));

        row(main, R.id.SharedWithMeManagementRecyclerView).performClick();
        ViewVehicleInfoActivity info = host.next(main);
        assertEquals("Pieter", ((EditText) info.findViewById(R.id.OwnerNameEditText)).getText().toString());
        assertEquals("van Wyk", ((EditText) info.findViewById(R.id.OwnerSurnameEditText)).getText().toString());
        assertEquals("ND 555-222", ((EditText) info.findViewById(R.id.RegNumberEditText)).getText().toString());
        assertEquals("Volkswagen", ((EditText) info.findViewById(R.id.MakeEditText)).getText().toString());
        assertEquals("Polo", ((EditText) info.findViewById(R.id.ModelEditText)).getText().toString());

        // Polo appears among the main screen's vehicle buttons while it is shared with me; after
        // it is removed, only her own two vehicles and All Vehicles remain.
        assertEquals("[All Vehicles, Family car, Work bakkie, Polo]", strip(main));
        row(main, R.id.SharedWithMeManagementRecyclerView).findViewById(R.id.DeleteVehicleButton).performClick();
        AppHost.idle();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        AppHost.settle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.SharedWithMeManagementEmptyTextView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.SharedWithMeManagementRecyclerView).getVisibility());
        assertEquals("[All Vehicles, Family car, Work bakkie]", strip(main));
    }

    /** Taps "Add user" on My vehicles and fills the form that opens. */
    private UserAddEditActivity addUser(MainActivity main, String name, String surname, String email, String cell)
    {
        AppHost.click(main, R.id.AddUserTextView);
        // host.next returns the activity that the click on main started.
        UserAddEditActivity add = host.next(main);
        fill(add, name, surname, email, cell);
        return add;
    }

    private static void fill(Activity form, String name, String surname, String email, String cell)
    {
        // Each AppHost.type call sets one field, and an empty string leaves that field blank.
        AppHost.type(form, R.id.UserNameEditText, name);
        AppHost.type(form, R.id.UserSurnameEditText, surname);
        AppHost.type(form, R.id.EmailEditText, email);
        AppHost.type(form, R.id.CellphoneEditText, cell);
    }

    private static void assertRefused(Activity form, String name, String surname, String email, String cell, int field, int error)
    {
        fill(form, name, surname, email, cell);
        assertFalse(form.findViewById(R.id.SaveUserButton).isEnabled());
        // getError may be null, so String.valueOf turns that into "null" and the comparison simply
        // fails.
        assertEquals(form.getString(error), String.valueOf(((EditText) form.findViewById(field)).getError()));
    }

    private static View row(Activity activity, int list)
    {
        RecyclerView recycler = activity.findViewById(list);
        // Needs the list already laid out with a row at position 0; otherwise
        // findViewHolderForAdapterPosition returns null.
        return recycler.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The names shown in a list's rows, one a line. */
    private static String names(Activity activity, int list)
    {
        RecyclerView recycler = activity.findViewById(list);
        StringBuilder names = new StringBuilder();
        // Counts only the rows attached as child views, and takes each row's second child as its
        // name TextView.
        for (int i = 0; i < recycler.getChildCount(); i++)
            names.append(((TextView) ((ViewGroup) recycler.getChildAt(i)).getChildAt(1)).getText()).append('\n');
        return names.toString();
    }

    /** The labels of the main screen's vehicle buttons. */
    private static String strip(MainActivity main)
    {
        List<String> labels = new ArrayList<>();
        ViewGroup buttons = main.getMapContainer();
        // Every child of the map container is read as a TextView button, in on-screen child order.
        for (int i = 0; i < buttons.getChildCount(); i++)
            labels.add(((TextView) buttons.getChildAt(i)).getText().toString());
        return labels.toString();
    }

    private static String text(Dialog dialog, int id)
    {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
