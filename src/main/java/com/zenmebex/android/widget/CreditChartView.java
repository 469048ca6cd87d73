/*
 * Builds a vertical header in code, with no layout file: two text views above a small custom line
 * chart. Callers fill it through setTitle, setSubTitle and setLineChart, each of which takes the
 * colour map. The title sums the map's values. The chart copies the map's keys and values into
 * parallel lists, which LineChart.onDraw scales to the view's current size on every draw.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Header of a credits list: the total of all days with the credits label, an optional subtitle,
 * and a line chart of the credits of each event day in order.
 */
public class CreditChartView extends LinearLayout {

    final TextView title;
    final TextView subTitle;
    final LineChart chart;

    public CreditChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Applies 16dp of padding on every side, converted to pixels for the device density.
        int padding = UI.dpToPx(context, 16);
        setPadding(padding, padding, padding, padding);
        title = addText(22);
        subTitle = addText(14);
        chart = new LineChart(context);
        // The chart is full width and fixed at 120dp high, and its drawing coordinates are derived
        // from that height.
        addView(chart, new LayoutParams(LayoutParams.MATCH_PARENT, UI.dpToPx(context, 120)));
    }

    private TextView addText(int sizeSp) {
        TextView text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        addView(text);
        return text;
    }

    /**
     * For example days totalling 12.5 with the label "CME credits" show "12.5 CME credits".
     */
    public void setTitle(ColorMap colors, Map<String, Double> eventDays, String label) {
        double total = 0;
        for (Double amount : eventDays.values()) {
            total += amount;
        }
        // The pattern "#.###" drops trailing zeros and keeps at most three decimals, so 12.0 shows
        // as "12" and 1.23456 as "1.235". A null label leaves just the number.
        title.setText(new DecimalFormat("#.###").format(total) + (label != null ? " " + label : ""));
        UI.setTextColor(colors, title, ColorMap.TextColor.PRIMARY);
    }

    /**
     * Null hides the subtitle.
     */
    public void setSubTitle(ColorMap colors, String text) {
        // GONE rather than INVISIBLE, so a hidden subtitle takes no space and the chart moves up
        // under the title.
        subTitle.setVisibility(text != null ? VISIBLE : GONE);
        subTitle.setText(text);
        UI.setTextColor(colors, subTitle, ColorMap.TextColor.SECONDARY);
    }

    /**
     * One point per day, in the map's order, with the day's name below it.
     */
    public void setLineChart(ColorMap colors, Map<String, Double> eventDays) {
        // Keys and values of the same map iterate in the same order, so days.get(i) labels
        // amounts.get(i).
        chart.days = new ArrayList<>(eventDays.keySet());
        chart.amounts = new ArrayList<>(eventDays.values());
        chart.lineColor = colors.getColor(ColorMap.TextColor.ACTION);
        chart.labelColor = colors.getColor(ColorMap.TextColor.TERTIARY);
        // Requests a redraw so onDraw picks up the new lists and colours.
        chart.invalidate();
    }

    /**
     * Draws one dot per amount with its day label beneath, and joins the dots with a line; an
     * empty list draws nothing.
     */
    static class LineChart extends View {
        List<String> days = new ArrayList<>();
        List<Double> amounts = new ArrayList<>();
        int lineColor;
        int labelColor;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LineChart(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (amounts.isEmpty()) {
                return;
            }
            float textSize = UI.dpToPx(getContext(), 10);
            float radius = UI.dpToPx(getContext(), 3);
            // A margin of one dot radius at the left, right and top keeps the outer dots from
            // being clipped. The bottom reserves one and a half text heights for the labels.
            float left = radius, right = getWidth() - radius;
            float top = radius, bottom = getHeight() - textSize * 1.5f;
            double max = 0;
            for (Double amount : amounts) {
                max = Math.max(max, amount);
            }
            Path line = new Path();
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < amounts.size(); i++) {
                // Points are spread evenly. With 3 amounts, a width of 306 px and a radius of 3
                // px, x is 3, 153 and 303. A single amount sits in the middle of the view.
                float x = amounts.size() > 1 ? left + (right - left) * i / (amounts.size() - 1) : getWidth() / 2f;
                // The largest amount reaches the top and zero sits at the bottom. For example,
                // bottom 100, top 3, max 10 and amount 5 give y = 100 − 97 × 0.5 = 51.5. When
                // every amount is 0, all dots lie on the bottom.
                float y = max > 0 ? (float) (bottom - (bottom - top) * amounts.get(i) / max) : bottom;
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(lineColor);
                canvas.drawCircle(x, y, radius, paint);
                paint.setColor(labelColor);
                // Labels sit just above the view's bottom edge and are centred under each dot
                // because of the CENTER alignment.
                canvas.drawText(days.get(i), x, getHeight() - textSize / 4, paint);
            }
            // The line is stroked after the loop, so it is drawn over the dots.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(UI.dpToPx(getContext(), 2));
            paint.setColor(lineColor);
            canvas.drawPath(line, paint);
        }
    }
}
