/*
 * A JUnit rule that owns one test's backend server and the configuration URL property that points
 * the app at it. A test calls start, on the sample data or on an edited copy from sampleDataCopy,
 * before it builds activities. The helpers then load the configuration, activate the first
 * gathering, sign in, run a sync to the end and poll the server, draining the main looper through
 * idleUntil. after clears the property, stops the server and deletes the copied files.
 */
package com.zenmebex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.server.BackendServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import okhttp3.Response;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The replacement backend of one test (a JUnit rule): serves the sample data, or a test's edited copy of
 * it, on a free port to the app, and stops after the test.
 */
public class TestBackend extends ExternalResource {
    /**
     * This is a relative path, resolved against the working directory the tests run in.
     */
    static final File SAMPLE_DATA = new File("stubs/sample-data");
    final TemporaryFolder folder = new TemporaryFolder();
    public BackendServer server;
    public Application application;

    @Override
    protected void after() {
        // Clearing the property keeps a later test from reaching a stopped server.
        System.clearProperty(AppConfiguration.URL_PROPERTY);
        // server is null when the test never called start.
        if (server != null) server.stop();
        folder.delete();
    }

    /** A copy of the sample data in a temporary folder, for the test to edit before it starts the server. */
    public Path sampleDataCopy() throws IOException {
        folder.create();
        Path data = folder.getRoot().toPath();
        Path sample = SAMPLE_DATA.toPath();
        // Files.walk visits a directory before its contents, so copying a directory first creates
        // it empty, and the files under it can then be copied in.
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The root is skipped because the temporary folder already exists; every other
                // path is recreated at the same relative place under the copy.
                if (!file.equals(sample)) Files.copy(file, data.resolve(sample.relativize(file).toString()));
            }
        }
        return data;
    }

    /** Restarts the server on a copy of the sample data whose app configuration has the text replaced, and activates the summit. */
    public void restartWithConfiguration(String text, String replacement) throws IOException, InterruptedException {
        server.stop();
        Path data = sampleDataCopy();
        Path configuration = data.resolve("app_configuration.json");
        // replace changes every occurrence; if the text is not found, the file stays unchanged and
        // the restarted server serves the unedited configuration.
        Files.writeString(configuration, Files.readString(configuration).replace(text, replacement));
        // start points the property at the new server before activateSummit loads the
        // configuration from it.
        start(data);
        activateSummit();
    }

    public Application start() throws IOException {
        return start(SAMPLE_DATA.toPath());
    }

    /** Starts the server on the data folder and points the app's configuration at it. */
    public Application start(Path data) throws IOException {
        server = new BackendServer(data.toFile());
        // The field is overwritten on each start, so only the latest server is stopped by after;
        // restartWithConfiguration stops the previous one itself.
        server.start(0);
        System.setProperty(AppConfiguration.URL_PROPERTY, server.getAppConfigurationUrl());
        // The application is kept because every other helper acts on it.
        return application = (Application) RuntimeEnvironment.getApplication();
    }

    /** Loads the app configuration from the server; returns its first gathering, the summit. */
    public Gathering loadConfiguration() throws InterruptedException {
        AtomicBoolean loaded = new AtomicBoolean();
        // The callback only sets the flag; its argument is ignored.
        application.reloadConfiguration(application, (o) -> loaded.set(true));
        idleUntil(loaded::get);
        // The first gathering of the list is taken as the summit; an empty list throws here.
        return application.getAppConfiguration().getGatherings().get(0);
    }

    /** Loads the app configuration and makes the summit the active gathering. */
    public Gathering activateSummit() throws InterruptedException {
        Gathering summit = loadConfiguration();
        // The sync intent and the resource lookups below both read the active gathering set here.
        application.setActiveGathering(summit);
        return summit;
    }

    /** Signs in as the sample data's attendee. */
    public void signIn() {
        signIn("ada@example.org", "summit-2026");
    }

    public void signIn(String email, String password) {
        // The endpoint's result goes straight to the application, with no looper draining in
        // between.
        application.authenticated(application.getAPIEndpoint().authenticate(
                application.getAppConfiguration().getAuthenticationUri(), email, password));
    }

    /** Syncs the active gathering. */
    public void sync() throws InterruptedException {
        // The intent has the same shape as the app's own: the sync service with the active
        // gathering's id as gathering_id.
        sync(new Intent(application, GatheringSyncService.class).putExtra("gathering_id", application.getActiveGathering().getId()));
    }

    /** Runs the sync as the host would and waits until it has finished, so it writes into no later test. */
    public static void sync(Intent intent) throws InterruptedException {
        // startCommand(0, 1) means no flags and start id 1.
        GatheringSyncService service = Robolectric.buildService(GatheringSyncService.class, intent).create().startCommand(0, 1).get();
        // The wait ends after 60 s even if the sync is still running.
        idleUntil(() -> !service.isSyncing());
    }

    /** The server's records of a resource of the active gathering, as JSON text, once they match the pattern or the wait ends. */
    public String serverRecords(String resource, String pattern) throws InterruptedException {
        URI uri = application.getActiveGathering().getConfiguration().getResourceUri(resource);
        // A one-element array lets the lambda keep the last body it fetched.
        String[] records = new String[1];
        idleUntil(() -> {
            try (Response response = application.getAPIEndpoint().get(uri)) {
                // String.matches needs the whole body to match, so a pattern for part of it must
                // allow text around it; each response is closed after its poll.
                return (records[0] = response.body().string()).matches(pattern);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        // After a timeout, the last fetched body is returned even though it does not match.
        return records[0];
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The 60 s limit ends the wait without failing; callers assert afterwards.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets background threads run and post their results between drains.
            Thread.sleep(10);
        }
        // One last drain runs anything posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
