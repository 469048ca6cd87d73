/*
 * Binds the feed header row. It finds its two text views, fills them from a string map and
 * forwards taps on the whole row to the listener.
 */
package com.zenmebex.android.view_models;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.RecyclerViewClickListener;

import java.util.HashMap;

/**
 * Header above the feed, showing the "title" and "description" entries of the header map.
 */
public class ActivityFeedHeaderViewHolder extends RecyclerView.ViewHolder {

    final TextView title;
    final TextView description;

    public ActivityFeedHeaderViewHolder(View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        title = itemView.findViewById(R.id.feed_header_title);
        description = itemView.findViewById(R.id.feed_header_description);
        // The adapter position is read at tap time, so it reflects inserts or moves made after
        // binding.
        itemView.setOnClickListener(v -> listener.onClick(v, getAdapterPosition()));
    }

    public void populateView(HashMap<String, String> header) {
        title.setText(header.get("title"));
        // A missing key gives null, which leaves that text view empty.
        description.setText(header.get("description"));
    }
}
