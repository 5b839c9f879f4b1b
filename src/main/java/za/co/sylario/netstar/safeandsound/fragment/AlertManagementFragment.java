/*
 * Shows the user's alert notifications in an expandable list grouped by each alert's editor
 * metadata, with "Geo-Fencing" alerts shown under a group titled "Geo Zone". When the view is
 * created it attaches an empty adapter, sets the toolbar, asks the presenter to fetch alerts if
 * online, and registers on EventBus. The presenter's success callback caches the list and rebuilds
 * the adapter's groups; the failure callbacks show a dialog chosen by HTTP status. Edit, delete
 * and lookup requests arrive as a group title and child name, which are matched back against the
 * cached list. A successful delete or a RefreshAlertManagement event starts a new fetch.
 */
package za.co.sylario.netstar.safeandsound.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.adapter.AlertManagementExpandableListAdapter;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IAlertManagementFragment;
import za.co.sylario.netstar.safeandsound.model.AlertNotification;
import za.co.sylario.netstar.safeandsound.model.AlertNotificationGroup;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.presenter.AlertManagementPresenter;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IAlertManagementPresenter;
import za.co.sylario.netstar.safeandsound.view.AlertAddEditActivity;
import za.co.sylario.netstar.safeandsound.view.ZoneManagementActivity;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

/**
 * View side of the alert-management presenter contract; the presenter built in
 * initialiseComponents is handed this fragment for its callbacks.
 */
public class AlertManagementFragment extends Fragment implements IAlertManagementFragment {
    private static final String TAG = AlertManagementFragment.class.getSimpleName();

    private ExpandableListView mAlertExpandableListView;
    private AlertManagementExpandableListAdapter mAlertManagementExpandableListAdapter;
    private TextView mAddAlertTextView;
    private TextView mAlertsEmptyTextView;
    private Button mManageZonesButton;

    /**
     * Created anew in each onCreateView through initialiseComponents, so each new view gets its
     * own presenter.
     */
    private IAlertManagementPresenter mAlertManagementPresenter;

    /**
     * Last list delivered by the presenter, null until the first successful fetch. The same object
     * is sorted in place and has null names replaced with "" by populateExpandableListView, so
     * later lookups scan it in name order.
     */
    private ArrayList<AlertNotification> mAlertNotificationList;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public AlertManagementFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate fragment view
        View view = inflater.inflate(R.layout.fragment_alert_management, container, false);

        // initialise components
        initialiseComponents(view);

