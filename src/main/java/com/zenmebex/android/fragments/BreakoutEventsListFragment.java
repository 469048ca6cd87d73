/*
 * Shows the sessions inside one event, whose id comes as event_id from the host activity's intent.
 * onCreateView must run first, because it inflates the layout and keeps the StaticHeaderListView.
 * onActivityCreated then builds an EventListLoader subclass that colors each row, limits the query
 * to that container and sorts by position. It attaches the loader's adapter to the list and starts
 * the loader with the container id in a Bundle. Clicks pass the row id to the loader's
 * onEventClicked.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.data.loaders.EventListLoader;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.StaticHeaderListView;

import java.util.List;

public class BreakoutEventsListFragment extends Fragment implements StaticHeaderListView.OnListItemClickListener {
    StaticHeaderListView listView;
    EventListLoader listLoader;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listLoader = new EventListLoader(getActivity(), EventProvider.getContentUri(getActiveGathering().getId())) {
            @Override
            protected SimpleCursorAdapter createAdapter(Context context, int layoutId) {
                // Uses StaticHeaderListView's own adapter type, with the loader's display columns
                // and view ids.
                return new StaticHeaderListView.SimpleCursorAdapter(context, layoutId, null, EVENT_DISPLAY_COLUMNS, EVENT_VIEW_IDS) {
                    @Override
                    public void bindView(View view, Context context, Cursor cursor) {
                        // Colors are applied on every bind, before super fills in the values,
                        // because row views are recycled.
                        UI.setTextColors(BreakoutEventsListFragment.this.getGatheringDesign().getColors(), view, EVENT_LIST_TEXT_COLORS);
                        super.bindView(view, context, cursor);
                    }
                };
            }

            @Override
            protected void prepareQuery(Bundle args, List<String> fromColumns, List<String> conditions, List<String> conditionArgs, List<String> orderBy) {
                // The base conditions and sort come first. The container filter is appended, and
                // the position sort is put at the front so it outranks the base ordering.
                super.prepareQuery(args, fromColumns, conditions, conditionArgs, orderBy);
                conditions.add("container_id = ?");
                // Bundle.getLong returns 0 when the key is missing, so a missing id would filter
                // on container_id = 0.
                conditionArgs.add(String.valueOf(args.getLong("container_id")));
                // sort by position
                orderBy.add(0, "position ASC");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                // The list is hidden when the event has no sessions. This happens before the base
                // class swaps in the cursor.
                BreakoutEventsListFragment.this.listView.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
                super.onLoadFinished(loader, cursor);
            }
        };
        listView.setAdapter(listLoader.getAdapter());
        // The header label is a fixed English string, not a string resource.
        listView.setHeaderAndBorder("Sessions", getGatheringDesign().getColors());
        UI.addInsetStyleWithBorder(listView, getGatheringDesign().getColors(), 1);

        Bundle bundle = new Bundle();
        // The launching intent must carry extras. The parent event's id becomes this list's
        // container_id.
        bundle.putLong("container_id", getActivity().getIntent().getExtras().getLong("event_id"));
        LoaderManager loaderManager = getLoaderManagerInstance();
        loaderManager.initLoader(generateLoaderId(), bundle, listLoader);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.breakout_events_fragment, container, false);

        // In breakout_events_fragment, android.R.id.list must be a StaticHeaderListView, or this
        // assignment throws ClassCastException.
        listView = view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onListItemClick(StaticHeaderListView staticHeaderListView, View itemView, int index, long id) {
        // id is the row id that the adapter supplies for the clicked item.
        listLoader.onEventClicked(id);
    }
}
