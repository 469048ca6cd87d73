/*
 * Base screen: every activity of the app reaches the shared Application through it, for
 * configuration, the current gathering, its design and its features, and binds a sync progress
 * monitor for as long as the screen is started. Most lookups pass through getGathering or
 * getActiveGathering, which read the application's loaded configuration, so each of them depends
 * on that configuration having been loaded. Subclasses call setContentView to bind their views,
 * then applyDesignCustomizations to colour the action bar. Loader ids come from one counter shared
 * by every screen.
 */
package com.zenmebex.android;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Design;
import com.zenmebex.android.data.configuration.EventsFeature;
import com.zenmebex.android.data.configuration.Features;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.ProfileFeature;
import com.zenmebex.android.services.SynchronizationProgressMonitor;

import java.util.concurrent.atomic.AtomicInteger;

import butterknife.ButterKnife;

/**
 * Base of every screen. onCreate installs no content, so subclasses may still request window
 * features after super.onCreate.
 */
public class Activity extends AppCompatActivity {

    /** Shared by all screens, so a recreated screen never reuses the ids of its old loaders. */
    private static final AtomicInteger loaderIds = new AtomicInteger();

    public boolean disableIndeterminateProgressBar = false;

    private SynchronizationProgressMonitor progressMonitor;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The binding runs after the layout is inflated, so annotated views find their targets; a
        // subclass that sets its content another way gets no binding.
        ButterKnife.bind(this);
    }

    /** Shows the progress indicator while the gathering sync runs. */
    @Override
    protected void onStart() {
        super.onStart();
        // A new monitor is made on every start, because onStop releases the previous one.
        progressMonitor = new SynchronizationProgressMonitor(this);
        progressMonitor.bindToService();
    }

    @Override
    protected void onStop() {
        // Unbinding before super.onStop pairs each bind made in onStart with exactly one unbind.
        progressMonitor.unbindFromService();
        super.onStop();
    }

    public Application getGDApplication() {
        // The cast succeeds only when the app runs with com.zenmebex.android.Application as its
        // application class.
        return (Application) getApplication();
    }

    public AppConfiguration getAppConfiguration() {
        return getGDApplication().getAppConfiguration();
    }

    /**
     * The gathering named by the intent's "gathering_id", else the active one; null when there is
     * none.
     */
    public Gathering getGathering() {
        return getGDApplication().getGathering(getIntent().getExtras());
    }

    public Gathering getActiveGathering() {
        return getGDApplication().getActiveGathering();
    }

    public Design getGatheringDesign() {
        // Unlike getCurrentDesign, this assumes an active gathering exists and has no fallback to
        // the app's design.
        return getActiveGathering().getDesign();
    }

    /** The gathering's design, or the app's when there is no gathering (e.g. on the login screen). */
    public Design getCurrentDesign() {
        Gathering gathering = getGathering();
        return gathering != null ? gathering.getDesign() : getAppConfiguration().getDesign();
    }

    public Features getFeatures() {
        // Also assumes an active gathering; the feature lookups below build on it.
        return getActiveGathering().getConfiguration().getFeatures();
    }

    public EventsFeature getEventsFeature() {
        return getFeatures().get("events", EventsFeature.class);
    }

    public boolean hasMemberProfileResource() {
        return getActiveGathering().getConfiguration().isDependentResource("member_profile");
    }

    /** True when the profile feature lets the user edit or create a profile. */
    public boolean editOrCreateProfile() {
        return getFeatures().get("profile", ProfileFeature.class).profilesEditable();
    }

    public int generateLoaderId() {
        // The counter starts at 0, so the first id handed out is 1, then 2, and so on across all
        // screens.
        return loaderIds.incrementAndGet();
    }

    public LoaderManager getLoaderManagerInstance() {
        // Loaders from this manager belong to the activity, not to any of its fragments.
        return LoaderManager.getInstance(this);
    }

    public int toolbarColor() {
        return getCurrentDesign().getColors().getColor("toolbar");
    }

    /**
     * Colours the action bar from the design. Subclasses call it once their views are bound.
     */
    protected void applyDesignCustomizations() {
        if (getSupportActionBar() != null) {
            // The action bar is null under a theme without one, and the check skips colouring in
            // that case.
            getSupportActionBar().setBackgroundDrawable(getCurrentDesign().getColors().getDrawable("toolbar"));
        }
    }

    public View getAboveContentView() {
        return findViewById(android.R.id.content);
    }
}
