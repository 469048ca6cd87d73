/*
 * Binds one feed row from a SocialObject. The constructor looks up five views and sends both row
 * taps and like-checkbox taps to the same listener. populateView then copies the author, text,
 * image URL and the like and comment counts into those views.
 */
package com.zenmebex.android.view_models;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.RecyclerViewClickListener;
import com.zenmebex.android.widget.WebImageView;

/**
 * Row of a post, photo, comment or resource: shows its author, text, image, like and comment
 * counts, and reports taps on the row and on its like control to the listener.
 */
public class SocialViewHolder extends RecyclerView.ViewHolder {

    final TextView authorName;
    final TextView text;
    final WebImageView image;
    final CheckBox likeCount;
    final TextView commentCount;

    public SocialViewHolder(View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        authorName = itemView.findViewById(R.id.social_author_name);
        text = itemView.findViewById(R.id.social_text);
        image = itemView.findViewById(R.id.social_image);
        likeCount = itemView.findViewById(R.id.social_like_count);
        commentCount = itemView.findViewById(R.id.social_comment_count);
        itemView.setOnClickListener(v -> listener.onClick(v, getAdapterPosition()));
        // The same listener receives the checkbox as the view argument, which is the only thing
        // that tells a like tap apart from a row tap.
        likeCount.setOnClickListener(v -> listener.onClick(v, getAdapterPosition()));
    }

    public void populateView(SocialObject socialObject) {
        authorName.setText(socialObject.authorName);
        text.setText(socialObject.text);
        image.setImageURL(socialObject.imageUrl);
        // The likes held are the user's own, so any count means the user likes it.
        likeCount.setChecked(socialObject.likeCount != null && socialObject.likeCount > 0);
        // A null count shows as "0". For example, likeCount 3 shows "3" with the box checked, and
        // null shows "0" unchecked.
        likeCount.setText(String.valueOf(socialObject.likeCount != null ? socialObject.likeCount : 0));
        // The comment count is the size of the comments list, or 0 when the list is null.
        commentCount.setText(String.valueOf(socialObject.comments != null ? socialObject.comments.size() : 0));
    }
}
