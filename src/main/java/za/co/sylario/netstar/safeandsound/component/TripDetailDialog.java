/*
 * Shows a detail dialog for one trip in a list and lets the user step to neighbouring trips, mark
 * a trip as business, draw it on the map, request a PDF report or close. The constructor runs four
 * steps in a fixed order: SetControls inflates and shows the dialog, SetHandles attaches listeners
 * to the views found there, setValuesdisplay fills the texts from the trip at index, and
 * setButtonEnableOrDisable sets the arrows. Every handler shares the index field, and each arrow
 * click moves it by one and reruns the last two steps. Work that needs data or navigation is
 * delegated to IMainView.
 */
package za.co.sylario.netstar.safeandsound.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.model.VehicleTrip;
import za.co.sylario.netstar.safeandsound.utility.LocationUtility;
import za.co.sylario.netstar.safeandsound.utility.MeasurementSystemUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

public class TripDetailDialog {

    private static final String TAG = "TripDetailDialog";
    private static Dialog mDialog;

    private final IMainView mMainActivity;
    private Activity mActivity;
    private SwitchCompat mEnableBusinessTrip;

    private ImageView mNextImageView;
    private ImageView mPrevImageView;

    private TextView mTripStartDate;
    private TextView mStartAddress;
    private TextView mStartCoodinates;
    private TextView mTripEndDate;
    private TextView mDestinationAddress;
    private TextView mDestinationCoordinates;
    private TextView mTotalDistance;
    private TextView mTripDuration;
    private TextView mTripStartDateHeader;

    private Button mButtonDone;
    private Button mButtonViewTrip;

    private ArrayList<VehicleTrip> mCurrentTripList;
    /**
     * Current position in mCurrentTripList. setValuesdisplay and every handler read it, so it must
     * stay between 0 and size - 1.
     */
    private int index;
    private ImageView mPDFRequestButton;
    private View view;
    /**
     * Column width passed to wrapString for both address texts.
     */
    final int paddingValue = 25;
    /**
     * The trip currently shown, set by setValuesdisplay. The PDF confirm handler reads it at the
     * moment proceed is clicked.
     */
    private VehicleTrip trip = null;

    public TripDetailDialog(Activity activity, IMainView mainActivity, ArrayList<VehicleTrip> currentTripList, int position) {

        this.mMainActivity = mainActivity;
        this.mActivity = activity;
        this.mCurrentTripList = currentTripList;
        this.index = position;

        // SetHandles must follow SetControls, because it attaches listeners to views found there.
        // setValuesdisplay runs after the switch listener is attached, so any change setChecked
        // makes while showing a trip also fires that listener.
        SetControls();
        SetHandles();
        setValuesdisplay();
        setButtonEnableOrDisable(this.index);
    }


    private void setValuesdisplay() {
        // ArrayList.get throws IndexOutOfBoundsException outside 0 to size - 1, so the index must
        // be in range before this is called.
        VehicleTrip mappingTrip = mCurrentTripList.get(this.index);
        trip = mappingTrip;
        setTripTypeIcon(mappingTrip);
        mTripStartDate.setText(mappingTrip.getTripStart().getDateTimeFriendly());
        mTripStartDateHeader.setText(mappingTrip.getTripStart().getDateTimeFriendly());
        mStartAddress.setText(wrapString(mappingTrip.getTripStart().getGeoAddress(), paddingValue));
        mStartCoodinates.setText(LocationUtility.formatLatAndLon(mMainActivity.getApplicationContext(), mappingTrip.getTripStart().getGeoCoordinates()));
        mTripEndDate.setText(mappingTrip.getTripEnd().getDateTimeFriendly());
        mDestinationAddress.setText(wrapString(mappingTrip.getTripEnd().getGeoAddress(), paddingValue));
        mDestinationCoordinates.setText(LocationUtility.formatLatAndLon(mMainActivity.getApplicationContext(), mappingTrip.getTripEnd().getGeoCoordinates()));
        // The distance text is the value's toString, then a space, then the unit taken from the
        // app's measurement setting.
        mTotalDistance.setText(mappingTrip.getDistance().toString() + " " + MeasurementSystemUtility.getMeasurementSystemDistanceUnit(mMainActivity.getSafeAndSoundApplication()));
        mTripDuration.setText(FormatDuration(mappingTrip));
    }

