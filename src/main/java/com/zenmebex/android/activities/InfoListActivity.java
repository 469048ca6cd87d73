package com.zenmebex.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.loaders.InfoListLoader;
import com.zenmebex.android.data.providers.InfoProvider;

/**
 * Screen for the "info" feature: the info items, limited to the intent's feature_id when given.
 * A tap opens InfoActivity through the loader.
 */
public class InfoListActivity extends FeatureActivity implements AdapterView.OnItemClickListener {
    InfoListLoader listLoader;

    public InfoListActivity() {
        super("info", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_list_view);

        Gathering gathering = getActiveGathering();
        listLoader = new InfoListLoader(this, gathering, InfoProvider.getContentUri(gathering.getId()),
                getIntent().getLongExtra("feature_id", 0));
        ListView listView = findViewById(android.R.id.list);
        listView.setAdapter(listLoader.getAdapter());
        listView.setOnItemClickListener(this);
        getLoaderManagerInstance().initLoader(generateLoaderId(), null, listLoader);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listLoader.onInfoClicked(id);
    }
}
