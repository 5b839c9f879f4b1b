/*
 * Handles the arm/disarm button. It checks that the service is enabled, reads MainActivity's
 * current arming status, and either asks the user to confirm a change or explains that no change
 * can be made now. On confirmation the request goes to MainActivity's presenter for the active
 * vehicle. The activity is reached through a static field set by the constructor.
 */
package za.co.sylario.netstar.safeandsound.main;

import android.content.DialogInterface;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.VehicleArmingStates;
import za.co.sylario.netstar.safeandsound.model.Vehicle;

public class ArmDisarmHelper {
    public static final String TAG = "ArmDisarmHelper";
    /**
     * Shared by all instances; the last constructor call decides which activity is used.
     */
    private static MainActivity mMainActivity;

    public ArmDisarmHelper(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    public void ArmDisarmButtonClick() {
        if (MainActivity.getVehicleHelper().isArmDisarmServiceEnabled()) {
            // A null status does nothing: no dialog appears.
            if (mMainActivity.getCurrentArmingStatus() != null) {
                // Armed asks to disarm and Disarmed asks to arm; any other status gets an OK-only
                // dialog whose message ends with the raw status text.
                if (mMainActivity.getCurrentArmingStatus().equals((VehicleArmingStates.ArmingState.Armed.toString()))) {
                    ConfirmArmDisarmChangeDialog(mMainActivity.getApplicationContext().getString(R.string.title_confirm_disarm_vehicle));
                } else if (mMainActivity.getCurrentArmingStatus().equals((VehicleArmingStates.ArmingState.Disarmed.toString()))) {
                    ConfirmArmDisarmChangeDialog(mMainActivity.getApplicationContext().getString(R.string.title_confirm_arm_vehicle));
                } else {
                    String title = mMainActivity.getApplicationContext().getString(R.string.title_early_warning_service_is_disabled);
                    String message = mMainActivity.getApplicationContext().getString(R.string.arm_busy) + mMainActivity.getCurrentArmingStatus() + "\n";
                    String positiveButtonString = mMainActivity.getApplicationContext().getString(R.string.ok);
                    String negativeButtonString = null;
                    DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    };
                    DialogInterface.OnClickListener negativeButtonOnClickListener = null;
                    mMainActivity.ShowAlertDialog(title, message, positiveButtonString, negativeButtonString, positiveButtonOnClickListener, negativeButtonOnClickListener);
                }
            }
        } else {
            mMainActivity.ServiceNotEnabledDialog();
        }
    }

    /**
     * Shows a Continue/Cancel dialog with the given title. The target state is not passed in: the
     * Continue listener reads the arming status again at click time and requests the opposite one.
     */
    public void ConfirmArmDisarmChangeDialog(String dialogTitle) {
        String title = dialogTitle;
        String message = mMainActivity.getApplicationContext().getString(R.string.message_confirm_continue);
        String positiveButtonString = mMainActivity.getApplicationContext().getString(R.string.continue_);
        String negativeButtonString = mMainActivity.getApplicationContext().getString(R.string.cancel);
        DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Vehicle vehicle = MainActivity.getActiveVehicle();
                // With no active vehicle, or a status that is by then neither Armed nor Disarmed,
                // Continue only dismisses. Example: status Armed at click sends SetArmStatus with
                // the vehicle id and Disarmed.toString().
                if (vehicle != null) {
                    if (mMainActivity.getCurrentArmingStatus().equals((VehicleArmingStates.ArmingState.Armed.toString()))) {
                        MainActivity.getMainPresenter().SetArmStatus(vehicle.getId(), VehicleArmingStates.ArmingState.Disarmed.toString());
                    } else if (mMainActivity.getCurrentArmingStatus().equals((VehicleArmingStates.ArmingState.Disarmed.toString()))) {
                        MainActivity.getMainPresenter().SetArmStatus(vehicle.getId(), VehicleArmingStates.ArmingState.Armed.toString());
                    }
                }
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeButtonOnClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
        mMainActivity.ShowAlertDialog(title, message, positiveButtonString, negativeButtonString, positiveButtonOnClickListener, negativeButtonOnClickListener);
    }
}
