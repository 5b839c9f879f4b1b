/*
 * Lists the subscriber's geozones sorted by name and lets the user add a zone (by opening
 * ZoneMapActivity) or delete one through ZoneManagementPresenter, which answers through the
 * IZoneManagementView callbacks below. Each load and delete first checks connectivity, and when
 * offline it shows a snackbar instead of calling the presenter. A failure opens an alert dialog
 * whose buttons depend on the error code, and its Retry buttons re-enter RetrieveGeoZones or
 * DeleteGeoZone. The zone being deleted is kept in a static field so a retry can resend it. A
 * RefreshZoneManagement event posted on the EventBus also reloads the list.
 */
package za.co.sylario.netstar.safeandsound.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.adapter.ZoneManagementListAdapter;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.model.Geozone;
import za.co.sylario.netstar.safeandsound.presenter.ZoneManagementPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IZoneManagementPresenter;
import za.co.sylario.netstar.safeandsound.utility.DrawableUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IZoneManagementView;

public class ZoneManagementActivity extends BaseActivity implements IZoneManagementView
{
	private static final String TAG = "ZoneManagementActivity";
	/**
	 * Zone whose delete was last sent, kept so the timeout and network-error Retry buttons can
	 * resend it. Being static, it is shared by all instances of this activity and outlives any one
	 * of them. Only DeleteGeoZoneSuccessful sets it back to null.
	 */
	private static Geozone mDeleteGeoZone = null;
	
	// Initialization variables
	IZoneManagementPresenter mZoneManagementPresenter = null;

	// Identify UI Controls
	TextView mZoneEmptyTextView;
	TextView mAddZoneTextView;
	RecyclerView mZoneManagementRecyclerView;

