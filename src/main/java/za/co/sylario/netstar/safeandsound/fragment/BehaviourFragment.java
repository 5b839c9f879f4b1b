/*
 * Loads a driver score and then a behaviour goal for the main view's active vehicle through a
 * presenter, and shows them in two tabbed child pages whose pager cannot be swiped. onCreateView
 * inflates the view once, creates the presenter and a default goal of 0, and starts the score
 * request. The score callback posts a sticky DriverScoreForVehicleReceived event, and this
 * fragment's own handler answers it by requesting the goal. The goal callback picks the matching
 * goal into the static mBehaviourGoal and posts DriverScoreGoalReceived. A SetDriverScoreGoal
 * event writes a new goal value into mBehaviourGoal and sends it back through the presenter, and
 * each failed request shows an alert dialog that can retry it.
 */
package za.co.sylario.netstar.safeandsound.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import za.co.sylario.netstar.safeandsound.MainActivity;
import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.adapter.BehaviourFragmentPagerAdapter;
import za.co.sylario.netstar.safeandsound.common.CheckConnectivity;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.component.DisabledPagingViewPager;
import za.co.sylario.netstar.safeandsound.fragmentInterface.IBehaviourFragment;
import za.co.sylario.netstar.safeandsound.model.BehaviourGoal;
import za.co.sylario.netstar.safeandsound.model.DriverScore;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.model.Vehicle;
import za.co.sylario.netstar.safeandsound.presenter.BehaviourPresenter;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.presenterInterface.IBehaviourPresenter;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

/**
 * Acts as the view side of BehaviourPresenter: the presenter's success and failure callbacks land
 * in the Retrieve and Update methods below, and it stays subscribed to EventBus from onCreate to
 * onDestroy.
 */
public class BehaviourFragment extends Fragment implements IBehaviourFragment {
    public final static String TAG = "BehaviourFragment";

    /**
     * Created only on the first inflation in onCreateView, and every request the fragment makes
     * goes through it.
     */
    IBehaviourPresenter mBehaviourPresenter;
    private View mRootView;
    private RelativeLayout mBehaviourRelativeLayout;
    private LinearLayout mDisabledBehaviourLinearLayout;
    private DisabledPagingViewPager mBehaviourViewPager;
    /**
     * Static, so one goal is shared by every instance of this fragment and by any class that reads
     * it. It is replaced with a new object on each goal response, and updateBehaviourGoal sends
     * whatever it holds.
     */
    public static BehaviourGoal mBehaviourGoal;
    /**
     * Static height taken from the main view, or 500 if that lookup throws. It sets the footer
     * view's height and the bottom padding of the disabled panel.
     */
    private static int mVehicleActionContainerHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing in onCreate rather than onCreateView keeps the subscription for the
        // fragment's whole life, paired with the unregister in onDestroy. The events this fragment
        // posts itself also come back to its own onEventMainThread handlers.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        if(DebugConstants.showLogMessages)
            Log.d(TAG, "onCreateView");

        // mRootView survives view recreation, so inflating, building the pager, creating the
        // presenter, resetting the goal and the first score request happen only once per fragment
        // instance.
        if (mRootView != null) {
            if(DebugConstants.showLogMessages)
                Log.d(TAG, "Restoring View");
        }
        else {
            mRootView = inflater.inflate(R.layout.fragment_behaviour, container, false);
            initialiseComponents();

            mBehaviourPresenter = new BehaviourPresenter(this);
            mBehaviourGoal = new BehaviourGoal();
            // The goal starts at 0, and it gets a vehicle id only when the active vehicle has an
            // id above 0.
            mBehaviourGoal.setGoal(0);

            if (getMainView().GetActiveVehicle() != null && getMainView().GetActiveVehicle().getId() > 0) {
                Vehicle vehicle = getMainView().GetActiveVehicle();
                mBehaviourGoal.setVehicleId(vehicle.getId());
            }

            // Starts the chain score, then DriverScoreForVehicleReceived, then goal request.
            RetrieveDriverScores();
        }

        // These toolbar and drawer steps run on every onCreateView, including a reused view. They
        // hide the vehicle action container, lock the drawer, swap the drawer icon for a back
        // arrow and set the title.
        getMainView().IsVehicleActionContainerEnabled(false);

        getMainView().LockNavigationDrawer(true);

