package za.co.sylario.netstar.safeandsound.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IAlertManagementFragment;
import za.co.sylario.netstar.safeandsound.model.VehicleAlert;

/**
 * A custom ExpandableListAdapter used by the ExpandableListView in the
 * 'Manage Alerts' View, and displays a user's selectable Vehicle's saved alerts
 * categorised by the type of alert. The user can 'edit/update' or 'delete' an
 * alert from this list.
 */
public class AlertManagementExpandableListAdapter extends BaseExpandableListAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = AlertManagementExpandableListAdapter.class.getSimpleName();

	private Context mContext;
	private List<String> mListDataHeader; // header titles
	/**
	 * Child lists are keyed by header title. Every header in mListDataHeader needs an entry here,
	 * or getChild and getChildrenCount throw a NullPointerException.
	 */
	private HashMap<String, List<String>> mListDataChild;
	private IAlertManagementFragment mAlertManagementFragment;

	public AlertManagementExpandableListAdapter(Context context,
                                                IAlertManagementFragment alertManagementFragment, List<String> listDataHeader,
                                                HashMap<String, List<String>> listChildData) {
		// The lists are stored by reference. Later changes to them appear only after the adapter
		// is notified, for example through refresh.
		this.mContext = context;
		mAlertManagementFragment = alertManagementFragment;
		mListDataHeader = listDataHeader;
		mListDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Maps the group position to its header title, then takes the child at childPosititon from
		// the list stored under that title.
		return mListDataChild.get(mListDataHeader.get(groupPosition)).get(
				childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Deletes the selected user Vehicle's Alert using the Alert Management
	 * fragment.
	 */
	private void deleteAlert(int groupPosition, int childPosition) {
		
        // The fragment finds the alert by its category header and title text. A null child is
        // passed on as an empty title.
        String alertItemTitle;
		if (getChild(groupPosition, childPosition) == null)
			alertItemTitle = "";
		else alertItemTitle = getChild(groupPosition, childPosition).toString();

		// Retrieve the item's header category
        String itemCategory = getGroup(groupPosition).toString();
		
		// Delete Alert Indicator
		mAlertManagementFragment.DeleteAlertNotification(itemCategory, alertItemTitle);
	}

	/**
	 * Updates the selected user Vehicle's Alert using the Alert Management
	 * fragment.
	 */
	private void editAlert(int groupPosition, int childPosition) {
		String alertItemTitle;
		if (getChild(groupPosition, childPosition) == null)
			alertItemTitle = "";
		else alertItemTitle = getChild(groupPosition, childPosition).toString();

		// Retrieve the item's header category
        String itemCategory = getGroup(groupPosition).toString();

		// Edit Alert Indicator
        mAlertManagementFragment.EditAlertNotification(itemCategory, alertItemTitle);
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {

		// Children must be Strings, or this cast throws a ClassCastException.
		final String childText = (String) getChild(groupPosition, childPosition);

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.alert_management_list_item, null);
		}

		// Set vertical padding
		view.setPadding(0, 5, 0, 5);

		// The item's alert text
		TextView txtChildNotification = view
				.findViewById(R.id.AlertItemText);

		// The item's edit alert button
		ImageButton btnEditAlert = view
				.findViewById(R.id.EditAlertButton);

		// The item's delete alert button
		ImageButton btnDeleteAlert = view
				.findViewById(R.id.DeleteAlertButton);

		// Update Alert ListView item
		txtChildNotification.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Listeners are replaced on every bind, so a recycled row always acts on the
				// positions it currently shows.
				editAlert(groupPosition, childPosition);
			}
		});

		// Delete Alert
		btnDeleteAlert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAlert(groupPosition, childPosition);
			}
		});

		// Edit Alert
		btnEditAlert.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editAlert(groupPosition, childPosition);
			}
		});

		// Get selected item's title and determine whether the Alert is
		// enabled/active. If not, change its text color accordingly.
		String notificationText;
		if (getChild(groupPosition, childPosition) == null)
			notificationText = "";
		else notificationText = getChild(groupPosition, childPosition).toString();
		
		// Retrieve Alert from data source
		VehicleAlert selectedItem = mAlertManagementFragment.GetAlertNotification(getGroup(groupPosition).toString(), notificationText);
		// GetAlertNotification must return an alert for every listed child, because a null result
		// throws here. Inactive alerts use the hint colour and active ones use the primary colour.
		if (!selectedItem.getActive())
			txtChildNotification.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_hint));
		else
			txtChildNotification.setTextColor(ContextCompat.getColor(mContext, R.color.primary));

		txtChildNotification.setText(childText);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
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
		// Group and child ids are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {

		String headerTitle = (String) getGroup(groupPosition);
		
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.alert_management_list_group, null);
		}

		TextView lblListHeader = view
				.findViewById(R.id.AlertGroupNameTextView);
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);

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

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	public void refresh(List<String> listDataHeader,
                        HashMap<String, List<String>> listChildData) {

		// Both references are replaced together, so the headers and the map passed in must match
		// each other.
		mListDataHeader = listDataHeader;
		mListDataChild = listChildData;

		// Notify ExpandableListAdapter
		notifyDataSetChanged();
	}

}
