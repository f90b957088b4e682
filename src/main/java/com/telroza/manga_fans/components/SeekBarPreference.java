/*
 * Integer setting edited with a seek bar from 0 to max, with the current number shown beside it
 * and an optional icon tinted by theme and enabled state. The constructor reads the icon and max
 * from XML, and onCreateView builds the row. While the thumb is dragged only the label changes. On
 * release, setProgress stores the value, tells the preference framework and calls the registered
 * OnValueChangeListener. The first value comes from onSetInitialValue, which also goes through
 * setProgress.
 */
package com.telroza.manga_fans.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.util.DisplayUtils;

public class SeekBarPreference extends Preference implements
        SeekBar.OnSeekBarChangeListener {

    public void setListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The seek bar for changing the setting's value.
     */
    private AppCompatSeekBar seekBar;
    /**
     * A listener for changes in the setting's value.
     */
    private OnValueChangeListener listener;
    /**
     * The icon for this setting.
     */
    private
    @Nullable
    Drawable icon;

    /**
     * The maximum progress of the {@link #seekBar} (the minimum is always 0).
     */
    private int max;

    /**
     * The current value of the setting.
     */
    private int progress;

    /**
     * The text view which displays the setting's current value.
     */
    private TextView valueText;

    /**
     * Whether the setting's value has been initialized (necessary to track
     * whether the initial persisted value has been fetched).
     */
    private boolean initialized;

    /**
     * Read once in the constructor, so the tint colours follow the theme the context had when the
     * preference was created.
     */
    private final boolean darkTheme;

    public interface OnValueChangeListener {
        void onValueChanged(int newValue);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.SeekBarPreferenceAttrs);

        icon = array.getDrawable(R.styleable.SeekBarPreferenceAttrs_android_icon);
        max = array.getInt(R.styleable.SeekBarPreferenceAttrs_android_max, 100);
        // Fallback before any stored value is read. With the default max of 100 this is 50, and
        // onSetInitialValue passes it to getPersistedInt when restoring.
        progress = max / 2;

        array.recycle();

        initialized = false;

        darkTheme = DisplayUtils.isDarkTheme(context);
    }

    /**
     * Builds the row from pref_seekbar without calling the superclass. The view is returned rather
     * than attached to parent, which is why inflate gets attachToRoot false.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected View onCreateView(ViewGroup parent) {
        final LinearLayout layout = (LinearLayout) LayoutInflater
                .from(getContext()).inflate(R.layout.pref_seekbar, parent,
                        false);

        // title
        final TextView titleText = (TextView) layout.findViewById(R.id.title);
        titleText.setText(getTitle());

        // seek bar with current progress
        seekBar = (AppCompatSeekBar) layout.findViewById(R.id.seekBar);
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        // The listener is registered after setMax and setProgress, so this first setProgress
        // cannot reach onProgressChanged while valueText is still unassigned.
        seekBar.setOnSeekBarChangeListener(this);

        // custom icon with tint
        final ImageView iconView = (ImageView) layout.findViewById(R.id.icon);
        // The icon view's visibility changes only when an icon exists; otherwise it keeps what the
        // layout declares.
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
        }

        // current value
        valueText = (TextView) layout.findViewById(R.id.value);
        valueText.setText(String.valueOf(progress));

        updateIconTint();

        return layout;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The tint depends on isEnabled(), so it is recomputed on every enable change.
        updateIconTint();
    }

    private void updateIconTint() {
        if (icon != null) {
            // Enabled and dark gives white_overlay_85, enabled and light gives black, disabled and
            // dark gives dark_disabled, and disabled and light gives white_overlay_85. SRC_ATOP
            // colours only the icon's own pixels.
            final int tintRes = isEnabled() ? (darkTheme ? R.color.white_overlay_85
                    : android.R.color.black)
                    : (darkTheme ? R.color.dark_disabled
                            : R.color.white_overlay_85);

            final int tint = ContextCompat.getColor(getContext(), tintRes);
            icon.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // This only updates the label; nothing is stored until onStopTrackingTouch.
        valueText.setText(String.valueOf(progress));
        valueText.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // unused
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setProgress(seekBar.getProgress());
    }

    /**
     * The first call always persists, even when the value equals the starting max / 2. Later calls
     * with an unchanged value do nothing. notifyChanged and the listener run only when the value
     * differs, and values are not clamped to 0..max.
     */
    public void setProgress(int progress) {
        boolean changed = this.progress != progress;
        if (changed || !initialized) {
            this.progress = progress;
            initialized = true;

            persistInt(progress);

            if (changed) {
                notifyChanged();

                if (listener != null) {
                    listener.onValueChanged(this.progress);
                }
            }
        }
    }

    /** The defaultValue attribute, which onSetInitialValue stores while nothing is persisted. */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Gives 0 when the attribute entry holds no integer.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, this uses the stored int, or max / 2 if nothing is stored. Otherwise it
        // takes the value from onGetDefaultValue, which setProgress then persists.
        final int progress = restoreValue ? getPersistedInt(this.progress)
                : (Integer) defaultValue;
        setProgress(progress);
    }
}
