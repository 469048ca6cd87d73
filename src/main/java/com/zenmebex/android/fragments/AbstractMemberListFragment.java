/*
 * Lists a gathering's members through a MemberListLoader built in onCreate; its adapter is
 * installed at once and loading starts in onActivityCreated with the fragment arguments. The
 * loader's own prepareQuery runs first, then the subclass's, and a tapped row's id goes to the
 * loader's onMemberClicked. Each row bind and each finished cursor also pass through
 * sectionManager.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.content.Loader;

import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.loaders.MemberListLoader;
import com.zenmebex.android.widget.SectionManager;

import java.util.List;

public abstract class AbstractMemberListFragment extends SupportListFragment {

  protected int loaderId;
  protected MemberListLoader listLoader;
  /**
   * Starts as SectionManager.NULL rather than null, so the bind and load callbacks call it without
   * a check; subclasses may assign another.
   */
  protected SectionManager sectionManager = SectionManager.NULL;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    listLoader = new MemberListLoader(getActivity(), getGathering()) {
      @Override
      protected SimpleCursorAdapter createAdapter(Context context, int layoutId) {
        return new ColoredCursorAdapter(getGatheringDesign().getColors(), MEMBER_LIST_TEXT_COLORS, context, layoutId, null, MEMBER_DISPLAY_COLUMNS, MEMBER_VIEW_IDS) {
          @Override
          public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            // Runs after super so section handling works on a row that is already bound.
            sectionManager.updateView(view, cursor);
          }
        };
      }

      @Override
      protected void prepareQuery(Bundle arguments, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sorts) {
        // The loader's base query parts come first, then the subclass's conditions and sorts.
        super.prepareQuery(arguments, columns, conditions, conditionArgs, sorts);
        AbstractMemberListFragment.this.prepareQuery(arguments, columns, conditions, conditionArgs, sorts);
      }

      @Override
      public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Sections are rebuilt from the new cursor before super hands it on, so rows bound from it
        // see them.
        sectionManager.onLoadFinished(cursor);
        super.onLoadFinished(loader, cursor);
      }
    };
    setListAdapter(listLoader.getAdapter());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    getListView().setDivider(null);
    getListView().setDividerHeight(0);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    loaderId = generateLoaderId();

    getLoaderManagerInstance().initLoader(loaderId, getArguments(), listLoader);
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {
    // The loader, not this fragment, decides what a tap on a member does.
    listLoader.onMemberClicked(id);
  }

  protected abstract void prepareQuery(Bundle bundle, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sortFields);
}
