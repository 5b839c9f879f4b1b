/*
 * Shows a dialog that steps through a driver score's periods one week at a time, with the period
 * name, the formatted score and a category list for the selected period. The constructor builds
 * the dialog and shows it at once, starting at the given index into getPeriods(). The back and
 * forward arrows move that index by one. Each move reruns both arrow checks and then
 * SetBreakdownContent, which rewrites the header and passes the new period to the same adapter
 * rather than creating another.
 */
package za.co.sylario.netstar.safeandsound.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.adapter.BehaviourWeeklyBreakdownCategoryListAdapter;
import za.co.sylario.netstar.safeandsound.model.DriverScore;
import za.co.sylario.netstar.safeandsound.utility.DriverScoreUtility;

public class BehaviourWeeklyBreakdownDialog
{
    /**
     * These four fields belong to each instance, so a later constructor call does not
     * replace the values an earlier dialog's handlers read.
     */
    private Context mContext;
    private Dialog mDialog;
    private int mCurrentWeekPosition;
    private DriverScore mDriverScore;

    private ImageView mNextImageView;
    private ImageView mPrevImageView;

    private TextView mPeriodTextView;
    private TextView mWeeklyScoreTextView;
    private Button mDoneButton;

    private RecyclerView mWeeklyBreakdownRecyclerView;
    private BehaviourWeeklyBreakdownCategoryListAdapter mBehaviourWeeklyBreakdownCategoryListAdapter;

    public BehaviourWeeklyBreakdownDialog(Context context, int currentWeekPosition, DriverScore driverScore)
    {
        mContext = context;
        mCurrentWeekPosition = currentWeekPosition;
        mDriverScore = driverScore;

        SetControls();
    }

    private void SetControls()
    {
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.behaviour_weekly_breakdown_dialog);

        mNextImageView = mDialog.findViewById(R.id.NextImageView);
        mPrevImageView = mDialog.findViewById(R.id.PrevImageView);

        mPeriodTextView = mDialog.findViewById(R.id.PeriodTextView);
        mWeeklyScoreTextView = mDialog.findViewById(R.id.WeeklyScoreTextView);
        mDoneButton = mDialog.findViewById(R.id.DoneButton);

        mWeeklyBreakdownRecyclerView = mDialog.findViewById(R.id.WeeklyBreakdownRecyclerView);

        // With no driver score there is no layout manager or adapter, so the list stays empty,
        // every content update is skipped and the forward arrow is disabled.
        if (mDriverScore != null)
        {
            final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext.getApplicationContext(), RecyclerView.VERTICAL, false);
            mWeeklyBreakdownRecyclerView.setLayoutManager(layoutManager);

            // The starting position must be a valid index into the periods. The adapter is created
            // once, from this period, and later reused through refresh.
            DriverScore.Period period = mDriverScore.getPeriods().get(mCurrentWeekPosition);

            if (period != null)
            {
                mBehaviourWeeklyBreakdownCategoryListAdapter = new BehaviourWeeklyBreakdownCategoryListAdapter(mContext, period);
                mWeeklyBreakdownRecyclerView.setAdapter(mBehaviourWeeklyBreakdownCategoryListAdapter);
            }
        }

        // Handlers, arrow states and texts are all set before show, so the dialog opens already
        // matching the starting position.
        SetHandlers();
        EnableDisablePrevImageView();
        EnableDisableNextImageView();
        SetBreakdownContent();

        mDialog.show();
    }

    private void SetHandlers()
    {
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mPrevImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The isEnabled test repeats the same bound as the position check, so the index
                // never drops below 0.
                if(mCurrentWeekPosition > 0 && mPrevImageView.isEnabled())
                {
                    mCurrentWeekPosition--;
                    EnableDisablePrevImageView();
                    EnableDisableNextImageView();
                    SetBreakdownContent();
                }
            }
        });

        mNextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound is the last period index, so with 4 periods a click at position 3 does
                // nothing.
                if(mCurrentWeekPosition < mDriverScore.getPeriods().size() -1 && mNextImageView.isEnabled())
                {
                    mCurrentWeekPosition++;
                    EnableDisablePrevImageView();
                    EnableDisableNextImageView();
                    SetBreakdownContent();
                }
            }
        });
    }

    private void SetBreakdownContent()
    {
        if(mDriverScore != null)
        {
            DriverScore.Period period = mDriverScore.getPeriods().get(mCurrentWeekPosition);

            if(period != null)
            {
                mPeriodTextView.setText(period.getName());
                mWeeklyScoreTextView.setText(String.valueOf(DriverScoreUtility.formatDriverScore(period.getScore())));
            }

            // The adapter is null only when SetControls never created it. refresh receives
            // whatever period sits at the current position, even null, and in that case the header
            // texts keep their previous values.
            if(mBehaviourWeeklyBreakdownCategoryListAdapter != null)
            {
                mBehaviourWeeklyBreakdownCategoryListAdapter.refresh(period);
            }
        }
    }

    private void EnableDisablePrevImageView()
    {
        // Only position 0 disables the back arrow. The drawable is swapped together with the
        // enabled flag, so the icon matches whether clicks are accepted.
        if(mCurrentWeekPosition == 0)
        {
            mPrevImageView.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.behaviour_back_disabled));
            mPrevImageView.setEnabled(false);
        }
        else
        {
            mPrevImageView.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.behaviour_back));
            mPrevImageView.setEnabled(true);
        }
    }

    private void EnableDisableNextImageView()
    {
        // With 4 periods, position 3 equals 4 - 1 and disables the arrow, while positions 0 to 2
        // enable it. A null score also disables it, and a disabled view delivers no clicks to the
        // forward handler.
        if(mDriverScore == null || mCurrentWeekPosition == mDriverScore.getPeriods().size() - 1)
        {
            mNextImageView.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.behaviour_forward_disabled));
            mNextImageView.setEnabled(false);
        }
        else
        {
            mNextImageView.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.behaviour_forward));
            mNextImageView.setEnabled(true);
        }
    }
}
