/*
 * Shows an update prompt built from the first entry of the given array, with its version name in
 * the title and its HTML changelog in the body. Choosing Yes opens the app's store page when the
 * entry has a store link; otherwise it starts UpdateService with the entry's download URL. No just
 * closes the dialog. All the work happens in the constructor, and the dialog is shown only if the
 * hosting activity is not finishing.
 */
package com.telroza.manga_fans.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.service.UpdateService;
import com.telroza.manga_fans.source.UpdateCheckResult.UpdateItem;

public class UpdateDialog {
    private Context context;
    private AlertDialog dialog;
    private final UpdateItem[] updates;

    public UpdateDialog(final Context context, UpdateItem[] updates) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        dialog.setIcon(R.drawable.ic_system_update_black_24dp);
        this.updates = updates;
        // Only index 0 is read, so the array must hold at least one entry. Its store link must not
        // be null, since equals is called on it.
        final UpdateItem update = this.updates[0];
        final String title = update.getVersionName(), changelog = update.getChangelog(),
                url = update.getDownloadUrl();
        // A non-empty store link means the update is published on the store
        final boolean isMarket = !update.getStoreLink().equals("");
        dialog.setTitle("Update  " + title);
        View view = LayoutInflater.from(context).inflate(R.layout.item_update_dialog, null);
        TextView txt = view.findViewById(R.id.txt);
        txt.setText(Html.fromHtml(changelog));
        dialog.setView(view);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isMarket) {
                    final String appPackageName = context.getPackageName();
                    try {
                        // The market scheme opens the store app. When no activity handles it, the
                        // same page opens over https in a browser instead.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else {
                    UpdateService.start(context, url);
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The cast requires the context to be an Activity. The check skips showing the dialog on
        // an activity that is already finishing.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

}
