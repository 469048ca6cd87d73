/*
 * Lists a gathering's links, limited to one feature when the launching intent carries feature_id,
 * and opens a tapped link's url with an ACTION_VIEW intent. onCreate reads the extra and builds a
 * colored adapter with no cursor. onActivityCreated starts the loader, and each finished load
 * swaps its cursor into the adapter, while a reset clears it.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.LinkProvider;
import com.zenmebex.android.widget.WebImageView;

import java.util.HashMap;
import java.util.Map;

public class LinkListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	long featureId;
	SimpleCursorAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	// Without the extra, featureId stays 0, which onCreateLoader treats as no feature filter.
    	// The intent must carry extras, since getExtras() is dereferenced directly.
    	if(getActivity().getIntent().getExtras().containsKey("feature_id"))
    		featureId = getActivity().getIntent().getExtras().getLong("feature_id", 0);

    	String[] projection = {
    			"name",
    			"description",
    			"image_url"
    	};

		Map<Integer, ColorMap.TextColor> viewTypes = new HashMap<Integer, ColorMap.TextColor>();
    	viewTypes.put(R.id.link_name, ColorMap.TextColor.PRIMARY);
		viewTypes.put(R.id.link_description, ColorMap.TextColor.BODY);

		// The adapter starts with a null cursor until the first load. name, description and
		// image_url bind to the name, description and image views in that order.
		adapter = new ColoredCursorAdapter(getGatheringDesign().getColors(), viewTypes, getActivity(),
    			R.layout.link_list_item,
    			null,
    			projection,
    			new int[] {
    				R.id.link_name,
    				R.id.link_description,
    				R.id.link_image,
    			});

		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor c, int index) {
				// The image view takes the url as a web image, and the view is hidden when
				// image_url is null. Other columns fall through to default binding.
				if( view.getId() == R.id.link_image && c.getColumnName(index).equals("image_url")) {
					String url = c.getString(index);
					if( url != null ) {
						((WebImageView) view).setImageURL(url, null);
						view.setVisibility(View.VISIBLE);
					}
					else {
						view.setVisibility(View.GONE);
					}
					return true;
				}
				else {
					return false;
				}
			}
		});

		setListAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManagerInstance().initLoader(generateLoaderId(), null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cursor = (Cursor)adapter.getItem(position);
		// url is not bound to any view, but it is in the loader projection, so the adapter's
		// cursor still has it.
		String urlString = cursor.getString(cursor.getColumnIndex("url"));
		Uri uri = Uri.parse(urlString);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] projection = {
				"_id",
				"name",
				"description",
				"url",
				"image_url"
		};

		String selection = null;
		String selectionArgs[] = null;
		// Only a positive featureId adds the filter, passed as a bound argument.
		if( featureId > 0) {
			selection = "feature_id = ?";
			selectionArgs = new String[] {String.valueOf(featureId)};
		}

		// A null sort order leaves row order to the link provider.
		CursorLoader cursorLoader = new CursorLoader(getActivity(),
				LinkProvider.getContentUri(getGathering().getId()),
				projection,
				selection,
				selectionArgs,
				null);

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// Swap the new cursor in.  (The framework will take care of closing the
		// old cursor once we return.)
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
}
