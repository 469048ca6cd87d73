/*
 * Screen for the "maps" feature that only inflates maps_view; MapActivity hands it to MapLoader as
 * the list screen.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;

public class MapListActivity extends FeatureActivity {

    public MapListActivity() {
        super("maps", true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maps_view);
    }
}
