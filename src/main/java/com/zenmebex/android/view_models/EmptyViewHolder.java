/*
 * Wraps a row view with no bindings, for list positions that need a holder but no data.
 */
package com.zenmebex.android.view_models;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for rows that show nothing of their own.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