	// Adapters / Array Lists / Other
	ZoneManagementListAdapter mZoneManagementListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// getSupportActionBar returns null when the theme gives no action bar, so the back arrow
		// is set up only when one exists.
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setHomeAsUpIndicator(DrawableUtility.getTintedDrawable(getApplicationContext(), R.drawable.ic_action_navigation_arrow_back, R.color.button_text_color));
		}

		// Paired with the unregister in onDestroy so the bus stops delivering
		// RefreshZoneManagement events to this activity, and stops holding it, once it is
		// destroyed.
		EventBus.getDefault().register(this);

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// finishAfterTransition exists only from API 21 (Lollipop), so older devices fall back
			// to a plain finish. The super call still runs for every item, including home.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				finishAfterTransition();
			} else {
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_zone_management;
	}

	@Override
	protected void onSetPresenters()
	{
		// Must be set before onSetControls runs, because that method calls RetrieveGeoZones, which
		// calls into this presenter.
		mZoneManagementPresenter = new ZoneManagementPresenter(this);
	}

	@Override
	protected void onSetControls()
	{
		mZoneManagementRecyclerView = (RecyclerView) findViewById(R.id.ZoneManagementRecyclerView);
		mZoneEmptyTextView = (TextView) findViewById(R.id.ZoneEmptyTextView);
		mAddZoneTextView = (TextView) findViewById(R.id.AddZoneTextView);

		mAddZoneTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Opens the map in create mode: the "ACTION" extra is "CREATE" and no zone is
				// attached.
				Intent zoneMapIntent = new Intent(ZoneManagementActivity.this, ZoneMapActivity.class);
				zoneMapIntent.putExtra("ACTION", "CREATE");
				startActivity(zoneMapIntent);
			}
		});

		// Recycler View - Layout Manager
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
		mZoneManagementRecyclerView.setLayoutManager(linearLayoutManager);

		// Recycler View - Adapter
		mZoneManagementListAdapter = new ZoneManagementListAdapter(this, new ArrayList<Geozone>());
		// The adapter starts with an empty list, so the RecyclerView has an adapter before the
		// first load returns. GetGeoZonesSuccessful later replaces the contents through refresh.
		mZoneManagementRecyclerView.setAdapter(mZoneManagementListAdapter);

		// The first load must stay after the adapter is attached, because a successful result
		// refreshes mZoneManagementListAdapter.
		RetrieveGeoZones();
	}

	@Override
	protected void onSetHandlers()
	{
		super.onSetHandlers();
	}

	// Essential
	private void RetrieveGeoZones()
	{
		// When offline, only a long snackbar is shown and the list on screen is left as it was.
		if (!CheckConnectivity.isOnline(this))
		{
			String message = getString(R.string.no_connectivity);
			ShowSnackbarMessage(message, Snackbar.LENGTH_LONG);
		}
		else
		{
			mZoneManagementPresenter.RetrieveGeoZones();
		}
	}

	/**
	 * A delete is sent only when the device is online and the zone is non-null with an id above 0.
	 * Anything else is ignored without a message, so a Retry made after mDeleteGeoZone was cleared
	 * does nothing.
	 */
	public void DeleteGeoZone(final Geozone geozone)
	{
		if (!CheckConnectivity.isOnline(this))
		{
			String message = getString(R.string.no_connectivity);
			ShowSnackbarMessage(message, Snackbar.LENGTH_LONG);
		}
		else
		{
			if(geozone != null && geozone.getId() > 0)
			{
				mDeleteGeoZone = geozone;
				mZoneManagementPresenter.DeleteGeoZone(geozone);
			}
		}
	}

	// Interface Methods
	@Override
	public void GetGeoZonesSuccessful(final List<Geozone> geozones)
	{
		// A null or empty result shows the empty-state text and hides the list. The adapter is not
		// refreshed in that case, so it keeps its previous items while hidden.
		if (geozones != null && geozones.size() > 0)
		{
			// Sorts the caller's list in place, ignoring case. For example, "beta", "Alpha" and
			// "Cat" compare as "alpha" < "beta" < "cat", giving Alpha, beta, Cat. toLowerCase uses
			// the default locale.
			Collections.sort(geozones, new Comparator<Geozone>()
			{
				@Override
				public int compare(Geozone geozone, Geozone t1)
				{
					return geozone.getName().toLowerCase().compareTo(t1.getName().toLowerCase());
				}
			});
			
			mZoneManagementListAdapter.refresh(geozones);

			mZoneEmptyTextView.setVisibility(View.GONE);
			mZoneManagementRecyclerView.setVisibility(View.VISIBLE);
		}
		else
		{
			mZoneEmptyTextView.setVisibility(View.VISIBLE);
			mZoneManagementRecyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void GetGeoZonesUnsuccessful(String message, int errorCode)
	{
		// Any load failure hides the list and shows the empty-state text, even if zones were
		// showing before.
		mZoneEmptyTextView.setVisibility(View.VISIBLE);
		mZoneManagementRecyclerView.setVisibility(View.GONE);

		if(DebugConstants.showLogMessages)
		{
			Log.e(TAG, message);
		}

		// These defaults are kept only for a 400: the message passed in, with a single OK button.
		// The negative label and listener stay null so that only one button is requested.
		String title = getString(R.string.title_retrieve_geo_zones_error);
		String body = message;
		String positiveButton = getString(R.string.ok);
		String negativeButton = null;
		DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				dialogInterface.dismiss();
			}
		};
		DialogInterface.OnClickListener negativeOnClickListener = null;

		// Show Different Dialog If Timeout (408) or Other Error (anything but 400)
		if (errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
		{
			// For example, errorCode 408 takes this branch, while 500 or 0 takes the next one.
			// Both branches replace the passed message with a fixed string and offer Retry, which
			// goes back through RetrieveGeoZones and its connectivity check.
			title = getString(R.string.title_timeout_error);
			body = getString(R.string.message_retrieve_geo_zones_error);
			positiveButton = getString(R.string.retry);
			negativeButton = getString(R.string.cancel);
			positiveOnClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					// Retry
					RetrieveGeoZones();

					dialogInterface.dismiss();
				}
			};
			negativeOnClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					dialogInterface.dismiss();
				}
			};
		}
		else if (errorCode != HttpURLConnection.HTTP_BAD_REQUEST)
		{
			title = getString(R.string.title_network_error);
			body = getString(R.string.message_retrieve_geo_zones_error);
			positiveButton = getString(R.string.retry);
			negativeButton = getString(R.string.cancel);
			positiveOnClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					// Retry
					RetrieveGeoZones();

					dialogInterface.dismiss();
				}
			};
			negativeOnClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					dialogInterface.dismiss();
				}
			};
		}

		ShowAlertDialog(title, body, positiveButton, negativeButton, positiveOnClickListener, negativeOnClickListener);
	}

	@Override
	public void DeleteGeoZoneSuccessful()
	{
		// Reloads first and clears mDeleteGeoZone afterwards. The deleted zone leaves the screen
		// only when that reload returns.
		RetrieveGeoZones();
		mDeleteGeoZone = null;
	}

	@Override
	public void DeleteGeoZoneUnsuccessful(String message, int errorCode)
	{
		if(DebugConstants.showLogMessages)
		{
			Log.e(TAG, message);
		}

		// Defaults for a 400: the passed message and an OK button.
		String title = getString(R.string.title_delete_geo_zone_error);
		String body = message;
		String positiveButton = getString(R.string.ok);
		String negativeButton = null;
		DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// Even this OK button reloads the list, so the screen matches the server after the
				// failed delete.
				RetrieveGeoZones();
				dialogInterface.dismiss();
			}
		};
		DialogInterface.OnClickListener negativeOnClickListener = null;

		// Show Different Dialog If Timeout (408) or Other Error (anything but 400)
		if (errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
		{
			// A 408 lands here. Retry resends mDeleteGeoZone through DeleteGeoZone, so it gets the
			// same online and id checks as the first attempt.
			title = getString(R.string.title_timeout_error);
			body = getString(R.string.message_delete_geo_zone_error);
			positiveButton = getString(R.string.retry);
			negativeButton = getString(R.string.cancel);
			positiveOnClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					// Retry
					DeleteGeoZone(mDeleteGeoZone);

					// Dismissing after the retry call keeps the order used by the other Retry
					// buttons. In this branch, Cancel only dismisses.
					dialogInterface.dismiss();
				}
			};
			negativeOnClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					dialogInterface.dismiss();
				}
			};
		}
		else if (errorCode != HttpURLConnection.HTTP_BAD_REQUEST)
		{
			// Reached for any code other than 408 and 400, for example 500.
			title = getString(R.string.title_network_error);
			body = getString(R.string.message_delete_geo_zone_error);
			positiveButton = getString(R.string.retry);
			negativeButton = getString(R.string.cancel);
			positiveOnClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					// Retry
					DeleteGeoZone(mDeleteGeoZone);

					dialogInterface.dismiss();
				}
			};
			negativeOnClickListener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					// Refresh the zone list
					RetrieveGeoZones();

					// Unlike Cancel in the timeout branch, this one also reloads the list before
					// dismissing.
					dialogInterface.dismiss();
				}
			};
		}

		ShowAlertDialog(title, body, positiveButton, negativeButton, positiveOnClickListener, negativeOnClickListener);
	}

	// Subscribers
	public void onEventMainThread(Events.RefreshZoneManagement event)
	{
		// greenrobot EventBus calls onEventMainThread methods on the main thread, so the reload
		// may touch views. Any exception is caught and only logged, and only when
		// DebugConstants.showLogMessages is on.
		try
		{
			RetrieveGeoZones();
		}
		catch(Exception e)
		{
			if(DebugConstants.showLogMessages)
			{
				Log.e(TAG, e.toString());
			}
		}
	}
}
