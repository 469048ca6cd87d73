/*
 * Lists a gathering's exhibitors ordered by sort_name, showing name, icon, sponsor level, location
 * and listable category terms, and opens ExhibitorActivity when a row is tapped. onCreate reads an
 * optional feature_id from the host activity's intent, then builds a SimpleCursorAdapterLoader
 * whose prepareQuery adds fixed columns, the sort and a feature filter before the subclass hook,
 * and installs its adapter. onActivityCreated starts the load. sectionManager sees each bound row
 * and each finished cursor, and featureId is shared by the query filter and the click intent.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.content.Loader;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.ExhibitorActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.SimpleCursorAdapterLoader;
import com.zenmebex.android.data.providers.ExhibitorProvider;
import com.zenmebex.android.widget.SectionManager;
import com.zenmebex.android.widget.WebImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractExhibitorListFragment extends SupportListFragment {

  protected int loaderId;
  protected SimpleCursorAdapterLoader listLoader;
  protected SectionManager sectionManager = SectionManager.NULL;
  /**
   * Stays 0 when the intent has no feature_id; 0 turns the query filter off and is still passed to
   * ExhibitorActivity.
   */
  long featureId;

  public static final Map<Integer, ColorMap.TextColor> EXHIBITOR_LIST_TEXT_COLORS = new HashMap<>();

  static {
    EXHIBITOR_LIST_TEXT_COLORS.put(R.id.exhibitor_name, ColorMap.TextColor.PRIMARY);
    EXHIBITOR_LIST_TEXT_COLORS.put(R.id.exhibitor_sponsor_level, ColorMap.TextColor.SECONDARY);
    EXHIBITOR_LIST_TEXT_COLORS.put(R.id.exhibitor_location, ColorMap.TextColor.SECONDARY);
    EXHIBITOR_LIST_TEXT_COLORS.put(R.id.exhibitor_terms, ColorMap.TextColor.TERTIARY);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Expects the launching intent to carry an extras Bundle.
    if(getActivity().getIntent().getExtras().containsKey("feature_id")){
      featureId = getActivity().getIntent().getExtras().getLong("feature_id", 0);
    }
    listLoader = new SimpleCursorAdapterLoader(getActivity(), R.layout.exhibitor_list_item, ExhibitorProvider.getContentUri(getGathering().getId())) {

      @Override
      protected SimpleCursorAdapter createAdapter(Context context, int layoutId) {
        // Paired by position with exhibitorViews; both arrays must keep the same length and order.
        String[] exhibitorColumns = { "name", "icon_url", "sponsor_level_name", "location_name", "listable_category_terms" };
        int[] exhibitorViews = new int[] { R.id.exhibitor_name, R.id.exhibitor_image, R.id.exhibitor_sponsor_level, R.id.exhibitor_location, R.id.exhibitor_terms };
        SimpleCursorAdapter adapter = new ColoredCursorAdapter(getGatheringDesign().getColors(), EXHIBITOR_LIST_TEXT_COLORS, context, layoutId, null, exhibitorColumns, exhibitorViews) {
          @Override
          public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            sectionManager.updateView(view, cursor);
          }
        };
        return adapter;
      }

      @Override
      protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        // Handles every column and always returns true, so default binding never runs. A null
        // value hides the view, and any other value makes it visible again, which matters for
        // recycled rows. The image view loads the value as a URL, and the other views show it as
        // text.
        return (View itemView, Cursor cursor, int columnIndex) -> {
          String value = cursor.getString(columnIndex);
          if (value != null) {
            itemView.setVisibility(View.VISIBLE);
            if (itemView.getId() == R.id.exhibitor_image)
              ((WebImageView) itemView).setImageURL(value, null);
            else
              ((TextView) itemView).setText(value);
          } else {
            itemView.setVisibility(View.GONE);
          }
          return true;
        };
      }


      @Override
      protected void prepareQuery(Bundle arguments, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sorts) {
        // location_name looks up the exhibitor's location. listable_category_terms joins the names
        // of terms in listable categories with " | ", in exhibitors_terms rowid order; with no
        // such terms SQLite yields NULL, and the binder then hides the terms view.
        String[] propColumns = {
            "exhibitors._id",
            "feature_id",
            "exhibitors.name",
            "icon_url",
            "sponsor_level_name",
            "(SELECT name FROM locations WHERE locations._id = exhibitors.location_id LIMIT 1) AS location_name",
            "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name FROM exhibitors_terms JOIN terms ON exhibitors_terms.term_id = terms._id JOIN categories ON terms.category_id = categories._id WHERE categories.listable = 1 AND exhibitors_terms.exhibitor_id = exhibitors._id ORDER BY exhibitors_terms.rowid)) AS listable_category_terms"
        };
        columns.addAll(Arrays.asList(propColumns));
        // Appended after any sorts already present.
        sorts.add("sort_name");
        // Filters by feature only when an id above 0 was read in onCreate.
        if (featureId > 0) {
          conditions.add("feature_id = ?");
          conditionArgs.add(String.valueOf(featureId));
        }
        // The subclass hook runs last and sees the base columns, sort and feature filter.
        AbstractExhibitorListFragment.this.prepareQuery(arguments, columns, conditions, conditionArgs, sorts);
      }

      @Override
      public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        sectionManager.onLoadFinished(cursor);
        super.onLoadFinished(loader, cursor);
      }
    };
    setListAdapter(listLoader.getAdapter());

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    getListView().setDivider(null);
    getListView().setDividerHeight(0);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    loaderId = generateLoaderId();

    getLoaderManagerInstance().initLoader(loaderId, getArguments(), listLoader);
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {
    // Passes the tapped row's id together with the same featureId that filtered the list.
    Intent intent = new Intent(getActivity(), ExhibitorActivity.class);
    intent.putExtra("exhibitor_id", id);
    intent.putExtra("feature_id",featureId);
    startActivity(intent);
  }

  protected abstract void prepareQuery(Bundle bundle, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sortFields);
}
