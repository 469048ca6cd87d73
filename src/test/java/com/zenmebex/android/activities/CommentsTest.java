/*
 * Covers comments end to end: the latest few shown on an event, the full list, posting, and what
 * posting asks for when signed out or without a profile. It also covers a video shown above its
 * comments, read-only comments when the configuration turns commenting off, and the social feed's
 * counts, likes and header layout. Every test starts its own server on the sample data and
 * activates the summit; tests that need comments sync first, and some sign in before that. The
 * helpers build a comment list for an entity, read cell text from list rows and feed rows, and
 * type and send a comment.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.TestBackend;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.VideoProvider;
import com.zenmebex.android.fragments.VideoHeaderFragment;
import com.zenmebex.android.view_models.SocialFooterViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Comment lists, posting a comment and the social feed, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    @Rule public TestBackend backend = new TestBackend();
    Application application;
    Gathering summit;

    @Before
    public void loadConfiguration() throws Exception {
        // The server starts before any activity, so the configuration URL already names it.
        application = backend.start();
        // The summit is kept for its id, which the video provider's URI needs below.
        summit = backend.activateSummit();
    }

    CommentListActivity allComments(String featureType, long entityId) {
        // feature_type names the kind of entity (events, posts or videos in these tests), and
        // entity_id names the entity within that kind.
        return Robolectric.buildActivity(CommentListActivity.class, new Intent().putExtra("title", "Comments")
                .putExtra("entity_id", entityId).putExtra("feature_type", featureType)).setup().get();
    }

    static String text(ListView list, int position, String column) {
        // Each list item is a Cursor moved to that row; getColumnIndexOrThrow throws if the column
        // is missing.
        Cursor row = (Cursor) list.getItemAtPosition(position);
        return row.getString(row.getColumnIndexOrThrow(column));
    }

    void send(android.app.Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.new_comment_text)).setText(text);
        // The click goes through the real send button, so its listener does the posting.
        activity.findViewById(R.id.send_button).performClick();
    }

    static String shown(RecyclerView feed, int position, int id) {
        RecyclerView.ViewHolder row = feed.findViewHolderForAdapterPosition(position);
        // A position that is not laid out has no view holder and gives null, so idleUntil keeps
        // waiting.
        return row != null ? String.valueOf(((TextView) row.itemView.findViewById(id)).getText()) : null;
    }

    static List<String> shownComments(ViewGroup list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a comment_text view, such as a header or footer row, are skipped.
            TextView text = list.getChildAt(i).findViewById(R.id.comment_text);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void anEventShowsItsLatestCommentsAndAllOfThemOpenInTheFullListWhereTheNewestOpensItsAuthor() throws Exception {
        // The comments exist in the app only after the sync.
        backend.sync();
        EventActivity event = Robolectric.buildActivity(EventActivity.class, new Intent().putExtra("event_id", 201L)).setup().get();
        View comments = event.findViewById(R.id.event_comments);
        // the embedded list is added once the event's row has loaded
        idleUntil(() -> comments.findViewById(android.R.id.list) != null && shownComments(comments.findViewById(android.R.id.list)).size() == 3);
        // The embedded list shows the three latest comments, newest first.
        assertEquals(Arrays.asList("Best keynote so far.", "Who else is staying for the Q&A?", "Slides, please?"), shownComments(comments.findViewById(android.R.id.list)));
        // the fragment's view made again (as back from the back stack) shows them again
        androidx.fragment.app.Fragment embedded = event.getSupportFragmentManager().findFragmentById(R.id.event_comments);
        // Detaching and attaching destroys and rebuilds the fragment's view while the fragment
        // itself lives on, as when it returns from the back stack.
        event.getSupportFragmentManager().beginTransaction().detach(embedded).commitNow();
        event.getSupportFragmentManager().beginTransaction().attach(embedded).commitNow();
        idleUntil(() -> shownComments(comments.findViewById(android.R.id.list)).size() == 3);
        assertEquals(3, shownComments(comments.findViewById(android.R.id.list)).size());

        TextView more = comments.findViewById(R.id.footer_text);
        // The footer counts the comments left out: 5 in all minus 3 shown gives 2.
        assertEquals("Click to view 2 more comments.", more.getText().toString());
        more.performClick();
        // The full list is built from the intent the footer tap started.
        CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class,
                shadowOf(event).getNextStartedActivity()).setup().get();
        ListView list = LinksInfoBrowserTest.listWithRows(activity, 5);
        // Position 4, the last of the 5, holds the oldest comment.
        assertEquals("Great opening.", text(list, 4, "text"));

        shadowOf(list).performItemClick(0);
        // Tapping the newest comment opens its author, attendee 103 in the sample data.
        assertEquals(103, shadowOf(activity).getNextStartedActivity().getLongExtra("attendee_id", 0));
    }

    @Test
    public void aSignedInUsersCommentIsStoredByTheServerAndShownAfterTheRefresh() throws Exception {
        // Signing in before the sync and the post means the comment is sent as the signed-in
        // attendee.
        backend.signIn();
        backend.sync();
        CommentListActivity activity = allComments("events", 202);
        // Event 202 starts with no comments.
        LinksInfoBrowserTest.listWithRows(activity, 0);

        send(activity, "Count me in");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.comment_saved), ShadowToast.getTextOfLatestToast());
        // A saved comment also clears the input field.
        assertEquals("", ((EditText) activity.findViewById(R.id.new_comment_text)).getText().toString());

        // A second, fresh list loads again, so the new comment showing there proves the refresh
        // picked it up; the author name is the signed-in attendee's.
        ListView list = LinksInfoBrowserTest.listWithRows(allComments("events", 202), 1);
        assertEquals("Count me in", text(list, 0, "text"));
        assertEquals("Ada Quill", text(list, 0, "author_name"));
    }

    @Test
    public void postingSignedOutOpensTheLoginAndWithoutAProfileTheParticipateDialog() throws Exception {
        CommentListActivity activity = allComments("events", 201);
        send(activity, "Hello");
        // Signed out, sending opens the login screen with a message that says why.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(VisitorIdentificationActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(activity.getString(R.string.login_before_commenting), login.getStringExtra("flash_message"));

        backend.signIn();
        // A new list is built after sign-in so it starts in the signed-in state.
        activity = allComments("events", 201);
        send(activity, "Hello");
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // Signed in but without a profile, a dialog asks instead, and no screen is opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aVideosCommentsShowTheVideoAboveThem() throws Exception {
        ContentValues video = new ContentValues();
        video.put("_id", 3);
        video.put("name", "Keynote video");
        // The video row is written straight into the summit's provider, since this test runs no
        // sync.
        application.getContentResolver().insert(VideoProvider.getContentUri(summit.getId()), video);
        ActivityController<CommentListActivity> controller = Robolectric.buildActivity(CommentListActivity.class, new Intent()
                .putExtra("title", "Comments").putExtra("entity_id", 3L).putExtra("feature_type", "videos")).setup();
        // The header fragment fills in the video's name once the row has loaded.
        idleUntil(() -> controller.get().findViewById(R.id.video_name) != null);
        assertEquals("Keynote video", ((TextView) controller.get().findViewById(R.id.video_name)).getText().toString());

        // recreated, as on rotation, it shows the video once
        controller.recreate();
        // recreate destroys the activity and builds a new one that restores its saved fragments;
        // the header must not be added again on top of the restored one.
        idleUntil(() -> controller.get().findViewById(R.id.video_name) != null);
        assertEquals("Keynote video", ((TextView) controller.get().findViewById(R.id.video_name)).getText().toString());
        // Exactly one header fragment shows the restored one was reused, not duplicated.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof VideoHeaderFragment).count());
    }

    @Test
    public void withCommentingOffAPostsCommentsStayReadableAndTheNewestOpensItsAuthor() throws Exception {
        // The replacement must match the text exactly, spacing included; after the restart the
        // configuration turns commenting off, and the summit is activated again from it.
        backend.restartWithConfiguration("\"allow_commenting\": true", "\"allow_commenting\": false");
        backend.sync();
        CommentListActivity activity = allComments("posts", 601);
        // Post 601 has one comment.
        ListView list = LinksInfoBrowserTest.listWithRows(activity, 1);
        assertTrue(list.isShown());
        // The comments stay readable while the row for writing a new one is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.new_comment_row).getVisibility());

        shadowOf(list).performItemClick(0); // Ada's comment on Cyrus's post
        assertEquals(101, shadowOf(activity).getNextStartedActivity().getLongExtra("attendee_id", 0));
    }

    @Test
    public void theSocialFeedShowsEachPostWithTheServersCommentCountAndALikeAndATappedPostOpensItsComments() throws Exception {
        backend.sync();
        SocialFeedActivity activity = Robolectric.buildActivity(SocialFeedActivity.class).setup().get();
        RecyclerView feed = activity.findViewById(R.id.social_feed);
        // Position 1 is the post with one comment, and its count comes from the server through the
        // sync.
        idleUntil(() -> "1".equals(shown(feed, 1, R.id.social_comment_count)));
        assertEquals("1", shown(feed, 1, R.id.social_comment_count));
        assertEquals("Cyrus Mendez", shown(feed, 1, R.id.social_author_name));
        assertEquals("Who is up for a run before the keynote?", shown(feed, 1, R.id.social_text));
        // The image's URL, made from the server's base URL and the file path, is kept as the
        // view's tag, which the test compares.
        assertEquals(backend.server.getBaseUrl() + "/apps/1698/files/floor.png",
                feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.social_image).getTag());

        // The like count is a CheckBox, so a tap toggles it and the shown count follows once the
        // change goes through.
        feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.social_like_count).performClick();
        idleUntil(() -> "1".equals(shown(feed, 1, R.id.social_like_count)));
        assertEquals("1", shown(feed, 1, R.id.social_like_count));
        CheckBox like = feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.social_like_count);
        assertTrue(like.isChecked());
        // A second tap takes the like back, and the count returns to 0.
        like.performClick();
        idleUntil(() -> "0".equals(shown(feed, 1, R.id.social_like_count)));
        assertEquals("0", shown(feed, 1, R.id.social_like_count));

        // onClick is called directly with the feed and a position, as a row tap reaches it.
        activity.onClick(feed, 1);
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(601, comments.getLongExtra("entity_id", 0));
        // The comments screen opens for post 601 with feature type posts.
        assertEquals("posts", comments.getStringExtra("feature_type"));

        // under a header row the posts move down one, the last post and the footer show, and a
        // like still shows on its own post
        activity.adapter.headerHash.put("title", "From the summit");
        // With a title in the adapter's headerHash, re-reading the data set adds a header row at
        // position 0.
        activity.adapter.notifyDataSetChanged();
        // Each drain lets the RecyclerView lay out, after the change and again after the scroll.
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling to 3 lays out the last row, the footer, so its holder can be found.
        feed.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The header at 0 and the two posts at 1 and 2 put the footer at 3.
        assertTrue("the footer follows the last post", feed.findViewHolderForAdapterPosition(3) instanceof SocialFooterViewHolder);
        // The post that was at position 1 is now at 2, and its like count is back at 0 after the
        // earlier unlike.
        idleUntil(() -> "0".equals(shown(feed, 2, R.id.social_like_count)));
        assertEquals("Cyrus Mendez", shown(feed, 2, R.id.social_author_name));
        // Liking at the shifted position must update that post, which shows positions are mapped
        // past the header.
        feed.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.social_like_count).performClick();
        idleUntil(() -> "1".equals(shown(feed, 2, R.id.social_like_count)));
        assertEquals("1", shown(feed, 2, R.id.social_like_count));
    }
}
