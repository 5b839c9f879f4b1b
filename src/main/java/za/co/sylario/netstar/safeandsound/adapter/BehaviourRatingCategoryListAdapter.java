/*
 * Shows each category of a driver score as a title, a percentage and a 0–100 seek bar. Dragging a
 * bar writes the new value straight into that category of the held score and posts sticky EventBus
 * events, so subscribers see the edited score and learn a goal can be set. The held score is the
 * object passed in, changed in place, and getDriverScore returns that same object. refresh
 * replaces it and rebinds every row.
 */
package za.co.sylario.netstar.safeandsound.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.model.DriverScore;
import za.co.sylario.netstar.safeandsound.model.Events;

public class BehaviourRatingCategoryListAdapter
        extends RecyclerView.Adapter<BehaviourRatingCategoryListAdapter.CategoryViewHolder> {
    /**
     * Looks up the title, value and seek bar once when a row is created, so later bindings reuse
     * them.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder{
        TextView ratingItemTitleTextView;
        TextView ratingItemValueTextView;
        SeekBar ratingItemSeekBar;

        CategoryViewHolder(View itemView) {
            super(itemView);
            ratingItemTitleTextView = itemView.findViewById(R.id.RatingItemTitleTextView);
            ratingItemValueTextView = itemView.findViewById(R.id.RatingItemValueTextView);
            ratingItemSeekBar = itemView.findViewById(R.id.RatingItemSeekBar);
        }
    }

    private DriverScore mNewDriverScore;

    public BehaviourRatingCategoryListAdapter(DriverScore newDriverScore) {
        mNewDriverScore = newDriverScore;
    }

    public View getLayout(ViewGroup viewGroup){
        return LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.rating_category_item, viewGroup, false);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = getLayout(viewGroup);

        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int i) {

        // Final so the listener below captures the category this row was bound to.
        final DriverScore.Category category = mNewDriverScore.getCategories().get(i);
        categoryViewHolder.ratingItemTitleTextView.setText(category.getName());

        final CategoryViewHolder holder = categoryViewHolder;

        // A score of 72.6 rounds to 73 and shows "73%"; the seek bar gets the same rounded value.
        String rate = String.valueOf(Math.round(category.getScore())) + "%";
        categoryViewHolder.ratingItemValueTextView.setText(rate);

        // The old listener is removed before setProgress because a recycled holder still carries
        // its previous row's listener. Setting the progress would fire that listener, writing this
        // value into the other category and posting an update.
        categoryViewHolder.ratingItemSeekBar.setOnSeekBarChangeListener(null);
        categoryViewHolder.ratingItemSeekBar.setMax(100);
        categoryViewHolder.ratingItemSeekBar.setProgress((int) Math.round(category.getScore()));

        categoryViewHolder.ratingItemSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The start and the end of a touch both post the same sticky event.
                        EventBus.getDefault().postSticky(new Events.SetGoalEnabled());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        EventBus.getDefault().postSticky(new Events.SetGoalEnabled());
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progressValue,
                                                  boolean fromUser) {
                        String rate = String.valueOf(progressValue) + "%";
                        holder.ratingItemValueTextView.setText(rate);
                        // Changes the category inside the held score, then posts the whole score.
                        // Because the event is sticky, the latest post stays available to
                        // subscribers that register later.
                        category.setScore((double) progressValue);

                        EventBus.getDefault().postSticky(new Events.NewDriverScoreUpdated(mNewDriverScore));
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mNewDriverScore.getCategories().size();
    }

    public DriverScore getDriverScore(){
        return mNewDriverScore;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void refresh(DriverScore driverScore) {
        mNewDriverScore = driverScore;

        notifyDataSetChanged();
    }
}
