/*
 * Shows the comments of one entity named by intent extras. On first creation with a positive
 * entity id and a feature type, it adds the comment list fragment and starts fetching that
 * entity's comments; otherwise only the empty container is shown. The soft keyboard is kept hidden
 * when the screen opens.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zenmebex.android.R;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.fragments.CommentListFragment;

public class CommentListActivity extends SlidingMenuActivity {
    long entityId;
    String featureType, title;

    @Override
    public String getNoteTitle() {
        return null;
    }

    @Override
    public String getNotePath() {
        return null;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // A missing extra gives 0, which fails the check below, so neither the fragment nor the
        // fetch starts.
        entityId = getIntent().getLongExtra("entity_id", 0);
        featureType = getIntent().getStringExtra("feature_type");
        title = getIntent().getStringExtra("title");

        // Applied before super.onCreate; without the extra, the title is left as it is.
        if(title != null){
            setTitle(title);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.comment_list_view);

        FrameLayout commentListContainer = findViewById(R.id.comment_list_fragment);
        commentListContainer.setVisibility(View.VISIBLE);

        Bundle arguments = new Bundle();

        CommentListFragment fragment = new CommentListFragment();

        // On recreation savedInstanceState is non-null and the fragment manager restores the
        // earlier fragment, so adding it again would duplicate it. The fetch is skipped then too.
        if (savedInstanceState == null && entityId > 0 && featureType != null) {
            arguments.putString("feature_type", featureType);
            arguments.putLong("entity_id", entityId);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.comment_list_fragment, fragment)
                    .commit();

            FetchResource fetchResource = new FetchResource(this, featureType);
            // FetchComments is an inner class, so it is created through this FetchResource
            // instance.
            fetchResource.new FetchComments(entityId).execute();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
