/*
 * Lists the shared vehicle access entries returned by the presenter, sorted by owner name, and
 * lets the user delete an entry or open the screen that creates a user. Requests go through the
 * presenter made in onCreateView, which answers through the Successful and Unsuccessful callbacks.
 * The fragment then fills the adapter, switches between the list and the empty-state text, or
 * shows an alert from the main view with an optional retry. A successful delete triggers a fresh
 * fetch, and so does a RefreshUserManagement event on the EventBus while the fragment is between
 * onCreate and onDestroy.
 */
package za.co.sylario.netstar.safeandsound.fragment;

import android.content.DialogInterface;
import android.content.Intent;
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
import za.co.sylario.netstar.safeandsound.adapter.ShareMyVehiclesListAdapter;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IShareMyVehiclesFragment;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.model.SharedVehicleAccess;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.presenter.ShareMyVehiclesPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IShareMyVehiclesPresenter;
import za.co.sylario.netstar.safeandsound.view.UserAddEditActivity;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

public class ShareMyVehiclesFragment extends Fragment implements IShareMyVehiclesFragment {
    public static final String TAG = ShareMyVehiclesFragment.class.getSimpleName();

    /**
     * Id of the entry last picked through DeleteUser, and -1 until then. The timeout and
     * network-error retry buttons resend this stored value, not the id given to
     * DeleteVehicleSharedAccess, so a direct call to that method leaves retry pointing at the
     * previous pick.
     */
    private Long mSharedVehicleAccessId = -1L;
    /**
     * Set only when the view is first inflated, so fetch and delete calls need onCreateView to
     * have run.
     */
    private IShareMyVehiclesPresenter mShareMyVehiclesPresenter;

    /**
     * Kept across onCreateView calls, so a returning fragment reuses the inflated view and its
     * adapter instead of inflating and fetching again.
     */
    private View mRootView;

    private TextView mAddUserTextView;
    private TextView mUserManagementEmptyTextView;
    private RecyclerView mUserManagementRecyclerView;
    private ShareMyVehiclesListAdapter mShareMyVehiclesListAdapter;

    public ShareMyVehiclesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here and removal in onDestroy mean refresh events still reach the fragment
        // after its view is destroyed, up to onDestroy.
        super.onCreate(savedInstanceState);

