/*
 * Supplies the query columns and sort for a list of attendees ranked by badges, and leaves running
 * the query to AbstractBadgedAttendeeListFragment. Each row carries name, organization, job title,
 * photo, a badge count and a space-separated list of badge image URLs.
 */
package com.zenmebex.android.fragments;

import android.os.Bundle;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.util.Arrays;
import java.util.List;

public class BadgedAttendeeListFragment extends AbstractBadgedAttendeeListFragment {

    SimpleCursorAdapter adapter;

    @Override
    protected void prepareQuery(Bundle bundle, List<String> fromColumns, List<String> conditions, List<String> conditionArgs, List<String> orderBy) {
        // COUNT(ba._id) needs a table aliased ba in the base query. The subquery joins
        // badge_awards to badges for the current attendee, orders by badge id descending, and
        // joins the URLs with single spaces through GROUP_CONCAT.
        fromColumns.addAll(Arrays.asList(
                                         "attendees._id",
                                         "full_name",
                                         "organization",
                                         "job_title",
                                         "COUNT(ba._id) AS badge_count",
                                         "(SELECT GROUP_CONCAT(badge_image_url, ' ') FROM (SELECT badges.image_url AS badge_image_url FROM badge_awards INNER JOIN badges ON badge_awards.badge_id = badges._id WHERE attendees._id = badge_awards.attendee_id ORDER BY badges._id DESC)) AS badge_image_urls",
                                         "photo_url"));

                                       // Attendees with the most badges come first.
                                       orderBy.add("badge_count DESC");
    }
}
