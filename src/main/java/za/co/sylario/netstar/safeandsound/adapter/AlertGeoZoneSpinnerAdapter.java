/*
 * Feeds a spinner with geozones: the closed spinner shows the selected zone's name in one layout,
 * and the open list shows each zone's name in a second layout. All the methods read the same list
 * by position, so a position must run from zero to the list size minus one.
 */
package za.co.sylario.netstar.safeandsound.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.model.Geozone;

/**
 * A custom ArrayAdapter used by the Spinner in the Alert Geofence Item
 * creation/update dialog. The adapter displays a Vehicle's (linked) geozones.
 */
public class AlertGeoZoneSpinnerAdapter extends ArrayAdapter<Geozone> {

	// Declare Variables
	private Activity mActivity;
	private int mLayoutResourceId, mDropDownViewResourceId;
	private List<Geozone> mGeoZones;

	/**
	 * Each layout id must contain the text view its method looks up: SpinnerDetailTextView for the
	 * closed view and SpinnerDetailDropDownTextView for the drop-down. Otherwise findViewById
	 * returns null and setText throws.
	 */
	public AlertGeoZoneSpinnerAdapter(Activity activity, int layoutResourceId,
			int dropDownViewResourceId, List<Geozone> geoZones) {
		super(activity, layoutResourceId, geoZones);
		mActivity = activity;
		mLayoutResourceId = layoutResourceId;
		mDropDownViewResourceId = dropDownViewResourceId;
		mGeoZones = geoZones;
	}

	@Override
	public int getCount() {
		return mGeoZones.size();
	}

	@Override
	public Geozone getItem(int position) {
		return mGeoZones.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row rather than the geozone.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// A recycled view is reused as it is and only its text is replaced, so a row taken over
		// from another position still shows the right name.
		if (view == null) {

			LayoutInflater inflater = mActivity.getLayoutInflater();
			view = inflater.inflate(mLayoutResourceId, parent, false);

			TextView txtName = (TextView) view
					.findViewById(R.id.SpinnerDetailTextView);

			txtName.setText(mGeoZones.get(position).getName());

		} else {

			TextView txtName = (TextView) view
					.findViewById(R.id.SpinnerDetailTextView);

			txtName.setText(mGeoZones.get(position).getName());
		}

		return view;
	}

	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {

		if (view == null) {

			LayoutInflater inflater = mActivity.getLayoutInflater();
			view = inflater.inflate(mDropDownViewResourceId, parent, false);

			TextView txtName = (TextView) view
					.findViewById(R.id.SpinnerDetailDropDownTextView);

			txtName.setText(mGeoZones.get(position).getName());

		} else {

			TextView txtName = (TextView) view
					.findViewById(R.id.SpinnerDetailDropDownTextView);

			txtName.setText(mGeoZones.get(position).getName());
		}
		return view;
	}

}
