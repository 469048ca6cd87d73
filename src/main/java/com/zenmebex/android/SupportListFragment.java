/*
 * Base list fragment that records the ids of the loaders it creates. While the fragment is
 * started, a broadcast receiver holds those ids and hears the start and stop of a gathering sync.
 * The receiver is registered in onStart and unregistered in onStop, and each start builds a new
 * monitor from the ids known at that moment.
 */
package com.zenmebex.android;

import android.content.IntentFilter;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;

import com.zenmebex.android.data.configuration.Design;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.services.GatheringSyncMonitor;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.util.BroadcastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list fragments. The host is always a com.zenmebex.android.Activity.
 */
public class SupportListFragment extends ListFragment {

    /**
     * Fills only through generateLoaderId; ids taken straight from the host are not watched.
     */
    private final List<Integer> loaderIds = new ArrayList<>();
    private GatheringSyncMonitor syncMonitor;

    private Activity host() {
        return (Activity) getActivity();
    }

    protected Application getGDApplication() {
        return host().getGDApplication();
    }

    protected Gathering getGathering() {
        return host().getActiveGathering();
    }

    protected Design getGatheringDesign() {
        return host().getGatheringDesign();
    }

    protected GatheringConfiguration getGatheringConfiguration() {
        // Uses the active gathering, not one named by the intent.
        return getGathering().getConfiguration();
    }

    protected int generateLoaderId() {
        int id = host().generateLoaderId();
        loaderIds.add(id);
        return id;
    }

    /**
     * The list's loaders pause while a gathering sync writes and reload once it stops.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Copied at each start, so a loader created after onStart is watched only from the next
        // start onwards.
        int[] ids = new int[loaderIds.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = loaderIds.get(i);
        syncMonitor = new GatheringSyncMonitor(getLoaderManagerInstance(), ids);
        IntentFilter filter = new IntentFilter(GatheringSyncService.ACTION_START);
        filter.addAction(GatheringSyncService.ACTION_STOP);
        BroadcastUtils.registerLocalBroadcastReceiver(requireContext(), syncMonitor, filter);
    }

    @Override
    public void onStop() {
        // Unregisters the same monitor that onStart registered, so no receiver outlives the
        // started state.
        BroadcastUtils.unregisterLocalBroadcastReceiver(requireContext(), syncMonitor);
        super.onStop();
    }

    protected LoaderManager getLoaderManagerInstance() {
        return LoaderManager.getInstance(this);
    }
}
