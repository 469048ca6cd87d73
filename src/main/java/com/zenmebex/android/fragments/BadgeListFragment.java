/*
 * Lists a gathering's badges sorted by name. onCreate builds a ColoredCursorAdapter with no
 * cursor, which colors the name and description text and binds each image through a custom view
 * binder. onActivityCreated starts a CursorLoader over BadgeProvider. Its finished cursor is
 * swapped into the adapter, and a reset swaps the cursor out again.
 */
package com.zenmebex.android.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.BadgeProvider;
import com.zenmebex.android.widget.WebImageView;

import java.util.HashMap;
import java.util.Map;

public class BadgeListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	SimpleCursorAdapter adapter;

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Paired by position with the view id array below: name with badge_name, badge_description
		// with badge_description, image_url with badge_image.
		String[] fromColumns = {"name", "badge_description", "image_url"};

		Map<Integer, ColorMap.TextColor> textColors = new HashMap<>();
		textColors.put(R.id.badge_name, ColorMap.TextColor.PRIMARY);
		textColors.put(R.id.badge_description, ColorMap.TextColor.BODY);

		adapter = new ColoredCursorAdapter(getGatheringDesign().getColors(), textColors, getActivity(),
				R.layout.badge_list_item, null, fromColumns,
				new int[] { R.id.badge_name, R.id.badge_description, R.id.badge_image });

		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int col) {
				// Only the image column is handled here. Returning false for any other column
				// leaves it to the adapter's default binding.
				if (view.getId() == R.id.badge_image && cursor.getColumnName(col).equals("image_url")) {
					String imageUrl = cursor.getString(col);
					// A null URL hides the image. A later row with a URL makes it visible again,
					// which matters because list item views are recycled.
					if (imageUrl != null) {
						((WebImageView) view).setImageURL(imageUrl, null);
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}

					return true;
				}
				return false;
			}
		});

		setListAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		getLoaderManagerInstance().initLoader(generateLoaderId(), null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		// _id is included because CursorAdapter requires that column.
		String columns[] = {
				"_id",
				"name",
				"badge_description",
				"image_url",
		};

		Loader<Cursor> loader = new CursorLoader(
				getActivity(),
				BadgeProvider.getContentUri(getGathering().getId()),
				columns, null, null,
				"name ASC");
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		// Removes the cursor the loader is about to close so that the adapter stops reading it.
		adapter.swapCursor(null);
	}
}
