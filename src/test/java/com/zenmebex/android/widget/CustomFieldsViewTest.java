/*
 * Checks CustomFieldsView built from three field definitions parsed by Gson, one of each kind, in
 * a context wrapped in AppTheme. The first test checks that each kind maps to its own child view
 * in order. It also checks that values set from JSON, plus text typed into the text field, come
 * back merged as JSON. The second builds the view read-only through a layout attribute and checks
 * that the text field has no editor while the values come back unchanged.
 */
package com.zenmebex.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.widget.customfields.ChoiceCustomField;
import com.zenmebex.android.widget.customfields.RatingCustomField;
import com.zenmebex.android.widget.customfields.TextEntryCustomField;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomFieldsViewTest {

    /**
     * Wrapping the application in AppTheme lets the field views resolve the theme attributes they
     * read.
     */
    final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * The JSON uses unquoted keys and single quotes, which Gson's fromJson accepts; the ids 1, 2
     * and 3 become the keys of the values JSON.
     */
    static final String FIELDS = "["
            + "{id:1,label:'Diet',kind:'choice',options:{multiple:false,choices:['None','Vegan']}},"
            + "{id:2,label:'Talk',kind:'rating',options:{max:5}},"
            + "{id:3,label:'Motto',kind:'text'}]";

    List<BasicFeature.CustomField> fields() {
        return Arrays.asList(new Gson().fromJson(FIELDS, BasicFeature.CustomField[].class));
    }

    @Test
    public void eachKindGetsItsViewAndEditsGoIntoTheValues() {
        CustomFieldsView view = new CustomFieldsView(context, null);
        view.setCustomFields(fields(), new ColorMap());
        assertTrue(view.getChildAt(0) instanceof ChoiceCustomField);
        assertTrue(view.getChildAt(1) instanceof RatingCustomField);
        assertTrue(view.getChildAt(2) instanceof TextEntryCustomField);
        // With no values set, the view returns an empty string rather than an empty object.
        assertEquals("", view.getValuesAsJSON());

        // The choice value is an array even for a single choice, and the rating is a number.
        view.setValuesFromJSON("{\"1\":[\"Vegan\"],\"2\":4.0}");
        EditText motto = findEditText((TextEntryCustomField) view.getChildAt(2));
        motto.setText("Learn");

        // Comparing parsed trees ignores key order and spacing in the produced JSON.
        assertEquals(JsonParser.parseString("{\"1\":[\"Vegan\"],\"2\":4.0,\"3\":\"Learn\"}"),
                JsonParser.parseString(view.getValuesAsJSON()));
    }

    @Test
    public void readOnlyLayoutAttributeShowsValuesAsText() {
        CustomFieldsView view = new CustomFieldsView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.readOnly, "true").build());
        view.setCustomFields(fields(), new ColorMap());
        view.setValuesFromJSON("{\"1\":[],\"3\":\"Learn\"}"); // a single choice cleared in the editor
        assertNull(findEditText((TextEntryCustomField) view.getChildAt(2)));
        // Here the exact string is compared, so a cleared choice comes back as an empty array,
        // just as it was given.
        assertEquals("{\"1\":[],\"3\":\"Learn\"}", view.getValuesAsJSON());
    }

    /**
     * Returns the first EditText child, or null when the field has none, as in read-only mode.
     */
    static EditText findEditText(TextEntryCustomField field) {
        for (int i = 0; i < field.getChildCount(); i++) {
            if (field.getChildAt(i) instanceof EditText) {
                return (EditText) field.getChildAt(i);
            }
        }
        return null;
    }
}
