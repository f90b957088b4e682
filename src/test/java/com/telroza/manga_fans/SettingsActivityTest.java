/*
 * Drives the settings activity under Robolectric and checks that every reader preference is
 * offered, that changes made on the screen land where DisplayUtils, the default shared preferences
 * and ReaderSettings read them, and that a section extra narrows the screen. open builds the
 * activity and returns the fragment in the settings frame. list and tap find a preference's row in
 * that fragment's list view and click it. The one test depends on its steps' order, since later
 * reads see the values the earlier steps stored.
 */
package com.telroza.manga_fans;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.telroza.manga_fans.activity.SettingsActivity;
import com.telroza.manga_fans.components.SeekBarUpdateNotify;
import com.telroza.manga_fans.helpers.ReaderSettings;
import com.telroza.manga_fans.util.DisplayUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public final WorkManagerReset workManagerReset = new WorkManagerReset();

    /**
     * Keys only checked for presence on the full screen; their values are not asserted.
     */
    private static final String[] READER_KEYS = {"reader_direction", "reader_orientation", "keep_screen_on",
            "hide_menu_button", "scale_type", "tap_navigation", "volume_key_navigation", "brightness",
            "brightness_value", "web_reader_direction", "web_reader_orientation", "web_scale_type"};

    private final Application app = RuntimeEnvironment.getApplication();

    private PreferenceFragment open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // and has a view before it is looked up by the frame's id.
        return (PreferenceFragment) Robolectric.buildActivity(SettingsActivity.class, intent).setup().get()
                .getFragmentManager().findFragmentById(R.id.settings_frame);
    }

    private ListView list(PreferenceFragment fragment) {
        // Needs the fragment's view, so it only works on a fragment returned by open.
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /** Taps the preference's row in the settings list. */
    private void tap(PreferenceFragment fragment, String key) {
        ListView list = list(fragment);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference object; an unknown key gives null,
            // which matches no row, so nothing is clicked.
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void offersEveryKeyStoresChangesWhereTheCodeReadsThemAndOpensOnTheReaderSection() {
        PreferenceFragment settings = open(new Intent(app, SettingsActivity.class));
        for (String key : READER_KEYS) {
            assertNotNull(key, settings.findPreference(key));
        }
        // The fallback is false, so passing needs a stored true, written as a default when the
        // screen opened, although nothing here set it.
        assertEquals(true, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("over_wifi_only_download", false));

        // The display setting is picked in the list's dialog, once it is laid out.
        tap(settings, "theme");
        // Idling runs the posted click so the dialog exists before getLatestAlertDialog is asked
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 of the theme list is expected to store THEME_DARK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DisplayUtils.THEME_DARK, DisplayUtils.getDisplaySetting(app));

        // The check interval is stored as the int hours MyApp schedules with.
        SeekBarUpdateNotify interval = (SeekBarUpdateNotify) settings.findPreference("ckeck_interval");
        SeekBar bar = (SeekBar) interval.getView(null, list(settings)).findViewById(R.id.seekBar);
        bar.setProgress(6);
        // setProgress alone stores nothing; the value 6 is only written when the touch-stop
        // callback runs.
        interval.onStopTrackingTouch(bar);
        assertEquals(6, PreferenceManager.getDefaultSharedPreferences(app).getInt("ckeck_interval", 0));

        // Custom brightness on and its bar untouched: the reader applies the value the bar shows.
        ((CheckBoxPreference) settings.findPreference("brightness")).setChecked(true);
        SeekBar brightness = (SeekBar) settings.findPreference("brightness_value").getView(null, list(settings))
                .findViewById(R.id.seekBar);
        ReaderSettings reader = ReaderSettings.load(app, false);
        assertEquals(true, reader.customBrightness);
        // The bar is never moved, so the stored brightness must already equal the bar's initial
        // progress.
        assertEquals(brightness.getProgress(), reader.brightness);

        // From the reader, section 2 opens on the reader settings alone.
        PreferenceFragment section = open(new Intent(app, SettingsActivity.class).putExtra("section", 2));
        assertNotNull(section.findPreference("reader_direction"));
        assertNull(section.findPreference("theme"));
    }
}
