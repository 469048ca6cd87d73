/*
 * Checks attendees into one event by scanning badge barcodes. onCreate requests camera permission
 * on Android 6 and later and reads the event id from the intent. When that id is present, it loads
 * the event through EventLoader into a preview layout. Each newly decoded code starts
 * CheckInPersonTask, which pauses the scanner and looks the code up as an attendee lead code in
 * the active gathering. The task shows the name or an error in a snackbar, writes a check-in row
 * and schedules an upload, then resumes the scanner. Scanning also pauses and resumes with the
 * activity.
 */
package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.LinearLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.EventListLoader;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.CheckInProvider;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.util.ArrayUtils;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.PermissionManager;
import com.zenmebex.android.util.SimpleViewAdapter;
import com.zenmebex.android.util.UploadManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteException;

public class PersonCheckInActivity extends FeatureActivity {

  /**
   * The two arrays are parallel: display column i is shown in view id i, so "name" goes to
   * event_list_name. The map below gives each of those views its text color role.
   */
  public static final String[] CHECKIN_PREVIEW_DISPLAY_COLUMNS = { "name", "day_time", "location_name" };
  public static final int[] CHECKIN_PREVIEW_VIEW_IDS = { R.id.event_list_name, R.id.event_time, R.id.event_location };
  public static final Map<Integer, ColorMap.TextColor> CHECKIN_PREVIEW_TEXT_COLORS = new HashMap<>();

  static {
    CHECKIN_PREVIEW_TEXT_COLORS.put(R.id.event_list_name, ColorMap.TextColor.PRIMARY);
    CHECKIN_PREVIEW_TEXT_COLORS.put(R.id.event_time, ColorMap.TextColor.SECONDARY);
    CHECKIN_PREVIEW_TEXT_COLORS.put(R.id.event_location, ColorMap.TextColor.TERTIARY);
  }

  /**
   * Stays 0 when the intent has no event_id; CheckInPersonTask then skips the check-in and shows
   * no snackbar.
   */
  private long eventId;
  /** The last badge scanned, which stays in view after its lookup. */
  private String lastCode;

  @BindView(R.id.scanner) BarcodeView scanner;
  @BindView(R.id.event_view) LinearLayout eventView;

  SimpleViewAdapter eventViewAdapter;

  public PersonCheckInActivity() {
    super("attendees", false);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Asked only from API 23 up, where runtime permissions exist; the scanner is set up below
      // without waiting for the answer.
      PermissionManager.requestCameraPermission(this, 103);
    }

    setContentView(R.layout.activity_person_check_in);
    setTitle("Check In");

    if (getIntent().hasExtra("event_id")) {
      this.eventId = getIntent().getLongExtra("event_id", 0);
      this.eventViewAdapter = new SimpleViewAdapter(this, eventView, getGatheringDesign().getColors(), CHECKIN_PREVIEW_TEXT_COLORS, CHECKIN_PREVIEW_DISPLAY_COLUMNS, CHECKIN_PREVIEW_VIEW_IDS);
      // The adapter is created first because onLoadFinished swaps the loaded cursor into it.
      getLoaderManagerInstance().initLoader(generateLoaderId(), getIntent().getExtras(), new EventLoader());
    }

    // Called for each decoded barcode. The task pauses the scanner in onPreExecute, and a badge
    // held in view that is decoded again after the lookup is the last code, which is skipped.
    scanner.decodeContinuous(new BarcodeCallback() {
      @Override
      public void barcodeResult(BarcodeResult barcodeResult) {
        if (barcodeResult.getText().equals(lastCode)) return;
        // Set before the task runs, so an unknown badge is not retried either until a different
        // code has been scanned.
        lastCode = barcodeResult.getText();
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Gives 200 ms of vibration for each accepted scan.
        v.vibrate(200);
        new CheckInPersonTask(barcodeResult.getText()).execute();
      }

      @Override
      public void possibleResultPoints(List<ResultPoint> list) {
      }
    });
  }

  @Override protected void applyDesignCustomizations() {
    super.applyDesignCustomizations();
  }

  @Override protected void onPause() {
    // Camera scanning stops before the base pause; onResume mirrors this by resuming after
    // super.onResume.
    this.scanner.pause();
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
    scanner.resume();
  }

  /**
   * Non-static so it can use the activity's scanner, eventId and content resolver.
   */
  private class CheckInPersonTask extends AsyncTask<Void, Void, Void> {
    private String leadCode;

    public CheckInPersonTask(String leadCode) {
      this.leadCode = leadCode;
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
      scanner.pause();
    }

    @Override protected Void doInBackground(Void... params) {
      String[] projection = new String[] { "attendees._id", "full_name" };
      long gatheringId = getActiveGathering().getId();
      // The scanned text is passed as a selection argument and matched only within the active
      // gathering's attendees.
      Cursor cursor = getContentResolver().query(AttendeeProvider.getContentUri(gatheringId), projection, "lead_code = ?", new String[] { leadCode }, null);
      // With eventId 0 the cursor is still opened and closed, but nothing is inserted or shown.
      if (cursor != null && eventId > 0) {
        // If several attendees share the code, only the first row is checked in.
        if (cursor.moveToFirst()) {
          CursorHelper cursorHelper = new CursorHelper(cursor);
          String name = cursorHelper.getString("full_name");
          // Snackbars must be shown on the UI thread; an indefinite one stays until dismissed or
          // replaced by the next scan's.
          runOnUiThread(() -> Snackbar.make(getAboveContentView(), String.format("Scanned: %s", name), Snackbar.LENGTH_INDEFINITE).show());
          long attendeeId = cursorHelper.getLong("_id");
          String timestamp = DateFormats.getServerFormat().format(new Date());
          // The capacity of 5 matches the five values put below.
          ContentValues value = new ContentValues(5);
          value.put("attendee_id", attendeeId);
          value.put("kind", "event");
          value.put("resource_id", eventId);
          value.put("checked_in_at", timestamp);
          value.put("dirty_at", timestamp);
          try {
            getContentResolver().insert(CheckInProvider.getContentUri(gatheringId), value);
          } catch (SQLiteException ignored) {
            // A failed insert is ignored; the upload is scheduled regardless
          }

          UploadManager.scheduleUpload(PersonCheckInActivity.this);
        } else {
          runOnUiThread(() -> Snackbar.make(getAboveContentView(), "Error: Unknown badge id.", Snackbar.LENGTH_INDEFINITE).show());
        }
      }
      // Closed here whether or not a row matched or an event was set.
      if (cursor != null) cursor.close();
      return null;
    }

    @Override protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      // A badge still in view can be decoded again right away, and the lastCode check drops it.
      scanner.resume();
    }
  }

  class EventLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // args are the intent extras passed to initLoader, so this is the same event id as eventId.
      Uri contentUri = EventProvider.getContentUri(getActiveGathering().getId(), args.getLong("event_id", 0));
      // Adds day_time, one of the preview display columns, to the event list projection.
      return new CursorLoader(PersonCheckInActivity.this, contentUri, ArrayUtils.append(EventListLoader.EVENTS_PROJECTION, "day_time"), null, null, null);
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
      eventViewAdapter.swapCursor(cursor);
    }

    @Override public void onLoaderReset(Loader<Cursor> loader) {
      // Passing null detaches the reset cursor so the adapter stops reading it.
      eventViewAdapter.swapCursor(null);
    }
  }
}
