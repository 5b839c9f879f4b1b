/*
 * Lists the categories of one weekly period of a driver score. Each row shows the category name
 * and its rounded score, formatted through the event_info string resource. Rows are read-only, and
 * refresh swaps the period and rebinds all rows.
 */
package za.co.sylario.netstar.safeandsound.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.model.DriverScore;

public class BehaviourWeeklyBreakdownCategoryListAdapter
        extends RecyclerView.Adapter<BehaviourWeeklyBreakdownCategoryListAdapter.CategoryViewHolder> {
    public static class CategoryViewHolder extends RecyclerView.ViewHolder{
        TextView weeklyBreakdownItemTitleTextView;
        TextView weeklyBreakdownItemValueTextView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            weeklyBreakdownItemTitleTextView = itemView.findViewById(R.id.BreakdownItemTitleTextView);
            weeklyBreakdownItemValueTextView = itemView.findViewById(R.id.BreakdownItemValueTextView);
        }
    }

    private DriverScore.Period mPeriod;
    private Context mContext;

    public BehaviourWeeklyBreakdownCategoryListAdapter(Context context, DriverScore.Period period) {
        mContext = context;
        mPeriod = period;
    }

    public View getLayout(ViewGroup viewGroup){
        return LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.behaviour_weekly_breakdown_category_item, viewGroup, false);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = getLayout(viewGroup);

        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int i) {

        DriverScore.Category category = mPeriod.getCategories().get(i);
        categoryViewHolder.weeklyBreakdownItemTitleTextView.setText(category.getName());

        // The score is rounded and given a percent sign before it is put into the format string,
        // so 64.5 becomes "65%".
        String value = String.format(mContext.getApplicationContext().getResources().getString(R.string.event_info),
                String.valueOf(Math.round(category.getScore())) + "%");
        categoryViewHolder.weeklyBreakdownItemValueTextView.setText(value);
    }

    @Override
    public int getItemCount() {
        // The row count follows the period's category list, so a period with no categories shows
        // an empty list.
        return mPeriod.getCategories().size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void refresh(DriverScore.Period period) {
        // Keeps the given period object itself, so changes made to it later appear on the next
        // bind.
        mPeriod = period;

        notifyDataSetChanged();
    }
}
