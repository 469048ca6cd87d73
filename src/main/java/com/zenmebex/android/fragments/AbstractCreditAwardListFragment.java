/*
 * Lists a gathering's credit awards, newest first, and can put a chart header above them that
 * totals awarded credits per event day. onCreate builds a SimpleCursorAdapterLoader whose query
 * gets fixed columns and a descending awarded_at sort before the subclass's prepareQuery adds its
 * own parts. onActivityCreated starts that loader and installs its adapter. Each finished load
 * goes to this class's onLoadFinished hook, where a subclass can call loadChartData; that method
 * needs headerView, so addChartView must run first. eventDays and awardedCredits together map each
 * distinct event day, in start order, to the sum of its awarded amounts.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.content.Loader;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.MyCreditsFeature;
import com.zenmebex.android.data.loaders.SimpleCursorAdapterLoader;
import com.zenmebex.android.data.providers.CreditAwardProvider;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.Strings;
import com.zenmebex.android.widget.CreditChartView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractCreditAwardListFragment extends SupportListFragment {

  protected int loaderId;
  protected SimpleCursorAdapterLoader listLoader;
  protected CreditChartView headerView;

  /**
   * Maps row view ids to the text color role that ColoredCursorAdapter receives along with the
   * design's colors; credit_types has no entry here.
   */
  public static final Map<Integer, ColorMap.TextColor> TEXT_COLORS = new HashMap<>();


  static {
    TEXT_COLORS.put(R.id.amount, ColorMap.TextColor.SECONDARY);
    TEXT_COLORS.put(R.id.event_name, ColorMap.TextColor.PRIMARY);
    TEXT_COLORS.put(R.id.awarded_at, ColorMap.TextColor.TERTIARY);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Final so the anonymous adapter below can capture it.
    final ColorMap colors = getGatheringDesign().getColors();

    listLoader = new SimpleCursorAdapterLoader(getActivity(), R.layout.my_credit_list_item, CreditAwardProvider.getContentUri(getGathering().getId())) {
      @Override
      protected SimpleCursorAdapter createAdapter(Context context, int layoutId) {
        // Pairs with creditAwardViews by position: event_name goes to R.id.event_name, amount_sum
        // to R.id.amount, display_awarded_at to R.id.awarded_at and credit_types to
        // R.id.credit_types. Both arrays must keep the same length and order.
        String[] creditAwardColumns = { "event_name", "amount_sum", "display_awarded_at", "credit_types"};
        int[] creditAwardViews = new int[] { R.id.event_name, R.id.amount, R.id.awarded_at, R.id.credit_types };
        SimpleCursorAdapter adapter = new ColoredCursorAdapter(colors, TEXT_COLORS, context, layoutId, null, creditAwardColumns, creditAwardViews) {
          @Override
          public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
          }
        };
        return adapter;
      }

      @Override
      protected SimpleCursorAdapter.ViewBinder createViewBinder() {
        return new SimpleCursorAdapter.ViewBinder() {
          @Override
          public boolean setViewValue(View itemView, Cursor cursor, int columnIndex) {
            if(itemView.getId() == R.id.amount) {
              // "#.###" keeps at most three decimals and drops trailing zeros: 2.0 shows as "2",
              // 1.5 as "1.5" and 0.3333 as "0.333".
              double amount = cursor.getDouble(columnIndex);
              String formattedAmount = new DecimalFormat("#.###").format(amount);
              ((TextView) itemView).setText(formattedAmount);
              return true;
            }else if(itemView.getId() == R.id.credit_types){
              String creditTypesStringValue = cursor.getString(columnIndex);
              // credit_types arrives as "amount|label" entries joined by "||", as built in
              // prepareQuery. For example, "1.5|Ethics||2|Safety" splits into two entries, so the
              // breakdown is shown.
              String[] creditTypesArray = creditTypesStringValue.split("\\|\\|");
              // The breakdown is shown only when a row has two or more credit types. With one type
              // it would repeat the amount, so the view is hidden; a recycled row shows it again.
              if(creditTypesArray.length > 1) {
                SpannableString spannableString = new Strings().buildCreditTypes(creditTypesStringValue, getGatheringDesign().getColors());
                ((TextView) itemView).setText(spannableString, TextView.BufferType.SPANNABLE);
                itemView.setVisibility(View.VISIBLE);
              } else
                itemView.setVisibility(View.GONE);
              return true;
            }
            // Columns not handled above fall back to SimpleCursorAdapter's default binding.
            return false;
          }
        };
      }

      @Override
      protected void prepareQuery(Bundle arguments, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sorts) {
        // Index 0 makes newest-first the primary order, ahead of any sort already in the list;
        // sorts the subclass adds later come after it.
        sorts.add(0, "awarded_at DESC");
        // amount_sum adds amount cast to float. credit_types joins each amount with its label as
        // "amount|label", with "||" between entries, which is the format the binder splits.
        // event_day looks up the day of the award's event and feeds the chart.
        String[] creditAwardColumns = {
            "_id",
            "label",
            "event_name",
            "(SELECT day FROM events WHERE events._id = credit_awards.event_id LIMIT 1) AS event_day",
            "SUM(CAST(amount AS float)) AS amount_sum",
            "display_awarded_at",
            "(SELECT GROUP_CONCAT(amount || '|' || label, '||')) AS credit_types"
        };
        columns.addAll(Arrays.asList(creditAwardColumns));
        // The subclass hook runs after the base columns and sort are in place, so it can add
        // conditions and further sorts.
        AbstractCreditAwardListFragment.this.prepareQuery(arguments, columns, conditions, conditionArgs, sorts);
      }

      @Override
      public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        // super hands the cursor to the adapter first, so the hook sees a list that is already
        // updated.
        AbstractCreditAwardListFragment.this.onLoadFinished(loader, cursor);
      }
    };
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
    // Drops any earlier adapter; the loader's adapter is installed only after initLoader has been
    // called.
    setListAdapter(null);
    Bundle args = getArguments();
    loaderId = generateLoaderId();
    getLoaderManagerInstance().initLoader(loaderId, args, listLoader);
    setListAdapter(listLoader.getAdapter());
  }

  protected abstract void prepareQuery(Bundle bundle, List<String> columns, List<String> conditions, List<String> conditionArgs, List<String> sortFields);

  /**
   * Queries the distinct event days ordered by sort_starts_at. The LinkedHashMap keeps that order,
   * which makes the chart run chronologically, and every day starts at 0.
   */
  protected Map<String, Double> eventDays() {
    Map<String, Double> eventDays = new LinkedHashMap<>();
    Cursor eventCursor = getActivity().getContentResolver().query(EventProvider.getContentUri(getGathering().getId()), new String[] {"DISTINCT day"}, null, null, "sort_starts_at ASC");
    List<String> dates = new CursorHelper(eventCursor).getStringArray("day");
    if(eventCursor != null)
      eventCursor.close();
    for(String date: dates)
      eventDays.put(date, 0D);
    return eventDays;
  }

  /**
   * Adds each row's amount_sum to the total for its event_day, and every row's day is expected to
   * be a key of eventDays already. For example, {Mon:0, Tue:0} with rows (Mon 1.5), (Mon 2) and
   * (Tue 1) gives {Mon:3.5, Tue:1.0}. A null cursor returns the map unchanged.
   */
  protected Map<String, Double> awardedCredits(Cursor cursor, Map<String, Double> eventDays) {
    // A cursor delivered again (back on the screen) stands where the last pass or the list left it.
    if (cursor != null) cursor.moveToPosition(-1);
    while(cursor != null && cursor.moveToNext()) {
      CursorHelper creditCursor = new CursorHelper(cursor);
      String eventDay = creditCursor.getString("event_day");
      Double amount = creditCursor.getDouble("amount_sum");
      eventDays.put(eventDay, eventDays.get(eventDay) + amount);
    }
    return eventDays;
  }

  /**
   * root must contain android.R.id.list. The header is inflated with that list as parent but not
   * attached, then added as a list header; loadChartData writes into it.
   */
  protected void addChartView(LayoutInflater inflater, View root) {
    ListView lv = root.findViewById(android.R.id.list);
    headerView = (CreditChartView) inflater.inflate(R.layout.chart_header_view, lv, false);
    lv.addHeaderView(headerView);
  }

  protected void loadChartData(Cursor c) {
    // The title is the labelCondition argument when present, otherwise the feature's credits
    // label. The subtitle is set only when a maximum exists; "20" gives "of 20 max credits".
    MyCreditsFeature feature = getGatheringConfiguration().getFeatures().get("my_credits", MyCreditsFeature.class);
    String maxCredits = feature.getMaximumCredits();
    Bundle args = getArguments();
    final ColorMap colors = getGatheringDesign().getColors();

    String title = (args != null && args.getString("labelCondition") != null) ? args.getString("labelCondition") : feature.getCreditsLabel();
    String subTitle = maxCredits != null ? String.format("of %s max credits", maxCredits) : null;
    // eventDays runs its content query on the calling thread before the cursor's amounts are
    // summed into it.
    Map<String, Double> eventDays = awardedCredits(c, eventDays());
    headerView.setTitle(colors, eventDays, title);
    headerView.setSubTitle(colors, subTitle);
    headerView.setLineChart(colors, eventDays);
  }

  /**
   * Empty by default; runs after the adapter has the new cursor, and subclasses override it, for
   * example to call loadChartData.
   */
  protected void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
  }
}
