/*
 * Adds nothing to SocialViewHolder and serves as a separate holder type for resource rows, reusing
 * the same views and click handling.
 */
package com.zenmebex.android.view_models;

import android.view.View;

import com.zenmebex.android.data.RecyclerViewClickListener;

/**
 * Row of a shared resource (event, exhibitor, news story, speaker or video). Being a
 * SocialViewHolder, it is populated like the other social rows.
 */
public class ResourceViewHolder extends SocialViewHolder {

    public ResourceViewHolder(View itemView, RecyclerViewClickListener listener) {
        super(itemView, listener);
    }
}
