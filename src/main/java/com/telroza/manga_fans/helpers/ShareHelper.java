package com.telroza.manga_fans.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.io.File;

/**
 * Sends share requests through the system chooser.
 */
public class ShareHelper {
    private final Intent shareIntent;
    private final Context context;

    public ShareHelper(Context context) {
        this.context = context;
        // One Intent serves every share method; the text shares drop a file an earlier call put on
        // it, and their own extras are replaced each time.
        shareIntent = new Intent(Intent.ACTION_SEND);
    }

    public void shareManga(MangaInfo mangaInfo) {
        shareIntent.setType("text/plain");
        shareIntent.removeExtra(Intent.EXTRA_STREAM);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "I am watching ["
                + mangaInfo.getName()
                + "] manga with this App[Manga Fans]: "
                + "https://play.google.com/store/apps/details?id=com.telroza.manga_fans" + " ,it is free! ");
        // The manga name appears in both the message text and the subject line.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Free Reading: [" + mangaInfo.getName() + "]");
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.action_share)));
    }

    public void shareApp() {
        shareIntent.setType("text/plain");
        shareIntent.removeExtra(Intent.EXTRA_STREAM);
        shareIntent.putExtra(Intent.EXTRA_TEXT,"Hi, I'll share with you a very good manga reading App, all mainstream manga can be searched and read for free");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Share A Best Manga Reading  APP With You");
        context.startActivity(Intent.createChooser(shareIntent,context.getString(R.string.action_share)));

    }

    public void shareFile(File file) {
        shareIntent.setType("*/*");
        // The app's files go out through its file provider, with read access for the chosen app.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.telroza.manga_fans.fileProvider", file));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.export_file)));
    }
}
