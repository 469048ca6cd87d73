/*
 * Base class for a form field rendered as a vertical LinearLayout: an optional label on top, with
 * subclasses adding their value views below it. The constructor copies the field's id, label,
 * options and read-only flag and sets the layout, but builds no views; createSubViews does that
 * and must run before applyTheme or setValue. Subclasses read their settings through the option
 * helpers, and report edits through the change listener when one is set.
 */
package com.zenmebex.android.widget.customfields;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class CustomFieldView extends LinearLayout {

    public interface OnChangeListener {
        void onChanged(JsonElement changedValue);
    }

    /**
     * Both sizes are in sp, as passed to setTextSize with COMPLEX_UNIT_SP.
     */
    int LABEL_FONT_SIZE = 12;
    int VALUE_FONT_SIZE = 16;

    Integer fieldID;
    String label;
    JsonObject options;
    Boolean readOnly;

    TextView textLabel;

    OnChangeListener onChangeListener;

    public CustomFieldView(Context context, BasicFeature.CustomField customField, Boolean readOnly) {
        super(context, null);
        this.fieldID = customField.id;
        this.label = customField.label;
        // A missing or JSON null options value leaves options null, so the option helpers can then
        // be used only on fields that have options.
        if (customField.options != null && !customField.options.isJsonNull()) {
            options = customField.options.getAsJsonObject();
        }
        setOrientation(VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Leaves 16 dp between this field and the next.
        params.bottomMargin = UI.dpToPx(getContext(), 16);
        setLayoutParams(params);
        this.readOnly = readOnly;
    }

    /**
     * Subclasses call this first so the label is added above their own views in the vertical
     * layout.
     */
    public void createSubViews() {
        if (label != null) {
            textLabel = new TextView(getContext());
            textLabel.setText(label);
            textLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, LABEL_FONT_SIZE);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textLabel.setLayoutParams(params);
            // setBreakStrategy exists only from API 23 onward, so older versions keep the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textLabel.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            }
            this.addView(textLabel);
        }
    }

    public void applyTheme(ColorMap colorMap) {
        // no label view exists when the field has no label
        if (textLabel != null) {
            textLabel.setTextColor(colorMap.getColor(ColorMap.TextColor.TERTIARY));
        }
    }

    public Integer getFieldID() {
        return fieldID;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public abstract void setValue(JsonElement value);

    public void setOnChangeListener(OnChangeListener listener) {
        onChangeListener = listener;
    }

    /**
     * Throws when the option is missing, since getAsJsonPrimitive then returns null.
     */
    int getIntOption(String optionName) {
        return options.getAsJsonPrimitive(optionName).getAsInt();
    }

    /**
     * Gson returns null for a missing key, which selects the default; a present value is read as a
     * boolean.
     */
    Boolean getBooleanOption(String optionName, Boolean defaultValue) {
        JsonElement element = options.getAsJsonPrimitive(optionName);
        return element != null ? element.getAsBoolean() : defaultValue.booleanValue(); 
    }

    /**
     * Returns null when the option is missing.
     */
    JsonArray getArrayOption(String optionName) {
        return options.getAsJsonArray(optionName);
    }
}
