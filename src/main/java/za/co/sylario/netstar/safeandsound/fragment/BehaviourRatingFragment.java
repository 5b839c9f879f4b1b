/*
 * Shows a driver's current rating beside an editable new rating broken into categories, and lets
 * the user reset the new rating or save it as a goal. The fragment registers with EventBus in
 * onCreate and unregisters in onDestroy, and its onEventMainThread handlers react to received
 * scores, score edits, goal updates and resets. mCurrentDriverScore holds the received score, and
 * mNewDriverScore holds a deep clone of it recalculated by DriverScoreUtility. mIsGoalChanged
 * records whether the user has edited since the last load, reset or goal save. Several handlers
 * read the static goal on BehaviourFragment, and when it is positive they replace the new score
 * with it and switch the label to the goal title.
 */
package za.co.sylario.netstar.safeandsound.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.adapter.BehaviourRatingCategoryListAdapter;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.model.DriverScore;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.presenter.MainPresenter;
import za.co.sylario.netstar.safeandsound.utility.DriverScoreUtility;
import za.co.sylario.netstar.safeandsound.utility.ModelUtility;
import za.co.sylario.netstar.safeandsound.viewInterface.IMainView;

public class BehaviourRatingFragment extends Fragment
{
    public static final String TAG = BehaviourRatingFragment.class.getSimpleName();
    private View mRootView;
    private TextView mCurrentRatingTextView, mNewRatingTextView, mNewRatingLabelTextView;
    private RecyclerView mRatingRecyclerView;
    private BehaviourRatingCategoryListAdapter mBehaviourRatingCategoryListAdapter;
    private Button mResetButton, mSetGoalButton;
    private DriverScore mCurrentDriverScore, mNewDriverScore;
    /**
     * Set true only by SetGoalEnabled. Cleared on initialise, load, reset and
     * DriverScoreGoalUpdated. While true, NewDriverScoreUpdated shows the recalculated score
     * instead of reapplying the goal.
     */
    private Boolean mIsGoalChanged = false;
    /**
     * Receives the goal value whenever a positive goal is applied to the new score.
     */
    private DriverScore mOriginalDriverscore = new DriverScore();

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration spans the whole fragment lifetime, matching the unregister in onDestroy, so
        // events keep arriving while the view is rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        if (DebugConstants.showLogMessages)
            Log.d(TAG, "onCreateView");

        // The inflated tree is kept in mRootView, so a recreated view reuses the same widgets,
        // adapter and button states without running initialiseComponents again.
        if (mRootView != null)
        {
            if (DebugConstants.showLogMessages)
                Log.d(TAG, "Restoring View");
        }
        else
        {
            mRootView = inflater.inflate(R.layout.fragment_behaviour_rating, container, false);
            initialiseComponents();
        }

        return mRootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void initialiseComponents()
    {
        mCurrentRatingTextView = (TextView)mRootView.findViewById(R.id.CurrentRatingTextView);
        mNewRatingTextView = (TextView)mRootView.findViewById(R.id.NewRatingTextView);
        mNewRatingLabelTextView = (TextView)mRootView.findViewById(R.id.NewRatingLabelTextView);
        mRatingRecyclerView = (RecyclerView)mRootView.findViewById(R.id.RatingRecyclerView);
        mResetButton = (Button)mRootView.findViewById(R.id.ResetButton);
        mSetGoalButton = (Button)mRootView.findViewById(R.id.SetGoalButton);

        mNewRatingLabelTextView.setText(R.string.new_rating_title);

        // Setup Rating View
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        mRatingRecyclerView.setLayoutManager(llm);
        // The adapter starts with an empty score until a DriverScoreForVehicleReceived event
        // refreshes it.
        mBehaviourRatingCategoryListAdapter = new BehaviourRatingCategoryListAdapter(new DriverScore());
        mRatingRecyclerView.setAdapter(mBehaviourRatingCategoryListAdapter);

        setHandlers();

        // Both buttons stay disabled until a SetGoalEnabled event arrives.
        mResetButton.setEnabled(false);
        mIsGoalChanged = false;
        mSetGoalButton.setEnabled(false);
    }

