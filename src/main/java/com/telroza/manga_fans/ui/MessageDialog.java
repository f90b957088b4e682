/*
 * Shows a string resource in an AlertDialog at once, and the null OK listener only dismisses it.
 * Nothing is returned, so the caller cannot close it.
 */
package com.telroza.manga_fans.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.StringRes;

/**
 * A message with an OK button.
 */
public class MessageDialog {

    public static void showMessage(Context context, @StringRes int message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
