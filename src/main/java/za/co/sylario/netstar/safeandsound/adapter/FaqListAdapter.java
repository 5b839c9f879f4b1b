/*
 * Shows a list of FAQ entries in a RecyclerView, one card per entry with its question and answer.
 * The adapter holds a list reference that refresh swaps out, after which the whole list is
 * redrawn. Each row is inflated from one layout, and onBindViewHolder copies the entry at the
 * bound position into the two text views that the holder cached.
 */
package za.co.sylario.netstar.safeandsound.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.model.FAQ;

public class FaqListAdapter extends RecyclerView.Adapter<FaqListAdapter.FaqViewHolder> {

    private List<FAQ> faqList;

    public FaqListAdapter(List<FAQ> faqList) {
        this.faqList = faqList;
    }

    public View getLayout(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_item, parent, false);
    }


    /**
     * The int argument is the view type, not a position; every row uses the same layout, so it is
     * never read.
     */
    @NonNull
    @Override
    public FaqListAdapter.FaqViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        View layout = getLayout(parent);
        FaqViewHolder FaqViewHolder = new FaqViewHolder(layout);
        return FaqViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FaqListAdapter.FaqViewHolder viewHolder, int position) {
        // The position indexes the list last passed to the constructor or to refresh.
        FAQ faq = faqList.get(position);

        String itemString = faq.getQuestion();
        viewHolder.faqQuestion.setText(itemString);
        itemString = faq.getAnswer();
        viewHolder.faqAnswer.setText(itemString);
    }

    public List<FAQ> getFaqList() {
       return faqList;
    }

    @Override
    public int getItemCount() {
        return faqList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Replaces the list reference rather than copying entries, then redraws every row because no
     * change range is known.
     */
    public void refresh(List<FAQ> faqList) {

        this.faqList = faqList;
        notifyDataSetChanged();
    }

    public static class FaqViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView faqQuestion;
        TextView faqAnswer;

        FaqViewHolder(View itemView) {
            super(itemView);


            cardView = itemView.findViewById(R.id.faqCardView);
            faqQuestion = itemView.findViewById(R.id.faqQuestionTextView);
            faqAnswer = itemView.findViewById(R.id.faqAnswerTextView);

        }

    }
}
