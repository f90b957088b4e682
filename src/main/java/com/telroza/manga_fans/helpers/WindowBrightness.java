/*
 * Overrides one window's screen brightness and restores it later: the value read at construction
 * is kept, setBrightness writes a percentage, and resetBrightness writes the kept value back.
 */
package com.telroza.manga_fans.helpers;

import android.view.Window;
import android.view.WindowManager;

public class WindowBrightness {

    private final float originalBrightness;
    private final Window window;

    public WindowBrightness(Window window) {
        this.window = window;
        originalBrightness = window.getAttributes().screenBrightness;
    }

    public void setBrightness(int brightness) {
        WindowManager.LayoutParams l = window.getAttributes();
        // Maps a percentage to the 0 to 1 range of screenBrightness, so 40 becomes 0.4.
        l.screenBrightness = brightness / (float) 100;
        window.setAttributes(l);
    }

    public void resetBrightness() {
        WindowManager.LayoutParams l = window.getAttributes();
        l.screenBrightness = originalBrightness;
        window.setAttributes(l);
    }

}
