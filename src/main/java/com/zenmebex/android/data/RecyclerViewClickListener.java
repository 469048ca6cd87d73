/*
 * SocialFeedActivity implements this and tells a like tap from a row tap by the view's id.
 */
package com.zenmebex.android.data;

import android.view.View;

/**
 * Told about taps on the social feed's rows, with the adapter position of the row.
 */
public interface RecyclerViewClickListener {
    void onClick(View view, int position);
}
