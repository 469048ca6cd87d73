/*
 * Shows the comments on one entity, such as a post, photo or video, as a list read from a content
 * provider, with an input row below it for posting a new comment to the server. onActivityCreated
 * starts a loader with the fragment arguments. onCreateLoader takes entityId and featureType from
 * those arguments and queries CommentProvider, and onLoadFinished hands the cursor to the adapter
 * built in onCreate. The send button runs NewCommentTask, which posts the text and clears the
 * field when the server accepts it. The unsent draft lives in commentText across pause, saved
 * state and view recreation, and tapping a row opens the author's profile by parsing its link.
 */
package com.zenmebex.android.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.AttendeeActivity;
import com.zenmebex.android.activities.MemberActivity;
import com.zenmebex.android.activities.SpeakerActivity;
import com.zenmebex.android.activities.VisitorIdentificationActivity;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.SocialFeature;
import com.zenmebex.android.data.providers.CommentProvider;
import com.zenmebex.android.data.providers.PostProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.FragmentAsyncTask;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class CommentListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * These keys are used both for the fragment arguments and for the saved state, so
     * onCreateLoader and onCreate read the same names.
     */
    public static final String ENTITY_ID = "entity_id";
    public static final String FEATURE_TYPE = "feature_type";
    public static final String TITLE = "title";
    public static final String COMMENT_TEXT = "comment_text";

    EditText commentTextView;
    ProgressDialog progressDialog;
    SimpleCursorAdapter adapter;
    String featureType;
    long entityId;
    /**
     * The draft comment is captured on pause and on send, put back into the field by onCreateView,
     * and cleared by resetCommentField once a post succeeds.
     */
    String commentText;
    /**
     * This is read again in onCreateView and onResume, so a login finished in
     * VisitorIdentificationActivity takes effect when the user returns.
     */
    boolean isAuthenticated;

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putLong(ENTITY_ID, entityId);
        state.putString(FEATURE_TYPE, featureType);
        state.putString(COMMENT_TEXT, commentText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // getLong returns 0 for a missing key, so the positive check leaves entityId untouched
            // when nothing was saved.
            if (savedInstanceState.getLong(ENTITY_ID) > 0) {
                entityId = savedInstanceState.getLong(ENTITY_ID);
            }

            if (savedInstanceState.getString(FEATURE_TYPE) != null) {
                featureType = savedInstanceState.getString(FEATURE_TYPE);
            }

            if (savedInstanceState.getString(COMMENT_TEXT) != null) {
                commentText = savedInstanceState.getString(COMMENT_TEXT);
            }
        }


        // These columns pair up by position with the view ids in the adapter below, e.g.
        // author_photo_url fills comment_author_photo.
        String[] from = { "author_name", "author_photo_url", "text", "created_at" };
        Map<Integer, ColorMap.TextColor> colors = new HashMap<>();
        colors.put(R.id.comment_text, ColorMap.TextColor.PRIMARY);
        colors.put(R.id.comment_author_name, ColorMap.TextColor.SECONDARY);
        colors.put(R.id.comment_created_at, ColorMap.TextColor.TERTIARY);

        // The adapter starts without a cursor; onLoadFinished supplies one later through
        // swapCursor.
        adapter =
                new ColoredCursorAdapter(
                        getGatheringDesign().getColors(),
                        colors,
                        getActivity(),
                        R.layout.comment_static_list_item,
                        null,
                        from,
                        new int[] { R.id.comment_author_name, R.id.comment_author_photo, R.id.comment_text, R.id.comment_created_at });

        // The binder takes over the author name, photo and date views; returning false for the
        // text column lets the adapter bind it as plain text.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            ColorMap colorMap = getGatheringDesign().getColors();

            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (view.getId() == R.id.comment_author_name) {
                    // The name gets the action color only when author_link is present, marking
                    // rows that onListItemClick can open.
                    String link = cursor.getString(cursor.getColumnIndex("author_link"));

                    if (link != null) {
                        UI.setTextColor(colorMap, (TextView) view, ColorMap.TextColor.ACTION);
                    }
                    ((TextView) view).setText(cursor.getString(cursor.getColumnIndex("author_name")));
                    return true;
                } else if (view.getId() == R.id.comment_author_photo && cursor.getColumnName(columnIndex).equals("author_photo_url")) {
                    String photo = cursor.getString(columnIndex);
                    // mutate gives this drawable its own state, so the color filter does not tint
                    // other uses of the same placeholder resource.
                    Drawable placeholder = getActivity().getResources().getDrawable(R.drawable.icon_avatar_placeholder, null).mutate();

                    placeholder.setColorFilter(colorMap.getColor(ColorMap.TextColor.SECONDARY.colorName), PorterDuff.Mode.SRC_ATOP);

                    if (photo != null) {
                        ((WebImageView) view).setImageURL(photo, placeholder);
                    } else {
                        ((ImageView) view).setImageDrawable(placeholder);
                    }

                    return true;
                } else if (view.getId() == R.id.comment_created_at) {
                    String dateStr = cursor.getString(cursor.getColumnIndex("created_at"));
                    // created_at is parsed with the server date format and then shown as a
                    // relative "time ago" string.
                    long date = DateFormats.getDateInMillis(dateStr, DateFormats.getServerFormat());
                    String dateAgo = DateFormats.getTimeAgo(date);
                    ((TextView) view).setText(dateAgo);
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        isAuthenticated = getGDApplication().getIdentification().isAuthenticated();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hiding the keyboard and copying the field into commentText keeps the draft for when the
        // view is rebuilt or the state is saved.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentTextView.getWindowToken(), 0);
        commentText = commentTextView.getText().toString();
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // The dialog was already dismissed above; setting it to null means a task that finishes
        // later finds nothing to dismiss.
        progressDialog =  null;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // If the arguments lack ENTITY_ID or FEATURE_TYPE, onCreateLoader returns null and no
        // comments load.
        getLoaderManagerInstance().initLoader(generateLoaderId(), args, this);

        int bgColor = getGatheringDesign().getColors().getColor("bg");
        getListView().setBackgroundColor(bgColor);
        // Only videos with a positive id get a header, and it is added before setListAdapter at
        // the end, which is the order older ListView versions require.
        if (args != null && "videos".equals(args.getString(FEATURE_TYPE))) {
            if (args.getLong(ENTITY_ID) > 0) {
                View header = getLayoutInflater(savedInstanceState).inflate(R.layout.video_header_view, getListView(), false);
                // The header uses the same 0.05 offset of the background as the input row, so both
                // stand apart from the list the same way.
                header.setBackgroundColor(UI.offsetColor(bgColor, 0.05f, UI.isLightColor(bgColor)));
                getListView().addHeaderView(header);
                // After recreation the fragment manager restores the header fragment itself.
                if (getActivity().getSupportFragmentManager().findFragmentById(R.id.video_header_fragment) == null) {
                    VideoHeaderFragment videoHeader = new VideoHeaderFragment();
                    videoHeader.setArguments(getArguments());

                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.video_header_fragment, videoHeader).commit();
                }
            }
        }

        setListAdapter(adapter);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isAuthenticated = getGDApplication().getIdentification().isAuthenticated();

        View rootView = inflater.inflate(R.layout.comment_footer_view, container, false);
        int bgColor = getGatheringDesign().getColors().getColor("bg");
        rootView.setBackgroundColor(UI.offsetColor(bgColor, 0.05f, UI.isLightColor(bgColor)));
        commentTextView = rootView.findViewById(R.id.new_comment_text);

        // Hint and text colors move away from the background by 0.4 and 0.9, in a direction that
        // depends on whether the background is light.
        int hint_color =  UI.offsetColor(bgColor, 0.4f, UI.isLightColor(bgColor));
        commentTextView.setHintTextColor(hint_color);
        int text_color = UI.offsetColor(bgColor, 0.9f, UI.isLightColor(bgColor));
        commentTextView.setTextColor(text_color);

        if (commentText != null) {
            commentTextView.setText(commentText);
        }
        Button send_button = rootView.findViewById(R.id.send_button);
        send_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The text is saved before any check, so the draft survives a login detour or a
                // failed post.
                commentText = commentTextView.getText().toString();
                if (isAuthenticated) {
                    // An authenticated user with an empty profile gets the participate dialog
                    // instead of posting.
                    if (getGDApplication().userProfile().size() == 0) {
                        getGDApplication().openParticipateDialog(getActivity());
                        return;
                    }
                    // Text that is exactly empty or a single space does not post; the field gets
                    // focus and the keyboard opens instead.
                    if(!commentText.equals("") && !commentText.equals(" ")) {
                        // featureType and entityId come from onCreateLoader, which sets them from
                        // the arguments.
                        new NewCommentTask(CommentListFragment.this, featureType, entityId).execute(new CommentParams(commentText));
                    } else {
                        UI.activateKeyboardOnEditText(commentTextView);
                    }
                } else {
                    // Users who are not signed in go to identification, with a message saying why.
                    Intent intent = new Intent(getActivity(), VisitorIdentificationActivity.class);
                    intent.putExtra("flash_message", getResources().getString(R.string.login_before_commenting));
                    startActivity(intent);
                }
            }
        });

        Bundle args = getArguments();
        // When commenting is disabled for posts or photos, the input and send button are hidden;
        // the comments above them stay readable.
        if (args != null && "posts".equals(args.getString(FEATURE_TYPE))) {
            // The configuration flag for the matching feature decides whether the input row is
            // hidden; other feature types always keep it.
            SocialFeature posts = getGathering().getConfiguration().getFeatures().get("posts", SocialFeature.class);
            if (!posts.allowCommenting()) {
                rootView.findViewById(R.id.new_comment_row).setVisibility(View.GONE);
            }
        } else if (args != null && "photos".equals(args.getString(FEATURE_TYPE))) {
            SocialFeature photos = getGathering().getConfiguration().getFeatures().get("photos", SocialFeature.class);
            if (!photos.allowCommenting()) {
                rootView.findViewById(R.id.new_comment_row).setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        String profile_url = null;

        // A header row (the video header) stands for the parent entity; every other row is a
        // comment. For posts the author link comes from the post itself, and for other features a
        // tap on a header does nothing.
        if (position >= list.getHeaderViewsCount()) {
            // getItemAtPosition accounts for header rows, so the cursor returned sits on the
            // tapped comment.
            Cursor row = (Cursor) getListView().getItemAtPosition(position);
            profile_url = row.getString(row.getColumnIndex("author_link"));

        } else if (featureType.equals("posts")) {
            // For posts, a header tap opens the post author's profile, looked up from PostProvider
            // by the gathering and entity id.
            Uri uri = PostProvider.getContentUri(getGathering().getId(), entityId);
            Cursor c = getActivity().getContentResolver().query(uri, new String[]{"author_link"}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    profile_url = c.getString(c.getColumnIndex("author_link"));
                }
                c.close();
            }
        }

        if (profile_url != null) {
            profileSelected(profile_url);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Both keys are required; the fields set here are also what the send button and header
        // taps use.
        if (args != null && args.containsKey(ENTITY_ID) && args.containsKey(FEATURE_TYPE)) {
            entityId = args.getLong(ENTITY_ID);
            featureType = args.getString(FEATURE_TYPE);
            Uri uri = CommentProvider.getContentUri(getGathering().getId(), featureType, entityId);
            // Rows come back sorted by _id in descending order.
            return new CursorLoader(getActivity(), uri, new String[]{"*"}, null, null, "_id DESC");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // swapCursor does not close the old cursor; the loader owns and closes the cursors it
        // delivers.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        adapter.swapCursor(null);
    }

    // Author links end in attendees/<id>, members/<id> or speakers/<id>
    public void profileSelected(String profileUrl) {
        // Splitting "…/attendees/42" on "attendees/" gives two parts, and 42 is parsed as the id;
        // a link without that segment splits into one part and the next pattern is tried.
        String[] attendeeArray = profileUrl.split("attendees\\/");
        if(attendeeArray.length > 1){
            long id = Long.parseLong(attendeeArray[1]);

            Intent attendeeActivity = new Intent(getActivity(), AttendeeActivity.class);
            attendeeActivity.putExtra("attendee_id", id);
            startActivity(attendeeActivity);
            return;
        }

        // Attendee links are tested first, then member links, then speaker links; a link matching
        // none of them does nothing.
        String[] memberArray = profileUrl.split("members\\/");
        if(memberArray.length > 1){
            long id = Long.parseLong(memberArray[1]);

            Intent memberActivity = new Intent(getActivity(), MemberActivity.class);
            memberActivity.putExtra("member_id", id);
            startActivity(memberActivity);
            return;
        }

        String[] speakerArray = profileUrl.split("speakers\\/");
        if(speakerArray.length > 1){
            long id = Long.parseLong(speakerArray[1]);

            Intent speakerActivity = new Intent(getActivity(), SpeakerActivity.class);
            speakerActivity.putExtra("speaker_id", id);
            startActivity(speakerActivity);
            return;
        }
    }

    public void resetCommentField() {
        // The task can finish after the fragment has lost its activity or view, so both are
        // checked before touching them.
        if(getActivity() != null && commentTextView != null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentTextView.getWindowToken(), 0);
            commentTextView.setText("");
            // Clearing commentText stops a later onCreateView from restoring a comment that was
            // already sent.
            this.commentText = null;
        }
    }

    /**
     * GsonRequestBody serializes this object as the request body, so the field name text becomes
     * the JSON key.
     */
    static class CommentParams {
        CommentParams(String text) {
            this.text = text;
        }

        String text;
    }

    /**
     * Each phase fetches the fragment again and stops if it is null, so the task does not act on a
     * fragment that is gone.
     */
    private static class NewCommentTask extends FragmentAsyncTask<CommentListFragment, CommentParams, Void, Integer> {

        Long entityId;
        String resourceName;


        public NewCommentTask(CommentListFragment fragment, String resourceName, Long entityId) {
            super(fragment);
            this.entityId = entityId;
            this.resourceName = resourceName;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommentListFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }

            // The dialog cannot be cancelled and is stored on the fragment, so onPause or
            // onPostExecute can dismiss it.
            fragment.progressDialog = ProgressDialog.show(getActivity(), null, fragment.getString(R.string.saving) + "...", true, false);
        }

        @Override
        protected Integer doInBackground(CommentParams... params) {
            CommentListFragment fragment = getFragment();
            if (fragment == null) {
                return null;
            }


            Uri resourceUri = Uri.parse(fragment.getGatheringConfiguration().getResourceUri(resourceName, entityId).toString());
            // "comments" is added to the entity's resource path, e.g. a path ending in posts/7
            // becomes posts/7/comments.
            Uri url = resourceUri.buildUpon().appendEncodedPath(Uri.encode("comments")).build();
            Response response = null;
            // statusCode stays 0 when the request throws, which falls to the default branch and
            // shows the error toast.
            Integer statusCode = 0;
            try {

                response =
                        fragment.getGathering().getEndpoint().post(URI.create(url.toString()), GsonRequestBody.createFromObject(params[0]));
                statusCode = response.code();

            } catch (IOException e) {
                Log.printStackTrace(e);
            }
            finally {
                if (response != null) {
                    // The response body is closed to release the connection even when only the
                    // status code is used.
                    response.body().close();
                }
            }
            return statusCode;
        }

        @Override
        protected void onPostExecute(Integer statusCode) {
            CommentListFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }

            if(fragment.progressDialog != null && fragment.progressDialog.isShowing()){
                fragment.progressDialog.dismiss();
            }


            String text;

            // 200 means the comment awaits moderation, 201 that it was published
            switch(statusCode) {
                case HttpURLConnection.HTTP_OK:
                    fragment.resetCommentField();
                    text = fragment.getResources().getString(R.string.moderated_comments_message);
                    break;
                case HttpURLConnection.HTTP_CREATED:
                    fragment.resetCommentField();
                    text = fragment.getResources().getString(R.string.comment_saved);
                    break;
                default:
                    text = fragment.getResources().getString(R.string.comment_submission_error);
            }

            Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
        }
    }

}
