/*
 * Builds the event list from a query that flattens each event's location, speakers, listed terms
 * and track colors into single columns, plus a view binder that turns those columns into a list
 * row. Each display-column array pairs by index with its view-ID array, so a column's value
 * reaches setViewValue for the view at the same position. The binder handles each listed view
 * itself and returns true, except when a text column is empty: there it hides the view and returns
 * false, so the adapter's default binding runs. onEventClicked opens the event screen for a given
 * ID.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.EventActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.TopAlignedCompoundDrawable;
import com.zenmebex.android.widget.WebTextImageView;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EventListLoader extends SimpleCursorAdapterLoader {
    /**
     * Each derived column is a correlated subquery on the current events row, so one cursor row
     * carries everything a list item needs. speakers_json is the text of a JSON array of
     * full_name, organization and photo_url objects in speaker position order; GROUP_CONCAT yields
     * NULL over no rows, so IFNULL turns an event without speakers into "[]".
     * listable_category_terms joins names from listable categories with " • ", and
     * colored_category_terms joins non-null term colors with commas, both in the order the term
     * links are stored and both NULL when no term qualifies.
     */
    public static final String[] EVENTS_PROJECTION = {
            "events._id AS _id",
            "events.name AS name",
            "start_time",
            "end_time",
            "time_zone_abbreviation",
            "(SELECT name FROM locations WHERE locations._id = events.location_id LIMIT 1) AS location_name",
            "(" +
                    "SELECT '[' || IFNULL(GROUP_CONCAT(object, ','), '') || ']'" +
                    "  FROM (" +
                    "    SELECT JSON_OBJECT('full_name', full_name, 'organization', organization, 'photo_url', photo_url) AS object" +
                    "      FROM events_speakers" +
                    "      JOIN speakers ON events_speakers.speaker_id = speakers._id" +
                    "      WHERE events_speakers.event_id = events._id" +
                    "      ORDER BY events_speakers.position" +
                    "  ) " +
                    ") AS speakers_json",
            "(" +
                    "SELECT GROUP_CONCAT(term_name, ' • ')" +
                    "  FROM (" +
                    "    SELECT terms.name AS term_name" +
                    "      FROM events_terms" +
                    "      JOIN terms ON events_terms.term_id = terms._id" +
                    "      JOIN categories ON terms.category_id = categories._id" +
                    "      WHERE categories.listable = 1 AND events_terms.event_id = events._id" +
                    "      ORDER BY events_terms.rowid" +
                    "  )" +
                    ") AS listable_category_terms",
            "(" +
                    "SELECT GROUP_CONCAT(term_color, ',')" +
                    "  FROM (" +
                    "    SELECT terms.color as term_color" +
                    "      FROM events_terms" +
                    "      JOIN terms ON events_terms.term_id = terms._id" +
                    "      JOIN categories ON terms.category_id = categories._id" +
                    "      WHERE terms.color IS NOT NULL AND events_terms.event_id = events._id" +
                    "      ORDER BY events_terms.rowid" +
                    "  )" +
                    ") AS colored_category_terms",
            "approximated AS hide_times",
            "events.position AS position",
            "container_id",
            "event_type",
            "breakout"
    };
    /**
     * Parallel to EVENT_VIEW_IDS, with ten pairs: the column at each index is bound to the view at
     * the same index. hide_times drives the left time column and event_type drives the right icon
     * column.
     */
    public static final String[] EVENT_DISPLAY_COLUMNS = {
            "name",
            "start_time",
            "end_time",
            "time_zone_abbreviation",
            "location_name",
            "speakers_json",
            "listable_category_terms",
            "colored_category_terms",
            "hide_times",
            "event_type",
    };
    /**
     * Several of these IDs are container layouts rather than text views, and setViewValue always
     * claims those, so the adapter never tries to set text on them.
     */
    public static final int[] EVENT_VIEW_IDS = {
            R.id.session_name,
            R.id.session_start_time,
            R.id.session_end_time,
            R.id.session_time_zone,
            R.id.session_location_name,
            R.id.session_speakers,
            R.id.session_category_terms,
            R.id.session_track_colors,
            R.id.session_left_column,
            R.id.session_right_column
    };
    /**
     * Same pairing as above, with start_date added at index 1. start_date is not in
     * EVENTS_PROJECTION, so a query bound with these columns has to add it.
     */
    public static final String[] SPEAKER_EVENT_DISPLAY_COLUMNS = {
            "name",
            "start_date",
            "start_time",
            "end_time",
            "time_zone_abbreviation",
            "location_name",
            "speakers_json",
            "listable_category_terms",
            "colored_category_terms",
            "hide_times",
            "event_type",
    };
    public static final int[] SPEAKER_EVENT_VIEW_IDS = {
            R.id.session_name,
            R.id.session_start_date,
            R.id.session_start_time,
            R.id.session_end_time,
            R.id.session_time_zone,
            R.id.session_location_name,
            R.id.session_speakers,
            R.id.session_category_terms,
            R.id.session_track_colors,
            R.id.session_left_column,
            R.id.session_right_column
    };
    /**
     * Text color role for each row view ID, as looked up in the gathering's ColorMap.
     */
    public static final Map<Integer, ColorMap.TextColor> EVENT_LIST_TEXT_COLORS = new HashMap<>();
    static {
        EVENT_LIST_TEXT_COLORS.put(R.id.session_name, ColorMap.TextColor.PRIMARY);
        EVENT_LIST_TEXT_COLORS.put(R.id.session_start_date, ColorMap.TextColor.SECONDARY);
        EVENT_LIST_TEXT_COLORS.put(R.id.session_start_time, ColorMap.TextColor.SECONDARY);
        EVENT_LIST_TEXT_COLORS.put(R.id.session_end_time, ColorMap.TextColor.TERTIARY);
        EVENT_LIST_TEXT_COLORS.put(R.id.session_time_zone, ColorMap.TextColor.TERTIARY);
        EVENT_LIST_TEXT_COLORS.put(R.id.session_location_name, ColorMap.TextColor.TERTIARY);
        EVENT_LIST_TEXT_COLORS.put(R.id.session_category_terms, ColorMap.TextColor.TERTIARY);
    }
    ColorMap colorMap;

    public EventListLoader(Context context, Uri contentUri) {
        super(context, R.layout.session_list_item, contentUri);

        // The context must be the app's Activity subclass, because the color map comes from its
        // gathering design; any other context fails the cast.
        colorMap = ((Activity) context).getGatheringDesign().getColors();
    }

    /**
     * Adds the full event projection and orders rows by start, then end, then position, then name,
     * so events that share a start time still list in a fixed order.
     */
    protected void prepareQuery(Bundle bundle, List<String> projection, List<String> conditions,
                                List<String> conditionArgs, List<String> sorts) {
        projection.addAll(Arrays.asList(EVENTS_PROJECTION));
        sorts.add("events.sort_starts_at ASC, events.sort_ends_at ASC, events.position ASC, events.name ASC");
    }

    protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        return new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                CursorHelper cursorHelper = new CursorHelper(cursor);
                String columnValue = cursor.getString(columnIndex);
                Drawable drawable;

                if (view.getId() == R.id.session_track_colors) {
                    LinearLayout trackColorsView = (LinearLayout) view;
                    // Rows are recycled, so strips from a previously bound event are removed
                    // before new ones are added.
                    trackColorsView.removeAllViews();
                    if (columnValue != null && !columnValue.isEmpty()) {
                        // Each comma-separated entry must be a string that Color.parseColor
                        // accepts, otherwise it throws. Each strip gets zero height and weight 1,
                        // so two colors, for example, split the column into equal halves.
                        String[] colors = columnValue.split(",");

                        for (String color : colors) {
                            View colorView = new View(context, null);
                            PaintDrawable shape = new PaintDrawable(Color.parseColor(color));
                            shape.setCornerRadius(UI.dpToPx(context, 3));
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
                            colorView.setLayoutParams(layoutParams);
                            colorView.setBackground(shape);
                            trackColorsView.addView(colorView);
                        }
                    }
                    return true;
                }
                else if (view.getId() == R.id.session_left_column) {
                    // hide_times is nonzero for events whose times are approximated, and the whole
                    // time column is then hidden.
                    int hideTimes = cursor.getInt(columnIndex);
                    view.setVisibility(hideTimes > 0 ? View.GONE : View.VISIBLE);
                    return true;
                }
                else if (view.getId() == R.id.session_start_date && setViewVisibility(view, columnValue)) {
                    ((TextView) view).setText(columnValue);
                    return true;
                }
                else if (view.getId() == R.id.session_start_time && setViewVisibility(view, columnValue)) {
                    // setViewVisibility in the condition has already shown the view because the
                    // value is non-empty, and hide_times then overrides that. An empty value hides
                    // the view there and returns false, which sends the chain to the final return
                    // false so the adapter's default binding fills in the text.
                    view.setVisibility(cursorHelper.getBoolean("hide_times") ? View.GONE : View.VISIBLE);
                    ((TextView) view).setText(columnValue);
                    return true;
                }
                else if (view.getId() == R.id.session_end_time && setViewVisibility(view, columnValue)) {
                    view.setVisibility(cursorHelper.getBoolean("hide_times") ? View.GONE : View.VISIBLE);
                    ((TextView) view).setText(columnValue);
                    return true;
                }
                else if (view.getId() == R.id.session_time_zone && setViewVisibility(view, columnValue)) {
                    view.setVisibility(cursorHelper.getBoolean("hide_times") ? View.GONE : View.VISIBLE);
                    ((TextView) view).setText(columnValue);
                    return true;
                }
                else if (view.getId() == R.id.session_location_name && setViewVisibility(view, columnValue)) {
                    int drawableSize = UI.dpToPx(context, 16);
                    // mutate gives this drawable its own state, so the tint does not spread to
                    // other users of the same resource. Bounds are set explicitly because
                    // setCompoundDrawables uses the drawable's own bounds rather than its
                    // intrinsic size.
                    drawable = context.getResources().getDrawable(R.drawable.session_cell_pin).mutate();
                    drawable.setColorFilter(colorMap.getColor(ColorMap.TextColor.TERTIARY), PorterDuff.Mode.SRC_ATOP);
                    drawable.setBounds(0, 0, drawableSize, drawableSize);
                    TopAlignedCompoundDrawable compoundDrawable = new TopAlignedCompoundDrawable(drawable, 8);
                    compoundDrawable.setBounds(0, 0, drawableSize, drawableSize);
                    WebTextImageView textView = (WebTextImageView) view;
                    textView.setCompoundDrawables(compoundDrawable, null, null, null);
                    // Compound drawable padding is given in pixels, not dp.
                    textView.setCompoundDrawablePadding(14);
                    textView.setText(columnValue);
                    return true;
                }
                else if (view.getId() == R.id.session_category_terms && setViewVisibility(view, columnValue)) {
                    int drawableSize = UI.dpToPx(context, 16);
                    // Same icon setup as the location row, but with the tag icon.
                    drawable = context.getResources().getDrawable(R.drawable.session_cell_tag).mutate();
                    drawable.setColorFilter(colorMap.getColor(ColorMap.TextColor.TERTIARY), PorterDuff.Mode.SRC_ATOP);
                    drawable.setBounds(0, 0, drawableSize, drawableSize);
                    TopAlignedCompoundDrawable compoundDrawable = new TopAlignedCompoundDrawable(drawable, 8);
                    compoundDrawable.setBounds(0, 0, drawableSize, drawableSize);
                    WebTextImageView textView = (WebTextImageView) view;
                    textView.setCompoundDrawables(compoundDrawable, null, null, null);
                    textView.setCompoundDrawablePadding(14);
                    textView.setText(columnValue);
                    return true;
                }
                else if (view.getId() == R.id.session_speakers) {
                    LinearLayout speakersView = (LinearLayout) view;
                    // An event without speakers carries "[]", which is a non-empty string, so the
                    // view stays visible but gets no children.
                    speakersView.removeAllViews();
                    if (setViewVisibility(view, columnValue)) {
                        for (TextView speaker : buildSpeakerViews(columnValue)) {
                            speakersView.addView(speaker);
                        }
                    }
                    return true;
                }
                else if (view.getId() == R.id.session_right_column) {
                    LinearLayout rightColumnView = (LinearLayout) view;
                    rightColumnView.removeAllViews();

                    // A breakout event shows the breakout icon whatever its event_type. Otherwise
                    // the icon follows event_type, and the column is hidden when event_type is
                    // empty.
                    boolean hasBreakout = cursorHelper.getInt("breakout") > 0;
                    if (!setViewVisibility(view, hasBreakout ? "breakout" : columnValue)) {
                        return true;
                    }

                    // For example, an event_type of workshop looks up a drawable named
                    // session_workshop.
                    String drawableName = hasBreakout ? "session_breakout" : ("session_" + columnValue);
                    // getIdentifier returns 0 when no drawable has that name; the column then
                    // stays visible but empty.
                    int drawableId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
                    if (drawableId > 0) {
                        int drawableSize = UI.dpToPx(context, 16);
                        drawable = context.getResources().getDrawable(drawableId).mutate();
                        drawable.setColorFilter(colorMap.getColor(ColorMap.TextColor.PRIMARY), PorterDuff.Mode.SRC_ATOP);
                        drawable.setBounds(0, 0, drawableSize, drawableSize);
                        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, drawableSize);
                        imgParams.setMargins(0, UI.dpToPx(context, 3), 0, 0);
                        ImageView roundedIcon = new ImageView(context);
                        roundedIcon.setLayoutParams(imgParams);
                        roundedIcon.setImageDrawable(drawable);
                        rightColumnView.addView(roundedIcon);
                    }

                    return true;
                }

                return false;
            }

            // Shows the view for a non-null, non-empty value and hides it otherwise. The returned
            // flag lets callers go on binding only when there is something to show.
            private Boolean setViewVisibility(View view, String columnValue) {
                if (columnValue != null && !columnValue.isEmpty()) {
                    view.setVisibility(View.VISIBLE);
                    return true;
                } else {
                    view.setVisibility(View.GONE);
                    return false;
                }
            }

            // Reads speakers_json one array element at a time and builds one single-line text view
            // per speaker. Input that does not start with an array gives an empty list. An
            // IOException from the reader is logged, and the views already built are returned.
            private ArrayList<TextView> buildSpeakerViews(String speakersJson) {
                ArrayList<TextView> results = new ArrayList<TextView>();
                JsonReader reader = new JsonReader(new StringReader(speakersJson));
                try {
                    if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                        return results;
                    }
                    reader.beginArray();

                    while (reader.hasNext()) {
                        // Gson fills EventSpeaker by matching the JSON keys to its field names.
                        EventSpeaker speaker = new Gson().fromJson(reader, EventSpeaker.class);

                        String speakerName = speaker.full_name;
                        if (speaker.organization != null && !speaker.organization.isEmpty()) {
                            // For example, full_name A with organization B becomes "A - B".
                            speakerName += " - " + speaker.organization;
                        }

                        // Construct the image and text views that we display for each individual speaker
                        int drawableSize = UI.dpToPx(context, 16);
                        Drawable drawable = context.getResources().getDrawable(R.drawable.session_cell_avatar).mutate();
                        drawable.setColorFilter(colorMap.getColor(ColorMap.TextColor.TERTIARY), PorterDuff.Mode.SRC_ATOP);
                        drawable.setBounds(0, 0, drawableSize, drawableSize);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        WebTextImageView speakerTextView = new WebTextImageView(context, drawable);
                        speakerTextView.setLayoutParams(layoutParams);
                        speakerTextView.setTextColor(colorMap.getColor(ColorMap.TextColor.TERTIARY));
                        speakerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        // Together with setMaxLines(1), a long name is cut with an ellipsis
                        // instead of wrapping.
                        speakerTextView.setEllipsize(TextUtils.TruncateAt.END);
                        speakerTextView.setCompoundDrawablePadding(14);
                        speakerTextView.setMaxLines(1);
                        speakerTextView.setText(speakerName);
                        if (speaker.photo_url != null && !speaker.photo_url.isEmpty()) {
                            // The photo, when present, is loaded at the same 16dp size as the
                            // avatar icon.
                            speakerTextView.setImageURL(speaker.photo_url, drawableSize, drawableSize, true);
                        }
                        results.add(speakerTextView);
                    }

                    reader.endArray();
                    reader.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return results;
            }
        };
    }

    /**
     * Starts EventActivity and passes the ID under the event_id extra.
     */
    public void onEventClicked(long id) {
        Intent eventActivity = new Intent(context, EventActivity.class);
        eventActivity.putExtra("event_id", id);
        context.startActivity(eventActivity);
    }

    /**
     * The field names match the keys built by JSON_OBJECT in EVENTS_PROJECTION, and that is how
     * Gson maps them.
     */
    private static class EventSpeaker {
        String full_name;
        String organization;
        String photo_url;
    }
}
