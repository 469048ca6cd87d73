/*
 * Shows the posts feature as a list. A CursorLoader reads the post rows, and onLoadFinished turns
 * each row into a SocialObject by querying that post's comment ids and live like rows before it
 * hands the whole list to the adapter. A ContentObserver on the likes and comments URIs marks the
 * loader as changed, so any like or comment write reloads and recounts every post. onCreate must
 * run first, because it creates the adapter, registers the observer and sets loaderId.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.RecyclerViewClickListener;
import com.zenmebex.android.data.SocialArrayAdapter;
import com.zenmebex.android.data.providers.CommentProvider;
import com.zenmebex.android.data.providers.LikeProvider;
import com.zenmebex.android.data.providers.PostProvider;
import com.zenmebex.android.util.UploadManager;
import com.zenmebex.android.view_models.SocialObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Screen for the "posts" feature: the gathering's synced posts, newest first, each with its author,
 * text, image and the likes and comments held for it; each post's comments are fetched once. A
 * tapped post opens its comments; its like control gives or takes back the user's like.
 */
public class SocialFeedActivity extends FeatureActivity implements RecyclerViewClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    SocialArrayAdapter adapter;
    /**
     * Holds the post ids whose comment fetch has already started in this activity instance. The
     * set only grows, so each id is fetched at most once until the activity is recreated.
     */
    final Set<Long> fetchedComments = new HashSet<>();
    /**
     * Set once in onCreate and read by countsObserver to find the posts loader.
     */
    int loaderId;
    /**
     * The counts come from the likes and comments, so a change to them loads the posts again.
     */
    final ContentObserver countsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            // The Handler on the main looper delivers onChange on the main thread, after onCreate
            // has finished, so getLoader always finds the loader.
            getLoaderManagerInstance().getLoader(loaderId).onContentChanged();
        }
    };

    public SocialFeedActivity() {
        // The "posts" type matches this screen's key in SlidingMenuActivity.FEATURE_SCREENS and is
        // passed on to comment fetches and to the comment screen.
        super("posts", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_feed_view);
        adapter = new SocialArrayAdapter(this);
        ((RecyclerView) findViewById(R.id.social_feed)).setAdapter(adapter);
        long gatheringId = getActiveGathering().getId();
        getContentResolver().registerContentObserver(LikeProvider.getContentUri(gatheringId), true, countsObserver);
        // Both registrations watch descendants, so a write to any URI below these roots also
        // reloads the list. The comments root is built by hand from CommentProvider.AUTHORITY and
        // the gathering id.
        getContentResolver().registerContentObserver(Uri.parse("content://" + CommentProvider.AUTHORITY + "/gatherings/" + gatheringId), true, countsObserver);
        loaderId = generateLoaderId();
        getLoaderManagerInstance().initLoader(loaderId, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(countsObserver);
    }

    @Override
    public void onClick(View view, int position) {
        SocialObject post = adapter.getItem(position);
        // A null item means the position no longer maps to a post, and the tap is dropped. A tap
        // on the like control passes the checkbox's current checked state to
        // UploadManager.setUserRow for this post's kind and id.
        if (post != null && view.getId() == R.id.social_like_count) {
            UploadManager.setUserRow(this, LikeProvider.getContentUri(getActiveGathering().getId()), post.kind, post.entityId, ((CheckBox) view).isChecked());
        } else if (post != null) {
            startActivity(new Intent(this, CommentListActivity.class)
                    .putExtra("title", String.valueOf(getTitle()))
                    .putExtra("entity_id", (long) post.entityId)
                    .putExtra("feature_type", featureType));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The column order fixes the indexes that onLoadFinished reads: 0 is the id, 1 the author,
        // 2 the text and 3 the image. Sorting by _id DESC puts the highest id first, so ids 5, 9,
        // 7 show as 9, 7, 5.
        return new CursorLoader(this, PostProvider.getContentUri(getActiveGathering().getId()),
                new String[] { "_id", "author_name", "text", "image_url" }, null, null, "_id DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        List<SocialObject> posts = new ArrayList<>(cursor.getCount());
        // moveToPosition(-1) rewinds the cursor, so the loop reads every row even when this cursor
        // was already walked.
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            SocialObject post = post(cursor.getLong(0));
            post.authorName = cursor.getString(1);
            post.text = cursor.getString(2);
            post.imageUrl = cursor.getString(3);
            posts.add(post);
            // Set.add answers false for an id that is already present. Every like or comment
            // change reloads the posts, so without this check each reload would start another
            // fetch for every post.
            if (fetchedComments.add(post.entityId)) {
                new FetchResource(this, featureType).new FetchComments(post.entityId).execute();
            }
        }
        adapter.updateItems(posts);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.updateItems(new ArrayList<SocialObject>(0));
    }

    SocialObject post(long id) {
        long gatheringId = getActiveGathering().getId();
        SocialObject post = new SocialObject();
        post.kind = "post";
        post.entityId = id;
        // Only published posts are synced.
        post.approved = true;
        post.mediaObjects = Collections.emptyList();
        List<Long> comments = new ArrayList<>();
        try (Cursor cursor = query(CommentProvider.getContentUri(gatheringId, featureType, id), "_id", null, null)) {
            while (cursor.moveToNext()) {
                comments.add(cursor.getLong(0));
            }
        }
        post.comments = comments;
        try (Cursor cursor = query(LikeProvider.getContentUri(gatheringId), "entity_id",
                "entity_id = ? AND kind = ? AND removed_at IS NULL", new String[] { String.valueOf(id), post.kind })) {
            // Counts the like rows for this id and kind whose removed_at is null; for example,
            // three rows of which one has removed_at set give a likeCount of 2.
            post.likeCount = cursor.getCount();
        }
        return post;
    }

    Cursor query(Uri uri, String column, String selection, String[] selectionArgs) {
        return getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
    }
}
