package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.services.AppConfigurationSyncService;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.services.Scheduler;
import com.zenmebex.android.services.UserEntityUploadService;

import java.util.ArrayList;
import java.util.List;


/**
 * The start: loads the app configuration, sends the user to the terms until they are accepted,
 * activates a gathering and starts its sync, then lists the gathering's features, the other
 * gatherings and the login.
 */
public class MainActivity extends SlidingMenuActivity {

    TextView statusText;
    ListView menuList;

    final List<Runnable> menuActions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_view);
        statusText = findViewById(R.id.status_text);
        menuList = findViewById(R.id.menu_list);
        menuList.setOnItemClickListener((parent, view, position, id) -> menuActions.get(position).run());
        if (getGDApplication().isAppConfigurationLoaded()) {
            start();
        } else {
            statusText.setText(R.string.loading);
            getGDApplication().reloadConfiguration(this, (o) -> start());
        }
    }

    /** Shown again, e.g. after a sign-in or a configuration reload: the menu follows them. */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (getAppConfiguration() != null) {
            showMenu(getAppConfiguration());
        }
    }

    void start() {
        AppConfiguration configuration = getAppConfiguration();
        if (configuration == null) {
            statusText.setText(R.string.configuration_failed);
            return;
        }
        if (configuration.getTermsOfServiceURI() != null && !getGDApplication().getPreferences().getBoolean("has_accepted_terms", false)) {
            startActivity(new Intent(this, TermsOfServiceActivity.class));
            finish();
            return;
        }
        Gathering gathering = getActiveGathering();
        if (gathering == null || !gathering.isAccessible()) {
            gathering = null;
            for (Gathering candidate : configuration.getGatherings()) {
                if (candidate.isAccessible()) {
                    gathering = candidate;
                    break;
                }
            }
        }
        if (gathering != null) {
            activate(gathering);
        }
        showMenu(configuration);
    }

    void activate(Gathering gathering) {
        getGDApplication().setActiveGathering(gathering);
        GatheringSyncService.execute(this, gathering);
        Scheduler.scheduleExecution(this, AppConfigurationSyncService.class);
        Scheduler.scheduleExecution(this, UserEntityUploadService.class);
    }

    void showMenu(AppConfiguration configuration) {
        List<String> labels = new ArrayList<>();
        menuActions.clear();
        Gathering active = getActiveGathering();
        statusText.setText(active != null ? active.getName() : configuration.getName());
        if (active != null) {
            for (Feature feature : getFeatures()) {
                if (feature.isEnabled() && featureIntent(feature) != null) {
                    labels.add(feature.getLabel());
                    menuActions.add(() -> startActivity(featureIntent(feature)));
                }
            }
        }
        for (Gathering gathering : configuration.getGatherings()) {
            if (gathering != active) {
                labels.add(gathering.getName());
                menuActions.add(() -> choose(gathering));
            }
        }
        if (!getGDApplication().isAuthenticated()) {
            labels.add(getString(R.string.label_login));
            menuActions.add(() -> startActivity(new Intent(this, VisitorIdentificationActivity.class)));
        }
        menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    void choose(Gathering gathering) {
        if (gathering.isAccessible()) {
            activate(gathering);
            showMenu(getAppConfiguration());
            return;
        }
        EditText codeText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(gathering.getName())
                .setMessage(R.string.unlock_message)
                .setView(codeText)
                .setPositiveButton(R.string.unlock, (dialog, which) -> new UnlockTask(gathering).execute(codeText.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Sends the unlock code; a gathering the server unlocks is active after the reload. */
    class UnlockTask extends AsyncTask<String, Void, Boolean> {
        final Gathering gathering;

        UnlockTask(Gathering gathering) {
            this.gathering = gathering;
        }

        @Override
        protected Boolean doInBackground(String... codes) {
            return getGDApplication().getAPIEndpoint().unlockGathering(gathering.getUnlockUri(), codes[0]);
        }

        @Override
        protected void onPostExecute(Boolean unlocked) {
            if (!unlocked) {
                Toast.makeText(MainActivity.this, R.string.unlock_failed, Toast.LENGTH_LONG).show();
                return;
            }
            getGDApplication().reloadConfiguration(MainActivity.this, (o) -> {
                Gathering reloaded = getGDApplication().getGathering(gatheringExtras(gathering));
                if (reloaded != null && reloaded.isAccessible()) {
                    activate(reloaded);
                }
                showMenu(getAppConfiguration());
            });
        }
    }

    static Bundle gatheringExtras(Gathering gathering) {
        Bundle extras = new Bundle();
        extras.putLong("gathering_id", gathering.getId());
        return extras;
    }
}
