/*
 * Serves a gathering's tasks and supplies SQL fragments for reading them. URIs for the collection
 * and for one task map to COLLECTION and ITEM. When the caller projects TERM_GROUP_NAME,
 * prepareQuery adds two left outer joins to the task's terms and groups the result so each task
 * still yields one row. Several Columns strings are correlated subqueries on tasks._id, so they
 * only work in queries whose FROM includes the tasks table.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class TaskProvider extends AbstractProvider {
    public static String AUTHORITY = "org.tmpa.zenmebex.orgapp.TaskProvider";

    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/tasks");
    }

    /**
     * Gathering 3 and task 12 give .../gatherings/3/tasks/12, which matches ITEM.
     */
    public static Uri getContentUri(long gatheringId, long taskId) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), taskId);
    }

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tasks", COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tasks/#", ITEM);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    void prepareQuery(QueryExecution query) {
        super.prepareQuery(query);

        // Left outer joins keep tasks that have no terms, with NULL group columns. Grouping by
        // tasks._id folds the several rows a task with many terms would produce back into one, and
        // the group values come from one of those rows.
        if (query.isProjecting(Columns.TERM_GROUP_NAME)) {
            query.appendLeftOuterJoin("tasks_terms", "et", "tasks._id = et.task_id")
                    .appendLeftOuterJoin("terms", "group_terms",
                    "et.term_id = group_terms._id").setGroupBy("tasks._id");
        }
    }

    @Override
    String getPrimaryTableName() {
        return "tasks";
    }

    public interface Columns extends BaseColumns {
        /**
         * NAME and _ID are qualified with tasks. because the joined terms table also has name and
         * _id columns.
         */
        String NAME = "tasks.name";

        String SORT_NAME = "sort_name";

        String DUE_AT = "due_at";

        String DESCRIPTION = "description";

        String _ID = "tasks._id";

        String TERM_GROUP_NAME = "group_terms.name AS group_name, group_terms.category_id AS group_category_id";

        /**
         * Concatenates the names of a task's terms whose category is displayable, joined by ' | '
         * in tasks_terms rowid order. For example, terms Red then Blue give 'Red | Blue'; the
         * result is NULL when there are none.
         */
        String CATEGORY_TERMS = "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name"
                + " FROM tasks_terms JOIN terms ON tasks_terms.term_id = terms._id"
                + " JOIN categories ON terms.category_id = categories._id"
                + " WHERE categories.displayable = 1 AND tasks_terms.task_id = tasks._id"
                + " ORDER BY tasks_terms.rowid)) AS category_terms";

        /**
         * Same as CATEGORY_TERMS but filtered on categories.listable and aliased
         * listable_category_terms.
         */
        String CATEGORY_LIST_TERMS = "(SELECT GROUP_CONCAT(term_name, ' | ') FROM (SELECT terms.name AS term_name"
                + " FROM tasks_terms JOIN terms ON tasks_terms.term_id = terms._id"
                + " JOIN categories ON terms.category_id = categories._id"
                + " WHERE categories.listable = 1 AND tasks_terms.task_id = tasks._id"
                + " ORDER BY tasks_terms.rowid)) AS listable_category_terms";

        /**
         * Yields 1 when the task has a completed_tasks row with removed_at NULL, otherwise NULL
         * rather than 0.
         */
        String COMPLETE = "(SELECT 1 FROM completed_tasks ct WHERE ct.task_id = " + _ID
                + " AND ct.removed_at IS NULL) AS complete";

        String SORT_DUE_AT = "sort_due_at";
    }
}
