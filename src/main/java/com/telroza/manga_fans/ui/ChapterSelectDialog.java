/*
 * Builds a chapter list inside an AlertDialog whose adapter reports selection changes back here,
 * keeping the title count and the download button in step. The dialog is shown in the constructor,
 * so setListener must be called right after it, before the user can confirm. Confirming walks the
 * adapter's selection array, marks each picked chapter in the database, flags the manga and hands
 * the count to the listener.
 */
package com.telroza.manga_fans.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telroza.manga_fans.MyApp;
import com.telroza.manga_fans.R;
import com.telroza.manga_fans.adapter.ChapterSelectAdapter;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.util.DisplayUtils;

import org.xutils.DbManager;

/**
 * Lists a manga's chapters to pick the ones to download, and shows itself when constructed.
 * Confirming marks the picked chapters for caching and reports their count to the listener,
 * which starts the download.
 */
public class ChapterSelectDialog implements ChapterSelectAdapter.SelectionListener {
    private final Activity activity;
    private final MangaInfo mangaInfo;
    private final DbManager db;
    private final ChapterSelectAdapter adapter;
    private final AlertDialog dialog;
    private OnDownloadFinishedListener listener;
    /**
     * Number of picked rows as of the last onSelectionChanged; markSelected passes it on without
     * counting again.
     */
    private int count = 0;

    public ChapterSelectDialog(Activity activity, MangaInfo mangaInfo, MangaSource mangaSource, int position) {
        this.activity = activity;
        this.mangaInfo = mangaInfo;
        db = ((MyApp) activity.getApplication()).getDatabase();
        adapter = new ChapterSelectAdapter(this, mangaInfo, mangaSource, db, !DisplayUtils.isDarkTheme(activity), position);
        adapter.setSelectionListener(this);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Opens on the chapter the caller starts from, the last read one.
        list.scrollToPosition(position);
        // AlertDialog calls the positive handler, and so markSelected, before it dismisses. The
        // neutral button gets a null listener here and a View listener after show(); the View
        // listener replaces the dialog's own, which would dismiss after the click.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.save_manga)
                .setView(list)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        markSelected();
                    }
                })
                .setNeutralButton(R.string.select_all, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Select all inverts the selectable rows and keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.toggleAll();
            }
        });
        // Runs after show() because getButton returns null before the dialog is created; it sets
        // the first title and disables download when nothing starts out selected.
        onSelectionChanged(adapter.getSelected());
    }

    public ChapterSelectDialog setListener(OnDownloadFinishedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The title counts the picked chapters; downloading needs at least one.
     */
    @Override
    public void onSelectionChanged(Boolean[] selected) {
        count = 0;
        // Each element is unboxed, so a null entry throws NullPointerException. Example: {true,
        // false, true} gives count 2, the title shows 2 and download is enabled; all false gives 0
        // and a disabled button.
        for (Boolean s : selected) {
            if (s) count++;
        }
        dialog.setTitle(activity.getString(R.string.chapters_selected, count));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(count > 0);
    }

    private void markSelected() {
        Boolean[] selected = adapter.getSelected();
        // Index i of the selection is index i of mangaInfo's chapter list, so the adapter's array
        // must follow the same order and be no longer than that list.
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                Chapter ch = mangaInfo.getChapters().get(i);
                // Each chapter gets its manga's id before being marked, linking the stored chapter
                // row to the manga.
                ch.setManga_info_id(mangaInfo.getId());
                MangaDbUtils.markChapterForCache(db, ch);
            }
        }
        // Above -2 the manga is on the download list; the listener saves it.
        mangaInfo.setWillCache(-1);
        // The listener receives the MangaInfo with willCache already set to -1.
        listener.onDownloadFinished(count, mangaInfo);
    }

    public interface OnDownloadFinishedListener {
        void onDownloadFinished(int count, MangaInfo mangaInfo);
    }
}
