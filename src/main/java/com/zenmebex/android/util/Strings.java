/*
 * Text helpers: capitalising a word, and building a coloured one-line credit summary from a
 * delimited string. The summary is built piece by piece through append, which gives each piece its
 * own colour span.
 */
package com.zenmebex.android.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.zenmebex.android.data.configuration.ColorMap;

public class Strings {

    /**
     * "bearer" gives "Bearer"; null and "" are returned as they are.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character is upper-cased; the rest keeps its case, e.g. "mIXed" gives
        // "MIXed".
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * Turns "amount|label||amount|label" into one line of "amount label" entries separated by
     * " · ", for example "1|CME||0.5|CE" gives "1 CME · 0.5 CE". Amounts take the secondary colour
     * and the rest the tertiary colour.
     */
    public SpannableString buildCreditTypes(String creditTypes, ColorMap colors) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Splitting on the double bar first leaves the single bars inside each entry; e.g.
        // "1|CME||0.5|CE" gives "1|CME" and "0.5|CE".
        for (String creditType : creditTypes.split("\\|\\|")) {
            // Limit 2 keeps any further bars in the label, e.g. "2|A|B" gives amount "2" and label
            // "A|B"; an entry with no bar is just an amount.
            String[] parts = creditType.split("\\|", 2);
            // Testing the builder's length puts the separator between entries but never before the
            // first one.
            if (builder.length() > 0) {
                append(builder, " · ", colors.getColor(ColorMap.TextColor.TERTIARY));
            }
            append(builder, parts[0], colors.getColor(ColorMap.TextColor.SECONDARY));
            if (parts.length > 1) {
                append(builder, " " + parts[1], colors.getColor(ColorMap.TextColor.TERTIARY));
            }
        }
        return new SpannableString(builder);
    }

    private static void append(SpannableStringBuilder builder, String text, int color) {
        int start = builder.length();
        builder.append(text);
        // EXCLUSIVE_EXCLUSIVE stops the colour spreading onto text appended right after this
        // piece.
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
