/*
 * Stateless view and bitmap helpers shared across screens, several drawing on the design's
 * ColorMap. The colour helpers build on each other: isLightColor picks the blend direction for
 * offsetColor, which the styling helpers use for backgrounds and borders. Photo loading goes
 * through scaleBitmap, which decodes the same uri twice via decodeAndClose, first for size and
 * then for pixels. getPhotoOrientation and rotateBitmap handle EXIF rotation as a separate step.
 */
package com.zenmebex.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class UI {

    static final String LOG_TAG = "org.tmpa.zenmebex.orgapp.UI";

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel, e.g. 8 dp at density 2.625 gives 21 and 10 dp gives 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Null when the stream is null or holds no decodable image.
     */
    public static Bitmap decodeStream(InputStream inputStream, BitmapFactory.Options options) {
        // The options pass straight through, so with inJustDecodeBounds set only the size fields
        // are filled and null comes back.
        return inputStream != null ? BitmapFactory.decodeStream(inputStream, null, options) : null;
    }

    /**
     * Focuses the field, puts the cursor at its end and opens the keyboard for it.
     */
    public static void activateKeyboardOnEditText(EditText editText) {
        editText.requestFocus();
        // Selecting at the text's length puts the caret after the last character instead of at the
        // start.
        editText.setSelection(editText.getText().length());
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * True when dark text reads better on the colour than light text.
     */
    public static boolean isLightColor(int color) {
        // Relative luminance runs from 0 for black to 1 for white. White at 1.0 counts as light,
        // while mid grey 0x808080 is about 0.22 and counts as dark.
        return ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * Moves the colour by fraction (0 to 1) towards black when it is light, towards white when it
     * is dark; so 0.2 gives a faint divider and 0.9 nearly the contrasting colour.
     */
    public static int offsetColor(int color, float fraction, boolean isLight) {
        // Each channel is mixed linearly, e.g. fraction 0.2 on white gives 0xFFCCCCCC.
        return ColorUtils.blendARGB(color, isLight ? Color.BLACK : Color.WHITE, fraction);
    }

    public static int offsetColor(int color, float fraction) {
        // The blend direction is taken from the colour itself.
        return offsetColor(color, fraction, isLightColor(color));
    }

    /**
     * Lets the image fill the view's width with its height following the image's proportions.
     */
    public static void scaleToImageViewWidth(ImageView imageView) {
        // With adjustViewBounds set, the view's height follows the drawable's aspect ratio once
        // the width is fixed.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // A view not yet attached to a parent may have no layout params; then only the scale
        // settings above apply.
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setLayoutParams(params);
        }
    }

    public static void setTextColor(ColorMap colorMap, TextView textView, ColorMap.TextColor textColor) {
        textView.setTextColor(colorMap.getColor(textColor));
    }

    /**
     * Colours each text view of the row found under a key of the map; ids not in the row are
     * skipped.
     */
    public static void setTextColors(ColorMap colorMap, View row, Map<Integer, ColorMap.TextColor> textColors) {
        // Map keys are view ids; findViewById searches the row itself and its whole subtree.
        for (Map.Entry<Integer, ColorMap.TextColor> entry : textColors.entrySet()) {
            View view = row.findViewById(entry.getKey());
            // instanceof is also false for null, so an id missing from the row is skipped, as is a
            // view that doesn't show text.
            if (view instanceof TextView) {
                setTextColor(colorMap, (TextView) view, entry.getValue());
            }
        }
    }

    /**
     * The footer of an embedded comment list: a slightly offset background and action-coloured
     * text in its footer_text view.
     */
    public static void addCommentFooterStyle(View footer, ColorMap colorMap) {
        // 0.05 is a barely visible shift: darker on a light background and lighter on a dark one.
        footer.setBackgroundColor(offsetColor(colorMap.getColor("embed_background"), 0.05f));
        TextView text = footer.findViewById(R.id.footer_text);
        if (text != null) {
            setTextColor(colorMap, text, ColorMap.TextColor.ACTION);
        }
    }

    /**
     * Gives the view the design's background with a border of borderWidth dp in the background
     * offset by 0.2, and an inset of the same width plus 8 dp.
     */
    public static void addInsetStyleWithBorder(View view, ColorMap colorMap, int borderWidth) {
        int bg = colorMap.getColor("bg");
        GradientDrawable border = new GradientDrawable();
        border.setColor(bg);
        // The stroke width is converted from dp. The border colour moves 0.2 away from the
        // background, so it contrasts in light and dark designs alike.
        border.setStroke(dpToPx(view.getContext(), borderWidth), offsetColor(bg, 0.2f));
        view.setBackground(border);
        // e.g. a 2 dp border at density 2 gives an inset of (2 + 8) × 2 = 20 px on every side.
        int inset = dpToPx(view.getContext(), borderWidth + 8);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Margins are set only when the parent's params support them; otherwise the background
        // still changes but no inset is applied.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(inset, inset, inset, inset);
            view.setLayoutParams(params);
        }
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) the photo's EXIF data asks for; 0 when
     * there is none or the file can't be read.
     */
    public static int getPhotoOrientation(String path) {
        try {
            // Mirrored and transposed orientations fall to the default and read as 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "No orientation for " + path);
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // For null or 0 degrees the input itself is returned and no new bitmap is made.
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The filter flag smooths the result; for 90 or 270 the width and height swap, e.g.
        // 400×300 becomes 300×400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the image scaled so its shorter side is size dp, keeping its proportions. It is
     * subsampled while decoding, so a large photo is never loaded whole. Null if it can't be
     * decoded.
     */
    public static Bitmap scaleBitmap(Context context, Uri uri, int size) throws FileNotFoundException {
        int target = dpToPx(context, size);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        decodeAndClose(context, uri, options);
        int shorter = Math.min(options.outWidth, options.outHeight);
        // When the bounds pass could not read the image, the sizes are not positive, so this
        // returns early.
        if (shorter <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Keeps doubling while the halved image would still meet the target; e.g. a shorter side
        // of 3000 px with a 400 px target stops at 4, because 3000 / 8 = 375 falls below 400.
        while (shorter / (options.inSampleSize * 2) >= target) {
            options.inSampleSize *= 2;
        }
        // The second pass opens a fresh stream, since the first pass consumed and closed its own.
        Bitmap bitmap = decodeAndClose(context, uri, options);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, 750 px is scaled to exactly 400 (scale 0.533). A source shorter
        // than the target is left at sample size 1 and enlarged, e.g. 300 px scales by 1.33.
        float scale = (float) target / Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    private static Bitmap decodeAndClose(Context context, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
        // A uri that can't be opened throws FileNotFoundException, which passes to the caller.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing was written, so there is nothing to lose
            }
        }
    }

    /**
     * Tint of check boxes and radio buttons: the action colour when checked, tertiary otherwise.
     */
    public static ColorStateList compoundDrawableColorStateList(ColorMap colorMap) {
        // A state list takes the first entry that matches, so the checked entry must come before
        // the empty catch-all; swapped, every state would be tinted tertiary.
        return new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_checked }, new int[0] },
                new int[] { colorMap.getColor(ColorMap.TextColor.ACTION), colorMap.getColor(ColorMap.TextColor.TERTIARY) });
    }
}
