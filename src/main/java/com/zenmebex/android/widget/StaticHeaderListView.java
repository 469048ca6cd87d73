/*
 * Lays out adapter rows as plain child views of a vertical LinearLayout instead of recycling them.
 * Every setter and every adapter change calls rebuild. rebuild removes all children and adds, in
 * order, the header, dividers, up to maxCountToShow rows freshly created by the adapter, and the
 * footer. Dividers appear only once a divider colour is known, either from setDividerColorOverride
 * or derived from the background when a header is set.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;

/**
 * A list that does not scroll by itself, for use inside a scrolling screen: an optional header,
 * every row of its adapter (up to a maximum) separated by dividers, and an optional footer. It is
 * rebuilt whenever the adapter's data changes.
 */
public class StaticHeaderListView extends LinearLayout {

    public interface OnListItemClickListener {
        void onListItemClick(StaticHeaderListView listView, View view, int position, long id);
    }

    /**
     * Cursor adapter without its own content observer; the list's loader delivers new cursors.
     */
    public static class SimpleCursorAdapter extends androidx.cursoradapter.widget.SimpleCursorAdapter {
        public SimpleCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
            super(context, layout, cursor, from, to, 0);
        }
    }

    ListAdapter adapter;
    OnListItemClickListener onItemClickListener;
    TextView header;
    View footer;
    /**
     * No limit by default; setMaxCountToShow caps how many rows rebuild adds.
     */
    int maxCountToShow = Integer.MAX_VALUE;
    /**
     * Null means no dividers anywhere, because addDivider returns early.
     */
    Integer dividerColor;

    /**
     * Both a data change and an invalidation rebuild the whole list, so the children always match
     * the adapter's current count.
     */
    final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public StaticHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // The observer is removed from the old adapter so its later changes no longer rebuild this
        // view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public void setOnItemClickListener(OnListItemClickListener listener) {
        onItemClickListener = listener;
    }

    public Object getItemAtPosition(int position) {
        return adapter.getItem(position);
    }

    /**
     * Null removes the footer.
     */
    public void setFooter(View footer) {
        this.footer = footer;
        rebuild();
    }

    public void setDividerColorOverride(int color) {
        dividerColor = color;
        rebuild();
    }

    public void setMaxCountToShow(int count) {
        maxCountToShow = count;
        rebuild();
    }

    /**
     * Puts the title above the rows in the secondary colour, with a divider below it.
     */
    public void setHeaderAndBorder(String title, ColorMap colors) {
        header = new TextView(getContext());
        header.setText(title);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        header.setAllCaps(true);
        int padding = UI.dpToPx(getContext(), 8);
        header.setPadding(padding, padding, padding, padding);
        UI.setTextColor(colors, header, ColorMap.TextColor.SECONDARY);
        // An override set earlier is kept. Otherwise the "bg" colour, offset by 0.2, becomes the
        // divider colour, and a later override replaces it.
        if (dividerColor == null) {
            dividerColor = UI.offsetColor(colors.getColor("bg"), 0.2f);
        }
        rebuild();
    }

    void rebuild() {
        removeAllViews();
        if (header != null) {
            addView(header);
            addDivider();
        }
        // With 10 rows and a maximum of 3, rows 0 to 2 are shown; with no adapter, none are.
        int count = adapter != null ? Math.min(adapter.getCount(), maxCountToShow) : 0;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                addDivider();
            }
            final int position = i;
            // No convertView is passed, so every rebuild creates each row view anew.
            final View row = adapter.getView(i, null, this);
            row.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    // The listener is read at tap time, so one set after the rows were built still
                    // receives taps, with the position and id from the build.
                    onItemClickListener.onListItemClick(this, row, position, adapter.getItemId(position));
                }
            });
            addView(row);
        }
        if (footer != null) {
            // The footer gets a divider above it only when rows precede it.
            if (count > 0) {
                addDivider();
            }
            addView(footer);
        }
    }

    void addDivider() {
        if (dividerColor == null) {
            return;
        }
        View divider = new View(getContext());
        divider.setBackgroundColor(dividerColor);
        // Half a dp, but at least one pixel, so a density that rounds 0.5dp to 0 px still gives a
        // 1 px line.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, UI.dpToPx(getContext(), 0.5f))));
    }
}
