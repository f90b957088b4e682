/*
 * Builds, but does not show, a confirmation dialog for one chapter; show() displays it, so the
 * listener can be set first. On delete, releaseChapterCache gets the database, the manga, the
 * chapter and app.filesPath, then onChapterRemoved gets the position.
 */
package com.telroza.manga_fans.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telroza.manga_fans.MyApp;
import com.telroza.manga_fans.R;
import com.telroza.manga_fans.adapter.ChapterAdapter;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

/**
 * Asks before removing one chapter's downloaded pages. Confirming frees its files and records and
 * tells the listener which chapter it was.
 */
public class DeleteCacheDialog {
    private final AlertDialog.Builder builder;
    private OnChapterRemovedListener listener;

    public DeleteCacheDialog(final Activity activity, final int position, final MangaInfo mangaInfo, ChapterAdapter adapter) {
        // The chapter name is read now for the message, while the click looks the chapter up by
        // position again.
        builder = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.delete_chapter_cache, mangaInfo.getChapters().get(position).getChapterName()))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyApp app = (MyApp) activity.getApplication();
                        MangaDbUtils.releaseChapterCache(app.getDatabase(), mangaInfo, mangaInfo.getChapters().get(position), app.filesPath);
                        // Runs after releaseChapterCache returns; setListener must have been
                        // called before the user confirms.
                        listener.onChapterRemoved(position);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
    }

    public void setListener(OnChapterRemovedListener listener) {
        this.listener = listener;
    }

    public void show() {
        builder.show();
    }

    public interface OnChapterRemovedListener {
        void onChapterRemoved(int position);
    }
}
