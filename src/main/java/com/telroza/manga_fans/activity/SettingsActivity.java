package com.telroza.manga_fans.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;

import com.telroza.manga_fans.R;

/**
 * The settings, stored in the default shared preferences under the keys the code reads. Extra
 * "section" 2 (from the reader) opens on the reader settings. Callers read the settings again when
 * it returns.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.settings_frame, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            if (getActivity().getIntent().getIntExtra("section", 0) == 2) {
                setPreferenceScreen((PreferenceScreen) findPreference("reader"));
            }
            getActivity().setTitle(getPreferenceScreen().getTitle());
        }
    }
}
