/*
 * Shows the gathering's leads that are not marked removed, newest scan first, under a live barcode
 * scanner placed as the list header, and lets the user swipe a row to remove it. Each newly
 * decoded code starts CreateLeadTask, which pauses the scanner, inserts a "Pending" lead with
 * dirty_at set, requests an upload, then resumes scanning. A finished delete swipe starts
 * DeleteLeadTask, which stamps removed_at and dirty_at on the row found by its rowid. Both tasks
 * reach the fragment through FragmentAsyncTask and skip their work when getFragment returns null.
 * lastCode is shared by the scan callback and the delete path: it suppresses repeats of one code
 * and is cleared on delete.
 */
package com.zenmebex.android.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.LeadActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.ServerDateTimeFormatter;
import com.zenmebex.android.data.providers.LeadProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.FragmentAsyncTask;
import com.zenmebex.android.util.TimeFormats;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.util.UploadManager;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sqlcipher.database.SQLiteException;

public class LeadListFragment extends BasicListFragment implements SlideAndDragListView.OnSlideListener, SlideAndDragListView.OnItemDeleteListener, SlideAndDragListView.OnMenuItemClickListener {
    /**
     * Built in onActivityCreated and shown as the list's header view. It is paused and resumed
     * with the fragment's lifecycle and also around each create or delete task.
     */
    BarcodeView barcodeView;
    /** The code of the last lead added by a scan, which stays in view after its insert. */
    String lastCode;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = Objects.requireNonNull(getActivity());
        barcodeView = new BarcodeView(activity);

