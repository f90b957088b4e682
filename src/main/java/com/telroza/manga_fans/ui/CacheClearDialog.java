/*
 * Confirmation dialog that sends its answer through one ConfirmCallback. Because show() runs in
 * the constructor, setListener must follow construction at once, before the user can tap.
 */
package com.telroza.manga_fans.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telroza.manga_fans.R;

/**
 * Asks before the selected downloads are removed, and shows itself when constructed. The answer
 * goes to the listener: onConfirm for delete, onCancel for cancel or back.
 */
public class CacheClearDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private ConfirmCallback listener;

    public CacheClearDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.clear_downloads)
                .setPositiveButton(R.string.delete, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setOnCancelListener(this)
                .show();
    }

    public void setListener(ConfirmCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on back and other cancels; button dismissals do not come here.
        listener.onCancel();
    }

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }
}