    private String FormatDuration(VehicleTrip trip) {
        String duration = "";
        // Each part is zero-padded to at least two digits, so 1 hour, 5 minutes and 9 seconds give
        // "01h05m09s". Values of 100 or more keep all their digits.
        duration = String.format("%02d", trip.getDuration().getHours()) + "h" + String.format("%02d", trip.getDuration().getMinutes()) + "m" + String.format("%02d", trip.getDuration().getSeconds()) + "s";
        return duration;
    }

    // Breaks the string into lines of about wrap characters, at spaces where possible.
    public static String wrapString(String str, int wrap) {
        // A null str throws here. A string no longer than wrap is returned unchanged.
        if (str.length() > wrap) {
            int lastSpace = wrap, nextSpace = 0;
            String tmpString = "";
            while (true) {
                // Scans back from the cut point to the nearest space after the previous cut. With
                // wrap 6 on "aaaa bbbb cccc", the first pass stops at the space at 4, giving
                // "aaaa". The next starts at 10 and stops at 9, giving "bbbb". The following cut,
                // 15, is past the end, so "cccc" completes "aaaa\nbbbb\ncccc".
                while (str.charAt(lastSpace) != ' ' && lastSpace > nextSpace) {
                    lastSpace--;
                }

                // No space was found in this window, so the text is cut at exactly wrap
                // characters. "abcdefghij" with wrap 4 becomes "abcd\nefgh\nij".
                if (lastSpace == nextSpace) {
                    lastSpace = nextSpace + wrap;
                }
                tmpString += str.substring(nextSpace, lastSpace).trim() + "\n";
                int followingSpace = lastSpace + wrap;
                // Once the next cut point would reach the end, the remainder is appended without a
                // trailing newline and the loop returns.
                if (followingSpace >= str.length()) {
                    return tmpString + str.substring(lastSpace).trim();
                }
                nextSpace = lastSpace;
                lastSpace = followingSpace;
            }
        } else {
            return str;
        }
    }

