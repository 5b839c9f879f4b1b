/*
 * Shows the vehicles that other users have shared with the current user and lets the user remove
 * one of them. Requests go to a SharedWithUserPresenter, and it reports back through the
 * Successful and Unsuccessful callbacks. A successful fetch is sorted by registration and shown in
 * a RecyclerView; an empty fetch shows an empty-state text instead. Busy indicators, snackbars and
 * dialogs go through the main view, which is looked up statically on MainPresenter each time.
 * mVehicleId holds the last vehicle whose removal was requested, so a retry dialog can send the
 * same request again.
 */
package za.co.sylario.netstar.safeandsound.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.adapter.VehiclesSharedWithUserListAdapter;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.fragmentInterface.ISharedWithUserFragment;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.model.SharedVehicle;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.presenter.SharedWithUserPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.ISharedWithUserPresenter;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

public class SharedWithUserFragment extends Fragment implements ISharedWithUserFragment {
    public static final String TAG = SharedWithUserFragment.class.getSimpleName();
    /**
     * Kept across view recreation. onCreateView returns this cached view, so inflation, presenter
     * creation and the first fetch happen once per fragment instance.
     */
    private View mRootView;

    private ISharedWithUserPresenter mSharedWithUserPresenter;

    private TextView mSharedWithUserEmptyTextView;
    private RecyclerView mSharedWithUserRecyclerView;
    private VehiclesSharedWithUserListAdapter mSharedWithUserAdapter;
    /**
     * Stays -1 until DeleteVehicleSharedWithUser passes the connectivity check. The retry
     * listeners in the delete failure dialog read it.
     */
    private Long mVehicleId = -1L;

    //region FRAGMENT LAYOUT
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (DebugConstants.showLogMessages) Log.d(TAG, "onCreateView");
        /* Inflate the layout for this fragment */
        if (mRootView != null) {
            if (DebugConstants.showLogMessages) Log.d(TAG, "Restoring View");
        } else {
            mRootView = inflater.inflate(R.layout.fragment_shared_with_me, container, false);

            // The views must be bound before the fetch starts, because the retrieval callbacks
            // write straight to the text view, recycler view and adapter fields.
            initialiseComponents();

            mSharedWithUserPresenter = new SharedWithUserPresenter(this);

            RetrieveVehiclesSharedWithUser();
        }

