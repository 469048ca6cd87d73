/*
 * Tests GatheringSyncService and UserEntityUploadService directly; each test starts the backend
 * and loads the summit configuration, but only some sign in. The sync test counts the service's
 * local start and stop broadcasts to know when each run ends. It seeds a speaker row and an ETag
 * for a resource the summit does not use, and then checks that a second sync keeps a local edit to
 * events the server reports unchanged. The contact tests insert dirty rows and follow their _id
 * and dirty_at through a refused and then an accepted upload. They also check that an edited
 * contact is updated on the server rather than added twice.
 */
package com.zenmebex.android.services;

import static com.zenmebex.android.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.zenmebex.android.Application;
import com.zenmebex.android.TestBackend;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.ContactProvider;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.data.providers.TrackProvider;
import com.zenmebex.android.util.BroadcastUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gathering sync and the upload of the user's rows, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class GatheringDataTest {
    @Rule public TestBackend backend = new TestBackend();
    Application application;
    ContentResolver resolver;
    Gathering summit;

    @Before
    public void loadConfiguration() throws Exception {
        application = backend.start();
        resolver = application.getContentResolver();
        summit = backend.loadConfiguration();
    }

    /**
     * Returns the number of rows behind any provider URI, and the cursor is closed by
     * try-with-resources.
     */
    int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    String eventName(long id) {
        // Queries one event's URI with only the name column, so column 0 holds the name.
        try (Cursor cursor = resolver.query(EventProvider.getContentUri(summit.getId(), id), new String[] { "name" }, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void syncLoadsTheGatheringThenKeepsUnchangedResourcesAndDropsUnusedOnes() throws Exception {
        // Counting every start and stop lets the test wait for the n-th run to end and check that
        // each run began exactly once.
        AtomicInteger started = new AtomicInteger();
        AtomicInteger stopped = new AtomicInteger();
        IntentFilter filter = new IntentFilter(GatheringSyncService.ACTION_START);
        filter.addAction(GatheringSyncService.ACTION_STOP);
        BroadcastUtils.registerLocalBroadcastReceiver(application, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                (intent.getAction().equals(GatheringSyncService.ACTION_START) ? started : stopped).incrementAndGet();
            }
        }, filter);
        // Speakers are not among the summit's resources, so the sync must drop these.
        ContentValues speaker = new ContentValues();
        // Only an _id is given, which is enough for a speaker row to exist.
        speaker.put("_id", 9);
        resolver.insert(SpeakerProvider.getContentUri(summit.getId()), speaker);
        // A stored speakers ETag is seeded so the test can check below that dropping the resource
        // clears it too.
        summit.getETagStore().put("speakers", "\"old\"");

        Intent intent = new Intent(application, GatheringSyncService.class).putExtra("gathering_id", summit.getId());
        GatheringSyncService service = Robolectric.buildService(GatheringSyncService.class, intent).create().get();
        // The same service instance is started directly with start ids 1 and 2 for the two runs.
        service.onStartCommand(intent, 0, 1);
        idleUntil(() -> stopped.get() == 1);

        assertEquals(1, started.get());
        assertEquals(4, count(EventProvider.getContentUri(summit.getId())));
        assertEquals(3, count(TrackProvider.getContentUri(summit.getId())));
        // Two attendees, and one listed under an exhibitor.
        assertEquals(3, count(AttendeeProvider.getContentUri(summit.getId())));
        assertEquals(0, count(SpeakerProvider.getContentUri(summit.getId())));
        // The dropped resource loses its ETag, while events keep theirs, so the next sync can send
        // it and get a 304.
        assertNull(summit.getETagStore().get("speakers"));
        assertNotNull(summit.getETagStore().get("events"));

        // Unchanged on the server, the events answer 304 and a local change stays.
        ContentValues name = new ContentValues();
        name.put("name", "Changed here");
        resolver.update(EventProvider.getContentUri(summit.getId(), 201L), name, null, null);
        // This second run uses the stored events ETag.
        service.onStartCommand(intent, 0, 2);
        idleUntil(() -> stopped.get() == 2);

        assertEquals(2, started.get());
        // A 304 leaves the events table unwritten, so the local name survives; a full reload would
        // have overwritten it.
        assertEquals("Changed here", eventName(201));
        assertEquals(4, count(EventProvider.getContentUri(summit.getId())));
    }

    @Test
    public void aDirtyContactStaysDirtyWhileRefusedAndIsCleanOnceTheServerTakesIt() throws Exception {
        ContentValues contact = new ContentValues();
        contact.put("uuid", "C0FFEE");
        contact.put("first_name", "Grace");
        contact.put("dirty_at", "2026-06-10T10:00:00Z");
        // The row has a uuid and a dirty_at but no _id, so it has no server id yet.
        resolver.insert(ContactProvider.getContentUri(summit.getId()), contact);

        upload();
        // Not signed in: the server refuses the upload and the row waits for the next one.
        try (Cursor cursor = resolver.query(ContactProvider.getContentUri(summit.getId()), new String[] { "_id", "dirty_at" }, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // Column 0 is _id, still null because nothing came back from the server; column 1,
            // dirty_at, is still set, so the row stays queued.
            assertTrue(cursor.isNull(0));
            assertFalse(cursor.isNull(1));
        }

        backend.signIn();
        upload();
        // Reloaded from the server, the contact now has the server's id and nothing to send.
        try (Cursor cursor = resolver.query(ContactProvider.getContentUri(summit.getId()), new String[] { "_id", "dirty_at", "first_name" }, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // After the accepted upload and reload, the row holds the server's id and its dirty_at
            // is cleared.
            assertFalse(cursor.isNull(0));
            assertTrue(cursor.isNull(1));
            assertEquals("Grace", cursor.getString(2));
        }
    }

    @Test
    public void anEditedContactWithAServerIdIsUpdatedNotAddedAgain() throws Exception {
        application.setActiveGathering(summit);
        backend.signIn();
        // no uuid, so the server can tell the contact only by its id
        ContentValues contact = new ContentValues();
        contact.put("first_name", "Grace");
        contact.put("dirty_at", "2026-06-10T10:00:00Z");
        resolver.insert(ContactProvider.getContentUri(summit.getId()), contact);
        // After this upload the reload gives the row its server id, the only key the server can
        // use for the edit.
        upload();

        ContentValues edit = new ContentValues();
        edit.put("phone", "555-0100");
        // A later dirty_at marks the row for sending again.
        edit.put("dirty_at", "2026-06-10T11:00:00Z");
        resolver.update(ContactProvider.getContentUri(summit.getId()), edit, "first_name = ?", new String[] { "Grace" });
        upload();
        String records = backend.serverRecords("contacts", "(?s).*555-0100.*");
        // Counts the occurrences the same way as the contact list test: n matches give n+1 pieces,
        // so one stored record gives exactly 1.
        assertEquals(records, 1, records.split("\"first_name\":\"Grace\"", -1).length - 1);
    }

    void upload() throws InterruptedException {
        // A fresh service is built on every call, so its executor's completed count starts at
        // zero; the test shares the service's package, so it reads the executor directly.
        UserEntityUploadService service = Robolectric.buildService(UserEntityUploadService.class).create().get();
        service.onStartCommand(new Intent(), 0, 1);
        idleUntil(() -> service.executor.getCompletedTaskCount() == 1);
    }
}
