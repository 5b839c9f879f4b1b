/*
 * Shows the user's work items in an expandable list grouped by job status, loading them in two
 * steps through the presenter created in initialiseComponents. The status list is requested first;
 * its success callback stores the statuses as headings and then requests the items. The items'
 * success callback puts each item under its matching heading, sorts each group by preferred
 * date-time, hides empty groups and refreshes the adapter. If either request fails, the empty
 * message and a retry dialog are shown, and the retry starts again from the status list. The
 * refresh button and the EventBus refresh event reuse any headings already held, and GetWorkItem
 * maps a selected group and child text back to an item.
 */
package za.co.sylario.netstar.safeandsound.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.adapter.WorkItemsExpandableListAdapter;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.common.SettingsConfiguration;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IWorkItemFragment;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.model.WorkItem;
import za.co.sylario.netstar.safeandsound.model.WorkItemGroup;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.presenter.WorkItemPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IWorkItemPresenter;
import za.co.sylario.netstar.safeandsound.utility.DateTimeUtility;
import za.co.sylario.netstar.safeandsound.utility.DialogUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

public class WorkItemFragment extends Fragment implements IWorkItemFragment
{

    private static final String TAG = "WorkItemFragment";
    private TextView mWorkItemEmptyTextView;
    private TextView mWorkItemLastUpdated;
    private LinearLayout mWorkItemHeadingsLayout;
    private ExpandableListView mWorkItemExpandableListView;
    private WorkItemsExpandableListAdapter mWorkItemExpandableListAdapter;
    /**
     * Full status list from the last successful status request, used as the group order; it is
     * null until then, and that null is what makes retrieveHeadingsOrWorkItems fetch statuses
     * before items.
     */
    private List<String> mWorkItemHeadings;
    /**
     * Copy of every heading, empty groups included, rebuilt on each populate and returned by
     * getWorkItemHeadings; null until the first non-empty item list arrives.
     */
    private List<String> mWorkItemHeadingsTemp;
    /**
     * Item list from the last item callback, kept in the order it arrived because grouping sorts
     * separate lists, and searched by GetWorkItem; may be null.
     */
    private ArrayList<WorkItem> mWorkItemList;
    private Button mRefreshButton;
    private IWorkItemPresenter mWorkItemPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_work_item, container, false);

        initialiseComponents(rootView);

        // Sets the shared toolbar title and drawer indicator through MainActivity's static
        // accessors, then hides the main view's vehicle action container and search results
        // button.
        MainActivity.getToolbarHelper().setToolbarTitle(getString(R.string.title_fragment_work_item));
        MainActivity.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        getMainView().HideVehicleActionContainer();
        getMainView().HideSearchResultsButton();

        //Register EventBus
        EventBus.getDefault().register(this);

        return rootView;
    }

    private IMainView getMainView()
    {
        return MainPresenter.getMainView();
    }

    private void initialiseComponents(View fragmentView)
    {
        // The presenter receives this fragment as its callback target, so the Successful and
        // Unsuccessful methods below are where its requests report back.
        mWorkItemPresenter = new WorkItemPresenter(this);
        mWorkItemEmptyTextView = (TextView) fragmentView.findViewById(R.id.WorkItemsEmptyTextView);
        mWorkItemLastUpdated = (TextView) fragmentView.findViewById(R.id.WorkItemLastUpdated);
        mWorkItemHeadingsLayout = (LinearLayout) fragmentView.findViewById(R.id.WorkItemsHeadings);

        mRefreshButton = (Button) fragmentView.findViewById(R.id.btnRefreshWorkItemList);
        mWorkItemExpandableListView = (ExpandableListView) fragmentView.findViewById(R.id.WorkItemListView);

        // Must come after the findViewById calls, since setHandlers attaches a listener to
        // mRefreshButton.
        setHandlers();

        ArrayList<String> headingArrayList = new ArrayList<>();
        HashMap<String, List<String>> groupedWorkItems = new HashMap<>();
        // The adapter starts with empty heading and group collections, so the list view has an
        // adapter before any data arrives; populateExpandableListView later swaps the data in
        // through refresh.
        mWorkItemExpandableListAdapter = new WorkItemsExpandableListAdapter(getActivity(), this, headingArrayList, groupedWorkItems);

        mWorkItemExpandableListView.setChildDivider(ContextCompat.getDrawable(getActivity(), R.color.transparent));
        mWorkItemExpandableListView.setAdapter(mWorkItemExpandableListAdapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each resume fetches the statuses again even when headings are held, so the grouping
        // follows the newest status list; offline, nothing is requested and the busy state is not
        // set.
        if (CheckConnectivity.networkAvailable(getActivity(), getMainView()))
        {
            getMainView().SetBusyProcessing();
            mWorkItemPresenter.GetWorkItemStatusList(SettingsConfiguration.getApiToken());
        }
    }

    private void setHandlers()
    {
        mRefreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The refresh button reuses the headings already held and fetches the status list
                // only when none are held. The last-updated label is stamped before the request
                // goes out.
                if (CheckConnectivity.networkAvailable(getActivity(), getMainView()))
                {
                    getMainView().SetBusyProcessing();
                    refreshWorkItems();
                    retrieveHeadingsOrWorkItems();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    private void refreshWorkItems()
    {
        // Stamped with the device's current time, both when the button is pressed and again when
        // items arrive.
        mWorkItemLastUpdated.setText(DateTimeUtility.GetFriendlyDateTimeString(Calendar.getInstance().getTime()));
    }

    /**
     * Returns the copy built in populateExpandableListView rather than the live heading list, so
     * callers also see statuses hidden for having no items.
     */
    public List<String> getWorkItemHeadings(){
        return mWorkItemHeadingsTemp;
    }

    private void retrieveWorkItems()
    {
        // Offline, no request is sent, so no callback follows.
        if(CheckConnectivity.networkAvailable(getActivity(), getMainView())) {
            mWorkItemPresenter.RetrieveWorkItem(SettingsConfiguration.getApiToken());
        }
    }

    /**
     * Without headings (the status list failed or was skipped offline) the status list is fetched
     * first, and its success callback then fetches the items.
     */
    private void retrieveHeadingsOrWorkItems()
    {
        if (mWorkItemHeadings == null)
        {
            if (CheckConnectivity.networkAvailable(getActivity(), getMainView()))
            {
                mWorkItemPresenter.GetWorkItemStatusList(SettingsConfiguration.getApiToken());
            }
        }
        else
        {
            retrieveWorkItems();
        }
    }

    @Override
    public void onDestroyView()
    {
        // Unregistering here pairs with the registration in onCreateView, so refresh events are
        // delivered only while the views their handler touches exist.
        super.onDestroyView();

        //Unregister EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public SafeAndSoundApplication getSafeAndSoundApplication()
    {
        // Relies on getActivity(), so it can only be used while the fragment is attached.
        return (SafeAndSoundApplication) getActivity().getApplication();
    }

    @Override
    public WorkItem GetWorkItem(String workItemListItem, String workItemListChildItem)
    {
        // Starts from a blank WorkItem, so a missing list or no match returns a blank object
        // rather than null.
        WorkItem workItem = new WorkItem();
        if (mWorkItemList != null)
        {
            //Compare selected WorkItem in populated list to determine selected
            for (WorkItem item : mWorkItemList)
            {
                // Null descriptions are turned into empty strings so equals can be called on them;
                // this changes the stored items, not only the comparison.
                if (item.getDescription() == null)
                {
                    item.setDescription("");
                }

                // The first item in mWorkItemList order whose status equals the group text and
                // whose description equals the child text wins, so two items with the same status
                // and description always resolve to the earlier one.
                if (item.getJobStatus().equals(workItemListItem) && item.getDescription().equals(workItemListChildItem))
                {
                    workItem = item;
                    break;
                }
            }
        }

        return workItem;
    }

    @Override
    public void RetrieveWorkItemsSuccessful(ArrayList<WorkItem> workItems)
    {
        // Stored before the size check, so GetWorkItem searches whatever arrived, including null.
        mWorkItemList = workItems;
        refreshWorkItems();

        // A null or empty list shows the empty message and hides the list and its headings; in
        // both cases busy processing ends below.
        if (workItems != null && workItems.size() > 0)
        {
            populateExpandableListView(workItems);
            mWorkItemEmptyTextView.setVisibility(View.GONE);
            mWorkItemExpandableListView.setVisibility(View.VISIBLE);
            mWorkItemHeadingsLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            mWorkItemEmptyTextView.setVisibility(View.VISIBLE);
            mWorkItemExpandableListView.setVisibility(View.GONE);
            mWorkItemHeadingsLayout.setVisibility(View.GONE);
        }
        getMainView().SetFinishProcessing();
    }

    private void populateExpandableListView(ArrayList<WorkItem> workItems)
    {
        // One group is created per heading, in heading order, before any item is placed.
        ArrayList<WorkItemGroup> allWorkItems = new ArrayList<>();
        mWorkItemHeadingsTemp = new ArrayList<>();

        //Add all headings from 'mWorkItemHeadings' to 'allWorkItems' to populate the expandable list
        for (int i = 0; i < mWorkItemHeadings.size(); i++)
        {
            WorkItemGroup group = new WorkItemGroup(mWorkItemHeadings.get(i));
            allWorkItems.add(group);
            mWorkItemHeadingsTemp.add(mWorkItemHeadings.get(i));

        }

        // An item is added to every group whose name equals its job status, and an item whose
        // status matches no heading is left out. Example: headings [Open, Closed] with items A
        // (Open), B (Open) and C (Pending) put A and B under Open, leave Closed empty and drop C.
        for (WorkItem item : workItems)
        {
            for (int i = 0; i < allWorkItems.size(); i++)
            {
                if (item.getJobStatus().equals(allWorkItems.get(i).getGroupName()))
                {
                    allWorkItems.get(i).getworkItems().add(item);
                }
            }
        }

        //Loop through 'allWorkItems' to sort
        for (int i = 0; i < allWorkItems.size(); i++)
        {
            //Sort 'allWorkItems' items by preffered date of job
            Collections.sort(allWorkItems.get(i).getworkItems(), new Comparator<WorkItem>()
            {
                @Override
                public int compare(WorkItem workItem1, WorkItem workItem2)
                {
                    // Sorts each group's own list by the natural order of the preferred date-time,
                    // so mWorkItemList keeps its original order.
                    return workItem1.getPreferredDateTime().compareTo(workItem2.getPreferredDateTime());
                }
            });

            // Child labels are the descriptions in sorted order; with A at 10:00 and B at 09:00
            // under Open, the children become B's description then A's.
            for (int j = 0; j < allWorkItems.get(i).getworkItems().size(); j++)
            {
                String name = allWorkItems.get(i).getworkItems().get(j).getDescription();
                allWorkItems.get(i).getGroupChildren().add(name);
            }
        }

        HashMap<String, List<String>> groupedWorkItems = new HashMap<>();
        // Starts from every heading, in status-list order.
        List<String> visibleHeadings = new ArrayList<>(mWorkItemHeadings);

        //Check all headers of 'mWorkItemHeadings'
        for (int i = 0; i < allWorkItems.size(); i++)
        {
            //Remove heading if no child
            if (allWorkItems.get(i).getGroupChildren().size() == 0)
            {
                // This removes the heading from the shown copy only, so mWorkItemHeadings keeps
                // every status. For example, headings [A, B, C] with no B items show [A, C], and a
                // refresh from the button still groups by [A, B, C].
                visibleHeadings.remove(allWorkItems.get(i).getGroupName());
            }
            // Empty groups still get a map entry, so the map can hold keys that are not among the
            // shown headings; with duplicate headings, the later group's children replace the
            // earlier ones under the shared key.
            groupedWorkItems.put(allWorkItems.get(i).getGroupName(), allWorkItems.get(i).getGroupChildren());
        }

        //Refresh Expandable list
        if (mWorkItemExpandableListAdapter != null)
        {
            mWorkItemExpandableListAdapter.refresh(visibleHeadings, groupedWorkItems);
        }
    }

    @Override
    public void RetrieveWorkItemsUnsuccessful(String errorBody, int errorCode)
    {
        retrieveFailed(errorBody);
    }

    @Override
    public void GetWorkItemStatusListSuccessful(List<String> workItemStatuses)
    {
        // Headings are replaced as a whole before the item request, so the grouping that follows
        // uses the newest statuses.
        mWorkItemHeadings = workItemStatuses;
        retrieveWorkItems();
    }

    @Override
    public void GetWorkItemStatusListUnsuccessful(String errorBody, int errorCode)
    {
        retrieveFailed(errorBody);
    }

    /**
     * Both failure callbacks share this path: it stops busy processing, hides the list and shows
     * the empty message, then offers a retry dialog with the error body as its details.
     */
    private void retrieveFailed(String errorBody)
    {
        mWorkItemEmptyTextView.setVisibility(View.VISIBLE);
        mWorkItemExpandableListView.setVisibility(View.GONE);
        getMainView().SetFinishProcessing();

        String errorHeading = getString(R.string.message_failed_generic_only);
        String errorDetails = errorBody;

        // setup an OnClickListener for the retry button
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                getMainView().SetBusyProcessing();
                // Retry starts again from the status list even when only the item request failed,
                // because the status list's success callback fetches the items anyway.
                mWorkItemPresenter.GetWorkItemStatusList(SettingsConfiguration.getApiToken());
            }
        };

        // Display the dialog
        DialogUtility.showAlertDialog(getActivity(), errorHeading, errorDetails, getString(R.string.retry), onClickListener, R.style.DialogStyle, 405);

        // Runs after the dialog is shown and swaps the empty message for the retrieval-failure
        // text; the headings layout keeps whatever visibility it had.
        mWorkItemEmptyTextView.setText(R.string.message_failed_retrieving_work_items);
    }

    /**
     * greenrobot EventBus delivers methods named onEventMainThread on the main thread, so the
     * refresh here can touch views directly.
     */
    public void onEventMainThread(Events.RefreshAlertManagement refreshAlertManagement)
    {
        // Any exception from a refresh triggered by this event is caught here, and it is only
        // logged when DebugConstants.showLogMessages is set.
        try
        {
            retrieveHeadingsOrWorkItems();
        }
        catch (Exception ex)
        {
            if (DebugConstants.showLogMessages)
            {
                Log.e(TAG, ex.toString());
            }
        }
    }

    public IMainView getMainActivity()
    {
        return getMainView();
    }

}
