package com.zenmebex.android.activities;

import android.content.ContentUris;
import android.net.Uri;

import com.zenmebex.android.data.providers.MemberProvider;

/**
 * The member the "member_id" extra names.
 */
public class MemberActivity extends PersonActivity {
    public MemberActivity() {
        super("members");
    }

    @Override
    Uri getPersonUri(long gatheringId) {
        return ContentUris.withAppendedId(MemberProvider.getContentUri(gatheringId), getIntent().getLongExtra("member_id", 0));
    }

    @Override
    String[] getProjection() {
        return new String[] { "full_name", "avatar_image_url AS photo_url", "organization", "job_title" };
    }
}
