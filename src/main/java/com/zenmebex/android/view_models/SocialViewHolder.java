package com.zenmebex.android.view_models;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.RecyclerViewClickListener;

/**
 * Row of a post, photo, comment or resource: shows its like and comment counts, and reports taps
 * on the row to the listener.
 */
public class SocialViewHolder extends RecyclerView.ViewHolder {

    final TextView likeCount;
    final TextView commentCount;

    public SocialViewHolder(View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        likeCount = itemView.findViewById(R.id.social_like_count);
        commentCount = itemView.findViewById(R.id.social_comment_count);
        itemView.setOnClickListener(v -> listener.onClick(v, getAdapterPosition()));
    }

    public void populateView(SocialObject socialObject) {
        likeCount.setText(String.valueOf(socialObject.likeCount != null ? socialObject.likeCount : 0));
        commentCount.setText(String.valueOf(socialObject.comments != null ? socialObject.comments.size() : 0));
    }
}