        // Title and drawer indicator are set through MainActivity's static toolbar helpers each
        // time the view is created, so coming back to this fragment restores them.
        MainActivity.getToolbarHelper().getToolbar().setTitle(getActivity().getString(R.string.title_fragment_alert_management));
        MainActivity.getToolbarHelper().setToolbarTitle(getActivity().getString(R.string.title_fragment_alert_management));
        MainActivity.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);

        // The main view comes statically from MainPresenter; its vehicle actions and
        // search-results button are hidden while this screen shows.
        getMainView().HideVehicleActionContainer();
        getMainView().HideSearchResultsButton();

        // update alert notification list
        retrieveAlertNotifications();

        // register fragment to eventbus class
        EventBus.getDefault().register(this);

        // The fetch has already started and the fragment is registered by now; register here and
        // unregister in onDestroyView tie event delivery to the life of the view, while the list
        // widgets exist.
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Without this, EventBus keeps a reference to the fragment, and the next onCreateView
        // would register an already registered subscriber, which EventBus rejects with an
        // exception.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the presenter, binds the widgets, wires the click handlers and attaches an adapter
     * with an empty title list and detail map; real content arrives later through refresh in
     * populateExpandableListView.
     */
    private void initialiseComponents(View view) {
        // initialise alert management presenter
        mAlertManagementPresenter = new AlertManagementPresenter(this);

        mAddAlertTextView = view.findViewById(R.id.AddAlertTextView);
        mAlertsEmptyTextView = view.findViewById(R.id.AlertsEmptyTextView);
        mManageZonesButton = view.findViewById(R.id.ManageZonesButton);
        mAlertExpandableListView = view.findViewById(R.id.AlertListView);
        setHandlers();

        // Empty collections so the list shows nothing until the first successful fetch.
        ArrayList<String> mExpandableListTitle = new ArrayList<>();
        HashMap<String, List<String>> mExpandableListDetail = new HashMap<>();

        // The adapter gets the application context rather than the activity, plus this fragment.
        mAlertManagementExpandableListAdapter =
                new AlertManagementExpandableListAdapter(getActivity().getApplicationContext(), this, mExpandableListTitle, mExpandableListDetail);
        // A transparent color drawable as the child divider hides the lines between child rows.
        mAlertExpandableListView.setChildDivider(ContextCompat.getDrawable(getActivity(), R.color.transparent));
        mAlertExpandableListView.setAdapter(mAlertManagementExpandableListAdapter);
    }

    private void setHandlers() {
        mAddAlertTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scene-transition options so the opened activity animates in from this one.
                Bundle mOptionsBundle =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();

                Intent mAlertAddEditIntent = new Intent(getActivity(), AlertAddEditActivity.class);
                // "CREATE" with a fresh, empty AlertNotification; EditAlertNotification uses
                // "EDIT" with an existing item under the same extra key. putExtra accepts the
                // object only because AlertNotification is Serializable or Parcelable.
                mAlertAddEditIntent.putExtra("ACTION", "CREATE");
                mAlertAddEditIntent.putExtra("ALERT_NOTIFICATION_ITEM", new AlertNotification());
                getActivity().startActivity(mAlertAddEditIntent, mOptionsBundle);
            }
        });

        mManageZonesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle mOptionsBundle =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();

                // Zone management opens with no extras.
                Intent mZoneManagementIntent = new Intent(getActivity(), ZoneManagementActivity.class);
                getActivity().startActivity(mZoneManagementIntent, mOptionsBundle);
            }
        });
    }

    /**
     * Fetched from MainPresenter on every call rather than cached in a field.
     */
    private IMainView getMainView() {
        return MainPresenter.getMainView();
    }

    @Override
    public SafeAndSoundApplication getSafeAndSoundApplication() {
        // The cast throws ClassCastException if the application class is not
        // SafeAndSoundApplication.
        return (SafeAndSoundApplication) getActivity().getApplication();
    }

    /**
     * Offline, it only shows a snackbar: no busy state is set and the list is left as it is.
     * Online, it sets busy mode and asks the presenter to fetch with the stored API token; the
     * result comes back through RetrieveAlertNotificationsSuccessful or Unsuccessful. Retry
     * buttons, successful deletes and refresh events all come through here.
     */
    private void retrieveAlertNotifications() {
        if (!CheckConnectivity.isOnline(getActivity()))
            getMainView().ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
        else {
            // put screen in processing mode
            getMainView().SetBusyProcessing();

            // retrieve alert notifications
            mAlertManagementPresenter.RetrieveAlertNotifications(SettingsConfiguration.getApiToken());
        }
    }

    /**
     * The cache is replaced even when the new list is null, in which case later Edit, Delete and
     * Get lookups find nothing.
     */
    @Override
    public void RetrieveAlertNotificationsSuccessful(ArrayList<AlertNotification> pAlertNotificationList) {
        // set private alert notification list
        mAlertNotificationList = pAlertNotificationList;

        // check if there are any alerts available
        if (mAlertNotificationList != null && mAlertNotificationList.size() > 0) {
            // populate alert list expandable listview
            populateExpandableListView(pAlertNotificationList);

            // Example: a list of two alerts fills the adapter and swaps the empty message for the
            // list; a null or empty list does the reverse.
            mAlertsEmptyTextView.setVisibility(View.GONE);
            mAlertExpandableListView.setVisibility(View.VISIBLE);
        } else {
            mAlertsEmptyTextView.setVisibility(View.VISIBLE);
            mAlertExpandableListView.setVisibility(View.GONE);
        }
    }

    /**
     * Ends busy mode and shows the empty message before choosing a dialog by error code.
     */
    @Override
    public void RetrieveAlertNotificationsUnsuccessful(String pErrorDescription, int pErrorCode) {
        mAlertsEmptyTextView.setVisibility(View.VISIBLE);
        mAlertExpandableListView.setVisibility(View.GONE);

        getMainView().SetFinishProcessing();

        if (DebugConstants.showLogMessages) Log.e(TAG, pErrorDescription);

        // Defaults used by the 400 case: failure title, a single OK button that only dismisses,
        // and no negative button because its label and listener stay null.
        String mDialogTitle = getString(R.string.title_failed_retrieving_alert_list);
        String mButtonPositiveLabel = getString(R.string.ok);

        String mDialogMessage = null;
        String mButtonNegativeLabel = null;
        DialogInterface.OnClickListener mButtonPositiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener mButtonNegativeOnClickListener = null;

        // 408 gives a timeout title with Retry and Cancel. 400 keeps the default title and OK and
        // shows the server's description as the message. Any other code, such as 500, gives a
        // network-error title with Retry and Cancel.
        switch (pErrorCode) {
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                mDialogTitle = getString(R.string.title_timeout_error);
                mDialogMessage = getString(R.string.message_failed_retrieving_alert_notifications);
                mButtonPositiveLabel = getString(R.string.retry);
                mButtonNegativeLabel = getString(R.string.cancel);
                mButtonPositiveOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry goes back through retrieveAlertNotifications, so it rechecks
                        // connectivity and may show the snackbar instead of fetching.
                        retrieveAlertNotifications();

                        dialog.dismiss();
                    }
                };
                mButtonNegativeOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                mDialogMessage = pErrorDescription;
                break;
            default:
                mDialogTitle = getString(R.string.title_network_error);
                mDialogMessage = getString(R.string.message_failed_retrieving_alert_notifications);
                mButtonPositiveLabel = getString(R.string.retry);
                mButtonNegativeLabel = getString(R.string.cancel);
                mButtonPositiveOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retrieveAlertNotifications();

                        dialog.dismiss();
                    }
                };
                mButtonNegativeOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                break;
        }

        getMainView().ShowAlertDialog(
                mDialogTitle,
                mDialogMessage,
                mButtonPositiveLabel,
                mButtonNegativeLabel,
                mButtonPositiveOnClickListener,
                mButtonNegativeOnClickListener
        );
    }

    /**
     * Only asks for confirmation here; the matching alert is looked up when Proceed is tapped,
     * against the cache as it stands at that moment.
     */
    @Override
    public void DeleteAlertNotification(String pExpandableListViewGroup, String pExpandableListViewChild) {
        if (DebugConstants.showLogMessages)
            Log.d(TAG, "DeleteAlertNotification: group: " + pExpandableListViewGroup + " | child: " + pExpandableListViewChild);

        String mDialogTitle = getString(R.string.title_delete_alert);
        String mDialogMessage = getString(R.string.message_proceed);
        String mButtonPositiveLabel = getString(R.string.proceed);
        String mButtonNegativeLabel = getString(R.string.cancel);
        DialogInterface.OnClickListener mButtonPositiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // get alert notification
                if (mAlertNotificationList != null) {
                    // An alert matches when its editor metadata equals the group and its name
                    // equals the child, or when its metadata is "Geo-Fencing" and the group is
                    // "Geo Zone", the same renaming populateExpandableListView uses. Example:
                    // metadata "Geo-Fencing", name "Home" is shown as "Home" under "Geo Zone"; the
                    // first test fails and the second matches. Only the first match is deleted.
                    for (AlertNotification bAlertNotification : mAlertNotificationList) {
                        // A null name becomes "" on the cached object so the equals calls below
                        // cannot throw; "" is also the name the list shows for it.
                        if (bAlertNotification.getName() == null) bAlertNotification.setName("");

                        if (bAlertNotification.getEditorMetadata().equals(pExpandableListViewGroup)) {
                            if (bAlertNotification.getName().equals(pExpandableListViewChild)) {

                                // Deletes by the alert's id; success triggers
                                // DeleteAlertNotificationSuccessful, which fetches again.
                                mAlertManagementPresenter.DeleteAlertNotification(SettingsConfiguration.getApiToken(), bAlertNotification.getId());

                                dialog.dismiss();
                                // Return skips the dismiss at the end, so the dialog is dismissed
                                // once.
                                return;

                            }
                        }
                        if (bAlertNotification.getEditorMetadata().equals("Geo-Fencing") && "Geo Zone".equals(pExpandableListViewGroup)) {
                            if (bAlertNotification.getName().equals(pExpandableListViewChild)) {

                                mAlertManagementPresenter.DeleteAlertNotification(SettingsConfiguration.getApiToken(), bAlertNotification.getId());

                                dialog.dismiss();
                                return;

                            }
                        }
                    }
                }

                // Reached when no alert matched or nothing is cached: the dialog closes and
                // nothing is deleted.
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener mButtonNegativeOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        getMainView().ShowAlertDialog(
                mDialogTitle,
                mDialogMessage,
                mButtonPositiveLabel,
                mButtonNegativeLabel,
                mButtonPositiveOnClickListener,
                mButtonNegativeOnClickListener
        );
    }

    /**
     * Busy mode is set again by the fetch, and the list is rebuilt from the server without the
     * deleted alert.
     */
    @Override
    public void DeleteAlertNotificationSuccessful() {
        retrieveAlertNotifications();
    }

    /**
     * Same dialog scheme as a failed fetch, with delete texts: 408 gives timeout, 400 shows the
     * server message with OK, and anything else gives a network error.
     */
    @Override
    public void DeleteAlertNotificationUnsuccessful(String pErrorDescription, int pErrorCode) {
        getMainView().SetFinishProcessing();

        if (DebugConstants.showLogMessages) Log.e(TAG, pErrorDescription);

        String mDialogTitle = getString(R.string.title_failed_delete_alert);
        String mButtonPositiveLabel = getString(R.string.ok);

        String mDialogMessage = null;
        String mButtonNegativeLabel = null;
        DialogInterface.OnClickListener mButtonPositiveOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener mButtonNegativeOnClickListener = null;

        switch (pErrorCode) {
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                mDialogTitle = getString(R.string.title_timeout_error);
                mDialogMessage = getString(R.string.message_failed_deleting_alert_notification);
                mButtonPositiveLabel = getString(R.string.retry);
                mButtonNegativeLabel = getString(R.string.cancel);
                mButtonPositiveOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry here fetches the list again; it does not resend the delete
                        // request.
                        retrieveAlertNotifications();

                        dialog.dismiss();
                    }
                };
                mButtonNegativeOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                mDialogMessage = pErrorDescription;
                break;
            default:
                mDialogTitle = getString(R.string.title_network_error);
                mDialogMessage = getString(R.string.message_failed_deleting_alert_notification);
                mButtonPositiveLabel = getString(R.string.retry);
                mButtonNegativeLabel = getString(R.string.cancel);
                mButtonPositiveOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retrieveAlertNotifications();

                        dialog.dismiss();
                    }
                };
                mButtonNegativeOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                break;
        }

        getMainView().ShowAlertDialog(
                mDialogTitle,
                mDialogMessage,
                mButtonPositiveLabel,
                mButtonNegativeLabel,
                mButtonPositiveOnClickListener,
                mButtonNegativeOnClickListener
        );
    }

    /**
     * Uses the same group and child matching as DeleteAlertNotification and opens the editor for
     * the first match with "EDIT". If nothing matches or the cache is null, nothing happens.
     */
    @Override
    public void EditAlertNotification(String pExpandableListViewGroup, String pExpandableListViewChild) {
        if (DebugConstants.showLogMessages)
            Log.d(TAG, "EditAlertNotification: group: " + pExpandableListViewGroup + " | child: " + pExpandableListViewChild);

        // get alert notification
        if (mAlertNotificationList != null) {
            for (AlertNotification bAlertNotification : mAlertNotificationList) {
                if (bAlertNotification.getName() == null) bAlertNotification.setName("");

                if (bAlertNotification.getEditorMetadata().equals(pExpandableListViewGroup)) {
                    if (bAlertNotification.getName().equals(pExpandableListViewChild)) {

                        Bundle mOptionsBundle =
                                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();

                        Intent mAlertAddEditIntent = new Intent(getActivity(), AlertAddEditActivity.class);
                        mAlertAddEditIntent.putExtra("ACTION", "EDIT");
                        mAlertAddEditIntent.putExtra("ALERT_NOTIFICATION_ITEM", bAlertNotification);
                        getActivity().startActivity(mAlertAddEditIntent, mOptionsBundle);

                        break;

                    }
                }
                // Reached only when the first test did not break out; it covers "Geo-Fencing"
                // alerts listed under "Geo Zone".
                if (bAlertNotification.getEditorMetadata().equals("Geo-Fencing") && "Geo Zone".equals(pExpandableListViewGroup)) {
                    if (bAlertNotification.getName().equals(pExpandableListViewChild)) {

                        Bundle mOptionsBundle =
                                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle();

                        Intent mAlertAddEditIntent = new Intent(getActivity(), AlertAddEditActivity.class);
                        mAlertAddEditIntent.putExtra("ACTION", "EDIT");
                        mAlertAddEditIntent.putExtra("ALERT_NOTIFICATION_ITEM", bAlertNotification);
                        getActivity().startActivity(mAlertAddEditIntent, mOptionsBundle);

                        break;

                    }
                }
            }
        }
    }

    /**
     * Never returns null: if no cached alert matches the group and child, the caller gets a new,
     * empty AlertNotification.
     */
    @Override
    public AlertNotification GetAlertNotification(String pExpandableListViewGroup, String pExpandableListViewChild) {
        AlertNotification mAlertNotification = new AlertNotification();
        // get alert notification
        if (mAlertNotificationList != null) {
            for (AlertNotification bAlertNotification : mAlertNotificationList) {
                if (bAlertNotification.getName() == null) bAlertNotification.setName("");

                if (bAlertNotification.getEditorMetadata().equals(pExpandableListViewGroup)) {

                    if (bAlertNotification.getName().equals(pExpandableListViewChild)) {

                        mAlertNotification = bAlertNotification;

                        break;

                    }
                }
                if (bAlertNotification.getEditorMetadata().equals("Geo-Fencing") && "Geo Zone".equals(pExpandableListViewGroup)) {

                    if (bAlertNotification.getName().equals(pExpandableListViewChild)) {

                        mAlertNotification = bAlertNotification;

                        break;

                    }
                }
            }
        }

        return mAlertNotification;
    }

    /**
     * Builds group titles, sorts them, fills each group with its alerts' names in name order, then
     * hands the title list and title-to-children map to the adapter. Example: Speed "b",
     * Geo-Fencing "Home", Speed "A" gives titles [Geo Zone, Speed], with Speed holding [A, b] and
     * Geo Zone holding [Home].
     */
    private void populateExpandableListView(ArrayList<AlertNotification> pAlertNotificationList) {
        ArrayList<String> mExpandableListTitle = new ArrayList<>();
        ArrayList<AlertNotificationGroup> mAlertNotificationGroups = new ArrayList<>();

        // setup unique groups
        for (AlertNotification bAlertNotification : pAlertNotificationList) {
            // Names must be non-null before the name sort below, which calls toLowerCase on them.
            if (bAlertNotification.getName() == null) bAlertNotification.setName("");

            // contains uses case-sensitive equals, so "Speed" and "speed" become two groups even
            // though the sort below ignores case.
            if (!mExpandableListTitle.contains(bAlertNotification.getEditorMetadata()) && !bAlertNotification.getEditorMetadata().equals("Geo-Fencing")) {
                mExpandableListTitle.add(bAlertNotification.getEditorMetadata());
            }
            // All "Geo-Fencing" alerts share one "Geo Zone" title, added once whichever alert
            // comes first.
            if (!mExpandableListTitle.contains("Geo Zone") && "Geo-Fencing".equals(bAlertNotification.getEditorMetadata())) {
                mExpandableListTitle.add("Geo Zone");
            }
        }

        // Sort Alphabetically
        Collections.sort(mExpandableListTitle, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Case-insensitive order, so "alpha" sorts before "Beta".
                return a.toLowerCase().compareTo(b.toLowerCase());
            }
        });

        // initialise alert notification group list
        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            mAlertNotificationGroups.add(new AlertNotificationGroup(mExpandableListTitle.get(i)));
        }

        // Add Child nodes // Sort Alphabetically
        Collections.sort(pAlertNotificationList, new Comparator<AlertNotification>() {
            @Override
            public int compare(AlertNotification a, AlertNotification b) {
                return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
            }
        });

        // Each alert lands in exactly one group: titles are unique, a plain title matches on equal
        // metadata, and "Geo-Fencing" never appears as a title, so those alerts match only the
        // "Geo Zone" check. Alerts with the same name in a group appear twice.
        for (AlertNotification bAlertNotification : pAlertNotificationList) {
            for (int i = 0; i < mAlertNotificationGroups.size(); i++) {
                if (bAlertNotification.getEditorMetadata().equals(mAlertNotificationGroups.get(i).getGroupName())) {
                    mAlertNotificationGroups.get(i).getGroupChildren().add(bAlertNotification.getName());
                }
                if ("Geo Zone".equals(mAlertNotificationGroups.get(i).getGroupName()) && "Geo-Fencing".equals(bAlertNotification.getEditorMetadata())) {
                    mAlertNotificationGroups.get(i).getGroupChildren().add(bAlertNotification.getName());
                }
            }
        }

        // Groups were built in title order, so index i of the titles and of the groups refer to
        // the same group.
        HashMap<String, List<String>> mExpandableListDetail = new HashMap<>();
        for (int i = 0; i < mExpandableListTitle.size(); i++) {
            mExpandableListDetail.put(mExpandableListTitle.get(i), mAlertNotificationGroups.get(i).getGroupChildren());
        }

        // The adapter is created in initialiseComponents before any fetch starts, so it is
        // normally set here.
        if (mAlertManagementExpandableListAdapter != null) {
            mAlertManagementExpandableListAdapter.refresh(mExpandableListTitle, mExpandableListDetail);
        }
    }

    /**
     * By EventBus naming, a method called onEventMainThread receives posted RefreshAlertManagement
     * events on the main thread while the fragment is registered. Any exception from the fetch is
     * caught and logged only when debug logging is on, so it does not reach EventBus.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(Events.RefreshAlertManagement refreshAlertManagement) {
        try {
            // update alert notification list
            retrieveAlertNotifications();
        } catch (Exception e) {
            if (DebugConstants.showLogMessages)
                Log.e(TAG, e.toString());
        }
    }
}
