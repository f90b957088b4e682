package com.telroza.manga_fans.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telroza.manga_fans.MyApp;
import com.telroza.manga_fans.R;
import com.telroza.manga_fans.util.DisplayUtils;

/**
 * The app's screens: the theme of the display setting, the toolbar, toasts, permissions and the
 * one-time tips.
 */
public class BaseActivity extends AppCompatActivity {
    public static final int REQUEST_PERMISSION = 11;

    /** The display setting this screen was created with. */
    private int displaySetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        displaySetting = DisplayUtils.getDisplaySetting(this);
        setTheme(isNightMode() ? R.style.AppTheme_Dark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    public MyApp getApp() {
        return (MyApp) getApplication();
    }

    public int getDisplaySetting() {
        return displaySetting;
    }

    public boolean isNightMode() {
        return displaySetting == DisplayUtils.THEME_DARK;
    }

    /** The window shrinks above the keyboard, which stays hidden until a field asks for it. */
    public void setupWindow() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /** The toolbar, already the action bar, gets an up button that closes the screen. */
    public void setupToolbar(Toolbar toolbar) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** While a field is being edited the toolbar shows no title. */
    public void toggleToolbar(Toolbar toolbar, boolean editing) {
        getSupportActionBar().setDisplayShowTitleEnabled(!editing);
    }

    public void showToast(@StringRes int text, int gravity, int duration) {
        Toast toast = Toast.makeText(this, text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * True when the permission is granted. Otherwise it is asked for, and false is returned.
     */
    public boolean ensurePermission(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        return false;
    }

    /**
     * Shows a tip under the anchor the first time only, and then returns true. Returns false when
     * the tip was shown before or there is no anchor, so callers can chain tips.
     */
    public boolean showTip(final View anchor, @StringRes int title, @StringRes int text) {
        if (anchor == null) {
            return false;
        }
        SharedPreferences prefs = getApp().getPreferences();
        String key = "tip_" + getResources().getResourceEntryName(text);
        if (prefs.getBoolean(key, false)) {
            return false;
        }
        prefs.edit().putBoolean(key, true).apply();
        TextView tipView = new TextView(this);
        tipView.setText(getString(title) + "\n" + getString(text));
        tipView.setBackgroundResource(R.color.colorPrimaryDark);
        tipView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        int padding = getResources().getDimensionPixelSize(R.dimen.padding8);
        tipView.setPadding(padding, padding, padding, padding);
        final PopupWindow tip = new PopupWindow(tipView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        tip.setOutsideTouchable(true);
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) tip.showAsDropDown(anchor);
            }
        });
        return true;
    }
}
