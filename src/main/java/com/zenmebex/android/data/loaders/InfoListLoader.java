/*
 * Lists info items, optionally limited to one feature, and opens the info screen for a tapped
 * item. prepareQuery selects the ID, name and icon URL, and adds a feature_id filter only for a
 * positive featureId. The adapter tints each name with the gathering's primary text color before
 * binding. The view binder then shows or hides the name and icon depending on whether the column
 * has a value.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.InfoActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.widget.StaticHeaderListView;
import com.zenmebex.android.widget.WebImageView;

import java.util.Arrays;
import java.util.List;

public class InfoListLoader extends SimpleCursorAdapterLoader {
    public static final String[] PROJECTION = {
            "_id",
            "name",
            "icon_image_url",
    };
    public static final String[] DISPLAY_COLUMNS = {
            "name",
            "icon_image_url",
    };
    public static final int[] VIEW_IDS = {
            R.id.info_name,
            R.id.info_icon,
    };
    Gathering gathering;
    long featureId;

    public InfoListLoader(Context context, Gathering gathering, Uri contentUri, long featureId) {
        super(context, R.layout.info_list_item, contentUri);
        this.gathering = gathering;
        this.featureId = featureId;
    }

    @Override
    protected SimpleCursorAdapter createAdapter(Context context, int layoutId) {
        // Builds rows from info_list_item whatever layoutId is passed; the constructor passes that
        // same layout. The adapter starts with no cursor.
        return new StaticHeaderListView.SimpleCursorAdapter(context, R.layout.info_list_item, null, DISPLAY_COLUMNS, VIEW_IDS) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                ((TextView) view.findViewById(R.id.info_name)).setTextColor(gathering.getDesign().getColors().getColor(ColorMap.TextColor.PRIMARY));
                // The color is read from the gathering design and set on every bind, before the
                // default binding, so recycled rows get it too.
                super.bindView(view, context, cursor);
            }
        };
    }

    protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        return new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                String columnValue = cursor.getString(columnIndex);
                // An empty value hides the view and returns false. That falls through to the final
                // return, so the adapter's default binding runs.
                if (view.getId() == R.id.info_name && setViewVisibility(view, columnValue)) {
                    ((TextView) view).setText(columnValue);
                    return true;
                }
                else if (view.getId() == R.id.info_icon && setViewVisibility(view, columnValue)) {
                    ((WebImageView) view).setImageURL(columnValue);
                    return true;
                }
                return false;
            }

            private Boolean setViewVisibility(View view, String columnValue) {
                if (columnValue != null && !columnValue.isEmpty()) {
                    view.setVisibility(View.VISIBLE);
                    return true;
                } else {
                    view.setVisibility(View.GONE);
                    return false;
                }
            }
        };
    }

    protected void prepareQuery(Bundle bundle, List<String> projection, List<String> conditions,
                                List<String> conditionArgs, List<String> sorts) {
        projection.addAll(Arrays.asList(PROJECTION));
        // Zero or a negative featureId adds no condition, so every row at the content URI is
        // listed. For example, featureId 7 adds "feature_id = ?" with the argument "7".
        if (featureId > 0) {
            conditions.add("feature_id = ?");
            conditionArgs.add(String.valueOf(featureId));
        }
    }

    public void onInfoClicked(long id) {
        Intent infoActivity = new Intent(context, InfoActivity.class);
        infoActivity.putExtra("info_id", id);
        // The feature ID is passed on only when the list was filtered by one.
        if (featureId > 0) {
            infoActivity.putExtra("feature_id", featureId);
        }
        context.startActivity(infoActivity);
    }
}
