/*
 * Grows a string array by one element.
 */
package com.zenmebex.android.util;

import java.util.Arrays;

public class ArrayUtils {

    /**
     * Returns a new array holding the given items followed by item; the input is left unchanged.
     */
    public static String[] append(String[] items, String item) {
        // copyOf pads the new last slot with null, which the next line fills.
        String[] result = Arrays.copyOf(items, items.length + 1);
        result[items.length] = item;
        return result;
    }
}
