/*
 * Drives a trip search screen: the user picks a from and to date and time, and the main view
 * (reached through MainPresenter) is asked to load trips, which it hands back through
 * DisplayTripSearchResults. The first view creation fills default values and asks for the latest
 * ten trips; later creations reuse the cached root view and do not fetch again. The date and time
 * pickers write into whichever text view was tapped, which is held in mActiveTextView, so
 * setActiveTextView must run before a picker opens. The PDF button sends a report either for the
 * searched range or for the span of the list on screen. Trip type change events from EventBus
 * update the matching trip in place.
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

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.adapter.TripSearchListAdapter;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.fragmentInterface.ITripSearchFragment;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.model.VehicleLocation;
import za.co.sylario.netstar.safeandsound.model.VehicleTrip;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.utility.DateTimeUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

/**
 * Acts as the listener for both material pickers, so onDateSet and onTimeSet receive every pick
 * made from showDateDialog and showTimeDialog.
 */
public class TripSearchFragment extends Fragment implements ITripSearchFragment, com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener, com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener {

    public static final String TAG = "TripSearchFragment";
    /**
     * Static, so every instance shares it. It sets the height of the blank list footer and the
     * bottom padding of the disabled notice, and is 500 when the main view throws while reporting
     * the height.
     */
    private static int mVehicleActionContainerHeight;
    private View mRootView;
    private ListView mListView;
    private TextView mFromDateTextView;
    private TextView mToDateTextView;
    private TextView mActiveTextView;
    private TextView mFromTimeTextView;
    private TextView mToTimeTextView;
    private TextView mLastTenTripsHeaderTextView;
    private Button mSearchButton;
    /**
     * Stays false until a search passes validation and is sent. The PDF report reads it to choose
     * between the text field range and the range taken from the shown trips.
     */
    private boolean mIsSearchInvoked = false;
    private ImageButton mPDFReportRequestButton;
    private LinearLayout mDisabledTripSearchLinearLayout;
    private RelativeLayout mTripSearchRelativeLayout;
    private TripSearchListAdapter mTripSearchListAdapter;
    /**
     * Holds the last list given to DisplayTripSearchResults, even null or empty. The PDF report
     * and trip type events read it.
     */
    public ArrayList<VehicleTrip> mCurrentTripList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, not for the view's lifetime, so events
        // can arrive while the view is torn down and kept in mRootView.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "onCreateView");
        }

        // mRootView outlives onCreateView. On a return to this screen the existing views, list and
        // search state are kept, and only the list is redrawn.
        if (mRootView != null) {
            if (DebugConstants.showLogMessages) {
                Log.d(TAG, "Restoring View");
            }
            //Refresh the data
            mListView.invalidate();
        } else {
            mRootView = inflater.inflate(R.layout.fragment_trip_search, container, false);
            initialiseComponents();
            SetDefaultValues();

            // Only the first creation shows the busy state and requests the latest ten trips, so
            // returning to the screen keeps any search results instead of reloading.
            getMainView().SetBusyProcessing();
            getMainView().GetLatestTenTrips();
        }

        // Runs on every view creation. It disables the vehicle action container, locks the drawer,
        // swaps the drawer icon for a back arrow and sets the title on both the toolbar and the
        // helper.
        getMainView().IsVehicleActionContainerEnabled(false);
        getMainView().LockNavigationDrawer(true);

        Toolbar toolbar = MainActivity.getToolbarHelper().getToolbar();
        MainActivity.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        MainActivity.getActionBarDrawerToggle().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
        toolbar.setTitle(getActivity().getString(R.string.title_trip_search));
        MainActivity.getToolbarHelper().setToolbarTitle(getActivity().getString(R.string.title_trip_search));

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * For a null or empty list, the first call creates the adapter with that list and a false
     * flag; any later call replaces the rows with the placeholder row instead. The list is then
     * stored and the method returns. A non-empty list either creates the adapter with a true flag
     * or refreshes the existing one.
     */
    @Override
    public void DisplayTripSearchResults(ArrayList<VehicleTrip> tripData) {

        //Restore no record(s) information
        if (tripData == null || tripData.size() == 0) {
            if (mTripSearchListAdapter == null) {
                mTripSearchListAdapter = new TripSearchListAdapter(getActivity(), getMainView(), tripData, false);
                mListView.setAdapter(mTripSearchListAdapter);
            } else {
                cleaTripSearchListAdapter();
            }
        }

        // Stored even when null or empty, so the PDF dialog's check skips sending a report until
        // real trips arrive.
        mCurrentTripList = tripData;

        if (tripData == null || tripData.size() == 0) {
            //no data to show
            return;
        }

        if (mTripSearchListAdapter == null) {
            mTripSearchListAdapter = new TripSearchListAdapter(getActivity(), getMainView(), tripData, true);
            mListView.setAdapter(mTripSearchListAdapter);
        } else {
            mTripSearchListAdapter.refresh(tripData);
        }
    }

    @Override
    public boolean GetIsSearchInvoked() {
        return mIsSearchInvoked;
    }

    /**
     * Clears the rows to the placeholder first, so stale results are not visible while the new
     * request is pending. It then runs the same validation and request path as the search button.
     */
    @Override
    public void InvokeSearch() {
        // clean the contents, wait till data being refreshed
        cleaTripSearchListAdapter();
        searchButtonClick();
    }

    /**
     * Toggles between the search layout and the disabled notice. The notice gets bottom padding
     * equal to the shared container height.
     */
    @Override
    public void ServiceEnabled(boolean flag) {
        if (flag) {
            mTripSearchRelativeLayout.setVisibility(View.VISIBLE);
            mDisabledTripSearchLinearLayout.setVisibility(View.GONE);
        } else {
            mTripSearchRelativeLayout.setVisibility(View.GONE);
            mDisabledTripSearchLinearLayout.setPadding(0, 0, 0, mVehicleActionContainerHeight);
            mDisabledTripSearchLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void SetDefaultValues() {
        mLastTenTripsHeaderTextView.setText(R.string.last_ten_trips);

        Date currentDateTime = new Date();
        String formattedDate = DateTimeUtility.GetFriendlyDateString(currentDateTime);

        mFromDateTextView.setText(formattedDate);
        mToDateTextView.setText(formattedDate);
        mFromTimeTextView.setText(R.string.trip_search_from_time_default);
        mToTimeTextView.setText(R.string.trip_search_to_time_default);

        cleaTripSearchListAdapter();
    }

    /**
     * Does nothing while there is no adapter. Otherwise the adapter gets a one-item list whose
     * trip has id -1 and whose end location address carries the no results text; no other trip
     * fields are set.
     */
    public void cleaTripSearchListAdapter() {

        // Replace the list contents with a single "no results" entry
        if (mTripSearchListAdapter != null) {
            ArrayList<VehicleTrip> noTripList = new ArrayList<>();
            VehicleTrip emptyTrip = new VehicleTrip();
            emptyTrip.setId(-1L);
            VehicleLocation vl = new VehicleLocation();
            vl.setGeoAddress(getActivity().getApplicationContext().getString(R.string.no_trip_search_results));
            emptyTrip.setTripEnd(vl);
            noTripList.add(emptyTrip);
            mTripSearchListAdapter.refresh(noTripList);
        }

    }

    private void initialiseComponents() {
        mTripSearchRelativeLayout = (RelativeLayout) mRootView.findViewById(R.id.TripSearchRelativeLayout);
        mPDFReportRequestButton = (ImageButton) mRootView.findViewById(R.id.PDFReportRequestButton);
        mDisabledTripSearchLinearLayout = (LinearLayout) mRootView.findViewById(R.id.DisabledTripSearchLinearLayout);
        mFromDateTextView = (TextView) mRootView.findViewById(R.id.FromEditText);
        mToDateTextView = (TextView) mRootView.findViewById(R.id.ToEditText);
        mFromTimeTextView = (TextView) mRootView.findViewById(R.id.TimeEditText);
        mToTimeTextView = (TextView) mRootView.findViewById(R.id.Time2EditText);
        mSearchButton = (Button) mRootView.findViewById(R.id.ViewTripButton);
        mListView = (ListView) mRootView.findViewById(R.id.TripSearchResultsListView);
        mLastTenTripsHeaderTextView = (TextView) mRootView.findViewById(R.id.LastTenTripsHeaderTextView);

        TextView ListViewHeaderTripType = (TextView) mRootView.findViewById(R.id.ListViewHeaderTripType);
        // The trip type column header is shown only when the main view reports the
        // SHOW_TAX_LOGBOOK menu as enabled.
        if (!getMainView().checkMenu("SHOW_TAX_LOGBOOK")) {
            ListViewHeaderTripType.setVisibility(View.GONE);
        }

        // Any exception from the main view falls back to 500, so the footer and padding always get
        // a height.
        try {
            mVehicleActionContainerHeight = getMainView().GetVehicleActionContainerHeight();
        } catch (Exception ex) {
            mVehicleActionContainerHeight = 500;
        }
        // Adds a blank footer row as tall as the container height to the end of the list. It is
        // added once, because this method only runs when the root view is first inflated.
        View footerView = new View(getActivity());
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mVehicleActionContainerHeight));
        mListView.addFooterView(footerView);

        // The handlers are set after every view is found. The search layout is then shown by
        // default until ServiceEnabled is called with false.
        setHandlers();
        ServiceEnabled(true);
    }

    private void setHandlers() {
        mPDFReportRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String title = getString(R.string.title_send_trip_report);
                final String message = getString(R.string.message_proceed);
                final String positiveButton = getString(R.string.proceed);
                final String negativeButton = getString(R.string.cancel);

                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null or empty list nothing is sent. The dialog is dismissed only
                        // on the path that sends.
                        if (mCurrentTripList != null && !mCurrentTripList.isEmpty()) {
                            dialog.dismiss();
                            if (GetIsSearchInvoked()) {
                                // After a search, the range is rebuilt from the four text fields
                                // with the false flag, the same flag used for the range check in
                                // searchButtonClick.
                                String fromDate = DateTimeUtility.ToFormattedDateTime(mFromDateTextView.getText().toString(), mFromTimeTextView.getText().toString(), false);
                                String toDate = DateTimeUtility.ToFormattedDateTime(mToDateTextView.getText().toString(), mToTimeTextView.getText().toString(), false);

                                getMainView().SendTripReportFilteredByDate(getMainView().GetActiveVehicle().getId(), fromDate, toDate);
                            } else {
                                // Without a search, the last list element's end time is passed as
                                // the first bound and the first element's start time as the
                                // second.
                                getMainView().SendTripReportFilteredByDate(getMainView().GetActiveVehicle().getId(), mCurrentTripList.get(mCurrentTripList.size() - 1).getTripEnd().getDateTime(), mCurrentTripList.get(0).getTripStart().getDateTime());
                            }
                        }
                    }
                };
                DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                };
                getMainView().ShowAlertDialog(title, message, positiveButton, negativeButton, positiveListener, negativeListener);
            }
        });

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchButtonClick();
            }
        });

        mFromDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(mFromDateTextView);
            }
        });

        mToDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(mToDateTextView);
            }
        });

        mFromTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(mFromTimeTextView);
            }
        });

        mToTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(mToTimeTextView);
            }
        });
    }

    private void searchButtonClick() {
        // All four fields must be non-empty, and then non-null, before anything is parsed. Either
        // failure shows the same snackbar asking the user to complete the criteria.
        if (!(mFromDateTextView.getText().toString().equals("")) && !(mToDateTextView.getText().toString().equals("")) && !(mFromTimeTextView.getText().toString().equals("")) && !(mToTimeTextView.getText().toString().equals(""))) {
            if (mFromDateTextView.getText() != null && mToDateTextView.getText() != null && mFromTimeTextView.getText() != null && mToTimeTextView.getText() != null) {
                // These strings, built with the true flag, are what the request sends. The range
                // check below rebuilds each value with the false flag and parses it as "yyyy-MM-dd
                // HH:mm".
                String fromDate = DateTimeUtility.ToFormattedDateTime(mFromDateTextView.getText().toString(), mFromTimeTextView.getText().toString(), true);
                String toDate = DateTimeUtility.ToFormattedDateTime(mToDateTextView.getText().toString(), mToTimeTextView.getText().toString(), true);

                try {
                    SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    Date _fromDate = sdfSource.parse(DateTimeUtility.ToFormattedDateTime(mFromDateTextView.getText().toString(), mFromTimeTextView.getText().toString(), false));
                    Date _toDate = sdfSource.parse(DateTimeUtility.ToFormattedDateTime(mToDateTextView.getText().toString(), mToTimeTextView.getText().toString(), false));

                    // Compares full date and time. For example, with both dates the same, a from
                    // time of 14:00 and a to time of 09:30 give a negative result and the alert;
                    // equal values pass.
                    if (_toDate.compareTo(_fromDate) < 0) {
                        //Invalid Date Range
                        final String title = getActivity().getString(R.string.title_invalid_date_range);
                        final String message = getActivity().getString(R.string.message_invalid_time_range);
                        final String okButton = getActivity().getString(R.string.ok);
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        };

                        getMainView().ShowAlertDialog(title, message, okButton, null, okListener, null);
                    } else {
                        //Execute Search
                        getMainView().SetBusyProcessing();
                        getMainView().GetTrips(fromDate, toDate);
                        mLastTenTripsHeaderTextView.setText(R.string.search_results);
                        mIsSearchInvoked = true;
                    }
                } catch (Exception ex) {
                    if (DebugConstants.showLogMessages) {
                        Log.e(TAG, ex.toString());
                    }
                }
            } else {
                getMainView().ShowSnackbarMessage(getString(R.string.message_complete_search_criteria), Snackbar.LENGTH_LONG);
            }
        } else {
            getMainView().ShowSnackbarMessage(getString(R.string.message_complete_search_criteria), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Records the tapped field and tries to start the picker at the date in its text. If parsing
     * fails, the picker starts at today. The max date is the current moment, so future days cannot
     * be picked.
     */
    private void showDateDialog(TextView activeTextView) {
        setActiveTextView(activeTextView);
        Calendar fromDateCal = Calendar.getInstance();
        Calendar dateToUse = Calendar.getInstance();

        try {
            Date date = DateTimeUtility.getDateFromShortFormat(activeTextView.getText().toString());
            dateToUse.setTime(date);
        } catch (ParseException ex) {
            if (DebugConstants.showLogMessages) {
                Log.e(TAG, ex.toString());
            }
        }

        DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(TripSearchFragment.this, dateToUse.get(Calendar.YEAR), dateToUse.get(Calendar.MONTH), dateToUse.get(Calendar.DAY_OF_MONTH));
        dpd.setMaxDate(fromDateCal);
        dpd.setThemeDark(false);
        dpd.show(getActivity().getFragmentManager(), "DATE_PICKER");
    }

    /**
     * Starts the picker at the field's HH:mm value, or at the current time if parsing fails. The
     * final true argument sets 24-hour mode, which matches the HH:mm text written back.
     */
    private void showTimeDialog(TextView activeTextView) {
        setActiveTextView(activeTextView);

        Calendar timeToUse = Calendar.getInstance();
        try {
            SimpleDateFormat sdfSource = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date time = sdfSource.parse(activeTextView.getText().toString());
            timeToUse.set(Calendar.HOUR_OF_DAY, time.getHours());
            timeToUse.set(Calendar.MINUTE, time.getMinutes());

        } catch (ParseException ex) {
            if (DebugConstants.showLogMessages) {
                Log.e(TAG, ex.toString());
            }
        }

        com.wdullaer.materialdatetimepicker.time.TimePickerDialog tpd = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(TripSearchFragment.this, timeToUse.get(Calendar.HOUR_OF_DAY), timeToUse.get(Calendar.MINUTE), true);
        tpd.setThemeDark(false);
        tpd.show(getActivity().getFragmentManager(), "TIME_PICKER");
    }

    private IMainView getMainView() {
        return MainPresenter.getMainView();
    }

    public TextView getActiveTextView() {
        return mActiveTextView;
    }

    public void setActiveTextView(TextView activeTextView) {
        this.mActiveTextView = activeTextView;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int y, int m, int d) {
        try {
            int month = m + 1;
            // Reads the active field through the fragment found in R.id.container, cast to this
            // class. Only ParseException is caught, so any other exception from the lookup or cast
            // is not handled here.
            Fragment tripSearchFragment = getParentFragmentManager().findFragmentById(R.id.container);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            boolean isFromDate = ((TripSearchFragment) tripSearchFragment).getActiveTextView().getId() == mFromDateTextView.getId();

            // Both current fields are parsed as yyyy-MM-dd, and then the tapped one is replaced by
            // the pick. The picker month is zero-based, so m=0 and d=5 give "01" and "05". Only
            // whole days are compared, so an equal from and to day is accepted.
            Date _fromDate = sdf.parse(mFromDateTextView.getText().toString());
            Date _toDate = sdf.parse(mToDateTextView.getText().toString());
            if (isFromDate) {
                _fromDate = sdf.parse(String.valueOf(y) + "-" + FormatDate(month) + "-" + FormatDate(d));
            } else {
                _toDate = sdf.parse(String.valueOf(y) + "-" + FormatDate(month) + "-" + FormatDate(d));
            }

            // When the new range would end before it starts, the field keeps its old text and an
            // alert explains why.
            if (_toDate.compareTo(_fromDate) < 0) {
                //Invalid Date Range
                final String title = getActivity().getString(R.string.title_invalid_date_range);
                final String message = getActivity().getString(R.string.message_invalid_date_range);
                final String okButton = getActivity().getString(R.string.ok);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                };

                getMainView().ShowAlertDialog(title, message, okButton, null, okListener, null);
            } else {

                // Written through the format_date resource with the year, the padded month and the
                // padded day, in that argument order.
                String date = String.format(getActivity().getString(R.string.format_date),
                        String.valueOf(y), FormatDate(month), FormatDate(d));
                ((TripSearchFragment) tripSearchFragment).getActiveTextView().setText(date);
            }
        } catch (ParseException ex) {
            if (DebugConstants.showLogMessages) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    @Override
    public void onTimeSet(com.wdullaer.materialdatetimepicker.time.RadialPickerLayout radialPickerLayout, int h, int m) {
        // Returns without writing if the container holds another fragment. Otherwise it writes the
        // time, so h=7 and m=5 become "07" and "05" in the format_time resource.
        Fragment tripSearchFragment = getParentFragmentManager().findFragmentById(R.id.container);
        if ((tripSearchFragment instanceof TripSearchFragment) == false) {
            return;
        }
        String time = String.format(getActivity().getString(R.string.format_time), FormatTime(h), FormatTime(m));
        ((TripSearchFragment) tripSearchFragment).getActiveTextView().setText(time);
    }

    /**
     * Left-pads with zeros to at least two digits. Values of 100 or more keep every digit, so 123
     * stays "123".
     */
    private static String FormatTime(int i) {
        return String.format("%02d", i);
    }

    /**
     * Same padding as FormatTime, used for month and day, so 3 becomes "03".
     */
    private static String FormatDate(int d) {
        return String.format("%02d", d);
    }

    /**
     * Delivered on the main thread by EventBus, per its onEventMainThread naming. It updates only
     * the first trip whose boxed id equals the event id, then redraws. With a null list the loop
     * throws, and the exception is caught and only logged.
     */
    public void onEventMainThread(Events.TripTypeChanged event) {
        try {
            for (VehicleTrip trip : mCurrentTripList) {
                if (trip.getId().equals(event.getTripId())) {
                    trip.setIsBusiness(event.getIsBusiness());
                    mListView.invalidate();
                    mTripSearchListAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception ex) {
            if (DebugConstants.showLogMessages) {
                Log.e(TAG, ex.toString());
            }
        }
    }
}
