/*
 * Lists a gathering's maps by name with a thumbnail, and opens MapActivity for a tapped row,
 * passing the row id as map_id. onCreate builds the adapter with no cursor. onActivityCreated
 * starts the loader, whose cursor replaces the adapter's on each load and is cleared on reset.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.MapActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.MapProvider;
import com.zenmebex.android.widget.WebImageView;

import java.util.HashMap;
import java.util.Map;

public class MapListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    SimpleCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	
    	String[] projection = {
    			"name",
                "thumbnail_image_url"
    	};

		Map<Integer, ColorMap.TextColor> viewTypes = new HashMap<Integer, ColorMap.TextColor>();
    	viewTypes.put(R.id.map_list_name, ColorMap.TextColor.PRIMARY);

		// The adapter uses the application context instead of the activity. The thumbnail handling
		// in bindView still reads resources through getActivity().
		adapter = new ColoredCursorAdapter(getGatheringDesign().getColors(), viewTypes, getActivity().getApplicationContext(),
    			R.layout.map_list_item,
    			null,
    			projection,
				new int[] {
						R.id.map_list_name,
                        R.id.map_list_thumbnail
                }
        		) {

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // After default binding, the thumbnail view is set again below, so a null URL
                // shows the default maps drawable instead of being left blank.
                super.bindView(view, context, cursor);
                WebImageView imageView = view.findViewById(R.id.map_list_thumbnail);
                // Only cursors that include the thumbnail column are handled. getColumnIndex
                // returns -1 when the column is absent.
                if (cursor.getColumnIndex("thumbnail_image_url") != -1) {
                    // mutate() gives this row's copy of the default drawable its own state.
                    Drawable defaultDrawable = getActivity().getResources().getDrawable(R.drawable.maps, null).mutate();
                    if (cursor.getString(cursor.getColumnIndex("thumbnail_image_url")) != null)
                        imageView.setImageURL(cursor.getString(cursor.getColumnIndex("thumbnail_image_url")));

                    else {
                        imageView.setImageDrawable(defaultDrawable);
                    }
                }
            }
        };
		
		setListAdapter(adapter);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManagerInstance().initLoader(generateLoaderId(), null, this);
	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	
    	Intent i = new Intent(getActivity(), MapActivity.class);
    	// id is the row's _id, which the loader projection includes, so map_id identifies the map
    	// for MapActivity.
    	i.putExtra("map_id", id);
		startActivity(i);
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = {
				"_id",
				"name",
                "thumbnail_image_url"
		};
		
		// No selection or sort order is given, so every map of the gathering is listed in the
		// order the provider returns them.
		CursorLoader cursorLoader = new CursorLoader(getActivity(), 
				MapProvider.getContentUri(getGathering().getId()), 
				projection, 
				null, 
				null, 
				null);

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
}