        // Register the EventBus events.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "onCreateView");
        }

        // On a later call, for example when coming back from the back stack, the same view is
        // returned with no new presenter and no refetch, so only the first call loads the list.
        if (mRootView != null) {
            if (DebugConstants.showLogMessages) {
                Log.d(TAG, "Restoring View");
            }
        } else {
            mRootView = inflater.inflate(R.layout.fragment_share_my_vehicles, container, false);

            initialiseComponents();

            // Initialise the presenter.
            mShareMyVehiclesPresenter = new ShareMyVehiclesPresenter(this);

            // Get the shared vehicles.
            RetrieveMySharedVehicles();
        }

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Now unregister the EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public SafeAndSoundApplication getSafeAndSoundApplication() {
        // Needs the fragment to be attached, because getActivity returns null otherwise and the
        // call throws.
        return (SafeAndSoundApplication)getActivity().getApplication();
    }

    @Override
    public void DeleteVehicleSharedAccess(long vehicleSharedAccessId) {
        // With no main view nothing is sent and no message is shown. When offline, a snackbar
        // replaces the request. When online, the presenter call is made first and the busy state
        // is set after it.
        if (getMainView() != null) {
            if (!CheckConnectivity.isOnline(getActivity())) {
                getMainView().ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
            } else {
                mShareMyVehiclesPresenter.DeleteVehicleSharedAccess(vehicleSharedAccessId);

                getMainView().SetBusyProcessing();
            }
        }
    }

    @Override
    public void DeleteVehicleSharedAccessSuccessful() {
        // Reloads the list rather than removing the row locally, so the shown entries match what
        // the presenter returns after the delete.
        RetrieveMySharedVehicles();
    }

    @Override
    public void DeleteVehicleSharedAccessUnsuccessful(String errorMessage, int errorCode) {
        getMainView().SetFinishProcessing();

        if (DebugConstants.showLogMessages) {
            // Appending an empty string makes a null errorMessage log as the text null.
            Log.e(TAG, errorMessage + "");
        }

        String title = getString(R.string.title_failed_delete_user);
        // The server text is kept as the message only in the 400 case; the other branches replace
        // it with a fixed string.
        String message = errorMessage;
        String posBtnTitle = getString(R.string.ok);
        String negBtnTitle = null;

        DialogInterface.OnClickListener posClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negClickListener = null;

        // There are three outcomes. 408 gives a timeout dialog with Retry and Cancel. 400 keeps
        // the failed-delete title with errorMessage, a single OK and null negative title and
        // listener. Any other code gives a network-error dialog with Retry and Cancel; for example
        // 500 fails the first test, passes errorCode != 400 and lands here.
        if (errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            // Time out exception.

            title = getString(R.string.title_timeout_error);
            message = getString(R.string.message_failed_deleting_user);
            posBtnTitle = getString(R.string.retry);
            negBtnTitle = getString(R.string.cancel);

            // Retry goes back through DeleteVehicleSharedAccess with the stored id, so it repeats
            // the main-view and connectivity checks and sets the busy state like a new request.
            posClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry the deletion.
                    DeleteVehicleSharedAccess(mSharedVehicleAccessId);

                    dialog.dismiss();
                }
            };

            negClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel and dismiss the dialog.
                    dialog.dismiss();
                }
            };
        } else if (errorCode != HttpURLConnection.HTTP_BAD_REQUEST) {
            // Other exception.

            title = getString(R.string.title_network_error);
            message = getString(R.string.message_failed_deleting_user);
            posBtnTitle = getString(R.string.retry);
            negBtnTitle = getString(R.string.cancel);

            posClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry the deletion.
                    DeleteVehicleSharedAccess(mSharedVehicleAccessId);

                    dialog.dismiss();
                }
            };

            negClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel and dismiss the dialog.
                    dialog.dismiss();
                }
            };
        }

        getMainView().ShowAlertDialog(title, message,
                posBtnTitle,
                negBtnTitle,
                posClickListener,
                negClickListener);
    }

    @Override
    public void RetrieveMySharedVehicles() {
        // Same guard order as the delete: no main view does nothing, offline shows a snackbar,
        // otherwise the presenter request is sent and then the busy state is set.
        if (getMainView() != null) {
            if (!CheckConnectivity.isOnline(getActivity())) {
                getMainView().ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
            } else {
                mShareMyVehiclesPresenter.RetrieveMySharedVehicles();

                getMainView().SetBusyProcessing();
            }
        }
    }

    @Override
    public void RetrieveMySharedVehiclesSuccessful(ArrayList<SharedVehicleAccess> sharedVehicleArrayList) {
        // A null or an empty list both show the empty-state text instead of the list.
        if (sharedVehicleArrayList != null && sharedVehicleArrayList.size() > 0) {
            // Sort by owner name.
            Collections.sort(sharedVehicleArrayList, new Comparator<SharedVehicleAccess>() {
                @Override
                public int compare(SharedVehicleAccess o1, SharedVehicleAccess o2) {
                    // Sorts the received list in place, ignoring case by lowering both names. Raw
                    // compareTo would put "Zed" before "amy" because uppercase letters sort first,
                    // while the lowered pair gives amy, zed.
                    return o1.getOwner().getName().toLowerCase().compareTo(o2.getOwner().getName().toLowerCase());
                }
            });

            // Show the recycle view and hide the empty text view.
            mUserManagementEmptyTextView.setVisibility(View.GONE);
            mUserManagementRecyclerView.setVisibility(View.VISIBLE);

            // initialiseComponents always creates the adapter and attaches it to the RecyclerView,
            // so after onCreateView this takes the refresh branch.
            if (mShareMyVehiclesListAdapter != null) {
                mShareMyVehiclesListAdapter.refresh(sharedVehicleArrayList);
            } else {
                // Initialise the adapter.
                mShareMyVehiclesListAdapter = new ShareMyVehiclesListAdapter(this, sharedVehicleArrayList);
            }
        } else {
            // Hide the recycle view and show the empty text view.
            mUserManagementEmptyTextView.setVisibility(View.VISIBLE);
            mUserManagementRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void RetrieveMySharedVehiclesUnsuccessful(String errorMessage, int errorCode) {
        getMainView().SetFinishProcessing();

        if (DebugConstants.showLogMessages) {
            Log.e(TAG, errorMessage + "");
        }

        String title = getString(R.string.title_retrieve_my_shared_vehicles_error);
        String message = errorMessage;
        String posBtnTitle = getString(R.string.ok);
        String negBtnTitle = null;

        DialogInterface.OnClickListener posClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negClickListener = null;

        // Same three-way choice as the delete failure. A 408 timeout, or any code other than 400,
        // offers Retry, which calls RetrieveMySharedVehicles again. A 400 shows errorMessage with
        // only OK.
        if (errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            // Time out exception.

            title = getString(R.string.title_timeout_error);
            message = getString(R.string.message_failed_retrieving_my_shared_vehicles);
            posBtnTitle = getString(R.string.retry);
            negBtnTitle = getString(R.string.cancel);

            posClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry the retrieval.
                    RetrieveMySharedVehicles();

                    dialog.dismiss();
                }
            };

            negClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel and dismiss the dialog.
                    dialog.dismiss();
                }
            };
        } else if (errorCode != HttpURLConnection.HTTP_BAD_REQUEST) {
            // Other exception.

            title = getString(R.string.title_network_error);
            message = getString(R.string.message_failed_retrieving_my_shared_vehicles);
            posBtnTitle = getString(R.string.retry);
            negBtnTitle = getString(R.string.cancel);

            posClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry the retrieval.
                    RetrieveMySharedVehicles();

                    dialog.dismiss();
                }
            };

            negClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel and dismiss the dialog.
                    dialog.dismiss();
                }
            };
        }

        getMainView().ShowAlertDialog(title, message,
                posBtnTitle,
                negBtnTitle,
                posClickListener,
                negClickListener);
    }

    /**
     * Must run after mRootView is inflated. The screen starts in the empty state with an empty
     * adapter already attached, so the list stays hidden until a non-empty result arrives.
     */
    private void initialiseComponents() {
        // Initialise the UI components.
        mAddUserTextView = mRootView.findViewById(R.id.AddUserTextView);
        mUserManagementEmptyTextView = mRootView.findViewById(R.id.UserManagementEmptyTextView);
        mUserManagementRecyclerView = mRootView.findViewById(R.id.UserManagementRecyclerView);

        // Show the empty text view.
        mUserManagementEmptyTextView.setVisibility(View.VISIBLE);
        mUserManagementRecyclerView.setVisibility(View.GONE);

        mAddUserTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start the user create activity.
                Intent userAddEditIntent = new Intent(getActivity(), UserAddEditActivity.class);
                userAddEditIntent.putExtra("ACTION", "CREATE");
                getActivity().startActivity(userAddEditIntent);
            }
        });

        // Set the manager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mUserManagementRecyclerView.setLayoutManager(layoutManager);
        mShareMyVehiclesListAdapter = new ShareMyVehiclesListAdapter(this,
                new ArrayList<SharedVehicleAccess>());
        mUserManagementRecyclerView.setAdapter(mShareMyVehiclesListAdapter);
    }

    /**
     * A null entry is ignored. The id is stored before deleting so the failure dialog's retry can
     * resend it.
     */
    public void DeleteUser(SharedVehicleAccess sharedVehicleAccess) {
        if (sharedVehicleAccess != null) {
            mSharedVehicleAccessId = sharedVehicleAccess.getId();
            DeleteVehicleSharedAccess(mSharedVehicleAccessId);
        }
    }

    public IMainView getMainView() {
        // The main view is held statically by MainPresenter rather than taken from this fragment's
        // activity, so it may be null; the request methods check for that.
        return MainPresenter.getMainView();
    }

    // Reload the shared vehicles when a refresh is requested.
    public void onEventMainThread(Events.RefreshUserManagement refreshUserManagement) {
        // Exceptions are caught and only logged when debug logging is on, so a failing refresh
        // does not propagate into EventBus.
        try {
            RetrieveMySharedVehicles();
        } catch (Exception ex) {
            if (DebugConstants.showLogMessages) {
                Log.e(TAG, ex.toString());
            }
        }
    }
}
