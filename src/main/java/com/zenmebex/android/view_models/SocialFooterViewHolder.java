/*
 * Holds the feed footer. Taps on it go to the listener with the current adapter position, and
 * populateView only makes the row visible again.
 */
package com.zenmebex.android.view_models;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmebex.android.data.RecyclerViewClickListener;

/**
 * Footer below the feed; a tap on it is reported to the listener, for example to load more.
 */
public class SocialFooterViewHolder extends RecyclerView.ViewHolder {

    public SocialFooterViewHolder(View itemView, RecyclerViewClickListener listener) {
        super(itemView);
        itemView.setOnClickListener(v -> listener.onClick(v, getAdapterPosition()));
    }

    public void populateView() {
        itemView.setVisibility(View.VISIBLE);
    }
}