    private void setHandlers()
    {
        mResetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                resetButtonClick();
            }
        });

        mSetGoalButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                setGoalButtonClick();
            }
        });
    }

    /**
     * Discards the user's edits by cloning the current score again, recalculating it, refreshing
     * the list and posting a sticky reset event. This fragment's own DriverScoreForVehicleReset
     * handler then reapplies any positive goal to the displayed new rating. Any exception from
     * cloning or recalculating is only logged, and the display is left as it was.
     */
    private void resetButtonClick()
    {
        try
        {
            mIsGoalChanged = false;
            mSetGoalButton.setEnabled(false);

            // Reset the New Rating to the Current Rating
            mNewDriverScore = new DriverScore();
            mNewDriverScore = (DriverScore)ModelUtility.deepClone(mCurrentDriverScore);
            mNewDriverScore = DriverScoreUtility.calculateNewDriverScore(mNewDriverScore);

            mNewRatingTextView.setText(DriverScoreUtility.formatDriverScore(mNewDriverScore.getScore()) + "%");
            mBehaviourRatingCategoryListAdapter.refresh(mNewDriverScore);
            // Because the event is sticky, subscribers that register later also receive the last
            // reset.
            EventBus.getDefault().postSticky(new Events.DriverScoreForVehicleReset(mNewDriverScore));
        }
        catch (Exception ex)
        {
            if (DebugConstants.showLogMessages)
                Log.e(TAG, ex.toString());
        }
    }

    /**
     * Asks for confirmation through the main view. On proceed, an existing positive goal is
     * overwritten with the new score. SetDriverScoreGoal is posted either way, carrying
     * mNewDriverScore.
     */
    private void setGoalButtonClick()
    {
        String title = getString(R.string.title_confirm_set_goal_update);
        String message = getString(R.string.message_confirm_set_goal_update);
        String positiveButtonText = getString(R.string.proceed);
        String negativeButtonText = getString(R.string.cancel);

        DialogInterface.OnClickListener positiveButtonClick = new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int whichButton)
            {
                // The goal is replaced only when one already exists and is above zero. With a goal
                // of 0, only the label reverts to the new-rating title.
                if (BehaviourFragment.mBehaviourGoal != null &&
                    BehaviourFragment.mBehaviourGoal.getGoal() > 0 &&
                    mNewDriverScore != null)
                {
                    // Set the Goal and set Goal label.
                    BehaviourFragment.mBehaviourGoal.setGoal(mNewDriverScore.getScore());
                    mNewRatingLabelTextView.setText(R.string.goal_rating_title);
                }
                else
                {
                    mNewRatingLabelTextView.setText(R.string.new_rating_title);
                }

                EventBus.getDefault().postSticky(new Events.SetDriverScoreGoal(mNewDriverScore));

                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener negativeButtonClick = new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int which)
            {
                dialog.dismiss();
            }
        };

        getMainView().ShowAlertDialog(title, message, positiveButtonText, negativeButtonText, positiveButtonClick, negativeButtonClick);
    }

    private IMainView getMainView()
    {
        return MainPresenter.getMainView();
    }

    /**
     * Resets the edit state and stores the received score as current, then builds the new score
     * from a recalculated deep clone. If a clone error occurs, mNewDriverScore keeps its earlier
     * value.
     */
    public void onEventMainThread(Events.DriverScoreForVehicleReceived driverScoreForVehicleReceivedEvent)
    {
        if (driverScoreForVehicleReceivedEvent != null && driverScoreForVehicleReceivedEvent.getDriverScore() != null)
        {
            // Save driver score.
            mResetButton.setEnabled(false);
            mIsGoalChanged = false;
            mSetGoalButton.setEnabled(false);
            mCurrentDriverScore = driverScoreForVehicleReceivedEvent.getDriverScore();

            try
            {
                mNewDriverScore = (DriverScore) ModelUtility.deepClone(mCurrentDriverScore);
                mNewDriverScore = DriverScoreUtility.calculateNewDriverScore(mNewDriverScore);
            }
            catch (Exception ex)
            {
                if (DebugConstants.showLogMessages)
                    Log.e(TAG, ex.toString());
            }

            // Add Goal if relevant.
            try
            {
                // Example: current 72 and goal 85 show 72% as current and 85% under the goal
                // label. The adapter below is refreshed after this step, so it receives the object
                // whose score has been set to the goal.
                if (BehaviourFragment.mBehaviourGoal != null &&
                    BehaviourFragment.mBehaviourGoal.getGoal() > 0 &&
                    mNewDriverScore != null)
                {
                    // Set the Goal and set Goal label.
                    mNewDriverScore.setScore(BehaviourFragment.mBehaviourGoal.getGoal());
                    mOriginalDriverscore.setScore(BehaviourFragment.mBehaviourGoal.getGoal());
                    mNewRatingLabelTextView.setText(R.string.goal_rating_title);
                }
                else
                {
                    mNewRatingLabelTextView.setText(R.string.new_rating_title);
                }
            }
            catch (Exception ex)
            {
                if (DebugConstants.showLogMessages)
                    Log.e(TAG, ex.toString());

                if (DebugConstants.showLogMessages)
                    ex.printStackTrace();
            }

            mBehaviourRatingCategoryListAdapter.refresh(mNewDriverScore);
            mCurrentRatingTextView.setText(DriverScoreUtility.formatDriverScore(mCurrentDriverScore.getScore()) + "%");
            mNewRatingTextView.setText(DriverScoreUtility.formatDriverScore(mNewDriverScore.getScore()) + "%");
        }
    }

    /**
     * Once the user has edited, the event's score is recalculated and displayed under the
     * new-rating label. Otherwise the event's score is not used, and the goal is reapplied to the
     * existing new score. The category list is not refreshed here.
     */
    public void onEventMainThread(Events.NewDriverScoreUpdated newDriverScoreUpdatedEvent)
    {
        if (newDriverScoreUpdatedEvent != null && newDriverScoreUpdatedEvent.getDriverScore() != null)
        {
            if (mIsGoalChanged)
            {
                // Replacing the field matters because SetGoalEnabled compares this recalculated
                // value against the current score.
                mNewDriverScore = DriverScoreUtility.calculateNewDriverScore(newDriverScoreUpdatedEvent.getDriverScore());
                // Set the text.
                mNewRatingTextView.setText(DriverScoreUtility.formatDriverScore(mNewDriverScore.getScore()) + "%");
                mNewRatingLabelTextView.setText(R.string.new_rating_title);
            }
            else
            {

                // Add Goal if relevant.
                try
                {
                    if (BehaviourFragment.mBehaviourGoal != null &&
                        BehaviourFragment.mBehaviourGoal.getGoal() > 0 &&
                        mNewDriverScore != null)
                    {
                        // Set the Goal and set Goal label.
                        mNewDriverScore.setScore(BehaviourFragment.mBehaviourGoal.getGoal());
                        mOriginalDriverscore.setScore(BehaviourFragment.mBehaviourGoal.getGoal());
                        mNewRatingLabelTextView.setText(R.string.goal_rating_title);
                    }
                    else
                    {
                        mNewRatingLabelTextView.setText(R.string.new_rating_title);
                    }

                    mNewRatingTextView.setText(DriverScoreUtility.formatDriverScore(mNewDriverScore.getScore()) + "%");
                }
                catch (Exception ex)
                {
                    if (DebugConstants.showLogMessages)
                        Log.e(TAG, ex.toString());

                    if (DebugConstants.showLogMessages)
                        ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Enables reset and marks the rating as edited. Set Goal is enabled only when the new score is
     * strictly higher: 80 against 75 enables it, while 75 against 75 disables it. Both scores must
     * already be set, because they are read without a null check.
     */
    public void onEventMainThread(Events.SetGoalEnabled setGoalEnabledEvent)
    {
        mResetButton.setEnabled(true);
        mIsGoalChanged = true;

        if (mNewDriverScore.getScore() > mCurrentDriverScore.getScore())
        {
            mSetGoalButton.setEnabled(true);
        }
        else
        {
            mSetGoalButton.setEnabled(false);
        }
    }

    /**
     * Runs after resetButtonClick posts the reset. It reapplies the goal score and label but
     * leaves mIsGoalChanged and the buttons as they are.
     */
    public void onEventMainThread(Events.DriverScoreForVehicleReset driverScoreForVehicleResetEvent)
    {
        try
        {
            // Add Goal if relevant.
            if (BehaviourFragment.mBehaviourGoal != null &&
                BehaviourFragment.mBehaviourGoal.getGoal() > 0 &&
                mNewDriverScore != null)
            {
                // Set the Goal and set Goal label.
                mNewDriverScore.setScore(BehaviourFragment.mBehaviourGoal.getGoal());
                mNewRatingLabelTextView.setText(R.string.goal_rating_title);
                mOriginalDriverscore.setScore(BehaviourFragment.mBehaviourGoal.getGoal());
            }
            else
            {
                mNewRatingLabelTextView.setText(R.string.new_rating_title);
            }

            mNewRatingTextView.setText(DriverScoreUtility.formatDriverScore(mNewDriverScore.getScore()) + "%");
        }
        catch (Exception ex)
        {
            if (DebugConstants.showLogMessages)
                Log.e(TAG, ex.toString());

            if (DebugConstants.showLogMessages)
                ex.printStackTrace();
        }
    }

    /**
     * Without a positive goal, the new score falls back to the current score's value, so both
     * ratings display the same figure.
     */
    public void onEventMainThread(Events.DriverScoreGoalReceived driverScoreGoalReceivedEvent)
    {
        try
        {
            if (BehaviourFragment.mBehaviourGoal != null
                && BehaviourFragment.mBehaviourGoal.getGoal() > 0
                && mNewDriverScore != null)
            {
                // Set the Goal and set Goal label.
                mNewDriverScore.setScore(BehaviourFragment.mBehaviourGoal.getGoal());
                mNewRatingLabelTextView.setText(R.string.goal_rating_title);
                mOriginalDriverscore.setScore(BehaviourFragment.mBehaviourGoal.getGoal());
            }
            else
            {
                if (mCurrentDriverScore != null && mNewDriverScore != null)
                {
                    mNewDriverScore.setScore(mCurrentDriverScore.getScore());
                }
                mNewRatingLabelTextView.setText(R.string.new_rating_title);
            }

            mNewRatingTextView.setText(DriverScoreUtility.formatDriverScore(mNewDriverScore.getScore()) + "%");
        }
        catch (Exception ex)
        {
            if (DebugConstants.showLogMessages)
                Log.e(TAG, ex.toString());

            if (DebugConstants.showLogMessages)
                ex.printStackTrace();
        }
    }

    /**
     * A completed goal save ends the edit state and disables Set Goal. The reset button keeps its
     * state.
     */
    public void onEventMainThread(Events.DriverScoreGoalUpdated driverScoreGoalUpdatedEvent)
    {
        mIsGoalChanged = false;
        mSetGoalButton.setEnabled(false);
    }
}
