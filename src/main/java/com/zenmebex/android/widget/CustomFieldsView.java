/*
 * Builds one editor or display view per custom field and keeps all their values in a single
 * JsonObject keyed by field id. setCustomFields rebuilds the child views, and setValuesFromJSON
 * replaces the object. Both end in showValues, so fields and values may be set in either order.
 * showValues pushes the object into the children and then listens for edits. Each edit writes
 * straight back into the same object that getValuesAsJSON serialises.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.widget.customfields.ChoiceCustomField;
import com.zenmebex.android.widget.customfields.CustomFieldView;
import com.zenmebex.android.widget.customfields.RatingCustomField;
import com.zenmebex.android.widget.customfields.TextEntryCustomField;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * One view per custom field of a feature, stacked. Values are a JSON object keyed by field id.
 * The layout attribute readOnly shows them as text; otherwise they are edited in place and
 * getValuesAsJSON returns what was entered.
 */
public class CustomFieldsView extends LinearLayout {

    final boolean readOnly;
    JsonObject values = new JsonObject();

    public CustomFieldsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFieldsView);
        // Read once at construction and final, so a change in mode needs a new view.
        readOnly = a.getBoolean(R.styleable.CustomFieldsView_readOnly, false);
        a.recycle();
    }

    /**
     * Replaces the fields; values already held are shown in the new ones.
     */
    public void setCustomFields(List<BasicFeature.CustomField> fields, ColorMap colorMap) {
        removeAllViews();
        if (fields == null) {
            return;
        }
        for (BasicFeature.CustomField field : fields) {
            CustomFieldView view = createFieldView(field, colorMap);
            view.createSubViews();
            view.applyTheme(colorMap);
            addView(view);
        }
        showValues();
    }

    CustomFieldView createFieldView(BasicFeature.CustomField field, ColorMap colorMap) {
        // Any kind other than "choice" or "rating", including null, gets a text entry field.
        if ("choice".equals(field.kind)) {
            return new ChoiceCustomField(getContext(), colorMap, field, readOnly);
        } else if ("rating".equals(field.kind)) {
            return new RatingCustomField(getContext(), field, readOnly);
        }
        return new TextEntryCustomField(getContext(), field, readOnly);
    }

    /**
     * Null or "" clears the values.
     */
    public void setValuesFromJSON(String json) {
        // Malformed JSON makes the parser throw, and valid JSON that is not an object makes
        // getAsJsonObject throw; neither is caught here.
        values = json == null || json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        showValues();
    }

    /**
     * "" when no field has a value, else a JSON object such as {"12":"text","13":["a","b"]}.
     */
    public String getValuesAsJSON() {
        return values.size() == 0 ? "" : values.toString();
    }

    /**
     * Fields without a value are left empty. Each field reports its changes only after its value
     * is shown, so showing values records nothing new.
     */
    void showValues() {
        for (int i = 0; i < getChildCount(); i++) {
            CustomFieldView view = (CustomFieldView) getChildAt(i);
            String key = String.valueOf(view.getFieldID());
            view.setOnChangeListener(null);
            JsonElement value = values.get(key);
            if (value != null) {
                view.setValue(value);
            }
            // Each edit replaces that field's entry under the key captured for its view, so an
            // edit of field id 12 writes under "12".
            view.setOnChangeListener(changed -> values.add(key, changed));
        }
    }
}
