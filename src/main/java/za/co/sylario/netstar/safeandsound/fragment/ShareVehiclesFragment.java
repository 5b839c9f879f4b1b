/*
 * Hosts two tabbed pages, the user's own shared vehicles and those shared with them, in a
 * swipeable pager whose tabs and pages follow each other. On first inflation it builds the pages
 * and the presenter and asks for the vehicle list. Every onCreateView also sets the toolbar title
 * and drawer indicator and disables the vehicle action container. Received vehicles go into
 * MainActivity's static map and rebuild its vehicle list, a failure offers a retry dialog, and a
 * RefreshVehicleMap EventBus event repeats the fetch while the fragment is between onCreate and
 * onDestroy.
 */
package za.co.sylario.netstar.safeandsound.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.adapter.ShareVehiclesFragmentPagerAdapter;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.component.DisabledPagingViewPager;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IShareVehiclesFragment;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.presenter.ShareVehiclesPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IShareVehiclesPresenter;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

public class ShareVehiclesFragment extends Fragment implements IShareVehiclesFragment {
    public static final String TAG = ShareVehiclesFragment.class.getSimpleName();

    private IShareVehiclesPresenter mShareVehiclesPresenter;

    private View mRootView;
    /**
     * Paging is switched on in initialiseComponents, so swiping between pages works alongside tab
     * taps.
     */
    private DisabledPagingViewPager mShareVehiclesViewPager;

    public ShareVehiclesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register the EventBus events.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "onCreateView");
        }

        // A reused view skips building the pages and refetching, but the action-container and
        // toolbar settings below run on every call.
        if (mRootView != null) {
            if (DebugConstants.showLogMessages) {
                Log.d(TAG, "Restoring View");
            }
        } else {
            mRootView = inflater.inflate(R.layout.fragment_share_vehicles, container, false);

            initialiseComponents();

            // Initialise the presenter.
            mShareVehiclesPresenter = new ShareVehiclesPresenter(this);

            getVehicles();
        }

        getMainView().IsVehicleActionContainerEnabled(false);

        // Set the toolbar title
        Toolbar toolbar = MainActivity.getToolbarHelper().getToolbar();
        MainActivity.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        toolbar.setTitle(getActivity().getString(R.string.title_share_vehicles));

        // Set the toolbar title
        MainActivity.getToolbarHelper().setToolbarTitle(getActivity().getString(R.string.title_share_vehicles));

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
        return (SafeAndSoundApplication)getActivity().getApplication();
    }

    @Override
    public void SuccessfulVehiclesReceived(LongSparseArray<Vehicle> vehicleMap) {
        // Store the vehicle map.
        MainActivity.setVehicleMap(vehicleMap);

        // Reset the vehicle list.
        MainActivity.getVehicleHelper().createVehicleList(vehicleMap);
    }

    @Override
    public void UnsuccessfulVehiclesReceived(String errorMessage, int errorCode) {
        // errorCode is not checked, so every failure shows the same network-error dialog and
        // errorMessage reaches only the debug log. Retry runs getVehicles again, which sets the
        // busy state before the new request.
        getMainView().SetFinishProcessing();

        if (DebugConstants.showLogMessages) {
            Log.e(TAG, errorMessage);
        }

        String title = getString(R.string.title_network_error);
        String message = getString(R.string.message_failed_retrieving_vehicles);
        String posBtnTitle = getString(R.string.retry);
        String negBtnTitle = getString(R.string.cancel);

        DialogInterface.OnClickListener posClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getVehicles();
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener negClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        getMainView().ShowAlertDialog(title, message,
                posBtnTitle,
                negBtnTitle,
                posClickListener,
                negClickListener);
    }

    private void initialiseComponents() {
        mShareVehiclesViewPager = mRootView.findViewById(R.id.ShareVehiclesViewPager);
        mShareVehiclesViewPager.setPagingEnabled(true);
        // Titles are derived from the page list so the tab order matches the pager order: index 0
        // is My vehicles and index 1 is Shared with me.
        final List<Fragment> fragments = getFragments();
        final List<String> fragmentTitles = getFragmentTitles(fragments);

        final TabLayout tabLayout = mRootView.findViewById(R.id.ShareVehiclesTabLayout);
        for (String tabName : fragmentTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(tabName));
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tab taps move the pager, and the page listener below selects the matching tab after a
        // swipe, keeping both at the same index. The null check covers a position that has no tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mShareVehiclesViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mShareVehiclesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        ShareVehiclesFragmentPagerAdapter shareVehiclesFragmentPagerAdapter =
                new ShareVehiclesFragmentPagerAdapter(getActivity(),
                                                        getChildFragmentManager(),
                                                        fragments,
                                                        fragmentTitles);
        mShareVehiclesViewPager.setAdapter(shareVehiclesFragmentPagerAdapter);
        // Starts on the first page, the user's own shared vehicles.
        mShareVehiclesViewPager.setCurrentItem(0);
    }

    private List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();

        fragments.add(new ShareMyVehiclesFragment());
        fragments.add(new SharedWithUserFragment());

        return fragments;
    }

    private List<String> getFragmentTitles(List<Fragment> fragments) {
        List<String> fragmentTitles = new ArrayList<>();

        for (Fragment fragment : fragments) {
            // Matching is by simple class name. A fragment of any other class adds no title, which
            // would leave fewer titles and tabs than pages.
            if (fragment.getClass().getSimpleName().equals(ShareMyVehiclesFragment.class.getSimpleName())) {
                fragmentTitles.add(getActivity().getString(R.string.my_vehicles));
            } else if (fragment.getClass().getSimpleName().equals(SharedWithUserFragment.class.getSimpleName())) {
                fragmentTitles.add(getActivity().getString(R.string.shared_with_me));
            }
        }

        return fragmentTitles;
    }

    private void getVehicles() {
        // The busy state is set before the request is sent.
        getMainView().SetBusyProcessing();

        mShareVehiclesPresenter.GetVehicles();
    }

    private IMainView getMainView() {
        // The static main view from MainPresenter is used here without a null check, so it must be
        // set before this fragment's view is created.
        return MainPresenter.getMainView();
    }

    // Reload the vehicles when the vehicle map needs refreshing.
    public void onEventMainThread(Events.RefreshVehicleMap refreshVehicleMap) {
        // Exceptions from the fetch are caught and logged only when debug logging is on, so they
        // do not propagate into EventBus.
        try {
            getVehicles();
        } catch (Exception ex) {
            if (DebugConstants.showLogMessages) {
                Log.e(TAG, ex.toString());
            }
        }
    }
}
