/*
 * Shows status headings as groups and work item descriptions as their children, reading both from
 * a heading list and a map of child lists keyed by heading. Group and child views are inflated
 * once and reused, with their text reset on each bind. Each child row gets a click listener that
 * builds a job information Intent from the fragment's lookup. refresh swaps both collections
 * together and redraws, so the headings and the map stay in step.
 */
package za.co.sylario.netstar.safeandsound.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.fragment.WorkItemFragment;
import za.co.sylario.netstar.safeandsound.view.JobInformationActivity;

/**
 * Work items grouped under their status headings, each child being an item's description.
 * Tapping a child opens its job information with the item and the status list.
 */
public class WorkItemsExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private WorkItemFragment mWorkItemFragment;
	private List<String> mListDataHeader;
	/**
	 * Child lists are keyed by heading. Every heading in mListDataHeader needs an entry here.
	 */
	private HashMap<String, List<String>> mListDataChild;

	public WorkItemsExpandableListAdapter(Context context, WorkItemFragment workItemFragment,
										  List<String> listDataHeader, HashMap<String, List<String>> listChildData) {
		mContext = context;
		mWorkItemFragment = workItemFragment;
		mListDataHeader = listDataHeader;
		mListDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Finds the heading at groupPosition, then that heading's child list; a heading without a
		// map entry gives null here, and get on it throws.
		return mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is just the child's index, so it is unique only within its group; hasStableIds
		// returns false, so the list does not rely on it across changes.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
							 boolean isLastChild, View view, ViewGroup parent) {
		if (view == null) {
			// Inflated without a parent, so the inflater applies no layout params from the row's
			// root; once inflated, the view is reused whenever the list passes one back.
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_work_item, null);
		}
		TextView txtWorkItem = view.findViewById(R.id.WorkItemText);
		txtWorkItem.setText((String) getChild(groupPosition, childPosition));
		// A new listener is set on every bind and replaces the one from the row's earlier use, so
		// the captured positions always match the child now shown.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWorkItem(groupPosition, childPosition);
			}
		});
		return view;
	}

	/**
	 * The fragment finds the item by its status heading and description.
	 */
	private void openWorkItem(int groupPosition, int childPosition) {
		Intent intent = new Intent(mContext, JobInformationActivity.class);
		// For example, tapping child 2 under group 0 passes the heading text at index 0 and the
		// description at index 2 of that heading's list.
		intent.putExtra("workItem", mWorkItemFragment.GetWorkItem(getGroup(groupPosition).toString(), getChild(groupPosition, childPosition).toString()));
		// Copied into a new ArrayList because putStringArrayListExtra takes an ArrayList, whatever
		// list type the fragment returns.
		intent.putStringArrayListExtra("workItemStatus", new ArrayList<>(mWorkItemFragment.getWorkItemHeadings()));
		mContext.startActivity(intent);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Same lookup as getChild, so every heading needs a child list even when that list is
		// empty.
		return mListDataChild.get(mListDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mListDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.alert_management_list_group, null);
		}
		TextView lblListHeader = view.findViewById(R.id.AlertGroupNameTextView);
		// Bold is set again on each bind because a recycled view may be passed back.
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText((String) getGroup(groupPosition));
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void refresh(List<String> listDataHeader, HashMap<String, List<String>> listChildData) {
		mListDataHeader = listDataHeader;
		mListDataChild = listChildData;
		// Both references are replaced without copying, then the list rebuilds its groups and
		// children from them.
		notifyDataSetChanged();
	}
}
