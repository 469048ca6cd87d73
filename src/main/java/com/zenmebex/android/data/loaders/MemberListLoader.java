/*
 * Fixes the member list's query on the gathering's members URI with the person_list_item layout,
 * and binds its rows through SimpleCursorAdapter. Text columns bind as plain text, while the photo
 * column goes to a WebImageView. The public tables let callers pair display columns with view ids
 * and colour the texts by design role. Clicking a row opens the member screen by id.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.MemberActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.widget.WebImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supplies the projection, sort order, row binder and click handling shared by member lists.
 */
public abstract class MemberListLoader extends SimpleCursorAdapterLoader {
    /**
     * Index-aligned with MEMBER_VIEW_IDS.
     */
    public static final String[] MEMBER_DISPLAY_COLUMNS = { "full_name", "organization", "job_title", "avatar_image_url" };
    public static final int[] MEMBER_VIEW_IDS = { R.id.person_name, R.id.person_organization, R.id.person_job_title, R.id.person_photo };
    /**
     * Text roles per view; the photo view has no entry.
     */
    public static final Map<Integer, ColorMap.TextColor> MEMBER_LIST_TEXT_COLORS = new HashMap<>();
    static {
        MEMBER_LIST_TEXT_COLORS.put(R.id.person_name, ColorMap.TextColor.PRIMARY);
        MEMBER_LIST_TEXT_COLORS.put(R.id.person_organization, ColorMap.TextColor.SECONDARY);
        MEMBER_LIST_TEXT_COLORS.put(R.id.person_job_title, ColorMap.TextColor.TERTIARY);
    }

    public MemberListLoader(Context context, Gathering gathering) {
        // The list is scoped to one gathering through the id in its content URI.
        super(context, R.layout.person_list_item, MemberProvider.getContentUri(gathering.getId()));
    }

    @Override
    protected void prepareQuery(Bundle bundle, List<String> projection, List<String> conditions, List<String> conditionArgs, List<String> sorts) {
        // _id is included because CursorAdapter needs a column with that name for row ids.
        projection.addAll(Arrays.asList("_id", "full_name", "organization", "job_title", "avatar_image_url"));
        // Example: two members sharing the last_name "Lee" are ordered by their full_name.
        sorts.add("last_name ASC, full_name ASC");
    }

    @Override
    protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        // Returning false leaves a view to SimpleCursorAdapter's default text binding; returning
        // true marks it as handled.
        return new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // A null photo URL clears the image, since rows are reused.
                if (view.getId() != R.id.person_photo)
                    return false;
                ((WebImageView) view).setImageURL(cursor.getString(columnIndex));
                return true;
            }
        };
    }

    /**
     * Opens the member screen, passing the row id as the "member_id" extra.
     */
    public void onMemberClicked(long id) {
        Intent memberActivity = new Intent(context, MemberActivity.class);
        memberActivity.putExtra("member_id", id);
        context.startActivity(memberActivity);
    }
}
