/*
 * Tells DiffUtil how two SocialObject lists relate: items match by entityId, and a matched item
 * counts as unchanged when approved, likeCount and the sizes of its comments and mediaObjects
 * lists agree.
 */
package com.zenmebex.android.data;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.zenmebex.android.view_models.SocialObject;

import java.util.List;

public class SocialArrayDiffCallback extends DiffUtil.Callback {
    private final List<SocialObject> oldObjects;
    private final List<SocialObject> newObjects;

    public SocialArrayDiffCallback(List<SocialObject> theOldObjects, List<SocialObject> theNewObjects) {
        this.oldObjects = theOldObjects;
        this.newObjects = theNewObjects;
    }

    @Override
    public int getOldListSize() {
        return oldObjects.size();
    }

    @Override
    public int getNewListSize() {
        return newObjects.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity rests on entityId alone, so an object with the same id at a new position is
        // reported as a move, not a removal plus an insertion.
        return oldObjects.get(oldItemPosition).entityId.equals(newObjects.get(newItemPosition).entityId);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Get the properties needing to be compared
        final SocialObject oldObject = oldObjects.get(oldItemPosition);
        final SocialObject newObject = newObjects.get(newItemPosition);

        // Compare our properties returning whether they are unchanged
        final boolean approvedSame = oldObject.approved.equals(newObject.approved);
        final boolean likeCountSame = oldObject.likeCount.equals(newObject.likeCount);
        // Only counts are compared, so editing a comment or media item without changing the count
        // is not seen as a change.
        final boolean commentsSame = oldObject.comments.size() == newObject.comments.size();
        final boolean mediaObjectsSame = oldObject.mediaObjects.size() == newObject.mediaObjects.size();

        return approvedSame && likeCountSame && mediaObjectsSame && commentsSame;
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The superclass returns null, so changed items are rebound in full with no partial
        // payload.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
