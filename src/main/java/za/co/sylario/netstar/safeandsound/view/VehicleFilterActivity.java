/*
 * Shows the subscriber's vehicles as a sorted list of checkboxes and lets the user choose which
 * ones are displayed, then sends that choice to the server through the presenter. Setup builds the
 * controls and asks the presenter for the vehicle list, and the presenter answers through
 * RetrieveVehicleListSuccessful or RetrieveVehicleListUnsuccessful. Pressing update stores the
 * ticked IDs in vehicleIDs and submits them. On success, SetVehicleDisplayIDsSuccessful saves
 * those IDs on the subscriber and rebuilds the vehicle map held by MainActivity. On failure, an
 * alert offers a retry that resends the same vehicleIDs.
 */
package za.co.sylario.netstar.safeandsound.view;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.presenter.MyVehiclesFilterPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IMyVehiclesFilterPresenter;
import za.co.sylario.netstar.safeandsound.utility.DrawableUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;
import za.co.sylario.netstar.safeandsound.viewInterface.IMyVehicleFilterView;

/**
 * Vehicle Filter(Vehicle Management) activity view deals with user input for filtering/viewing vehicles
 */
public class VehicleFilterActivity extends BaseActivity implements IMyVehicleFilterView {

    private static final String TAG = "VehicleFilterActivity";
    private IMyVehiclesFilterPresenter mMyVehicleFilterPresenter = null;
    private LinearLayout mVehiclesContentLinearLayout;
    private CheckBox mVehicleFilterCheckAll;
    private Button mVehicleFilterUpdateButton;
    /**
     * Sorted copy of the retrieved vehicles. Checkbox rows are added to the layout in this same
     * order, so child index i in mVehiclesContentLinearLayout matches index i here.
     */
    private ArrayList<Vehicle> mVehicleList;
    /**
     * IDs sent by the last update click, or null when select-all was ticked. The success callback
     * and the retry buttons read it again, so it must not change between sending and the reply.
     */
    private List<Integer> vehicleIDs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Replaces the default up arrow with a back icon tinted to the button text colour.
            actionBar.setHomeAsUpIndicator(DrawableUtility.getTintedDrawable(this.getApplicationContext(), R.drawable.ic_action_navigation_arrow_back, R.color.button_text_color));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On API 21 and above, finishAfterTransition lets any exit transition play before closing,
        // and older versions just finish. The event still goes on to super in both cases.
        if (item.getItemId() == android.R.id.home) {
            // Handle the up navigation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSetPresenters() {
        mMyVehicleFilterPresenter = new MyVehiclesFilterPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vehicle_filter;
    }

    /**
     * Unboxes the list into a new int array in the same order. A null list returns null, so the
     * "all vehicles" case from the update click reaches the presenter as null and is not turned
     * into an empty array.
     */
    int[] toIntArray(List<Integer> list) {
        if (list == null) {
            return null;
        }

        int[] ret = new int[list.size()];
        for (int i = 0; i < ret.length; i++)
            ret[i] = list.get(i);
        return ret;
    }

