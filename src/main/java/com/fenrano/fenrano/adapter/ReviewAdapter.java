/*
 * Binds each review in the envelope's data list to a row with user name, comment, formatted date,
 * a rating bar and a divider. The divider is hidden on the last row only. Binding the first row
 * dismisses the shared progress dialog.
 */
package com.fenrano.fenrano.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.fenrano.fenrano.R;
import com.fenrano.fenrano.model.review.ReviewsEnvelope;
import com.fenrano.fenrano.mapping.FormatUtils;
import com.fenrano.fenrano.mapping.ProgressDialogHelper;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {

    private ReviewsEnvelope reviews;
    private Resources resources;

    public ReviewAdapter(ReviewsEnvelope reviews, Resources resources) {
        this.reviews = reviews;
        this.resources = resources;
    }


    @Override
    public int getItemCount() {
        return reviews.getData().size();
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent,final int type) {
        return newViewHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(final ReviewViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    /**
     * Fills every field from the review at this position, then decides the divider. The divider is
     * first set back to visible because holders are recycled.
     */
    public void bindItem(final ReviewViewHolder holder, final int position) {
        holder.userNameView.setText(reviews.getData().get(position).getUserName());
        holder.commentView.setText(reviews.getData().get(position).getComment());
        holder.dateView.setText(FormatUtils.formatTimestamp(resources, reviews.getData().get(position).getDate()));
        holder.ratingBar.setRating(reviews.getData().get(position).getRating());
        // A recycled holder may come from the last row, whose divider was hidden.
        holder.borderView.setVisibility(View.VISIBLE);

        // The early return skips the last-row check, so when there is only one review its divider
        // stays visible.
        if (position == 0) {
            ProgressDialogHelper.dismissProgress();
            return;
        }
        // With four reviews, only position 3 hides its divider.
        if (position == reviews.getData().size()-1) {
            holder.borderView.setVisibility(View.GONE);
        }
    }

    public ReviewViewHolder newViewHolder(ViewGroup parent, int type){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View reviewView = inflater.inflate(R.layout.review_item, parent, false);

        return new ReviewViewHolder(reviewView);
    }

    /**
     * Looks up the five row views once, at creation; the divider is a plain View.
     */
    public static class ReviewViewHolder extends RecyclerView.ViewHolder {
        TextView userNameView;
        TextView dateView;
        TextView commentView;
        SimpleRatingBar ratingBar;
        View borderView;

        ReviewViewHolder(View view) {
            super(view);

            userNameView = (TextView) view.findViewById(R.id.tx_review_user_name);
            dateView = (TextView) view.findViewById(R.id.tx_review_date);
            commentView = (TextView) view.findViewById(R.id.tx_review_comment);
            ratingBar = (SimpleRatingBar) view.findViewById(R.id.rating_review);
            borderView = view.findViewById(R.id.border_review);
        }
    }

}
