/*
 * Custom field for choosing among labels from the field's "choices" option. Read-only fields show
 * the value as text, as one line or as a bullet list when "multiple" is set. Editable fields build
 * a CheckBox per choice for multiple selection or a RadioButton per choice otherwise, handling
 * radio exclusivity by hand since they are not in a RadioGroup. Every click reports the checked
 * labels plus any unmatched stored values through the change listener, as a JSON array of strings.
 * setValue checks buttons by matching label text, so createSubViews must run first.
 */
package com.zenmebex.android.widget.customfields;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.BulletSpanWithRadius;
import com.zenmebex.android.util.UI;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class ChoiceCustomField extends CustomFieldView {
    /**
     * Read from the options in createSubViews; each element's string form becomes one button
     * label.
     */
    JsonArray choices = null;
    /**
     * Holds one button per choice, in the same order as the choices array; empty when read-only.
     */
    List<CompoundButton> buttons = new ArrayList<>();
    boolean multipleSelection = false;
    private TextView textView;
    /**
     * Values from the last setValue that match no button label. They are appended to every save so
     * they are not dropped.
     */
    List<String> unknownChoices = new ArrayList<>();
    ColorMap colorMap;

    /**
     * The radio button last checked in single mode, or null; used to make a second click on it
     * clear the choice.
     */
    private CompoundButton selectedButton;

    public ChoiceCustomField(Context context, ColorMap colorMap, BasicFeature.CustomField field, Boolean readOnly) {
        super(context, field, readOnly);
        this.colorMap = colorMap;

    }

    public void createSubViews() {
        super.createSubViews();
        multipleSelection = getBooleanOption("multiple", false);
        choices = getArrayOption("choices");

        if (readOnly) {
            textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, VALUE_FONT_SIZE);
            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            this.addView(textView);
        } else {
            // Clearing the list keeps stale buttons out of the exclusivity loop and the save if
            // this runs again.
            buttons.clear();
            for (JsonElement choice : choices) {
                CompoundButton button = null;
                if (multipleSelection) {
                    button = new CheckBox(getContext());
                } else {
                    button = new RadioButton(getContext());
                }
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, VALUE_FONT_SIZE);
                buttons.add(button);
                LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // The negative margin pulls each button left by 6 dp.
                params.leftMargin = UI.dpToPx(getContext(), -6);
                // Captured so the lambda refers to this button, not the loop variable.
                final CompoundButton clickedButton = button;
                button.setLayoutParams(params);
                button.setOnClickListener(
                        (v) -> {
                            // Single mode example with A, B, C: clicking B unchecks A and C and
                            // selects B; clicking B again unchecks it and clears the selection, so
                            // an empty array is saved. In multiple mode the checkbox keeps its own
                            // state.
                            if (!multipleSelection) {
                                for (CompoundButton innerButton : buttons) {
                                    if (innerButton != v) {
                                        innerButton.setChecked(false);
                                    }
                                }
                                if (selectedButton == v) {
                                    clickedButton.setChecked(false);
                                    selectedButton = null;
                                } else {
                                    selectedButton = clickedButton;
                                }
                            }
                            // Saves after every click, in both modes.
                            saveChoices();
                        });
                button.setText(choice.getAsString());
                this.addView(button);
            }
        }
    }

    @Override
    public void applyTheme(ColorMap colorMap) {
        super.applyTheme(colorMap);
        if (readOnly) {
            UI.setTextColor(colorMap, textView, ColorMap.TextColor.BODY);
        } else {
            for (CompoundButton button : buttons) {
                button.setTextColor(colorMap.getColor(ColorMap.TextColor.BODY.colorName));
                button.setButtonTintList(UI.compoundDrawableColorStateList(colorMap));
            }
        }
    }

    /**
     * Matches on the exact label text; returns the first button with that text, or null if none.
     */
    CompoundButton findButton(String text) {
        for (CompoundButton button : buttons) {
            if (text.contentEquals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    /**
     * JSON null unchecks every button. Anything else must be an array of strings. In read-only
     * single mode only the first element is shown, and an empty array shows nothing.
     */
    public void setValue(JsonElement inputElement) {
        // Cleared first so unknown values from an earlier setValue are not saved again.
        unknownChoices.clear();
        if (!inputElement.isJsonNull()) {
            // A non-null value that is not an array makes getAsJsonArray throw, so callers must
            // pass an array or JSON null.
            JsonArray jsonArray = inputElement.getAsJsonArray();
            if (jsonArray != null) {
                List<String> tempList = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    tempList.add(jsonArray.get(i).getAsString());
                }

                if (readOnly && multipleSelection) {
                    textView.setText(makeBulletList(tempList.toArray(new String[tempList.size()])));
                } else if (readOnly) {
                    // A single choice cleared in the editor is saved as an empty array.
                    textView.setText(tempList.isEmpty() ? "" : tempList.get(0));
                } else {
                    // Example: buttons A and B with input ["A", "X"] checks A and keeps X in
                    // unknownChoices. Buttons are only checked here; ones already checked stay so.
                    for (String inputItem : tempList) {
                        CompoundButton button = findButton(inputItem);
                        if (button != null) {
                            button.setChecked(true);
                            selectedButton = button;
                        } else {
                            unknownChoices.add(inputItem);
                        }
                    }
                }
            }
        } else {
            uncheckButtons();
        }
    }

    /**
     * Also clears the single-mode selection so the next click on any button selects it.
     */
    void uncheckButtons() {
        for (CompoundButton button : buttons) {
            button.setChecked(false);
        }
        selectedButton = null;
    }

    /**
     * Builds the array in button order, then appends unknown values. Example: B checked and
     * unknown X gives ["B", "X"]. Nothing is built when no listener is set.
     */
    void saveChoices() {
        if (onChangeListener != null) {
            JsonArray array = new JsonArray();
            for (CompoundButton button : buttons) {
                if (button.isChecked()) array.add(button.getText().toString());
            }
            for (String unknownChoice : unknownChoices) array.add(unknownChoice);
            if (onChangeListener != null) onChangeListener.onChanged(array);
        }
    }

    /**
     * Each line gets its own bullet span, and a newline is added after every line but the last, so
     * ["A", "B"] becomes "A\n" then "B".
     */
    private CharSequence makeBulletList(CharSequence... lines) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i] + (i < lines.length - 1 ? "\n" : "");
            Spannable spannable = new SpannableString(line);
            spannable.setSpan(new BulletSpanWithRadius(16, 6), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(spannable);
        }
        return sb;
    }
}
