/*
 * Shows the latest ten alerts for the active vehicle, lets the user search alerts between two
 * date/time points, and asks for an alert report covering either the search range or the span of
 * the listed alerts. The view is built once in onCreateView, which fills default values and
 * requests the latest ten alerts; results come back through DisplayAlertSearchResults. The date
 * and time fields open picker dialogs, and the chosen value goes into whichever field was last
 * marked active. Every service call, dialog and snackbar goes through the IMainView returned by
 * MainPresenter.getMainView().
 */
package za.co.sylario.netstar.safeandsound.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.adapter.AlertSearchListAdapter;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IAlertSearchFragment;
import za.co.sylario.netstar.safeandsound.model.VehicleAlert;
import za.co.sylario.netstar.safeandsound.model.VehicleLocation;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.utility.DateTimeUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

/**
 * The fragment itself is passed as the listener for both picker dialogs, so picks come back
 * through onDateSet and onTimeSet below.
 */
public class AlertSearchFragment extends Fragment implements IAlertSearchFragment, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    public static final String TAG = "AlertSearchFragment";

    /**
     * The date or time field that the open picker will write into; it is set just before each
     * dialog is shown.
     */
    private TextView mActiveTextView;
    /**
     * Static, so every instance shares the last value read in initialiseComponents. It sets the
     * height of the list footer and the bottom padding of the disabled panel.
     */
    private static int mVehicleActionContainerHeight;
    /**
     * Kept across onCreateView calls, so returning to this fragment reuses the built view, its
     * field text and list contents instead of inflating again.
     */
    private View mRootView;
    private Button mSearchButton;
    private TextView mFromDateTextView;
    private TextView mToDateTextView;
    private TextView mFromTimeTextView;
    private TextView mToTimeTextView;
    private ListView mListView;
    private AlertSearchListAdapter mAlertSearchListAdapter;
    private RelativeLayout mAlertSearchRelativeLayout;
    private LinearLayout mDisabledAlertSearchLinearLayout;
    private ImageButton mPDFAlertReportRequestButton;
    private TextView mLastTenAlertsHeaderTextView;
    /**
     * Holds only the lists passed to DisplayAlertSearchResults, which may be null or empty.
     * clearAlertSearchListAdapter does not touch it, so its placeholder row never counts as an
     * alert for the report.
     */
    public ArrayList<VehicleAlert> mVehicleAlertList;
    /**
     * Becomes true only after searchButtonClick sends a range search; the report then uses the
     * typed range instead of the span of the listed alerts.
     */
    private boolean mIsSearchInvoked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(DebugConstants.showLogMessages) Log.d(TAG, "onCreateView");

        // A cached view means this is a return to the fragment, so only the list is redrawn and no
        // new alert request is made.
        if (mRootView != null) {
            if(DebugConstants.showLogMessages) Log.d(TAG,"Restoring View");
            mListView.invalidate();
        }
        else {
            mRootView = inflater.inflate(R.layout.fragment_alert_search, container, false);

            //Initialise components
            initialiseComponents();
            SetDefaultValues();
            // The busy state is set before the request; the ten alerts arrive later through
            // DisplayAlertSearchResults.
            getMainView().SetBusyProcessing();

            //Make service call
            getMainView().GetLatestTenAlerts();
        }

        // Runs on both the first and the restored path, so the disabled action container, locked
        // drawer, back arrow and title are applied every time the fragment comes back into view.
        getMainView().IsVehicleActionContainerEnabled(false);
        getMainView().LockNavigationDrawer(true);

        //Initialise MainActivity settings when fragment is returned to view
        Toolbar toolbar = MainActivity.getToolbarHelper().getToolbar();
        MainActivity.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        MainActivity.getActionBarDrawerToggle().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        toolbar.setTitle(getActivity().getString(R.string.title_alert_search));
        MainActivity.getToolbarHelper().setToolbarTitle(getActivity().getString(R.string.title_alert_search));

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Display Alert Self Search results in ListView
     * @param vehicleAlertList
     */
    @Override
    public void DisplayAlertSearchResults(ArrayList<VehicleAlert> vehicleAlertList) {
        //Create blank list if no alerts are available
        if (vehicleAlertList == null || vehicleAlertList.size() == 0) {
            // With nothing to show, the first call creates the adapter over the null or empty list
            // with its flag false; later calls replace the rows with the no-results placeholder.
            if(mAlertSearchListAdapter == null) {
                mAlertSearchListAdapter = new AlertSearchListAdapter(getActivity(), getMainView(), vehicleAlertList,false);
                mListView.setAdapter(mAlertSearchListAdapter);
            }
            else {
                clearAlertSearchListAdapter();
            }
        }

        // Stored even when null or empty, in which case the report confirmation does nothing.
        mVehicleAlertList = vehicleAlertList;

        //Display search results
        if (vehicleAlertList != null && vehicleAlertList.size() > 0) {
            // The two blocks test opposite conditions, so only one runs per call; a non-empty list
            // either creates the adapter with its flag true or refreshes the existing one.
            if(mAlertSearchListAdapter == null) {
                mAlertSearchListAdapter = new AlertSearchListAdapter(getActivity(), getMainView(), vehicleAlertList, true);
                mListView.setAdapter(mAlertSearchListAdapter);
            }
            else {
                mAlertSearchListAdapter.refresh(vehicleAlertList);
            }
        }
    }

    @Override
    public boolean GetIsSearchInvoked() {
        return mIsSearchInvoked;
    }

    /**
     * Clearing first leaves the placeholder showing if validation stops the search or until new
     * results arrive.
     */
    @Override
    public void InvokeSearch() {
        //Clear list view then perform search
        clearAlertSearchListAdapter();
        searchButtonClick();
    }

    /**
     * Enable/Disable Alert Search Interface
     */
    @Override
    public void ServiceEnabled(boolean enable) {
        // The search layout and the disabled panel are never visible together.
        if(enable) {
            mAlertSearchRelativeLayout.setVisibility(View.VISIBLE);
            mDisabledAlertSearchLinearLayout.setVisibility(View.GONE);
        }
        else {
            mAlertSearchRelativeLayout.setVisibility(View.GONE);
            // The bottom padding matches the list footer height.
            mDisabledAlertSearchLinearLayout.setPadding(0,0,0,mVehicleActionContainerHeight);
            mDisabledAlertSearchLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set default values for UI
     */
    @Override
    public void SetDefaultValues() {
        mLastTenAlertsHeaderTextView.setText(R.string.last_ten_alerts);
        String defaultDate = DateTimeUtility.GetFriendlyDateString(new Date());
        mFromDateTextView.setText(defaultDate);
        mToDateTextView.setText(defaultDate);

        mFromTimeTextView.setText(R.string.alert_search_from_time_default);
        mToTimeTextView.setText(R.string.alert_search_to_time_default);

        //Clear list
        clearAlertSearchListAdapter();
    }

    /**
     * Clear updated Alert Search listview and display no search results message
     */
    public void clearAlertSearchListAdapter() {
        //Refresh list
        if(mAlertSearchListAdapter != null) {
            // Builds a one-item list holding a placeholder alert with the no-results message, the
            // name "HIDDEN" and a location with an empty address. Nothing happens while the
            // adapter is still null.
            ArrayList<VehicleAlert> vehicleAlertList = new ArrayList<>();
            VehicleAlert vehicleAlert = new VehicleAlert();
            String searchResultsMessage = getActivity().getApplicationContext().getString(R.string.no_alert_search_results);

            vehicleAlert.setMessage(searchResultsMessage);
            vehicleAlert.setName("HIDDEN");
            VehicleLocation vehicleAlertLocation = new VehicleLocation();
            vehicleAlertLocation.setGeoAddress("");

            vehicleAlert.setLocation(vehicleAlertLocation);
            vehicleAlertList.add(vehicleAlert);

            mAlertSearchListAdapter.refresh(vehicleAlertList);
        }
    }

    /**
     * Initialise UI components
     */
    private void initialiseComponents() {
        mAlertSearchRelativeLayout = mRootView.findViewById(R.id.AlertSearchRelativeLayout);
        mPDFAlertReportRequestButton = mRootView.findViewById(R.id.PDFReportRequestButton);
        mDisabledAlertSearchLinearLayout = mRootView.findViewById(R.id.DisabledAlertSearchLinearLayout);
        mFromDateTextView = mRootView.findViewById(R.id.FromEditText);
        mToDateTextView = mRootView.findViewById(R.id.ToEditText);
        mFromTimeTextView = mRootView.findViewById(R.id.TimeEditText);
        mToTimeTextView = mRootView.findViewById(R.id.Time2EditText);
        mSearchButton = mRootView.findViewById(R.id.ViewAlertButton);
        mListView = mRootView.findViewById(R.id.AlertSearchResultsListView);
        mLastTenAlertsHeaderTextView = mRootView.findViewById(R.id.LastTenAlertsHeaderTextView);

        // Any exception from the lookup makes the height fall back to 500.
        try {
            mVehicleActionContainerHeight = getMainView().GetVehicleActionContainerHeight();
        }
        catch (Exception ex) {
            mVehicleActionContainerHeight = 500;
        }

        //Add blank view as list footer, as tall as the vehicle action container
        View listViewFooterView = new View(getActivity());
        listViewFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mVehicleActionContainerHeight));
        mListView.addFooterView(listViewFooterView);

        setHandlers();
        // The search layout starts out visible; callers switch it through ServiceEnabled.
        ServiceEnabled(true);
    }

    /**
     * Set Listeners for UI components
     */
    private void setHandlers(){
        //Set button click handlers
        mPDFAlertReportRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                reportRequestButtonClicked();
            }
        });
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                searchButtonClick();
            }
        });
        mFromDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                showDateDialog(mFromDateTextView);
            }
        });
        mToDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                showDateDialog(mToDateTextView);
            }
        });
        mFromTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                showTimeDialog(mFromTimeTextView);
            }
        });
        mToTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                showTimeDialog(mToTimeTextView);
            }
        });
    }

    /**
     * Asks for confirmation before sending the report. The proceed handler acts only when the
     * current alert list has entries; otherwise it does nothing, not even dismissing the dialog.
     */
    private void reportRequestButtonClicked() {
        String title = getString(R.string.title_send_alert_report);
        String message = getString(R.string.message_proceed);
        String positiveButton = getString(R.string.proceed);
        String negativeButton = getString(R.string.cancel);

        DialogInterface.OnClickListener positiveButtonCommand = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mVehicleAlertList != null && !mVehicleAlertList.isEmpty()) {
                    //Cancel dialog
                    dialog.dismiss();

                    // After a search, the report covers the typed range; before one, it spans the
                    // dates of the last and first listed alerts, both taken from the alerts'
                    // locations. With a single alert, both ends are the same date.
                    if(GetIsSearchInvoked()) {
                        //Build date strings
                        String fromDate = DateTimeUtility.ToFormattedDateTime(mFromDateTextView.getText().toString(), mFromTimeTextView.getText().toString(), false);
                        String toDate = DateTimeUtility.ToFormattedDateTime(mToDateTextView.getText().toString(), mToTimeTextView.getText().toString(), false);
                        getMainView().SendAlertReportFilteredByDate(getMainView().GetActiveVehicle().getId(), fromDate, toDate);
                    }
                    else {
                        //Send latest ten alerts report, from the last alert's date to the first alert's date
                        getMainView().SendAlertReportFilteredByDate(getMainView().GetActiveVehicle().getId(), mVehicleAlertList.get(mVehicleAlertList.size() - 1).getLocation().getDateTime(), mVehicleAlertList.get(0).getLocation().getDateTime());
                    }
                }
            }
        };

        DialogInterface.OnClickListener negativeButtonCommand = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        getMainView().ShowAlertDialog(title, message, positiveButton, negativeButton, positiveButtonCommand, negativeButtonCommand);
    }

    /**
     * Handle search button click.
     */
    private void searchButtonClick() {

        // An empty field in any of the four stops the search and shows the complete-criteria
        // snackbar.
        if (!mFromDateTextView.getText().toString().equals("") && !mToDateTextView.getText().toString().equals("") &&
                !mFromTimeTextView.getText().toString().equals("") && !mToTimeTextView.getText().toString().equals("")) {
            //Validate that selections have been made
            if (mFromDateTextView.getText() != null && mToDateTextView.getText() != null &&
                    mFromTimeTextView.getText() != null && mToTimeTextView.getText() != null) {
                String fromDate;
                String toDate;

                //Build date strings
                fromDate = DateTimeUtility.ToFormattedDateTime(mFromDateTextView.getText().toString(), mFromTimeTextView.getText().toString(), true);
                toDate = DateTimeUtility.ToFormattedDateTime(mToDateTextView.getText().toString(), mToTimeTextView.getText().toString(), true);

                //Verify date/time range
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

                    String fromDateTime = DateTimeUtility.ToFormattedDateTime(mFromDateTextView.getText().toString(), mFromTimeTextView.getText().toString(), false);
                    Date startDate = simpleDateFormat.parse(fromDateTime);
                    String toDateTime = DateTimeUtility.ToFormattedDateTime(mToDateTextView.getText().toString(), mToTimeTextView.getText().toString(), false);
                    Date endDate = simpleDateFormat.parse(toDateTime);

                    // Equal start and end pass; only an end strictly before the start is rejected.
                    // Example: both dates today, from 14:00, to 09:00 gives an earlier end, so the
                    // invalid-range dialog shows and no request is sent.
                    if (endDate.compareTo(startDate) < 0) {
                        //from time is after to time
                        String title = getActivity().getString(R.string.title_invalid_date_range);
                        String message = getActivity().getString(R.string.message_invalid_time_range);
                        String positiveButtonText = getActivity().getString(R.string.ok);
                        DialogInterface.OnClickListener positiveButtonCommand = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };

                        getMainView().ShowAlertDialog(title, message, positiveButtonText, null, positiveButtonCommand, null);
                    } else {
                        //Show progress dialog
                        getMainView().SetBusyProcessing();
                        // Asks for up to 50 alerts. Only on this path do the header switch to
                        // search results and the search flag become true.
                        getMainView().GetAlerts(fromDate, toDate, 50);
                        mLastTenAlertsHeaderTextView.setText(R.string.search_results);
                        mIsSearchInvoked = true;
                    }
                }
                catch (Exception ex) {
                    // A parse failure is only logged, and only when debug logging is on; the user
                    // gets no message and no request is sent.
                    if(DebugConstants.showLogMessages) Log.e(TAG, ex.toString());
                }
            } else {
                getMainView().ShowSnackbarMessage(getString(R.string.message_complete_search_criteria), Toast.LENGTH_SHORT);
            }
        } else {
            getMainView().ShowSnackbarMessage(getString(R.string.message_complete_search_criteria), Toast.LENGTH_SHORT);
        }
    }

    /**
     * The picker opens on the date already in the field, or on today if that text fails to parse.
     * The max date of today blocks picking future days.
     */
    private void showDateDialog(TextView textView) {
        //Set the currently selected text view
        setActiveTextView(textView);
        Calendar today = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(DateTimeUtility.getDateFromShortFormat(textView.getText().toString()));
        } catch (ParseException e) {
            if(DebugConstants.showLogMessages) Log.e(TAG, e.toString());
        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setMaxDate(today);
        datePickerDialog.setThemeDark(false);
        datePickerDialog.show(getActivity().getFragmentManager(), "DATE_PICKER");
    }

    /**
     * Opens in 24-hour mode on the field's HH:mm value, or on the current time if the text fails
     * to parse.
     */
    private void showTimeDialog(TextView textView) {
        setActiveTextView(textView);
        Calendar c = Calendar.getInstance();
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date d = simpleDateFormat.parse(textView.getText().toString());
            c.set(Calendar.HOUR_OF_DAY, d.getHours());
            c.set(Calendar.MINUTE, d.getMinutes());
        } catch (ParseException e) {
            if(DebugConstants.showLogMessages) Log.e(TAG, e.toString());
        }
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        timePickerDialog.setThemeDark(false);
        timePickerDialog.show(getActivity().getFragmentManager(), "TIME_PICKER");
    }

    /**
     * Looked up on every call rather than cached, so each interaction uses whatever view the
     * presenter holds at that moment.
     */
    private IMainView getMainView() {
        return MainPresenter.getMainView();
    }

    /**
     * onDateSet and onTimeSet read this through the fragment found in the container to decide
     * which field gets the picked value.
     */
    public TextView getActiveTextView() {
        return mActiveTextView;
    }

    public void setActiveTextView(TextView activeTextView) {
        mActiveTextView = activeTextView;
    }

    /**
     * The picker's month is zero-based, so 1 is added. Example: month 0, day 5 becomes "01" and
     * "05". Both current field values are parsed as yyyy-MM-dd; if either fails to parse, the
     * ParseException is caught and the pick is dropped without changing any field.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day){
        try {
            month += 1;
            String selectedDate;
            Fragment fragment = getParentFragmentManager().findFragmentById(R.id.container);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Any active field other than the from-date field is treated as the to-date field.
            boolean selectFrom = ((AlertSearchFragment) fragment).getActiveTextView().getId() == mFromDateTextView.getId();
            Date d;
            Date fromDate = simpleDateFormat.parse(mFromDateTextView.getText().toString());
            Date toDate = simpleDateFormat.parse(mToDateTextView.getText().toString());
            if (selectFrom) {
                selectedDate = year + "-" + FormatDate(month) + "-" + FormatDate(day);
                d = simpleDateFormat.parse(selectedDate);
                fromDate = d;
            } else {
                selectedDate = year + "-" + FormatDate(month) + "-" + FormatDate(day);
                d = simpleDateFormat.parse(selectedDate);
                toDate = d;
            }
            // Only the picked end of the range is replaced before comparing. Example: from holds
            // the 10th and the user picks the 9th of the same month as the to date, so the error
            // dialog shows and the field keeps its old text. Equal days are accepted.
            if (toDate.compareTo(fromDate) < 0) {
                String title = getActivity().getString(R.string.title_invalid_date_range);
                String message = getActivity().getString(R.string.message_invalid_date_range);
                String positiveButtonText = getActivity().getString(R.string.ok);
                DialogInterface.OnClickListener positiveButtonCommand = new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                getMainView().ShowAlertDialog(title, message, positiveButtonText, null, positiveButtonCommand, null);
            } else {
                // The text written back uses the format_date resource, not the yyyy-MM-dd string
                // used for the check above.
                selectedDate = String.format(getActivity().getString(R.string.format_date), String.valueOf(year), FormatDate(month), FormatDate(day));
                ((AlertSearchFragment) fragment).getActiveTextView().setText(selectedDate);
            }

        } catch (ParseException e) {
            if(DebugConstants.showLogMessages) Log.e(TAG, e.toString());
        }
    }

    /**
     * Writes only when the fragment in the container is an AlertSearchFragment, and does no range
     * check; time order is checked in searchButtonClick. Example: hour 9, minute 5 gives "09" and
     * "05" in the format_time resource.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hour, int minute) {
        String time;
        Fragment fragment = getParentFragmentManager().findFragmentById(R.id.container);
        if(fragment instanceof AlertSearchFragment) {
            time = String.format(getActivity().getString(R.string.format_time), FormatTime(hour), FormatTime(minute));
            ((AlertSearchFragment) fragment).getActiveTextView().setText(time);
        }
    }

    /**
     * Zero-pads to at least two digits, so 7 becomes "07" and 12 stays "12".
     */
    private static String FormatTime(int time) {
        return String.format("%02d", time);
    }

    /**
     * Same padding as FormatTime, used for month and day.
     */
    private static String FormatDate(int time) {
        return String.format("%02d", time);
    }
}
