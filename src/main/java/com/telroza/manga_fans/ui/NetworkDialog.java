/*
 * Shows network problems over one activity: show offers a jump to the wireless settings, while
 * showNoWifi and showNoNetwork show a plain message through showMessage. Each call builds and
 * shows a new dialog.
 */
package com.telroza.manga_fans.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.telroza.manga_fans.R;

/**
 * Tells that there is no network, or that downloads wait for Wi-Fi.
 */
public class NetworkDialog {
    private final Activity activity;

    public NetworkDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Offers the system's network settings. The screen gets requestCode back in
     * onActivityResult when the user returns from them.
     */
    public void show(final int requestCode) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.no_network)
                .setMessage(R.string.no_network_settings)
                .setPositiveButton(R.string.network_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // startActivityForResult is called on the stored activity, so that
                        // activity's onActivityResult, not a fragment's, receives requestCode.
                        activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Downloads are set to Wi-Fi only and the device is not on Wi-Fi. */
    public void showNoWifi() {
        showMessage(R.string.wifi_only_download);
    }

    /**
     * For no network at all; it takes no request code, as this message has no settings button.
     */
    public void showNoNetwork() {
        showMessage(R.string.no_network_message);
    }

    private void showMessage(int message) {
        // The null OK listener only dismisses; nothing is told when the message closes.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
