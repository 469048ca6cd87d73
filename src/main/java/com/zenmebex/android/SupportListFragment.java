package com.zenmebex.android;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;

import com.zenmebex.android.data.configuration.Design;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;

/**
 * Base of the app's list fragments. The host is always a com.zenmebex.android.Activity.
 */
public class SupportListFragment extends ListFragment {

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
        return getGathering().getConfiguration();
    }

    protected int generateLoaderId() {
        return host().generateLoaderId();
    }

    protected LoaderManager getLoaderManagerInstance() {
        return LoaderManager.getInstance(this);
    }
}
