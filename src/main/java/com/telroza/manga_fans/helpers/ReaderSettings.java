/*
 * Reads the reader's options from the default shared preferences into one plain object, built
 * fresh by each call to load. The three layout options are stored as strings and parsed to ints,
 * while the rest are read directly as booleans or an int.
 */
package com.telroza.manga_fans.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The reader's settings, as the settings screen stores them. Direction: 0 left to right, 1 right
 * to left, 2 vertical. Orientation: 0 page by page, 1 continuous. Scale type: 0 fit screen, 1 fit
 * width, 2 fit height, 3 original, 5 centre crop.
 */
public class ReaderSettings {
    /**
     * Public fields; changing a loaded copy does not write anything back to the preferences.
     */
    public int direction, orientation, scaleType, brightness;
    public boolean keepScreenOn, hideMenuButton, customBrightness, tapNavs, volumeKeyNavigation;

    /**
     * Web mode has its own direction, orientation and scale type, under keys starting with
     * "web_", by default vertical, continuous and fit width. The other settings are shared.
     */
    public static ReaderSettings load(Context context, boolean webMode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String profile = webMode ? "web_" : "";
        ReaderSettings settings = new ReaderSettings();
        // A stored value that is not a decimal integer makes Integer.parseInt throw
        // NumberFormatException, which load does not catch. Example: web mode with nothing stored
        // reads web_reader_direction's default "2".
        settings.direction = Integer.parseInt(prefs.getString(profile + "reader_direction", webMode ? "2" : "0"));
        settings.orientation = Integer.parseInt(prefs.getString(profile + "reader_orientation", webMode ? "1" : "0"));
        settings.scaleType = Integer.parseInt(prefs.getString(profile + "scale_type", webMode ? "1" : "0"));
        settings.keepScreenOn = prefs.getBoolean("keep_screen_on", false);
        settings.hideMenuButton = prefs.getBoolean("hide_menu_button", false);
        settings.tapNavs = prefs.getBoolean("tap_navigation", true);
        settings.volumeKeyNavigation = prefs.getBoolean("volume_key_navigation", false);
        settings.customBrightness = prefs.getBoolean("brightness", false);
        // Read only as an int; a brightness_value stored as another type makes getInt throw
        // ClassCastException.
        settings.brightness = prefs.getInt("brightness_value", 0);
        return settings;
    }
}
