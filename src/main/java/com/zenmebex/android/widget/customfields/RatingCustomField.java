/*
 * Custom field that shows a star rating bar sized by the required "max" option, in whole-star
 * steps. Read-only fields use the small style and cannot be changed by touch; editable ones report
 * each rating change as a JSON number through the change listener. setValue applies only positive
 * ratings.
 */
package com.zenmebex.android.widget.customfields;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.core.graphics.drawable.DrawableCompat;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.SupportRatingBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class RatingCustomField extends CustomFieldView {

    RatingBar bar;

    public RatingCustomField(Context context, BasicFeature.CustomField customField, Boolean readOnly) {
        super(context, customField, readOnly);
    }

    public void createSubViews() {
        super.createSubViews();

        // Picks the small style for read-only fields and the indicator style for editable ones.
        bar = new SupportRatingBar(
                getContext(),
                null,
                readOnly ? R.attr.ratingBarStyleSmall : R.attr.ratingBarStyleIndicator
        );

        // An indicator bar ignores touch, so only editable fields accept user input.
        bar.setIsIndicator(isReadOnly());
        bar.setNumStars(getIntOption("max"));
        // A step of 1 limits ratings to whole stars.
        bar.setStepSize(1f);
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START;
        params.topMargin = UI.dpToPx(getContext(), 2);
        bar.setLayoutParams(params);
        this.addView(bar);
        // fromUser is not checked, so a rating applied through setValue is reported to the
        // listener too.
        bar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (onChangeListener != null) {
                onChangeListener.onChanged(new JsonPrimitive(rating));
            }
        });
    }

    @Override
    public void applyTheme(ColorMap colorMap) {
        super.applyTheme(colorMap);
        DrawableCompat.setTint(bar.getProgressDrawable(), colorMap.getColor(ColorMap.TextColor.BODY.colorName));
    }

    /**
     * JSON null and ratings of 0 or below leave the bar as it was, so a cleared value does not
     * reset shown stars.
     */
    public void setValue(JsonElement value) {
        if (!value.isJsonNull()) {
            float rating = value.getAsFloat();
            if (rating > 0) {
                bar.setRating(rating);
            }
        }
    }
}