        BarcodeCallback callback = new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // lastCode starts as null and equals(null) is false, so the first scan always
                // passes this check.
                if (result.getText().equals(lastCode)) return;
                lastCode = result.getText();
                // A 200 ms vibration confirms a newly accepted code before its insert starts.
                Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(200);
                final CreateLeadTask task = new CreateLeadTask(LeadListFragment.this, result.getText());
                task.execute();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
                // Ignore.
            }
        };

        // The callback fires for every decode, not just once. CreateLeadTask pauses the scanner
        // before its insert and resumes it afterwards, and a code held in view that is decoded
        // again then is the last code, which adds no lead.
        barcodeView.decodeContinuous(callback);


        // The header height is a third of the display height in pixels, using integer division: a
        // 1920 px display gives a 640 px scanner.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;

        barcodeView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height/3));

        // addHeaderView(View) gives the header no data object, so getItemAtPosition returns null
        // for position 0. That is why the click and delete handlers check for a null cursor.
        this.getListView().addHeaderView(barcodeView);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.leads_list_view, container, false);
        initUiAndListener((SlideAndDragListView) rootView.findViewById(android.R.id.list));
        return rootView;
    }

    /**
     * Registers this fragment for slide, menu click and delete callbacks on the swipeable list.
     */
    private void initUiAndListener(SlideAndDragListView listView) {
        // set a custom deleteMode menu, which has only one item--"DELETE"
        listView.setMenu(Collections.singletonList(createDeleteMenu()));
        listView.setOnSlideListener(this);
        listView.setOnMenuItemClickListener(this);
        listView.setOnItemDeleteListener(this);
    }

    private Menu createDeleteMenu() {
        final Menu menu = new Menu(false, 0);
        // The single button is 90 dp wide, converted to pixels. Its direction of -1 is the value
        // onMenuItemClick checks before it accepts a press.
        final MenuItem deleteItem = new MenuItem.Builder()
                .setWidth(UI.dpToPx(Objects.requireNonNull(getActivity()), 90.0f))
                .setBackground(new ColorDrawable(Color.RED))
                .setText(getString(R.string.label_delete))
                .setDirection(-1)
                .setTextColor(Color.WHITE)
                .setTextSize(18)
                .setIcon(getResources().getDrawable(R.drawable.ab_icon_delete))
                .build();
        menu.addItem(deleteItem);
        return menu;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the scanner while the fragment is not in the foreground. onResume restarts it.
        barcodeView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public ColoredCursorAdapter createListAdapter() {
        // Maps each row view to a color role, so the adapter can tint it from the gathering
        // design's colors.
        Map<Integer, ColorMap.TextColor> viewTypes = new HashMap<>();
        viewTypes.put(R.id.lead_name, ColorMap.TextColor.PRIMARY);
        viewTypes.put(R.id.lead_organization, ColorMap.TextColor.SECONDARY);
        viewTypes.put(R.id.lead_job_title, ColorMap.TextColor.TERTIARY);
        viewTypes.put(R.id.lead_scanned_at, ColorMap.TextColor.BODY);


        // projection and viewIds are parallel: column i is bound to view i, so scanned_at goes to
        // lead_scanned_at.
        String[] projection = new String[] {
                "name", "organization", "job_title", "scanned_at",
        };

        int[] viewIds = new int[] {
                R.id.lead_name, R.id.lead_organization, R.id.lead_job_title, R.id.lead_scanned_at,
        };

        ColoredCursorAdapter adapter = new ColoredCursorAdapter(getGatheringDesign().getColors(), viewTypes, getActivity(), R.layout.lead_list_item, projection, viewIds ) {
            @Override
            public boolean isEmpty() {
                // ListView checks the wrapped adapter's isEmpty. Reporting never empty keeps the
                // list, and the scanner header with it, from being replaced by an empty view when
                // there are no leads.
                return false;
            }
        };
        adapter.setViewBinder((view, cursor, columnIndex) -> {
            String value = cursor.getString(columnIndex);
            // Rows hide any field whose value is null or empty, so a lead without an organization
            // shows no blank line.
            view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);

            if (view.getId() == R.id.lead_scanned_at) {
                TextView date = (TextView)view;
                // The raw scanned_at text is put into the scanned_at string resource. Returning
                // true marks the view as bound; false lets the adapter set the text itself.
                String scannedString = String.format(getResources().getString(R.string.scanned_at), value);
                date.setText(scannedString);
                return true;
            }

            return false;
        });

        // Keeps the adapter in the inherited field as well as returning it.
        this.adapter = adapter;

        return adapter;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A tap on the scanner header yields no cursor and is ignored.
        Cursor cursor = (Cursor) l.getItemAtPosition(position);
        if (cursor == null) return;

        Intent intent = getListItemClickIntent(id);
        // The lead is passed to LeadActivity by its lead_code, not by the row id.
        String lead_code = cursor.getString(cursor.getColumnIndex("lead_code"));
        intent.putExtra("lead_code", lead_code);
        startActivity(intent);
    }

    @Override
    public Intent getListItemClickIntent(long id) {
        return new Intent(getActivity(), LeadActivity.class);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // scanned_at is display text, so ordering uses sort_scanned_at, which holds the
        // server-format time. Rows with removed_at set are filtered out, which is how a delete
        // hides a row.
        String[] projection = {
                "_id",
                "rowid as _rowid",
                "lead_code",
                "name",
                "organization",
                "job_title",
                "scanned_at",
                "removed_at",
        };

        return new CursorLoader(
                Objects.requireNonNull(getActivity()),
                LeadProvider.getContentUri(getGathering().getId()),
                projection,
                "removed_at IS NULL",
                null,
                "sort_scanned_at DESC"
        );
    }

    /**
     * The slide callbacks are required by the interface but need no action here.
     */
    @Override public void onSlideClose(View v, View downView, int position, int direction) {}
    @Override public void onSlideOpen(View v, View downView, int position, int direction) {}
    @Override
    public void onItemDeleteAnimationFinished(View view, int position) {
        // The row is read before any reload, while the position still refers to the swiped lead.
        final Cursor cursor = (Cursor) getListView().getItemAtPosition(position);
        if (cursor == null) return;
        // The deleted lead's code may be scanned again.
        lastCode = null;
        // The lead is marked removed only after the swipe animation ends. Its rowid comes from the
        // loader projection, since a lead not yet uploaded has no _id.
        final DeleteLeadTask task = new DeleteLeadTask(this, cursor.getString(cursor.getColumnIndex("_rowid")));
        task.execute();
    }
    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        // 2 removes the row, 0 leaves it as it is
        if (direction != -1) return 0;
        switch (buttonPosition) {
            case 0:
                return 2;
            default:
                return 0;
        }
    }


    /**
     * Adds one scanned lead off the UI thread. The scanner is paused in onPreExecute and resumed
     * in onPostExecute, on the UI thread.
     */
    private static class CreateLeadTask extends FragmentAsyncTask<LeadListFragment, Void, Void, Void> {
        private final String code;

        public CreateLeadTask(LeadListFragment fragment, String code) {
            super(fragment);
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LeadListFragment fragment = getFragment();
            if( fragment != null ) {
                fragment.barcodeView.pause();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            LeadListFragment fragment = getFragment();
            if( fragment != null ) {
                Gathering gathering = fragment.getGathering();
                // scanned_at is stored as display text, formatted in the gathering's time zone
                // with its month-day-year-hour-minute pattern. sort_scanned_at and dirty_at get
                // the raw server-format time.
                ServerDateTimeFormatter formatter = new ServerDateTimeFormatter(gathering.getTimeZone());
                String now = DateFormats.getServerFormat().format(new Date());

                ContentValues values = new ContentValues();
                // New leads are named "Pending".
                values.put("name", "Pending");
                values.put("lead_code", code);
                values.put("scanned_at", formatter.format(now, fragment.getResources().getString(TimeFormats.getFormats(gathering).get(TimeFormats.FormatName.monthDayYearHourMinute))));
                values.put("sort_scanned_at", now);
                values.put("dirty_at", now);

                // On a SQLiteException, no lead is inserted and no upload is requested, but
                // onPostExecute still resumes the scanner.
                try {
                    Activity activity = Objects.requireNonNull(fragment.getActivity());
                    activity.getContentResolver().insert(LeadProvider.getContentUri(gathering.getId()), values);
                    // The upload is requested only after the insert returns, so the new row exists
                    // when the upload is scheduled.
                    UploadManager.scheduleUpload(activity);
                } catch (SQLiteException exception) {
                    // Pass
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void ignored) {
            super.onPostExecute(ignored);
            LeadListFragment fragment = getFragment();
            if( fragment != null ) {
                fragment.barcodeView.resume();
            }
        }
    }

    /**
     * Marks a lead as removed instead of deleting it. The row remains, and the loader's removed_at
     * IS NULL selection hides it. The scanner is paused for the duration, as in CreateLeadTask.
     */
    private static class DeleteLeadTask extends FragmentAsyncTask<LeadListFragment, Void, Void, Void> {
        private final String rowId;

        public DeleteLeadTask(LeadListFragment fragment, String rowId) {
            super(fragment);
            this.rowId = rowId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LeadListFragment fragment = getFragment();
            if( fragment != null ) {
                fragment.barcodeView.pause();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            LeadListFragment fragment = getFragment();
            if( fragment != null ) {
                Gathering gathering = fragment.getGathering();
                String now = DateFormats.getServerFormat().format(new Date());

                ContentValues values = new ContentValues();
                values.put("dirty_at", now);
                values.put("removed_at", now);

                try {
                    Activity activity = Objects.requireNonNull(fragment.getActivity());
                    // The rowid = ? match updates at most the one swiped row. dirty_at is stamped
                    // so the change is picked up by the upload it then requests.
                    activity.getContentResolver().update(LeadProvider.getContentUri(gathering.getId()), values, "rowid = ?", new String[] { rowId });
                    UploadManager.scheduleUpload(activity);
                } catch (SQLiteException exception) {
                    // Pass
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void ignored) {
            super.onPostExecute(ignored);
            LeadListFragment fragment = getFragment();
            if( fragment != null ) {
                fragment.barcodeView.resume();
            }
        }
    }
}
