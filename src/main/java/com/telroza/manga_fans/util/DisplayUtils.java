/*
 * Static helpers for the soft keyboard, screen orientation and size, thumbnail columns, the stored
 * theme and the accent color. Every helper reads straight from the given Context or its resources
 * and keeps no state between calls.
 */
package com.telroza.manga_fans.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.image.ImageSize;

/**
 * Screen, keyboard and theme helpers. The display setting is the theme chosen in the settings,
 * stored as a string under "theme": 0 is the light theme, 1 the dark one.
 */
public class DisplayUtils {
    public static final String KEY_THEME = "theme";
    public static final int THEME_DARK = 1;

    public static void showKeyboard(View view) {
        // The input method opens for the focused view, so focus is taken first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and in that case the call does nothing.
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes whatever keyboard is open for the view's window. This needs the view to be
        // attached, because otherwise it has no window token.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLargeScreen(Context context) {
        // The mask keeps only the size bits of screenLayout, so both LARGE and XLARGE pass the >=
        // test.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * As many columns of thumbnails of that width as fit across the screen, and at least one.
     */
    public static int getSpanCount(Resources res, ImageSize size) {
        // Integer division drops the remainder. For example, a 1080-pixel-wide screen with
        // 300-pixel thumbnails gives 3 columns, and a 200-pixel-wide screen gives 0, which max
        // raises to 1.
        return Math.max(1, res.getDisplayMetrics().widthPixels / size.getWidth());
    }

    public static int getDisplaySetting(Context context) {
        // Falls back to "0" (light) when no theme has been saved. A stored value that is not a
        // number makes parseInt throw NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_THEME, "0"));
    }

    public static boolean isDarkTheme(Context context) {
        return getDisplaySetting(context) == THEME_DARK;
    }

    public static int getAccentColor(Context context) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so value.data holds the color itself rather than a
        // resource id.
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }

    public static void refreshDrawable(View view) {
        view.refreshDrawableState();
        view.invalidate();
    }

    public static Drawable[] getDrawables(Context context, int... resIds) {
        Drawable[] drawables = new Drawable[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            drawables[i] = ContextCompat.getDrawable(context, resIds[i]);
        }
        return drawables;
    }
}