        return mRootView;
    }

    @Override
    public SafeAndSoundApplication getSafeAndSoundApplication() {
        // Casts the hosting activity's application object to the app's own application type for
        // the presenter.
        return (SafeAndSoundApplication) getActivity().getApplication();
    }
    //endregion

    //region VIEW MANAGEMENT
    @Override
    public void DeleteVehicleSharedWithUser(long vehicleId) {
        // With no main view there is nowhere to show feedback, so the call does nothing: no
        // request is made and no message is shown.
        if (getMainView() != null) {
            if (!CheckConnectivity.isOnline(getActivity())) {
                getMainView().ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
            } else {
                // Stored before the request goes out, so a retry from the failure dialog resends
                // the same id.
                mVehicleId = vehicleId;

                mSharedWithUserPresenter.DeleteVehicleSharedWithUser(vehicleId);
                // The failure callbacks clear this busy state with SetFinishProcessing.
                getMainView().SetBusyProcessing();
            }
        }
    }

    @Override
    public void DeleteVehicleSharedWithUserSuccessful() {
        // Reloads the list so the removed vehicle disappears. The event is posted sticky, so a
        // subscriber that registers later still receives the map refresh.
        RetrieveVehiclesSharedWithUser();
        EventBus.getDefault().postSticky(new Events.RefreshVehicleMap());
    }

    @Override
    public void DeleteVehicleSharedWithUserUnsuccessful(String errorMessage, int responseCode) {
        getMainView().SetFinishProcessing();
        if (DebugConstants.showLogMessages) Log.e(TAG, "" + errorMessage);
        String title;
        String message;
        String positiveActionText = null;
        String negativeActionText = null;
        DialogInterface.OnClickListener onPositiveClickListener = null;
        DialogInterface.OnClickListener onNegativeClickListener = null;

        // Picks the dialog from the HTTP code. A timeout (408) and any other unlisted code offer
        // Retry and Cancel with a fixed message. A 400 shows the server's errorMessage with only
        // OK, leaving the negative text and listener null.
        switch (responseCode) {
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                title = getString(R.string.title_timeout_error);
                message = getString(R.string.message_failed_deleting_vehicle_shared_with_user);
                positiveActionText = getString(R.string.retry);
                negativeActionText = getString(R.string.cancel);

                onPositiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Going back through the public method rechecks connectivity and shows the
                        // busy state again before resending.
                        DeleteVehicleSharedWithUser(mVehicleId);
                        dialog.dismiss();
                    }
                };

                onNegativeClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                break;

            case HttpURLConnection.HTTP_BAD_REQUEST:
                title = getString(R.string.title_failed_delete_vehicle_shared_with_user);
                message = errorMessage;
                positiveActionText = getString(R.string.ok);

                onPositiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                break;

            default: {
                title = getString(R.string.title_network_error);
                message = getString(R.string.message_failed_deleting_vehicle_shared_with_user);
                positiveActionText = getString(R.string.retry);
                negativeActionText = getString(R.string.cancel);

                onPositiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteVehicleSharedWithUser(mVehicleId);
                        dialog.dismiss();
                    }
                };

                onNegativeClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }
        }

        getMainView().ShowAlertDialog(title, message,
                positiveActionText, negativeActionText,
                onPositiveClickListener, onNegativeClickListener);
    }

    @Override
    public void RetrieveVehiclesSharedWithUser() {
        if (getMainView() != null) {
            // When offline, only a snackbar appears and the presenter is not called.
            if (!CheckConnectivity.isOnline(getActivity())) {
                getMainView().ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
            } else {
                mSharedWithUserPresenter.RetrieveVehiclesSharedWithUser();
                getMainView().SetBusyProcessing();
            }
        }
    }

    @Override
    public void RetrieveVehiclesSharedWithUserSuccessful(ArrayList<SharedVehicle> sharedVehicles) {
        // A null or empty list takes the else branch and shows the empty-state text.
        if (sharedVehicles != null && sharedVehicles.size() > 0) {
            // Sorts the list in place by lower-cased registration, so case does not affect order.
            // For example, "ca 2" comes before "ND 1" because "ca 2" < "nd 1", although a plain
            // compareTo would put "ND 1" first since uppercase letters sort before lowercase.
            Collections.sort(sharedVehicles, new Comparator<SharedVehicle>() {
                @Override
                public int compare(SharedVehicle t0, SharedVehicle t1) {
                    return t0.getVehicle().getRegistration().toLowerCase().compareTo(
                            t1.getVehicle().getRegistration().toLowerCase());
                }
            });

            mSharedWithUserEmptyTextView.setVisibility(View.GONE);
            mSharedWithUserRecyclerView.setVisibility(View.VISIBLE);

            // The adapter is normally created in initialiseComponents, so this branch usually runs
            // and refresh swaps in the new list. The else branch only stores a new adapter in the
            // field.
            if (mSharedWithUserAdapter != null) {
                mSharedWithUserAdapter.refresh(sharedVehicles);
            } else {
                mSharedWithUserAdapter = new VehiclesSharedWithUserListAdapter(this, sharedVehicles);
            }
        } else {
            // Also reached after a delete that empties the list, which hides any rows still held
            // by the adapter.
            mSharedWithUserEmptyTextView.setVisibility(View.VISIBLE);
            mSharedWithUserRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void RetrieveVehiclesSharedWithUserUnsuccessful(String errorMessage, int responseCode) {
        // Same dialog scheme as the delete failure. Here Retry issues the fetch again, and the 400
        // dialog uses its own title.
        getMainView().SetFinishProcessing();
        if (DebugConstants.showLogMessages) Log.e(TAG, "" + errorMessage);
        String title;
        String message;
        String positiveActionText = null;
        String negativeActionText = null;
        DialogInterface.OnClickListener onPositiveClickListener = null;
        DialogInterface.OnClickListener onNegativeClickListener = null;

        // 408 and the default branch differ only in title; both allow a retry, while 400 shows
        // only the server's message.
        switch (responseCode) {
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                title = getString(R.string.title_timeout_error);
                message = getString(R.string.message_failed_retrieving_vehicles_shared_with_user);
                positiveActionText = getString(R.string.retry);
                negativeActionText = getString(R.string.cancel);

                onPositiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RetrieveVehiclesSharedWithUser();
                        dialog.dismiss();
                    }
                };

                onNegativeClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                break;

            case HttpURLConnection.HTTP_BAD_REQUEST:
                title = getString(R.string.title_retrieve_my_shared_vehicles_error);
                message = errorMessage;
                positiveActionText = getString(R.string.ok);

                onPositiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                break;

            default: {
                title = getString(R.string.title_network_error);
                message = getString(R.string.message_failed_retrieving_vehicles_shared_with_user);
                positiveActionText = getString(R.string.retry);
                negativeActionText = getString(R.string.cancel);

                onPositiveClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RetrieveVehiclesSharedWithUser();
                        dialog.dismiss();
                    }
                };

                onNegativeClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
            }
        }

        getMainView().ShowAlertDialog(title, message,
                positiveActionText, negativeActionText,
                onPositiveClickListener, onNegativeClickListener);
    }
    //endregion

    //region INITIALISE COMPONENTS
    private void initialiseComponents() {
        //Layouts
        mSharedWithUserEmptyTextView = (TextView) mRootView.findViewById(R.id.SharedWithMeManagementEmptyTextView);
        // Both views are looked up in the root view, so mRootView must already be inflated when
        // this runs.
        mSharedWithUserRecyclerView = (RecyclerView) mRootView.findViewById(R.id.SharedWithMeManagementRecyclerView);

        //region shared vehicles
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        // Uses a LinearLayoutManager, which lays the shared vehicles out as a single scrolling
        // list.
        mSharedWithUserRecyclerView.setLayoutManager(layoutManager);
        // An empty adapter is attached at once so the RecyclerView has one before any data
        // arrives; later fetches refill it through refresh.
        mSharedWithUserAdapter = new VehiclesSharedWithUserListAdapter(this, new ArrayList<SharedVehicle>());
        mSharedWithUserRecyclerView.setAdapter(mSharedWithUserAdapter);
        //endregion

        mSharedWithUserEmptyTextView.setVisibility(View.VISIBLE);
        mSharedWithUserRecyclerView.setVisibility(View.GONE);
    }
    //endregion

    public IMainView getMainView() {
        // Looked up on every call, so the result can differ over time and may be null. The Delete
        // and Retrieve entry points check for null before using it.
        return MainPresenter.getMainView();
    }
}