    private void SetHandles() {
        mEnableBusinessTrip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the trip at the current index rather than the trip field. It updates the
                // trip's flag in the list before sending the change to the main view.
                VehicleTrip trip = mCurrentTripList.get(index);
                trip.setIsBusiness(isChecked);
                mMainActivity.UpdateVehicleTripInfo(trip.getId(), isChecked);
            }
        });

        mNextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no bounds check here. The index stays in range because
                // setButtonEnableOrDisable disables the arrow at each end, and a disabled view
                // delivers no clicks.
                index++;
                setValuesdisplay();
                setButtonEnableOrDisable(index);
            }
        });

        mPrevImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index--;
                setValuesdisplay();
                setButtonEnableOrDisable(index);
            }
        });

        mButtonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing also calls GetLatestTenTrips on the main view. The view-trip button
                // closes without that call.
                mDialog.dismiss();
                mMainActivity.GetLatestTenTrips();
            }
        });

        mButtonViewTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The busy state is set before drawing, and the trip drawn is the one at the
                // current index.
                mMainActivity.SetBusyProcessing();
                mMainActivity.DrawSelectedTrip(mMainActivity.GetActiveVehicle(),mCurrentTripList.get(index));
                mDialog.dismiss();
            }
        });

        mPDFRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title = mMainActivity.getApplicationContext().getString(R.string.title_send_detailed_trip_report);
                String message = mMainActivity.getApplicationContext().getString(R.string.message_proceed);
                String proceed = mMainActivity.getApplicationContext().getString(R.string.proceed);
                String cancel = mMainActivity.getApplicationContext().getString(R.string.cancel);
                // The report is requested only from the proceed button, using the id of the trip
                // field as it stands when proceed is clicked.
                DialogInterface.OnClickListener positiveButtonClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMainActivity.SendDetailedTripReport(trip.getId());
                        dialog.dismiss();
                    }
                };
                DialogInterface.OnClickListener negativeButtonClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                mMainActivity.ShowAlertDialog(title, message, proceed, cancel, positiveButtonClick, negativeButtonClick);
            }
        });
    }

    /**
     * The parameter shadows the index field, and every caller passes that field.
     */
    private void setButtonEnableOrDisable(int index) {
        // Checked in order: index 0 or below first, then the last index, then any position
        // between. A single trip is both first and last, so its next arrow is turned off after.
        if (index <= 0) {

            mPrevImageView.setEnabled(false);
            mNextImageView.setEnabled(true);

            mPrevImageView.setImageResource(R.drawable.behaviour_back_disabled);
            mNextImageView.setImageResource(R.drawable.behaviour_forward);

        } else if (index >= mCurrentTripList.size() - 1) {

            mPrevImageView.setEnabled(true);
            mNextImageView.setEnabled(false);

            mPrevImageView.setImageResource(R.drawable.behaviour_back);
            mNextImageView.setImageResource(R.drawable.behaviour_forward_disabled);
        } else {
            mPrevImageView.setEnabled(true);
            mNextImageView.setEnabled(true);

            mPrevImageView.setImageResource(R.drawable.behaviour_back);
            mNextImageView.setImageResource(R.drawable.behaviour_forward);
        }
        if (mCurrentTripList.size() <= 1) {
            mNextImageView.setEnabled(false);
            mNextImageView.setImageResource(R.drawable.behaviour_forward_disabled);
        }
    }

    private void SetControls() {
        mDialog = new Dialog(mActivity);
        mDialog.setContentView(R.layout.trip_detail_breakdown_dialog);

        mPDFRequestButton = mDialog.findViewById(R.id.PDFReportRequestButton);
        mEnableBusinessTrip = mDialog.findViewById(R.id.EnableBusinessTrip);
        view = mDialog.findViewById(R.id.AfterBusinessTripTypeLine);
        mButtonViewTrip = mDialog.findViewById(R.id.ViewMapButton);
        mButtonDone = mDialog.findViewById(R.id.DoneButton);

        mNextImageView = mDialog.findViewById(R.id.NextImageView);
        mPrevImageView = mDialog.findViewById(R.id.PrevImageView);

        mTripStartDate = mDialog.findViewById(R.id.TripStartDateValue);
        mStartAddress = mDialog.findViewById(R.id.StartAddressValue);
        mStartCoodinates = mDialog.findViewById(R.id.StartCoordinatesValue);
        mTripEndDate = mDialog.findViewById(R.id.TripEndValue);
        mTripStartDateHeader = mDialog.findViewById(R.id.TripStartDate);
        mDestinationAddress = mDialog.findViewById(R.id.DestinationAddressValue);
        mDestinationCoordinates = mDialog.findViewById(R.id.DestinationCoordinatesValue);
        mTotalDistance = mDialog.findViewById(R.id.TotalDistanceValue);
        mTripDuration = mDialog.findViewById(R.id.TripDurationValue);

        // The window background is set to white before the dialog is shown.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        mDialog.show();
    }

    public void setTripTypeIcon(VehicleTrip trip) {
        // When this menu flag is off, the switch and its divider line are hidden. Nothing here
        // shows them again, but the flag is checked again for each trip shown.
        if (mMainActivity.checkMenu("SHOW_TAX_LOGBOOK")) {
            // setChecked notifies the listener only when the state changes. Moving between trips
            // with different business flags therefore sends each trip's existing flag through
            // UpdateVehicleTripInfo.
            if (trip.getIsBusiness()) {
                mEnableBusinessTrip.setChecked(true);
            } else {
                mEnableBusinessTrip.setChecked(false);
            }
        } else {
            mEnableBusinessTrip.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }
}
