/*
 * Feeds a RecyclerView from a list of SocialObjects, with an optional header row above the items
 * and a footer row below them. Both extra rows appear only when headerHash has entries.
 * updateItems diffs the old and new lists with SocialArrayDiffCallback and shifts every reported
 * position past the header. getItemKind maps a position to header, footer or the object's kind,
 * and getItemViewType turns that kind into a layout resource id. onCreateViewHolder inflates that
 * id directly and picks the matching view holder.
 */
package com.zenmebex.android.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmebex.android.R;
import com.zenmebex.android.view_models.ActivityFeedHeaderViewHolder;
import com.zenmebex.android.view_models.EmptyViewHolder;
import com.zenmebex.android.view_models.ResourceViewHolder;
import com.zenmebex.android.view_models.SocialFooterViewHolder;
import com.zenmebex.android.view_models.SocialObject;
import com.zenmebex.android.view_models.SocialViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SocialArrayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter and changed in place by updateItems; the diff callback reads this same
     * list object as its old list.
     */
    private List<SocialObject> socialObjects = new ArrayList<>(0);
    private RecyclerViewClickListener listener;

    /**
     * Public, and read on each call through displayHeader; a non-empty map turns on both the
     * header and footer rows and is bound into the header view.
     */
    public HashMap<String, String> headerHash = new HashMap<>(0);

    public SocialArrayAdapter(RecyclerViewClickListener theListener) {
        listener = theListener;
    }

    /**
     * The diff must be calculated before the list is cleared, because the callback holds this same
     * list as the old contents and would otherwise see it empty.
     */
    public void updateItems(List<SocialObject> theObjects) {
        // Compute the difference to the new content
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SocialArrayDiffCallback(socialObjects, theObjects));

        // Clear our list
        this.socialObjects.clear();

        // Add our new items
        this.socialObjects.addAll(theObjects);

        // Dispatch updates, moved down past the header row when one shows
        final int offset = displayHeader() ? 1 : 0;
        // DiffUtil reports item indexes; with a header each one is shifted by one, so an insertion
        // at item 0 is announced at adapter position 1.
        diffResult.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position + offset, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position + offset, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition + offset, toPosition + offset);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                notifyItemRangeChanged(position + offset, count, payload);
            }
        });
    }

    public boolean displayHeader() {
        return (headerHash != null) && (headerHash.size() > 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is itself a layout resource id from getItemViewType, so it is inflated
        // without any further lookup.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        switch (viewType) {
            case R.layout.activity_feed_header_view:
                return new ActivityFeedHeaderViewHolder(view, listener);
            case R.layout.activity_feed_footer_view:
                return new SocialFooterViewHolder(view, listener);
            case R.layout.post_list_item:
            case R.layout.photo_list_item:
            case R.layout.comment_list_item:
                return new SocialViewHolder(view, listener);
            case R.layout.resource_list_item:
                return new ResourceViewHolder(view, listener);
            case R.layout.empty_list_item:
            default:
                return new EmptyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only social, header and footer holders are populated here; resource and empty holders
        // get no binding.
        if (holder instanceof SocialViewHolder) {
            ((SocialViewHolder) holder).populateView(getItem(position));
        } else if (holder instanceof ActivityFeedHeaderViewHolder) {
            ((ActivityFeedHeaderViewHolder) holder).populateView(headerHash);
        } else if (holder instanceof SocialFooterViewHolder) {
            ((SocialFooterViewHolder) holder).populateView();
        }
    }

    /**
     * Without a header there are no extra rows, so the count equals the number of items.
     */
    @Override
    public int getItemCount() {
        // A shown header brings its own row and the footer row below the items.
        return socialObjects.size() + (displayHeader() ? 2 : 0);
    }

    /**
     * With a header, position 0 yields null and positions 1 to size map to index position minus 1;
     * for example, with three items, position 3 returns index 2 and position 4, the footer,
     * returns null.
     */
    public SocialObject getItem(int position) {
        if (displayHeader() && position <= 0) {
            return null;
        } else if (position > socialObjects.size()) {
            return null;
        }

        if (displayHeader() && position > 0) {
            return socialObjects.get(position - 1);
        }

        return socialObjects.get(position);
    }

    public String getItemKind(int position) {
        String itemKind;

        // The header is checked first, then any position past the item count is treated as the
        // footer; a null item is reported as unknown and falls through to the empty layout.
        if (displayHeader() && position <= 0) {
            itemKind = "header";
        } else if (position > socialObjects.size()) {
            itemKind = "footer";
        } else {
            SocialObject obj = getItem(position);
            itemKind = obj != null ? obj.kind : "unknown";
        }

        return itemKind;
    }

    @Override
    public int getItemViewType(int position) {
        // Event, exhibitor, news story, speaker and video kinds share one layout, and any kind not
        // listed gets the empty layout.
        switch (getItemKind(position)) {
            case "header":
                return R.layout.activity_feed_header_view;
            case "footer":
                return R.layout.activity_feed_footer_view;
            case "comment":
                return R.layout.comment_list_item;
            case "photo":
                return R.layout.photo_list_item;
            case "post":
                return R.layout.post_list_item;
            case "event":
            case "exhibitor":
            case "news_story":
            case "speaker":
            case "video":
                return R.layout.resource_list_item;
            default:
                return R.layout.empty_list_item;
        }
    }
}
