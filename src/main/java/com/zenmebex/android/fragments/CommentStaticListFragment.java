/*
 * Shows up to three comments for one entity in a short embedded list, with a text field and send
 * button for adding a new one. The entity comes from the fragment arguments: onActivityCreated
 * passes them to the loader, and onCreateLoader copies entity_id, feature_type and title into
 * fields before querying the comment provider newest first. onLoadFinished picks a footer from the
 * row count and hands the cursor to the adapter built in onCreate, whose view binder formats
 * author, photo and time. The send button checks login, profile and text, then runs
 * NewCommentTask, which posts the text and reports the HTTP result in a toast. onCreate must run
 * before onCreateView, and onCreateView before onActivityCreated, because the adapter and the list
 * each come from one of them.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.AttendeeActivity;
import com.zenmebex.android.activities.CommentListActivity;
import com.zenmebex.android.activities.MemberActivity;
import com.zenmebex.android.activities.SpeakerActivity;
import com.zenmebex.android.activities.VisitorIdentificationActivity;
import com.zenmebex.android.api.GsonRequestBody;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.CommentProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.FragmentAsyncTask;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.StaticHeaderListView;
import com.zenmebex.android.widget.WebImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class CommentStaticListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, StaticHeaderListView.OnListItemClickListener {
	StaticHeaderListView listView;
    EditText commentTextView;
	String commentText, featureType;
	SimpleCursorAdapter adapter;
    ProgressDialog progressDialog;
    long entityId;
    /**
     * Caps the rows the list shows and sets the footer count; for example, 5 loaded comments show
     * 3 rows and the footer reads "Click to view 2 more comments."
     */
    final int commentsToDisplay = 3;
    public String title;
    int countOfComments = 0;
    /**
     * Read again in onCreateView and onResume, so a login made on the identification screen counts
     * when the user comes back.
     */
    boolean isAuthenticated;
    /**
     * Stays -1 until onActivityCreated gets an id for this fragment's loader.
     */
    int loaderId = -1;

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putLong("entity_id", entityId);
        outState.putString("feature_type", featureType);
        outState.putString("comment_text", commentText);
        outState.putString("title", title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Each value is restored only when present; an entity id of 0 or less, or a null string,
        // leaves the field as it was, and onCreateLoader later sets the first three again from the
        // arguments.
        if (savedInstanceState != null) {
            if (savedInstanceState.getLong("entity_id") > 0) entityId = savedInstanceState.getLong("entity_id");
            if (savedInstanceState.getString("feature_type") != null) featureType = savedInstanceState.getString("feature_type");
            if (savedInstanceState.getString("comment_text") != null) commentText = savedInstanceState.getString("comment_text");
            if (savedInstanceState.getString("title") != null) title = savedInstanceState.getString("title");
        }

		// Pairs each cursor column with the view that shows it; author_link is not in this list
		// but is read by the binder and the click handler.
		String[] from = new String[] { "author_name", "author_photo_url", "text", "created_at"};
		int[]    to   = new int[]    { R.id.comment_author_name, R.id.comment_author_photo, R.id.comment_text, R.id.comment_created_at};
		Map<Integer, ColorMap.TextColor> colors = new HashMap<>();

        colors.put(R.id.comment_text, ColorMap.TextColor.PRIMARY);
        colors.put(R.id.comment_author_name, ColorMap.TextColor.SECONDARY);
		colors.put(R.id.comment_created_at, ColorMap.TextColor.TERTIARY);
        // Built with no cursor; rows appear only once onLoadFinished swaps one in.
        adapter = new ColoredCursorAdapter(getGatheringDesign().getColors(), colors, getActivity(), R.layout.comment_static_list_item, null, from, to, false);
		// Three views are bound by hand here; returning false for any other view, such as the
		// comment text, leaves it to the adapter's default binding.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            ColorMap colorMap = getGatheringDesign().getColors();
			@Override public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				if (view.getId() == R.id.comment_author_name) {
                    // A name that has a profile link gets the action color, matching
                    // onListItemClick, which opens a profile only when author_link is set.
                    if (cursor.getString(cursor.getColumnIndex("author_link")) != null) {
                        UI.setTextColor(colorMap, (TextView) view, ColorMap.TextColor.ACTION);
                    }
					((TextView) view).setText(cursor.getString(cursor.getColumnIndex("author_name")));
					return true;
				}

				// Runs only for the author_photo_url column, so the photo view is bound once per
				// row.
				if (view.getId() == R.id.comment_author_photo && cursor.getColumnName(columnIndex).equals("author_photo_url")) {
					String authorPhotoUrl = cursor.getString(columnIndex);
                    // mutate keeps the color filter on this copy of the placeholder from reaching
                    // other users of the same drawable.
                    Drawable defaultAvatarImage = getActivity().getResources().getDrawable(R.drawable.icon_avatar_placeholder, null).mutate();
                    defaultAvatarImage.setColorFilter(colorMap.getColor(ColorMap.TextColor.SECONDARY.colorName), PorterDuff.Mode.SRC_ATOP);
					if (authorPhotoUrl != null) {
						((WebImageView) view).setImageURL(authorPhotoUrl, defaultAvatarImage);
					} else {
                        ((ImageView) view).setImageDrawable(defaultAvatarImage);
					}
					return true;
				}

				if (view.getId() == R.id.comment_created_at) {
					// created_at is parsed in the server date format and shown as relative time.
					String timeAgo = DateFormats.getTimeAgo(DateFormats.getDateInMillis(cursor.getString(cursor.getColumnIndex("created_at")), DateFormats.getServerFormat()));
					((TextView) view).setText(timeAgo);
					return true;
				}

				return false;
			}
		});

        // Keeps the keyboard from opening by itself when the screen appears; onResume sets this
        // again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        isAuthenticated = getGDApplication().getIdentification().isAuthenticated();
    }

    /**
     * Needs commentTextView, so it only works after onCreateView has run.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentTextView.getWindowToken(), 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();

        // Keeps the draft so a new view made by onCreateView, and onSaveInstanceState, can restore
        // it.
        commentText = commentTextView.getText().toString();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Cleared so a later onPostExecute finds no dialog to dismiss.
        progressDialog = null;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        Bundle extras = getArguments();
        loaderId = generateLoaderId();
        // The arguments become the loader's args, from which onCreateLoader reads the entity.
        getLoaderManagerInstance().initLoader(loaderId, extras, this);
        // Attached here because the list comes from onCreateView and the adapter from onCreate.
        listView.setAdapter(adapter);
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view created again gets its own list, set up in onCreateView.
        listView = null;
    }

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isAuthenticated = getGDApplication().getIdentification().isAuthenticated();

        View v = inflater.inflate(R.layout.comment_embedded_layout, container, false);

		if (listView == null) {
			this.listView = v.findViewById(android.R.id.list);
            int bgColor = getGatheringDesign().getColors().getColor("embed_background");
            // The divider is the embed background shifted by 0.2, so it stays visible on any
            // design color.
            int dividerColor = UI.offsetColor(bgColor, 0.2f);
            this.listView.setDividerColorOverride(dividerColor);
            v.setBackgroundColor(bgColor);
            this.listView.setBackgroundColor(bgColor);
            this.listView.setOnItemClickListener(this);
            this.listView.setMaxCountToShow(commentsToDisplay);
		}

        int backgroundColor = getGatheringDesign().getColors().getColor("bg");
		this.commentTextView = v.findViewById(R.id.new_comment_text);

        // Hint and text colors are the main background shifted by 0.4 and 0.9, so hint text is
        // fainter than typed text.
        int hintTextColor = UI.offsetColor(backgroundColor, 0.4f);
        this.commentTextView.setHintTextColor(hintTextColor);
		int textColor = UI.offsetColor(backgroundColor, 0.9f);
        this.commentTextView.setTextColor(textColor);

		// Puts back a draft kept by onPause or restored in onCreate.
		if (commentText != null)
			this.commentTextView.setText(commentText);
		Button sendButton = v.findViewById(R.id.send_button);
		sendButton.setTextColor(getGatheringDesign().getColors().getColor(ColorMap.TextColor.ACTION.colorName));
		// Checks in this order: not logged in opens the identification screen with a message; no
		// profile opens the participate dialog; blank text focuses the field and shows the
		// keyboard; otherwise the comment is posted. Only the exact strings "" and " " count as
		// blank, so other whitespace-only text is sent.
		sendButton.setOnClickListener(view -> {
            commentText = commentTextView.getText().toString();

            if (!isAuthenticated) {
                Intent intent = new Intent(getActivity(), VisitorIdentificationActivity.class);
                intent.putExtra("flash_message", getResources().getString(R.string.login_before_commenting));
                startActivity(intent);
            } else if (getGDApplication().userProfile().size() == 0) {
                getGDApplication().openParticipateDialog(getActivity());
            } else if (commentText.equals("") || commentText.equals(" ")) {
                UI.activateKeyboardOnEditText(commentTextView);
            } else {
                // Uses featureType and entityId as set by onCreateLoader from the arguments.
                new NewCommentTask(this, featureType, entityId).execute(new CommentParams(commentText));
            }
        });

		return v;
	}

	@Override public void onListItemClick(StaticHeaderListView l, View v, int position, long id) {
		Cursor cursor = (Cursor) this.listView.getItemAtPosition(position);
		String authorLink = cursor.getString(cursor.getColumnIndex("author_link"));

        // Rows without an author link do nothing when tapped.
        if (authorLink != null) {
            profileSelected(authorLink);
        }
	}

	@Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Both entity_id and feature_type must be present; otherwise no loader is made and null is
        // returned.
        if (args != null && args.containsKey("entity_id") && args.containsKey("feature_type")) {
            entityId = args.getLong("entity_id");
            featureType = args.getString("feature_type");
            title = args.getString("title");
            // Sorting by _id DESC means the three rows shown are the ones with the highest ids.
            return new CursorLoader(getActivity(), CommentProvider.getContentUri(this.getActiveGathering().getId(), featureType, entityId), new String[]{"*"}, null, null, "_id DESC");
        }

        return null;
	}

	@Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Three cases: more than three rows, for example 7, gives "Click to view 4 more comments."
        // and a tap opens CommentListActivity for the same entity; zero rows gives an invitation
        // to comment with no tap action; one to three rows gives no footer.
        countOfComments = data.getCount();
        if (countOfComments > commentsToDisplay) {

            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View footerView = layoutInflater.inflate(R.layout.comments_footer, listView, false);
            UI.addCommentFooterStyle(footerView, getGatheringDesign().getColors());
            TextView footerText = footerView.findViewById(R.id.footer_text);
            footerText.setText("Click to view " + (countOfComments - commentsToDisplay) + " more comments.");
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CommentListActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("entity_id", entityId);
                    intent.putExtra("feature_type", featureType);
                    startActivity(intent);
                }
            });

            // Clears any footer left by an earlier load before setting the new one.
            listView.setFooter(null);
            listView.setFooter(footerView);
        } else if (countOfComments == 0) {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View footerView = layoutInflater.inflate(R.layout.comments_footer, listView, false);
            UI.addCommentFooterStyle(footerView, getGatheringDesign().getColors());
            TextView footerText = footerView.findViewById(R.id.footer_text);
            footerText.setText("Click above to be the first to comment!");
            listView.setFooter(null);
            listView.setFooter(footerView);
        } else {
            listView.setFooter(null);
        }

		// Done after the footer is chosen, so rows and footer match the same load.
		adapter.swapCursor(data);
	}

	@Override public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

    public void profileSelected(String authorLink) {
        // Tries the markers attendees/, members/ and speakers/ in turn; for example
        // "…/attendees/42" splits into two pieces and opens AttendeeActivity with attendee_id 42.
        // The text after the marker must parse as a long, and a link with none of the markers does
        // nothing.
        String[] pieces = authorLink.split("attendees\\/");

        if (pieces.length > 1) {
            long id = Long.parseLong(pieces[1]);
            Intent intent = new Intent(getActivity(), AttendeeActivity.class);
            intent.putExtra("attendee_id", id);
            startActivity(intent);
        }
        else {
            pieces = authorLink.split("members\\/");

            if (pieces.length > 1) {
                long id = Long.parseLong(pieces[1]);
                Intent intent = new Intent(getActivity(), MemberActivity.class);
                intent.putExtra("member_id", id);
                startActivity(intent);
            } else {
                pieces = authorLink.split("speakers\\/");

                if (pieces.length > 1) {
                    long id = Long.parseLong(pieces[1]);
                    Intent intent = new Intent(getActivity(), SpeakerActivity.class);
                    intent.putExtra("speaker_id", id);
                    startActivity(intent);
                }
            }
        }
    }

    public void resetCommentField() {
        // The fragment may have lost its activity or view by the time the post finishes.
        if (getActivity() != null && commentTextView != null) { //Avoids NPE
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            commentTextView.setText("");
            // Cleared so a later onCreateView does not restore the sent text.
            commentText = null;
        }
    }

    /**
     * Each phase gets the fragment again and stops if it is null, so nothing touches a fragment
     * that has gone.
     */
    private static class NewCommentTask extends FragmentAsyncTask<CommentStaticListFragment, CommentParams, Void, Integer> {
        String resourceName;
        Long entityId;

        public NewCommentTask (CommentStaticListFragment fragment, String resourceName, Long entityId) {
            super(fragment);
            this.entityId = entityId;
            this.resourceName = resourceName;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            CommentStaticListFragment fragment = getFragment();
            if (fragment == null) return;
            // An indeterminate dialog that can't be cancelled; it is stored on the fragment so
            // onPause and onPostExecute can dismiss it.
            fragment.progressDialog = ProgressDialog.show(getActivity(), null, fragment.getString(R.string.saving) + "...", true, false);
        }

        protected Integer doInBackground (CommentParams... commentParams) {
            CommentStaticListFragment fragment = getFragment();
            if (fragment == null) return null;
            // Stays 0 when the post throws, which falls into the error branch below.
            int responseCode = 0;
            Response response = null;

            URI uri = fragment.getGatheringConfiguration().getResourceUri(resourceName, entityId);
            // Adds a comments path segment to the entity's resource URI.
            Uri uriPath = Uri.parse(uri.toString()).buildUpon().appendEncodedPath(Uri.encode("comments")).build();
            try {
                // Only the first CommentParams is sent; its text is the body.
                response = fragment.getActiveGathering().getEndpoint().post(URI.create(uriPath.toString()), GsonRequestBody.createFromObject(commentParams[0]));
                responseCode = response.code();
            } catch (IOException e) {
                Log.printStackTrace(e);
            } finally {
                if (response != null) {
                    // The body is closed in finally so the response is released whether or not
                    // reading the code succeeded.
                    response.body().close();
                }
            }

            return responseCode;
        }

        protected void onPostExecute (Integer responseCode) {
            CommentStaticListFragment fragment = getFragment();
            if (fragment == null) return;

            if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }

            String result;
            // 200 shows the moderated-comments message and 201 the saved message, and both clear
            // the field; any other code, including 0 from a failed request, shows the error
            // message and keeps the text for another try.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    fragment.resetCommentField();
                    result = fragment.getResources().getString(R.string.moderated_comments_message);
                    break;
                case HttpURLConnection.HTTP_CREATED:
                    fragment.resetCommentField();
                    result = fragment.getResources().getString(R.string.comment_saved);
                    break;
                default:
                    result = fragment.getResources().getString(R.string.comment_submission_error);
                    break;
            }

            Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
        }
    }

    // Used solely for JSON serialization
    static class CommentParams {
        /**
         * The only field, so the request body carries just the comment text.
         */
        String text;

        CommentParams(String text) {
            this.text = text;
        }
    }
}