    @Override
    protected void onSetControls() {
        mVehicleFilterCheckAll = (CheckBox) findViewById(R.id.vehicleFilterCheckAll);
        mVehiclesContentLinearLayout = (LinearLayout) findViewById(R.id.vehicleFilterLinearLayout);
        mVehicleFilterUpdateButton = (Button) findViewById(R.id.VehicleFilterUpdateButton);
        // Update starts disabled and is only enabled by user clicks on a row or on select-all, so
        // an unchanged selection cannot be resubmitted.
        mVehicleFilterUpdateButton.setEnabled(false);
        mVehicleFilterUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collect the IDs of all checked vehicles
                vehicleIDs = new ArrayList<>();
                // Relies on the row order matching mVehicleList. If the first and third rows are
                // ticked, the IDs of mVehicleList.get(0) and get(2) are collected. An ID whose
                // string form is outside int range makes parseInt throw NumberFormatException.
                for (int i = 0; i < mVehiclesContentLinearLayout.getChildCount(); i++)
                    if ((mVehiclesContentLinearLayout.getChildAt(i) instanceof CheckBox) && ((CheckBox) mVehiclesContentLinearLayout.getChildAt(i)).isChecked())
                        vehicleIDs.add(Integer.parseInt(mVehicleList.get(i).getId().toString()));

                // A ticked select-all overrides the collected list and sends null in place of
                // every ID.
                if (mVehicleFilterCheckAll.isChecked()) {
                    vehicleIDs = null;
                }

                mMyVehicleFilterPresenter.UpdateVehicleFilter(SettingsConfiguration.getApiToken(), toIntArray(vehicleIDs));
            }
        });

        //Select / unselect all
        mVehicleFilterCheckAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The click has already toggled the box, so isChecked gives the new state.
                // Unticking clears every row and warns that at least one vehicle is needed.
                if (mVehicleFilterCheckAll.isChecked()) {
                    CheckAll();
                    HideLastSnackbar();
                    mVehicleFilterUpdateButton.setEnabled(true);
                } else {
                    UnCheckAll();
                    mVehicleFilterUpdateButton.setEnabled(false);
                    ShowSnackbarMessage(getString(R.string.vehicle_filter_minimum), Snackbar.LENGTH_LONG);
                }
            }
        });

        GetVehicleList();
    }

    /**
     * Get vehicle list from API
     */
    private void GetVehicleList() {

        // When offline, only a snackbar is shown and no request is made, so the list stays empty
        // until the screen is set up again.
        if (!CheckConnectivity.isOnline(VehicleFilterActivity.this))
            ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
        else
            mMyVehicleFilterPresenter.GetVehicleList();
    }

    private void UnCheckAll() {
        for (int i = 0; i < mVehiclesContentLinearLayout.getChildCount(); i++) {
            if (mVehiclesContentLinearLayout.getChildAt(i) instanceof CheckBox)
                ((CheckBox) mVehiclesContentLinearLayout.getChildAt(i)).setChecked(false);
        }
    }

    /**
     * Retrieve vehicle list using API response
     *
     * @param vehiclesList Vehicles returned by the API
     */
    @Override
    public void RetrieveVehicleListSuccessful(LongSparseArray<Vehicle> vehiclesList) {
        // Earlier rows are removed first, so a second successful retrieval rebuilds the list
        // rather than appending duplicates.
        mVehiclesContentLinearLayout = (LinearLayout) findViewById(R.id.vehicleFilterLinearLayout);
        if (mVehiclesContentLinearLayout.getChildCount() > 0)
            mVehiclesContentLinearLayout.removeAllViews();

        //Sort the vehicle list ascending by registration number
        mVehicleList = new ArrayList<>(vehiclesList.size());
        for (int i = 0; i < vehiclesList.size(); i++) {
            // LongSparseArray is walked by position, and keyAt(i) gives the key used to fetch each
            // vehicle.
            Vehicle myVehicle = vehiclesList.get(vehiclesList.keyAt(i));
            mVehicleList.add(myVehicle);
        }
        Collections.sort(mVehicleList, new Comparator<Vehicle>() {
            @Override
            public int compare(Vehicle stopResult2, Vehicle stopResult1) {
                // Ascending order by String.compareTo on registration, which is case-sensitive and
                // character by character. For example, "CA 123" sorts before "GP 45" because 'C'
                // precedes 'G'. A null registration throws NullPointerException.
                return stopResult2.getRegistration().compareTo(stopResult1.getRegistration());
            }
        });

        // The stored display selection. Null is treated further down as every vehicle selected.
        int[] currentVehicleDisplayIds = getSafeAndSoundApplication().getSubscriber().getVehicleDisplayIDs();
        //Add the checkbox list for each vehicle
        for (final Vehicle myVehicle : mVehicleList) {
            final CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.checkbox, null);
            checkBox.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.label_on_white_text_color));
            checkBox.setTextSize(16);

            String vehicleLabel = myVehicle.getRegistration();

            // The vehicle name is shown only when the subscriber's label setting equals "Name" and
            // the name is not blank after trimming. Otherwise the registration is shown.
            if (myVehicle.getVehicleName() != null)
                if (getSafeAndSoundApplication().getSubscriber().getVehicleLabel().equals("Name"))
                    if (!myVehicle.getVehicleName().trim().isEmpty())
                        vehicleLabel = myVehicle.getVehicleName();

            checkBox.setText(vehicleLabel);
            checkBox.setChecked(false);

            // A row is pre-ticked when its vehicle ID appears in the stored selection. setChecked
            // does not fire the click listener, so these calls leave the update button alone.
            if (currentVehicleDisplayIds != null)
                for (int id : currentVehicleDisplayIds) {
                    if (id == myVehicle.getId())
                        checkBox.setChecked(true);
                }

            // The click has already flipped the box before this runs. Unticking clears select-all
            // and enables update, and then scans every row. If no row remains ticked, update is
            // disabled again and the minimum-selection snackbar is shown. Ticking enables update
            // and hides any earlier snackbar.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //If the item is unchecked check if anything else is checked
                    if (!checkBox.isChecked()) {
                        boolean isAnyChecked = false;
                        mVehicleFilterUpdateButton.setEnabled(true);
                        mVehicleFilterCheckAll.setChecked(false);
                        // Check whether any CheckBox is still checked
                        for (int i = 0; i < mVehiclesContentLinearLayout.getChildCount(); i++)
                            if ((mVehiclesContentLinearLayout.getChildAt(i) instanceof CheckBox) && ((CheckBox) mVehiclesContentLinearLayout.getChildAt(i)).isChecked())
                                isAnyChecked = true;

                        if (!isAnyChecked) {
                            ShowSnackbarMessage(getString(R.string.vehicle_filter_minimum), Snackbar.LENGTH_LONG);
                            mVehicleFilterUpdateButton.setEnabled(false);
                        }
                    } else {
                        mVehicleFilterUpdateButton.setEnabled(true);
                        HideLastSnackbar();
                    }
                }
            });

            mVehiclesContentLinearLayout.addView(checkBox);
        }

        // After a rebuild the ticks match what is stored, so there is nothing new to submit yet.
        mVehicleFilterUpdateButton.setEnabled(false);

        // With no stored selection every row is ticked and select-all is ticked too. When the
        // stored selection has exactly as many IDs as there are vehicles, every row is ticked but
        // select-all is left unticked.
        if (currentVehicleDisplayIds == null) {
            CheckAll();
            mVehicleFilterCheckAll.setChecked(true);
        } else
            //Check if all vehicle in subscriber is checked
            if (currentVehicleDisplayIds.length == mVehicleList.size()) {
                CheckAll();
                mVehicleFilterCheckAll.setChecked(false);
            }
    }

    /**
     * Uses the main view held statically by MainPresenter, which shows the alert dialogs for this
     * screen.
     */
    private IMainView getMainView() {
        return MainPresenter.getMainView();
    }

    private void CheckAll() {
        for (int i = 0; i < mVehiclesContentLinearLayout.getChildCount(); i++) {
            if (mVehiclesContentLinearLayout.getChildAt(i) instanceof CheckBox)
                ((CheckBox) mVehiclesContentLinearLayout.getChildAt(i)).setChecked(true);
        }
    }

    /**
     * Display error message
     *
     * @param responseMessage Response message
     * @param errorCode       Error code
     */
    @Override
    public void RetrieveVehicleListUnsuccessful(String responseMessage, int errorCode) {
        if (DebugConstants.showLogMessages)
            Log.e(TAG, responseMessage);

        // Ends the main view's processing state before the error is shown.
        getMainView().SetFinishProcessing();

        String title = getString(R.string.title_retrieve_user_details_error);
        String message = responseMessage;
        String positiveButtonText = getString(R.string.ok);
        String negativeButtonText = null;

        // Create the listeners (callbacks) to handle button presses.
        DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeOnClickListener = null;

        // A 408 timeout shows a timeout title with retry and cancel buttons. Any code other than
        // 400 shows a network-error title with the same buttons. A 400 keeps the server's message
        // with a single OK button.
        if (errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) { //HTTP Error code 408;
            title = getString(R.string.title_timeout_error);
            message = getString(R.string.message_failed_retrieving_user_details);
            positiveButtonText = getString(R.string.retry);
            negativeButtonText = getString(R.string.cancel);

            positiveOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //TODO:Retry
                    dialog.dismiss();
                }
            };

            negativeOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //TODO:Cancel
                    dialog.dismiss();
                }
            };
        } else //HTTP Error code 400;
        if (errorCode != HttpURLConnection.HTTP_BAD_REQUEST) {
            title = getString(R.string.title_network_error);
            message = getString(R.string.message_failed_retrieving_user_details);
            positiveButtonText = getString(R.string.retry);
            negativeButtonText = getString(R.string.cancel);

            positiveOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //TODO:Retry
                    dialog.dismiss();
                }
            };

            negativeOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //TODO:Cancel
                    dialog.dismiss();
                }
            };
        }

        getMainView().ShowAlertDialog(title, message, positiveButtonText, negativeButtonText, positiveOnClickListener, negativeOnClickListener);
    }

    /**
     * Puts the filtered map on MainActivity's static holder and has its vehicle helper rebuild the
     * list from it.
     */
    public void updateVehicleMap(LongSparseArray<Vehicle> vehicleMap) {
        MainActivity.setVehicleMap(vehicleMap);
        MainActivity.getVehicleHelper().createVehicleList(vehicleMap);
    }

    /**
     * Do something after updating the vehicle filter
     */
    @Override
    public void SetVehicleDisplayIDsSuccessful() {
        // The submitted IDs are stored on the subscriber and read back just below, so null here
        // means every vehicle is kept.
        getSafeAndSoundApplication().getSubscriber().setDisplayVehicleIds(toIntArray(vehicleIDs));

        LongSparseArray<Vehicle> vehicleMap = new LongSparseArray<>();
        //Keep only the vehicles selected for display
        int[] currentVehicleDisplayIds = getSafeAndSoundApplication().getSubscriber().getVehicleDisplayIDs();

        if (currentVehicleDisplayIds != null) {
            boolean myVehicleExists;
            for (Vehicle myVehicle : mVehicleList) {
                myVehicleExists = false;
                // A vehicle is put as soon as its ID matches. Because put is keyed by ID, putting
                // it again on later passes of the inner loop only overwrites the same entry, and
                // each selected vehicle appears once.
                for (int vehicleId : currentVehicleDisplayIds) {
                    if (vehicleId == myVehicle.getId()) {
                        myVehicleExists = true;
                    }

                    if (myVehicleExists)
                        vehicleMap.put(myVehicle.getId(), myVehicle);
                }
            }

            updateVehicleMap(vehicleMap);
        } else {
            for (Vehicle myVehicle : mVehicleList) {
                vehicleMap.put(myVehicle.getId(), myVehicle);
            }

            updateVehicleMap(vehicleMap);
        }

        // The new selection is now saved, so update stays disabled until the user changes a tick.
        mVehicleFilterUpdateButton.setEnabled(false);
    }

    /**
     * Display error message
     *
     * @param responseMessage Response message
     * @param errorCode       Error code
     */
    @Override
    public void SetVehicleDisplayIDsUnsuccessful(String responseMessage, int errorCode) {
        // Same dialog rules as the retrieval failure (408 timeout, 400 plain OK, any other code
        // network error), but with the filter-error text.
        MainPresenter.getMainView().SetFinishProcessing();

        String title = getString(R.string.title_set_vehicle_filter_error);
        String message = responseMessage;
        String positiveButtonText = getString(R.string.ok);
        String negativeButtonText = null;

        // Create the listeners (callbacks) to handle button presses.
        DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeOnClickListener = null;

        if (errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) { //HTTP Error code 408;
            title = getString(R.string.title_timeout_error);
            message = getString(R.string.title_set_vehicle_filter_error);
            positiveButtonText = getString(R.string.retry);
            negativeButtonText = getString(R.string.cancel);

            positiveOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    //Retry
                    mMyVehicleFilterPresenter.UpdateVehicleFilter(SettingsConfiguration.getApiToken(), toIntArray(vehicleIDs));

                    dialog.dismiss();
                }
            };

            negativeOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Cancel
                    dialog.dismiss();
                }
            };

        } else //HTTP Error code 400;
        if (errorCode != HttpURLConnection.HTTP_BAD_REQUEST) {
            title = getString(R.string.title_network_error);
            message = getString(R.string.title_set_vehicle_filter_error);
            positiveButtonText = getString(R.string.retry);
            negativeButtonText = getString(R.string.cancel);

            positiveOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    //Retry
                    mMyVehicleFilterPresenter.UpdateVehicleFilter(SettingsConfiguration.getApiToken(), toIntArray(vehicleIDs));

                    dialog.dismiss();
                }
            };

            negativeOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Cancel
                    dialog.dismiss();
                }
            };
        }

        MainPresenter.getMainView().ShowAlertDialog(title, message, positiveButtonText, negativeButtonText, positiveOnClickListener, negativeOnClickListener);
    }
}
