/*
 * Lists a gathering's events through an EventListLoader, lets subclasses extend the query, and
 * groups rows through sectionManager. onCreate builds the loader and installs its adapter at once;
 * onActivityCreated then starts the load with the fragment arguments, which reach prepareQuery.
 * Each row bind and each finished cursor pass through sectionManager. The static queryConditions
 * turns the search text, term, track and day choices in a Bundle into SQL conditions with matching
 * bound arguments.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.content.Loader;

import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.loaders.EventListLoader;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.widget.SectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractEventListFragment extends SupportListFragment {

  protected int loaderId;
  protected EventListLoader listLoader;
  /**
   * Starts as SectionManager.NULL rather than null, so bindView and onLoadFinished call it without
   * a check; subclasses may assign another.
   */
  protected SectionManager sectionManager = SectionManager.NULL;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    listLoader = new EventListLoader(getActivity(), getContentUri()) {
      @Override
      protected SimpleCursorAdapter createAdapter(Context context, int layoutId) {
        return new ColoredCursorAdapter(getGatheringDesign().getColors(), EVENT_LIST_TEXT_COLORS, context, layoutId, null, EVENT_DISPLAY_COLUMNS, EVENT_VIEW_IDS) {
          @Override
          public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            // Runs after super so the section manager adjusts a row whose columns are already
            // bound.
            sectionManager.updateView(view, cursor);
          }
        };
      }

      @Override
      protected void prepareQuery(Bundle arguments, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sorts) {
        // The base loader's columns and conditions come first, then the subclass adds its own.
        super.prepareQuery(arguments, columns, conditions, conditionArgs, sorts);
        AbstractEventListFragment.this.prepareQuery(arguments, columns, conditions, conditionArgs, sorts);
      }

      @Override
      public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Section state is rebuilt from the new cursor before super hands it on, so rows bound
        // from that cursor see the new sections.
        sectionManager.onLoadFinished(cursor);
        super.onLoadFinished(loader, cursor);
      }
    };
    setListAdapter(listLoader.getAdapter());

  }

  /**
   * Overridable so a subclass can list events from another URI.
   */
  protected Uri getContentUri() {
    return EventProvider.getContentUri(getGathering().getId());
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
    listLoader.onEventClicked(id);
  }

  protected abstract void prepareQuery(Bundle bundle, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sortFields);

  /**
   * Appends conditions and their arguments in matching order, so each "?" lines up with its
   * argument; term and track ids are written into the SQL directly and add no arguments.
   */
  public static void queryConditions(Bundle bundle, List<String> conditions, List<String> conditionArgs) {
    Map<Long, List<Long>> termsMap = (Map<Long, List<Long>>) bundle.getSerializable("selected_terms");
    Map<Long, String> tracksMap = (Map<Long, String>) bundle.getSerializable("selected_tracks");
    String dayCondition = bundle.getString("dayCondition");
    String query = bundle.getString("query");
    boolean hasQuery = !TextUtils.isEmpty(query);
    boolean hasDays = !TextUtils.isEmpty(dayCondition);
    boolean hasTerms = termsMap != null && !termsMap.isEmpty();
    boolean hasTracks = tracksMap != null && !tracksMap.isEmpty();

    // Four placeholders, in order: search_index, the joined speaker names and the location name
    // each take "%q%", and term names take "q%" as a prefix match. For example, "key" gives
    // "%key%" three times, then "key%".
    if (hasQuery) {
      String speakerQuery = "(SELECT GROUP_CONCAT(event_speaker_name, '||') FROM (SELECT event_speaker_name FROM events_speakers JOIN speakers ON events_speakers.speaker_id = speakers._id WHERE events_speakers.event_id = events._id ORDER BY events_speakers.position))";
      String eventLocationNameQuery = "(SELECT name FROM locations WHERE locations._id = events.location_id LIMIT 1)";
      String termsQuery = "(SELECT COUNT(terms._id) FROM events_terms JOIN terms ON events_terms.term_id = terms._id AND events_terms.event_id = events._id AND terms.name LIKE ?) > 0";
      String queryCondition = "(search_index LIKE ? OR " + speakerQuery + " LIKE ? OR " + eventLocationNameQuery + " LIKE ? OR " + termsQuery + ")";
      conditions.add(queryCondition);
      conditionArgs.add("%" + query + "%");
      conditionArgs.add("%" + query + "%");
      conditionArgs.add("%" + query + "%");
      conditionArgs.add(query + "%");

    }

    // Each id list in termsMap becomes one IN clause, and the clauses are joined with AND, so an
    // event must match at least one id from every list. {1:[4,5], 2:[9]} requires a term in (4,5)
    // and term 9.
    if(hasTerms) {
      List<String> multiTermIdsQueries = new ArrayList<>(termsMap.size());
      for (List<Long> termIds : termsMap.values()) {
        String termIdsQuery = "events._id IN (SELECT event_id FROM events_terms fet LEFT OUTER JOIN terms ft ON fet.term_id = ft._id WHERE ft._id IN (" + TextUtils.join(",", termIds) + ") GROUP BY event_id)";
        multiTermIdsQueries.add(termIdsQuery);
      }
      String multiTermIdsQuery = "events._id IN (SELECT events._id FROM events WHERE " + TextUtils.join(" AND ", multiTermIdsQueries) + ")";
      conditions.add(multiTermIdsQuery);
    }
    // Only the map's keys are used, in a single IN clause, so an event on any selected track
    // matches; the String values are ignored.
    if(hasTracks) {
      List<String> multiTrackIdsQueries = new ArrayList<>(tracksMap.size());
      String trackIdsQuery = "events._id IN (SELECT event_id FROM events_tracks et LEFT OUTER JOIN tracks t ON et.track_id = t._id WHERE t._id IN (" + TextUtils.join(",", tracksMap.keySet()) + ") GROUP BY event_id)";
      multiTrackIdsQueries.add(trackIdsQuery);
      String multiTrackIdsQuery = "events._id IN (SELECT events._id FROM events WHERE "  + TextUtils.join(" AND ", multiTrackIdsQueries) + ")";
      conditions.add(multiTrackIdsQuery);
    }
    // Without a search, term or track filter, only rows whose container_id is NULL are listed; any
    // one of those filters lifts this limit, but a day filter alone does not.
    if(!hasQuery && !hasTerms && !hasTracks)
      conditions.add("container_id IS NULL");
    // Added last, so the day argument follows any search arguments.
    if(hasDays) {
      conditions.add("day = ?");
      conditionArgs.add(dayCondition);
    }
  }
}
