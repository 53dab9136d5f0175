/*
 * Shows a user's reviews one per row. The sender's avatar and name come from review.getSender(),
 * and the reputation value picks both the like or dislike label and its color. Each row is bound
 * in onBindItem, using views that Holder found once.
 */
package valsarix.market.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import valsarix.market.R;
import valsarix.market.dao.Review;
import valsarix.market.dao.User;
import valsarix.market.utils.UiUtils;

/**
 * Reviews of a user: the sender's avatar and name, like or dislike, and the text.
 */
public class ReviewsAdapter extends AbstractRecyclerAdapter<Review> {

    public ReviewsAdapter(Context context, List<Review> data) {
        super(context, data);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.adapter_review, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder viewHolder, Review review) {
        Holder holder = (Holder) viewHolder;
        // A review without a sender shows an empty name and a null avatar URI.
        User sender = review.getSender();
        holder.userName.setText(sender == null ? "" : sender.getName());
        ImageLoader.getInstance().displayImage(sender == null ? null : sender.getIcon(), holder.avatar, UiUtils.USER_IMAGE_OPTIONS_SMALL);
        // Reputation 1 is a like, -1 a dislike.
        boolean dislike = review.getReputation() != null && review.getReputation() == -1;
        holder.reputation.setText(dislike ? R.string.dislike : R.string.like);
        // Label and color are both set on every bind, so a recycled row never keeps the previous
        // review's color.
        holder.reputation.setTextColor(ContextCompat.getColor(context, dislike ? R.color.adapter_dislike : R.color.adapter_like));
        holder.text.setText(review.getText());
    }

    /**
     * Views are found once per inflated row.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView userName;
        public final TextView reputation;
        public final TextView text;

        public Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            userName = itemView.findViewById(R.id.user_name);
            reputation = itemView.findViewById(R.id.reputation);
            text = itemView.findViewById(R.id.text);
        }
    }
}
