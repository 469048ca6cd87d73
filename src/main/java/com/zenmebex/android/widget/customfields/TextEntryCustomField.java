/*
 * Custom field holding free text. Read-only fields show the value in a TextView with web addresses
 * and phone numbers made tappable; editable fields use an EditText whose every edit sends the
 * whole current text to the change listener as a JSON string. setValue writes into whichever view
 * createSubViews built, and JSON null empties it.
 */
package com.zenmebex.android.widget.customfields;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class TextEntryCustomField extends CustomFieldView {
    private TextView textView;
    EditText editText;

    public TextEntryCustomField(Context context, BasicFeature.CustomField customField, Boolean readOnly) {
        super(context, customField, readOnly);
    }

    @Override
    public void createSubViews() {
        super.createSubViews();
        if (readOnly) {
            textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, VALUE_FONT_SIZE);
            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            this.addView(textView);
        } else {
            editText = new EditText(getContext());

            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The negative margins widen the edit box by 4 dp on each side.
            params.leftMargin = UI.dpToPx(getContext(), -4);
            params.rightMargin = UI.dpToPx(getContext(), -4);
            editText.setLayoutParams(params);
            
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, VALUE_FONT_SIZE);
            
            // Replaces only the top padding, with 2 dp, keeping the other sides as the EditText's
            // default.
            editText.setPadding(editText.getPaddingLeft(), UI.dpToPx(getContext(), 2), editText.getPaddingRight(), editText.getPaddingBottom());
            editText.addTextChangedListener(
                    new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Because this watcher sees every change, text put in by setValue also
                        // reaches the listener.
                        if (onChangeListener != null) {
                            // Reads the full text of the view rather than the Editable's changed
                            // part.
                            String text = editText.getText().toString(); 
                            onChangeListener.onChanged(new JsonPrimitive(text));
                        } 
                    }
                });
            this.addView(editText);
        }
    }

    @Override
    public void applyTheme(ColorMap colorMap) {
        super.applyTheme(colorMap);

        if (textView != null) {
            UI.setTextColor(colorMap, textView, ColorMap.TextColor.BODY);
            textView.setLinkTextColor(colorMap.getColor(ColorMap.TextColor.ACTION.colorName));
        }

        if (editText != null) {
            int bodyColor = colorMap.getColor(ColorMap.TextColor.BODY.colorName);
            // Hint text uses the body color at about half opacity: 255 / 2 = 127.5, rounded to
            // 128.
            int hintColor = ColorUtils.setAlphaComponent(bodyColor, Math.round(255f / 2));
            editText.setHintTextColor(hintColor);
            editText.setTextColor(colorMap.getColor(ColorMap.TextColor.BODY.colorName));
        }
    }

    public void setValue(JsonElement value) {
        // A value that is not JSON null is read with getAsString, so a number such as 5 shows as
        // "5".
        if (!value.isJsonNull()) {
            String text = value.getAsString();
            if (text != null) {
                if (readOnly) {
                    textView.setText(text);
                    // Links are added after the text is set, since Linkify scans the text already
                    // in the view.
                    Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                } else {
                    editText.setText(text);
                }
            }
        } else {
            // JSON null empties whichever view this mode created.
            TextView control = readOnly ? textView : editText;
            control.setText("");
        }
    }

}
