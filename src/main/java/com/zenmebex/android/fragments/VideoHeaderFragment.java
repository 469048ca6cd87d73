/*
 * Inflates the header layout and fills its name and description views from one video row of the
 * active gathering. The query runs synchronously while the view is being created.
 */
package com.zenmebex.android.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.VideoProvider;

/**
 * The video whose comments are listed below it, named by the "entity_id" argument.
 */
public class VideoHeaderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_header_content, container, false);
        long gatheringId = ((Application) requireActivity().getApplication()).getActiveGathering().getId();
        // Order matters: the fill below reads NAME at index 0 and DESCRIPTION at index 1.
        String[] projection = { VideoProvider.Columns.NAME, VideoProvider.Columns.DESCRIPTION };
        // The query blocks the calling thread; try-with-resources closes the cursor even if
        // setting the text throws.
        try (Cursor cursor = requireActivity().getContentResolver().query(
                VideoProvider.getContentUri(gatheringId, getArguments().getLong("entity_id")), projection, null, null, null)) {
            // When no row matches, both views keep the text they were inflated with.
            if (cursor != null && cursor.moveToFirst()) {
                ((TextView) view.findViewById(R.id.video_name)).setText(cursor.getString(0));
                ((TextView) view.findViewById(R.id.video_description)).setText(cursor.getString(1));
            }
        }
        return view;
    }
}
