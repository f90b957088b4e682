/*
 * Integer setting edited with a seek bar from 0 to max, showing its value as a count of hours, for
 * example "12 Hours". It follows the same flow as SeekBarPreference: the constructor reads the
 * icon and max from XML, and onCreateView builds the row and tints the icon. Dragging only
 * rewrites the label. Releasing the thumb passes the value to setProgress, which stores it, calls
 * notifyChanged and notifies the listener when the value changed. onSetInitialValue supplies the
 * first value through the same setProgress path.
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

public class SeekBarUpdateNotify extends Preference implements
        SeekBar.OnSeekBarChangeListener {
    /**
     * The seek bar for changing the setting's value.
     */
    private AppCompatSeekBar seekBar;
    /**
     * A listener for changes in the setting's value.
     */
    private SeekBarPreference.OnValueChangeListener listener;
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
     * Computed once at construction; updateIconTint uses it to choose between the dark-theme and
     * light-theme colours.
     */
    private final boolean darkTheme;

    public SeekBarUpdateNotify(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.SeekBarPreferenceAttrs);

        icon = array.getDrawable(R.styleable.SeekBarPreferenceAttrs_android_icon);
        max = array.getInt(R.styleable.SeekBarPreferenceAttrs_android_max, 100);
        // Starting value and the fallback that getPersistedInt receives when restoring, so a
        // preference with nothing stored restores as 0 Hours.
        progress = 0;

        array.recycle();

        initialized = false;

        darkTheme = DisplayUtils.isDarkTheme(context);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected View onCreateView(ViewGroup parent) {
        // Builds the row itself instead of calling the superclass. attachToRoot is false because
        // the view is returned, not added to parent here.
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
        // Registering after setProgress keeps this initial setProgress from calling
        // onProgressChanged before valueText is assigned.
        seekBar.setOnSeekBarChangeListener(this);

        // custom icon with tint
        final ImageView iconView = (ImageView) layout.findViewById(R.id.icon);
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon);
        }

        // current value
        valueText = (TextView) layout.findViewById(R.id.value);
        // Same label format as onProgressChanged, so both show a value of 5 as "5 Hours".
        valueText.setText(String.valueOf(progress) + " Hours");

        updateIconTint();

        return layout;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The tint depends on isEnabled(), so it must be refreshed whenever that changes.
        updateIconTint();
    }

    private void updateIconTint() {
        if (icon != null) {
            // The disabled-light case reuses white_overlay_85, the same colour as enabled-dark.
            // SRC_ATOP keeps the icon's shape and replaces its colour.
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
        valueText.setText(String.valueOf(progress) + " Hours");
        valueText.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // unused
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The only place a drag is stored: one setProgress per release, not one per step.
        setProgress(seekBar.getProgress());
    }

    public void setProgress(int progress) {
        boolean changed = this.progress != progress;
        // The initialized flag makes the first call persist even when the value is unchanged, for
        // example restoring 0 while progress is already 0. Repeated equal values after that are
        // ignored.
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

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, this reads the stored int with the current progress as fallback.
        // Otherwise defaultValue is unboxed as an Integer.
        final int progress = restoreValue ? getPersistedInt(this.progress)
                : (Integer) defaultValue;
        setProgress(progress);
    }
}
