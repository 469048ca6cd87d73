/*
 * Stand-in for the sdlv library's list (the library is not served by the registries reached
 * here): a ListView whose rows show their menu buttons when slid sideways. A button click goes to
 * the OnMenuItemClickListener; when that answers DELETE the row is removed from view and the
 * OnItemDeleteListener is told. Only the members the app calls, and no dragging.
 */
package com.yydcdut.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SlideAndDragListView extends ListView {

    public interface OnSlideListener {
        /** view is this list, downView the slid row. */
        void onSlideOpen(View view, View downView, int position, int direction);

        void onSlideClose(View view, View downView, int position, int direction);
    }

    public interface OnMenuItemClickListener {
        /** Answers DELETE to remove the row; any other value only closes the menu. */
        int onMenuItemClick(View view, int itemPosition, int buttonPosition, int direction);
    }

    public interface OnItemDeleteListener {
        void onItemDeleteAnimationFinished(View view, int position);
    }

    public static final int DELETE = 2;

    private List<Menu> menus = Collections.emptyList();
    private OnSlideListener slideListener;
    private OnMenuItemClickListener menuItemClickListener;
    private OnItemDeleteListener itemDeleteListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean sliding;

    // List positions (headers counted), as the listeners get them
    private int openPosition = INVALID_POSITION;
    private int openDirection;
    // Rows removed from view until the adapter's data next changes
    private final Set<Long> deletedIds = new HashSet<>();

    private ListAdapter adapter;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            closeMenu();
            deletedIds.clear();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public SlideAndDragListView(Context context) {
        this(context, null);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(List<Menu> menus) {
        this.menus = menus;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        itemDeleteListener = listener;
    }

    /** Each row of the adapter is wrapped in a Row that holds its menu buttons. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        closeMenu();
        deletedIds.clear();
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    /**
     * Shows the row's menu items of the direction (-1 after a swipe to the left, 1 to the right),
     * closing any other open row. The swipe gesture calls it. False when the row has none.
     */
    public boolean slideOpen(int position, int direction) {
        Row row = rowAt(position);
        List<MenuItem> items = menuItems(position, direction);
        if (row == null || items.isEmpty()) {
            return false;
        }
        closeMenu();
        openPosition = position;
        openDirection = direction;
        // The buttons appear at once; in the sdlv library the row follows the finger and slides
        // open with an animation.
        row.bind(items, direction, false);
        if (slideListener != null) {
            slideListener.onSlideOpen(this, row, position, direction);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                sliding = false;
                if (openPosition != INVALID_POSITION && downPosition != openPosition) {
                    closeMenu();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!sliding && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    int direction = dx < 0 ? -1 : 1;
                    if (downPosition == openPosition && direction != openDirection) {
                        closeMenu();
                        sliding = true;
                    } else {
                        sliding = slideOpen(downPosition, direction);
                    }
                    if (sliding) {
                        // Ends the press or scroll the list had started with this gesture
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                break;
        }
        return sliding || super.onTouchEvent(event);
    }

    private void closeMenu() {
        if (openPosition == INVALID_POSITION) {
            return;
        }
        int position = openPosition;
        openPosition = INVALID_POSITION;
        Row row = rowAt(position);
        if (row != null) {
            // The buttons vanish at once; the library scrolls the row back with an animation.
            row.bind(null, 0, false);
        }
        if (slideListener != null) {
            slideListener.onSlideClose(this, row, position, openDirection);
        }
    }

    private void onMenuButtonClick(Row row, int buttonPosition) {
        int position = getPositionForView(row);
        if (position == INVALID_POSITION) {
            return;
        }
        int direction = openDirection;
        int action = menuItemClickListener == null ? 0
                : menuItemClickListener.onMenuItemClick(row, position, buttonPosition, direction);
        closeMenu();
        if (action == DELETE) {
            deletedIds.add(getItemIdAtPosition(position));
            // The row only turns invisible and the listener is told at once; the library first
            // animates the row away and calls onItemDeleteAnimationFinished when that animation
            // ends.
            row.bind(null, 0, true);
            if (itemDeleteListener != null) {
                itemDeleteListener.onItemDeleteAnimationFinished(row, position);
            }
        }
    }

    private Row rowAt(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof Row ? (Row) child : null;
    }

    private List<MenuItem> menuItems(int position, int direction) {
        int adapterPosition = position - getHeaderViewsCount();
        if (adapter != null && adapterPosition >= 0 && adapterPosition < adapter.getCount()) {
            int viewType = adapter.getItemViewType(adapterPosition);
            for (Menu menu : menus) {
                if (menu.viewType == viewType) {
                    return menu.getItems(direction);
                }
            }
        }
        return Collections.emptyList();
    }

    /** A row: the adapter's view between the left and the right menu buttons. */
    private class Row extends LinearLayout {
        private final LinearLayout leftMenu;
        private final LinearLayout rightMenu;
        private View content;

        Row(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            leftMenu = new LinearLayout(context);
            rightMenu = new LinearLayout(context);
            addView(leftMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(rightMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void setContent(View view) {
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int height = params == null ? LayoutParams.WRAP_CONTENT : params.height;
            addView(view, 1, new LayoutParams(0, height, 1f));
        }

        /** Shows the items (none when null) on the direction's side; a deleted row shows nothing. */
        void bind(List<MenuItem> items, int direction, boolean deleted) {
            content.setVisibility(deleted ? GONE : VISIBLE);
            leftMenu.removeAllViews();
            rightMenu.removeAllViews();
            if (items == null || deleted) {
                return;
            }
            LinearLayout menu = direction < 0 ? rightMenu : leftMenu;
            for (int i = 0; i < items.size(); i++) {
                MenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setText(item.text);
                button.setTextColor(item.textColor);
                button.setTextSize(item.textSize);
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.background);
                button.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
                final int buttonPosition = i;
                button.setOnClickListener(v -> onMenuButtonClick(this, buttonPosition));
                menu.addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
        }
    }

    /** Hands every call to the app's adapter, wrapping each of its views in a Row. */
    private class RowAdapter implements WrapperListAdapter {
        private final ListAdapter wrapped;

        RowAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
            row.setContent(wrapped.getView(position, row.content, row));
            int listPosition = position + getHeaderViewsCount();
            boolean open = listPosition == openPosition;
            row.bind(open ? menuItems(listPosition, openDirection) : null, openDirection,
                    deletedIds.contains(wrapped.getItemId(position)));
            return row;
        }

        @Override public ListAdapter getWrappedAdapter() { return wrapped; }
        @Override public boolean areAllItemsEnabled() { return wrapped.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return wrapped.isEnabled(position); }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            wrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            wrapped.unregisterDataSetObserver(observer);
        }

        @Override public int getCount() { return wrapped.getCount(); }
        @Override public Object getItem(int position) { return wrapped.getItem(position); }
        @Override public long getItemId(int position) { return wrapped.getItemId(position); }
        @Override public boolean hasStableIds() { return wrapped.hasStableIds(); }
        @Override public int getItemViewType(int position) { return wrapped.getItemViewType(position); }
        @Override public int getViewTypeCount() { return wrapped.getViewTypeCount(); }
        @Override public boolean isEmpty() { return wrapped.isEmpty(); }
    }
}
