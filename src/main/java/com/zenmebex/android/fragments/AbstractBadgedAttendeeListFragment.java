/*
 * Lists a gathering's badge leaderboard with each attendee's badge count and a row of badge
 * images. Its loader reads the leaderboard URI and leaves the whole query to the subclass's
 * prepareQuery. The view binder builds the badge image row itself and hands the photo and the text
 * columns to AbstractAttendeeListFragment's PHOTO_BINDER. Row taps open the attendee screen
 * through the same showAttendee.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.SimpleCursorAdapterLoader;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for badge leaderboards: attendees who were awarded badges, with their badge count and badge
 * images. The subclass gives the whole projection and the order through prepareQuery.
 */
public abstract class AbstractBadgedAttendeeListFragment extends SupportListFragment {

    /**
     * Paired by index with BADGED_ATTENDEE_VIEW_IDS; the subclass's projection must include all of
     * these columns.
     */
    static final String[] BADGED_ATTENDEE_DISPLAY_COLUMNS = { "full_name", "organization", "job_title", "photo_url", "badge_count", "badge_image_urls" };
    static final int[] BADGED_ATTENDEE_VIEW_IDS = { R.id.person_name, R.id.person_organization, R.id.person_job_title, R.id.person_photo, R.id.badge_count, R.id.badge_images };
    /**
     * A copy of the attendee colours with the badge count added, so the shared attendee map is
     * left unchanged.
     */
    static final Map<Integer, ColorMap.TextColor> TEXT_COLORS = new HashMap<>(AbstractAttendeeListFragment.ATTENDEE_LIST_TEXT_COLORS);

    static {
        TEXT_COLORS.put(R.id.badge_count, ColorMap.TextColor.ACTION);
    }

    protected int loaderId;
    protected SimpleCursorAdapterLoader listLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The leaderboard URI joins badge awards with inner joins, so attendees without badges are
        // left out.
        listLoader = new SimpleCursorAdapterLoader(getActivity(), R.layout.badged_attendee_list_item, AttendeeProvider.getLeaderboardAttendeesUri(getGathering().getId())) {
            @Override
            protected SimpleCursorAdapter createAdapter(Context context, int layoutId) {
                return new ColoredCursorAdapter(getGatheringDesign().getColors(), TEXT_COLORS, context, layoutId, null, BADGED_ATTENDEE_DISPLAY_COLUMNS, BADGED_ATTENDEE_VIEW_IDS);
            }

            @Override
            protected SimpleCursorAdapter.ViewBinder createViewBinder() {
                return new SimpleCursorAdapter.ViewBinder() {
                    @Override
                    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                        // Every view except the badge row goes to PHOTO_BINDER, which binds the
                        // photo and returns false for text so the adapter handles it.
                        if (view.getId() != R.id.badge_images)
                            return AbstractAttendeeListFragment.PHOTO_BINDER.setViewValue(view, cursor, columnIndex);
                        // badge_image_urls holds the image URLs separated by spaces, one image
                        // each. Rows are reused, so the previous row's images are removed first.
                        LinearLayout badgeImages = (LinearLayout) view;
                        badgeImages.removeAllViews();
                        String urls = cursor.getString(columnIndex);
                        if (urls != null) {
                            // 24dp per badge image, converted once for all images of the row.
                            int size = UI.dpToPx(getActivity(), 24);
                            // "a b" gives two images; an empty string still yields one entry, with
                            // an empty URL.
                            for (String url : urls.split(" ")) {
                                WebImageView badgeImage = new WebImageView(getActivity());
                                badgeImage.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                                badgeImage.setImageURL(url);
                                badgeImages.addView(badgeImage);
                            }
                        }
                        // true for every row, even with null URLs, so the adapter never tries to
                        // bind the LinearLayout as text.
                        return true;
                    }
                };
            }

            @Override
            protected void prepareQuery(Bundle arguments, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sorts) {
                // Nothing is added here, so the subclass must supply the whole projection,
                // including _id for the adapter and the row clicks, and the order.
                AbstractBadgedAttendeeListFragment.this.prepareQuery(arguments, columns, conditions, conditionArgs, sorts);
            }
        };
        setListAdapter(listLoader.getAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loaderId = generateLoaderId();

        getLoaderManagerInstance().initLoader(loaderId, getArguments(), listLoader);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // id is the leaderboard row's _id, opened like any attendee.
        AbstractAttendeeListFragment.showAttendee(getActivity(), id);
    }

    protected abstract void prepareQuery(Bundle bundle, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> orderBy);
}
