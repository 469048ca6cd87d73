/*
 * Runs comment downloads off the main thread. A FetchComments task builds the comments URI from
 * the active gathering's configuration. It hands that URI, together with a CommentMapping for the
 * entity's local comments URI, to ResourceDependency.load.
 */
package com.zenmebex.android.data;

import android.content.Context;
import android.os.AsyncTask;

import com.zenmebex.android.Application;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.CommentMapping;
import com.zenmebex.android.data.providers.CommentProvider;

import java.net.URI;

/**
 * Fetches sub-resources of one feature's entities from the active gathering's server, e.g. the
 * comments of the event 7 from .../events/7/comments.
 */
public class FetchResource {
    final Context context;
    final String featureType;

    public FetchResource(Context context, String featureType) {
        // The application context is kept so the task can outlive the screen that started it, and
        // so doInBackground can cast it to Application.
        this.context = context.getApplicationContext();
        this.featureType = featureType;
    }

    /**
     * Replaces the entity's local comments with the server's. The comment lists watch the same
     * URI, so they show the new rows when the load ends.
     */
    public class FetchComments extends AsyncTask<Void, Void, Void> {
        final long entityId;

        public FetchComments(long entityId) {
            this.entityId = entityId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The gathering is read when the task runs, not when the task was created.
            Gathering gathering = ((Application) context).getActiveGathering();
            // For feature "posts" and entity 7, this gives "posts/7/comments".
            String resourceId = featureType + "/" + entityId + "/comments";
            URI uri = URI.create(gathering.getConfiguration().getResourceUri(featureType, entityId) + "/comments");
            new ResourceDependency(gathering, resourceId, uri,
                    new CommentMapping(CommentProvider.getContentUri(gathering.getId(), featureType, entityId)))
                    .load(context, context.getResources());
            return null;
        }
    }
}
