/*
 * Lists the contact cards stored for the current gathering, skipping removed ones, with the user's
 * own card first and the rest sorted by last then first name. On the first load after creation,
 * onLoadFinished seeds an example card, at most once per preferences store, and a card for the
 * user when none exists, writing both through the content resolver. Each row is painted in its
 * card's color with black or white text chosen by lightness, and its avatar comes from the web or
 * from a local file through displayPhoto. Tapping a row opens ContactActivity with that card's
 * uuid.
 */
package com.zenmebex.android.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.ContactActivity;
import com.zenmebex.android.data.providers.ContactProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.PreferencesHelper;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.UUID;

public class ContactListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	SimpleCursorAdapter adapter;
    /**
     * Limits seeding to the first load; kept in the saved state so a recreated fragment does not
     * seed again.
     */
    boolean createdInitialCards;
    /**
     * The first key is used in the saved-state bundle; the second in the app preferences, so the
     * example card is made once across fragments.
     */
    public static final String CREATED_INITIAL_CARDS = "CREATED_INITIAL_CARDS";
    public static final String CREATED_EXAMPLE_CONTACT = "CREATED_EXAMPLE_CONTACT";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CREATED_INITIAL_CARDS, createdInitialCards);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            createdInitialCards = savedInstanceState.getBoolean(CREATED_INITIAL_CARDS, false);
        }

		String[] from = new String[] { "full_name", "organization", "job_title" };
		int[]    to   = new int[]    { R.id.contact_name, R.id.contact_organization, R.id.contact_job_title };

        // One mutated placeholder is shared by every row that has no avatar.
        Drawable defaultAvatarImage = getActivity().getResources().getDrawable(R.drawable.icon_avatar_placeholder, null).mutate();

		this.adapter = new SimpleCursorAdapter(getActivity(), R.layout.contact_list_item, null, from, to, 0) {
			@Override public void bindView(View v, Context context, Cursor cursor) {
				super.bindView(v, context, cursor);
                String hexColor = cursor.getString(cursor.getColumnIndex("color"));
                // The card's hex color is passed to Color.parseColor, which needs a valid color
                // string; a null color falls back to dark gray.
                int bgColor = (hexColor != null) ? Color.parseColor(hexColor) : Color.DKGRAY;
                // Text is black on light backgrounds and white on dark ones.
                int textColor = UI.isLightColor(bgColor) ? Color.BLACK : Color.WHITE;

                v.findViewById(R.id.contact_item).setBackgroundColor(bgColor);

                TextView nameTextView         = v.findViewById(R.id.contact_name);
                TextView organizationTextView = v.findViewById(R.id.contact_organization);
                TextView jobTitleTextView     = v.findViewById(R.id.contact_job_title);
                WebImageView avatarImageView = v.findViewById(R.id.contact_avatar);

                nameTextView.setTextColor(textColor);

				String organization = cursor.getString(cursor.getColumnIndex("organization"));
                // Visibility is set in both branches because rows are reused, and a row hidden for
                // one card must show for the next.
                if (organization != null) {
                    organizationTextView.setText(organization);
                    organizationTextView.setTextColor(textColor);
                    organizationTextView.setVisibility(View.VISIBLE);
                } else {
                    organizationTextView.setVisibility(View.GONE);
                }

                String jobTitle = cursor.getString(cursor.getColumnIndex("job_title"));
				if (jobTitle != null) {
                    jobTitleTextView.setText(jobTitle);
                    jobTitleTextView.setTextColor(textColor);
                    jobTitleTextView.setVisibility(View.VISIBLE);
                } else {
                    jobTitleTextView.setVisibility(View.GONE);
                }

                String avatarImageUrl = cursor.getString(cursor.getColumnIndex("avatar_image_url"));
				// The URL may be web or a local file; displayPhoto handles both.
				if (avatarImageUrl != null) {
                    displayPhoto(avatarImageView, Uri.parse(avatarImageUrl));
                } else {
                    // Also replaces the image a reused row showed for its earlier card.
                    avatarImageView.setImageDrawable(defaultAvatarImage);
                }
			}
		};

		// No cursor yet; rows appear once onLoadFinished swaps one in.
		this.setListAdapter(adapter);
	}
	
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManagerInstance().initLoader(generateLoaderId(), null, this);
	}
	
	@Override public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), ContactActivity.class);
        Cursor cursor = (Cursor)l.getItemAtPosition(position);
		// Passes the uuid from the tapped row.
		intent.putExtra("contact_uuid", cursor.getString(cursor.getColumnIndex("uuid")));
		startActivity(intent);
	}
	
	@Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// IFNULL(user_contact, 0) DESC puts the user's card, flagged 1, above all others; names
		// sort without regard to case.
		return new CursorLoader(getActivity(), ContactProvider.getContentUri(getGathering().getId()), ContactProvider.Columns.ALL, "removed_at IS NULL", null, "IFNULL(user_contact, 0) DESC, LOWER(last_name) ASC, LOWER(first_name) ASC");
	}
	
	@Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (!createdInitialCards) {
            // The flag is set even when nothing is inserted, so seeding is tried only once.
            initialContactCards(data);
        }

        createdInitialCards = true;
        this.adapter.swapCursor(data);
	}

	@Override public void onLoaderReset(Loader<Cursor> loader) {
		this.adapter.swapCursor(null);
	}

    /**
     * Scans from the cursor's current position; on a hit it moves back to the first row, and on a
     * miss it leaves the cursor after the last row.
     */
    private Boolean userContactFound(Cursor data) {
        while (data.moveToNext()) {
            Boolean isUserContact = data.getInt(data.getColumnIndex("user_contact")) == 1;
            if (isUserContact) {
                data.moveToFirst();
                return true;
            }
        }

        return false;
    }

    private void initialContactCards(Cursor data) {
        Boolean userContactFound = userContactFound(data);
        ContentValues fieldValues  = new ContentValues();
        PreferencesHelper prefsHelper = getGDApplication().getPreferences();
        Boolean createdExampleCard = prefsHelper.getBoolean(CREATED_EXAMPLE_CONTACT, false);

        //Create an example contact card
        int cardCount = userContactFound ? data.getCount() -1 : data.getCount();
        // Needs both no other cards and no example made before, since the preference outlasts this
        // fragment.
        if (cardCount < 1 && !createdExampleCard) {
            fieldValues.put("uuid", UUID.randomUUID().toString().toUpperCase());
            fieldValues.put("first_name", "Example");
            fieldValues.put("last_name", "Card");
            fieldValues.put("organization", "Example Inc");
            fieldValues.put("job_title", "VP of Examples");
            fieldValues.put("phone", "800-EXAMPLE");
            fieldValues.put("email", "email@example.com");
            fieldValues.put("color", "#2d2e75");
            fieldValues.put("note", "Welcome! You may edit or delete this example card at any time using the edit button above. When you design your own card (which will always be at the top), you may add a photo and select the color.");
            fieldValues.put("avatar_image_url", "https://assets.example/native-app-linked-assets/contact_exchange_sample_avatar.png");
            // dirty_at is set to the current time in the server date format.
            fieldValues.put("dirty_at", DateFormats.getServerFormat().format(new Date()));
            getActivity().getContentResolver().insert(ContactProvider.getContentUri(getGDApplication().getActiveGathering().getId()), fieldValues);

            prefsHelper.put(CREATED_EXAMPLE_CONTACT, true);
            prefsHelper.commit();
        }

        // A fresh set of values, so example-card fields can't leak into the user's card.
        fieldValues  = new ContentValues();
        ContentValues profile = getGDApplication().userProfile();

        // Three cases: no profile and no user card inserts a placeholder card; a profile and no
        // user card copies the profile, with person_kind member when member_profile is a dependent
        // resource and attendee otherwise; an existing user card leaves the values empty.
        if (profile.size() == 0 && !userContactFound) { //If there is no profile, create a placeholder card for the user
            fieldValues.put("user_contact", true);
            fieldValues.put("uuid", UUID.randomUUID().toString().toUpperCase());
            fieldValues.put("first_name", "My");
            fieldValues.put("last_name", "Card");
            fieldValues.put("organization", "Edit this card with your information");
            fieldValues.put("job_title", "To share, tap on this card and ask someone to scan the bar code");
            fieldValues.put("color", "#126b31");
            fieldValues.put("dirty_at", DateFormats.getServerFormat().format(new Date()));
        } else if (profile.size() > 0 && !userContactFound) {
            fieldValues.put("user_contact", true);
            fieldValues.put("uuid", UUID.randomUUID().toString().toUpperCase());
            fieldValues.put("first_name", profile.getAsString("first_name"));
            fieldValues.put("last_name", profile.getAsString("last_name"));
            fieldValues.put("organization", profile.getAsString("organization"));
            fieldValues.put("job_title", profile.getAsString("job_title"));
            fieldValues.put("person_id", profile.getAsString("_id"));
            fieldValues.put("person_kind", getGatheringConfiguration().isDependentResource("member_profile") ? "member" : "attendee");
            fieldValues.put("color", "#126b31");
            fieldValues.put("avatar_image_url", profile.getAsString("avatar_image_url"));
            fieldValues.put("dirty_at", DateFormats.getServerFormat().format(new Date()));
        }

        // Empty values mean the user already has a card, so nothing is inserted.
        if (fieldValues.size() > 0) {
            getActivity().getContentResolver().insert(ContactProvider.getContentUri(getGDApplication().getActiveGathering().getId()), fieldValues);
        }
    }

	/**
	 * Web schemes load by URL with no placeholder, other non-file schemes show nothing, and a file
	 * URI or a bare path with no scheme is decoded from disk.
	 */
	void displayPhoto(WebImageView photoView, Uri uri) {
		String scheme = uri.getScheme();

		if (scheme != null && ! scheme.equals("file")) {
			if (scheme.equals("http") || scheme.equals("https")) {
				photoView.setImageURL(uri.toString(), null);
			}

			return;
		}

		// The orientation is read from the file at the path and applied after scaling with the
		// value 90.
		int requiredOrientation = UI.getPhotoOrientation(uri.getPath());
		Uri fileUri = Uri.fromFile(new File(uri.getPath()));
        Bitmap rotatedBitmap = null;

        try {
            rotatedBitmap = UI.rotateBitmap(UI.scaleBitmap(getActivity(), fileUri, 90), requiredOrientation);
        } catch (FileNotFoundException e) {
            // A missing file leaves rotatedBitmap null, handled just below.
            Log.printStackTrace(e);
        }

        if (rotatedBitmap != null) {
            photoView.setImageBitmap(rotatedBitmap);
        } else {
            // A photo that can't be read shows none, not the recycled row's earlier one.
            photoView.setImageURL(null);
        }
	}
}
