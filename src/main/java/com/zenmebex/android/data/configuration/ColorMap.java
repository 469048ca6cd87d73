/*
 * Maps colour names to colour strings and turns them into Android colour ints or drawables, with
 * text roles looked up through the TextColor names.
 */
package com.zenmebex.android.data.configuration;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * A design's colours by name, as "#RRGGBB" or "#AARRGGBB" strings. Text roles use the names of
 * TextColor; others are e.g. "toolbar", "bg", "button_bg" and "embed_background".
 */
public class ColorMap extends HashMap<String, String> {

    public enum TextColor {
        PRIMARY("primary"), SECONDARY("secondary"), TERTIARY("tertiary"), BODY("body"), ACTION("action");

        public final String colorName;

        TextColor(String colorName) {
            this.colorName = colorName;
        }
    }

    /**
     * A colour the design does not name is black.
     */
    public int getColor(String name) {
        String color = get(name);
        // Example: "#FF0000" parses to opaque red, while a string Color.parseColor cannot read
        // makes it throw IllegalArgumentException.
        return color != null ? Color.parseColor(color) : Color.BLACK;
    }

    public int getColor(TextColor textColor) {
        return getColor(textColor.colorName);
    }

    public Drawable getDrawable(String name) {
        // Builds a new drawable on each call, and it is black for a name the design lacks.
        return new ColorDrawable(getColor(name));
    }
}