        Toolbar toolbar = MainActivity.getToolbarHelper().getToolbar();
        MainActivity.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        MainActivity.getActionBarDrawerToggle().setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);

        toolbar.setTitle(getActivity().getString(R.string.title_behaviour));
        MainActivity.getToolbarHelper().setToolbarTitle(getActivity().getString(R.string.title_behaviour));

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public SafeAndSoundApplication getSafeAndSoundApplication() {
        return (SafeAndSoundApplication) getActivity().getApplication();
    }

    @Override
    public void ServiceEnabled(boolean enabled) {
        if(enabled) {
            mBehaviourRelativeLayout.setVisibility(View.VISIBLE);
            mDisabledBehaviourLinearLayout.setVisibility(View.GONE);
        }
        else {
            mBehaviourRelativeLayout.setVisibility(View.GONE);
            mDisabledBehaviourLinearLayout.setPadding(0,0,0, mVehicleActionContainerHeight);
            mDisabledBehaviourLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void RetrieveDriverScores() {
        // With no main view the call does nothing. When offline only a snackbar is shown and no
        // request is sent.
        if (getMainView() == null)
            return;

        if (!CheckConnectivity.isOnline(getActivity())) {
            getMainView().ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
        }
        else {
            if (getMainView().GetActiveVehicle() != null && getMainView().GetActiveVehicle().getId() > 0) {
                mBehaviourPresenter.RetrieveDriverScore(getMainView().GetActiveVehicle().getId());
            }

            // Busy state is set whether or not a request was started above.
            getMainView().SetBusyProcessing();
        }
    }

    @Override
    public void RetrieveDriverGoal() {
        if (getMainView() == null)
            return;

        if (!CheckConnectivity.isOnline(getActivity())) {
            getMainView().ShowSnackbarMessage(getString(R.string.no_connectivity), Snackbar.LENGTH_LONG);
        }
        else {
            if (getMainView().GetActiveVehicle() != null && getMainView().GetActiveVehicle().getId() > 0) {
                mBehaviourPresenter.RetrieveBehaviourGoal();
            }

            getMainView().SetBusyProcessing();
        }
    }

    @Override
    public void RetrieveDriverScoreSuccessful(DriverScore driverScore) {
        // Sticky, so subscribers that register later still receive the last score. This fragment's
        // own handler for this event starts the goal request.
        EventBus.getDefault().postSticky(new Events.DriverScoreForVehicleReceived(driverScore));
    }

    @Override
    public void RetrieveDriverScoreUnsuccessful(String errorMessage, int errorCode) {
        // Busy state is cleared first, then the error code picks the dialog. For example, 400
        // keeps the server's message with only OK, 408 shows a timeout title with Retry that calls
        // RetrieveDriverScores again, and any other code such as 500 shows a network title with
        // the same Retry and Cancel.
        getMainView().SetFinishProcessing();

        if(DebugConstants.showLogMessages)
            Log.e(TAG, errorMessage + "");

        String title = getString(R.string.title_retrieve_behaviour_error);
        String displayMessage = errorMessage;
        String positiveButtonMessage = getString(R.string.ok);
        String negativeButtonMessage = null;

        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };

        // Stays null for the 400 case, so that dialog gets no negative button.
        DialogInterface.OnClickListener negativeClickListener = null;

        if (errorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            // Shows the server's message with a single OK button
        }
        else if (errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            title = getString(R.string.title_timeout_error);
            displayMessage = getString(R.string.message_failed_retrieving_behaviour);
            positiveButtonMessage = getString(R.string.retry);
            negativeButtonMessage = getString(R.string.cancel);

            positiveClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RetrieveDriverScores();

                    dialogInterface.dismiss();
                }
            };

            negativeClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            };
        }
        else {
            title = getString(R.string.title_network_error);
            displayMessage = getString(R.string.message_failed_retrieving_behaviour);
            positiveButtonMessage = getString(R.string.retry);
            negativeButtonMessage = getString(R.string.cancel);

            positiveClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RetrieveDriverScores();

                    dialogInterface.dismiss();
                }
            };

            negativeClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            };
        }

        getMainView().ShowAlertDialog(title,
                displayMessage,
                positiveButtonMessage,
                negativeButtonMessage,
                positiveClickListener,
                negativeClickListener);
    }


    @Override
    public void RetrieveBehaviourGoalSuccessful(ArrayList<BehaviourGoal> behaviourGoals) {
        // Only goals with a value above 0 and a vehicle id equal to the active vehicle's count,
        // and the last match wins. For example, with the list [(vehicle 7, 0), (vehicle 7, 80),
        // (vehicle 9, 90)] and active vehicle 7, the chosen goal is 80.
        boolean gotBehaviourGoal = false;

        // With no active vehicle, mBehaviourGoal keeps its previous value, yet the received event
        // below is still posted.
        if (getMainView().GetActiveVehicle() != null && getMainView().GetActiveVehicle().getId() > 0) {
            Vehicle vehicle = getMainView().GetActiveVehicle();
            // A fresh object replaces the old goal, so when nothing matches the result is this new
            // goal set to the vehicle id with goal 0, not the earlier value.
            mBehaviourGoal = new BehaviourGoal();

            for (BehaviourGoal behaviourGoal : behaviourGoals) {
                if (behaviourGoal.getGoal() > 0) {
                    if (behaviourGoal.getVehicleId().equals(vehicle.getId())) {
                        mBehaviourGoal = behaviourGoal;
                        gotBehaviourGoal = true;
                    }
                }
            }

            if (mBehaviourGoal != null && !gotBehaviourGoal) {
                mBehaviourGoal.setVehicleId(vehicle.getId());
                mBehaviourGoal.setGoal(0);
            }
        }

        // Posted whether or not a matching goal was found.
        EventBus.getDefault().postSticky(new Events.DriverScoreGoalReceived());
    }

    @Override
    public void RetrieveBehaviourGoalUnsuccessful(String errorMessage, int errorCode) {
        // Follows the same dialog rules as the score failure, but Retry calls RetrieveDriverGoal
        // and the texts name the goal.
        getMainView().SetFinishProcessing();

        if(DebugConstants.showLogMessages)
            Log.e(TAG, errorMessage + "");

        String title = getString(R.string.title_retrieve_behaviour_goal_error);
        String displayMessage = errorMessage;
        String positiveButtonMessage = getString(R.string.ok);
        String negativeButtonMessage = null;

        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };

        DialogInterface.OnClickListener negativeClickListener = null;

        if (errorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            // Shows the server's message with a single OK button
        }
        else if (errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            title = getString(R.string.title_timeout_error);
            displayMessage = getString(R.string.message_failed_retrieving_behaviour_goal);
            positiveButtonMessage = getString(R.string.retry);
            negativeButtonMessage = getString(R.string.cancel);

            positiveClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RetrieveDriverGoal();

                    dialogInterface.dismiss();
                }
            };

            negativeClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            };
        }
        else {
            title = getString(R.string.title_network_error);
            displayMessage = getString(R.string.message_failed_retrieving_behaviour_goal);
            positiveButtonMessage = getString(R.string.retry);
            negativeButtonMessage = getString(R.string.cancel);

            positiveClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RetrieveDriverGoal();

                    dialogInterface.dismiss();
                }
            };

            negativeClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            };
        }

        getMainView().ShowAlertDialog(title,
                displayMessage,
                positiveButtonMessage,
                negativeButtonMessage,
                positiveClickListener,
                negativeClickListener);
    }

    /**
     * Sends the current shared goal object; it is used by the SetDriverScoreGoal handler and by
     * the update retry buttons.
     */
    private void updateBehaviourGoal() {
        if (mBehaviourGoal != null) {
            mBehaviourPresenter.UpdateBehaviourGoal(mBehaviourGoal);
        }
    }

    @Override
    public void UpdateBehaviourGoalSuccessful() {
        // Sticky, so later subscribers still learn that the goal was saved.
        EventBus.getDefault().postSticky(new Events.DriverScoreGoalUpdated());
    }

    @Override
    public void UpdateBehaviourGoalUnsuccessful(String errorMessage, int errorCode) {
        // Retry here resends the same mBehaviourGoal object, carrying the value last set by a
        // SetDriverScoreGoal event.
        getMainView().SetFinishProcessing();

        if(DebugConstants.showLogMessages)
            Log.e(TAG, errorMessage + "");

        String title = getString(R.string.title_update_behaviour_goal_error);
        String displayMessage = errorMessage;
        String positiveButtonMessage = getString(R.string.ok);
        String negativeButtonMessage = null;

        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };

        DialogInterface.OnClickListener negativeClickListener = null;

        if (errorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            // Shows the server's message with a single OK button
        }
        else if (errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            title = getString(R.string.title_timeout_error);
            displayMessage = getString(R.string.message_failed_updating_behaviour_goal);
            positiveButtonMessage = getString(R.string.retry);
            negativeButtonMessage = getString(R.string.cancel);

            positiveClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    updateBehaviourGoal();

                    dialogInterface.dismiss();
                }
            };

            negativeClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            };
        }
        else {
            title = getString(R.string.title_network_error);
            displayMessage = getString(R.string.message_failed_updating_behaviour_goal);
            positiveButtonMessage = getString(R.string.retry);
            negativeButtonMessage = getString(R.string.cancel);

            positiveClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    updateBehaviourGoal();

                    dialogInterface.dismiss();
                }
            };

            negativeClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            };
        }

        getMainView().ShowAlertDialog(title,
                displayMessage,
                positiveButtonMessage,
                negativeButtonMessage,
                positiveClickListener,
                negativeClickListener);
    }

    /**
     * Needs mRootView already inflated. It finds the views, builds tabs from the fragment titles,
     * links tabs and pages both ways, sizes the footer, attaches the adapter, opens page 1 and
     * shows the content.
     */
    private void initialiseComponents() {
        mBehaviourRelativeLayout = mRootView.findViewById(R.id.BehaviourRelativeLayout);
        mDisabledBehaviourLinearLayout = mRootView.findViewById(R.id.DisabledBehaviourLinearLayout);

        mBehaviourViewPager = mRootView.findViewById(R.id.BehaviourViewPager);
        // With swiping off, pages change only through tab taps or code.
        mBehaviourViewPager.setPagingEnabled(false);

        List<Fragment> fragments = getFragments();
        List<String> fragmentTitles = getFragmentTitles(fragments);

        final TabLayout tabLayout = mRootView.findViewById(R.id.BehaviourTabLayout);
        for (String title : fragmentTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Tab-to-page and the page listener below, page-to-tab, keep the two in step. The tab
        // lookup is null-checked for a position with no tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mBehaviourViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        mBehaviourViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);

                if (tab != null) {
                    tab.select();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Any exception from the main view, for example a null main view, falls back to a height
        // of 500.
        try {
            mVehicleActionContainerHeight = getMainView().GetVehicleActionContainerHeight();
        }
        catch (Exception exception) {
            mVehicleActionContainerHeight = 500;
        }

        View v = mRootView.findViewById(R.id.BehaviourFooterView);
        // This cast needs the footer's parent in the layout to be a RelativeLayout, or it throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

        layoutParams.height = mVehicleActionContainerHeight;
        v.setLayoutParams(layoutParams);

        BehaviourFragmentPagerAdapter fragmentPagerAdapter = new BehaviourFragmentPagerAdapter(getActivity(), getParentFragmentManager(), fragments, fragmentTitles);
        mBehaviourViewPager.setAdapter(fragmentPagerAdapter);
        // Index 1 is BehaviourAnalysisFragment by the order in getFragments. The page-change
        // listener added above selects the matching tab when it reports the change.
        mBehaviourViewPager.setCurrentItem(1);

        // The content panel starts visible, and the disabled panel is hidden.
        ServiceEnabled(true);
    }

    /**
     * List order sets the pager index: 0 is rating, 1 is analysis.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new BehaviourRatingFragment());
        fragments.add(new BehaviourAnalysisFragment());
        return fragments;
    }

    /**
     * Titles are matched by class simple name in fragment order, so index i of the result titles
     * fragment i. A fragment of any other class gets no title, which would make the two lists
     * different lengths.
     */
    private List<String> getFragmentTitles(final List<Fragment> fragments) {
        List<String> fragmentTitles = new ArrayList<>();
        for (Fragment fragment : fragments) {
            if (fragment.getClass().getSimpleName().equals("BehaviourAnalysisFragment")) {
                fragmentTitles.add(getActivity().getString(R.string.analysis));
            }
            else if (fragment.getClass().getSimpleName().equals("BehaviourRatingFragment")) {
                fragmentTitles.add(getActivity().getString(R.string.rating));
            }
        }

        return fragmentTitles;
    }

    /**
     * Reads the main view from MainPresenter's static accessor. It can be null, which the Retrieve
     * methods check and the error callbacks do not.
     */
    private IMainView getMainView() {
        return MainPresenter.getMainView();
    }

    /**
     * Ignores a null event or a null score. Otherwise it moves to page 1 with animation, copies
     * the score into the goal and sends it, so a score of 75 is saved as goal 75.
     */
    public void onEventMainThread(Events.SetDriverScoreGoal driverScoreGoal) {
        if (driverScoreGoal != null) {
            if (driverScoreGoal.getDriverScore() != null) {
                mBehaviourViewPager.setCurrentItem(1, true);
                // Relies on mBehaviourGoal being non-null, which onCreateView ensures on first
                // inflation.
                mBehaviourGoal.setGoal(driverScoreGoal.getDriverScore().getScore());
                updateBehaviourGoal();
            }
        }
    }

    /**
     * Fired by this fragment's own score callback, so a goal request always follows a successful
     * score response.
     */
    public void onEventMainThread(Events.DriverScoreForVehicleReceived driverScore) {
        RetrieveDriverGoal();
    }
}
