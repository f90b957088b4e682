/*
 * Holds the activity, the chapter index and the manga until populateList builds and shows the
 * dialog. setAdapter must come first, and dismiss works only after populateList.
 */
package com.telroza.manga_fans.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.telroza.manga_fans.adapter.ChapterListAdapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

/**
 * The manga's chapters, from the reader. The caller's adapter handles the row clicks.
 */
public class PageChapterDialog {
    private final Activity activity;
    private final int chapterIndex;
    private final MangaInfo mangaInfo;
    /**
     * Set from outside; with a null adapter the list shows no rows.
     */
    private ChapterListAdapter adapter;
    private AlertDialog dialog;

    public PageChapterDialog(Activity activity, int chapterIndex, MangaInfo mangaInfo) {
        this.activity = activity;
        this.chapterIndex = chapterIndex;
        this.mangaInfo = mangaInfo;
    }

    public void setAdapter(ChapterListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Shows the list, scrolled to the chapter being read.
     */
    public void populateList() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.scrollToPosition(chapterIndex);
        // Each call shows a new dialog and replaces the reference, so dismiss closes only the
        // latest one.
        dialog = new AlertDialog.Builder(activity).setTitle(mangaInfo.getName()).setView(list).show();
    }

    public void dismiss() {
        // Throws NullPointerException if populateList has not run, since dialog is still null.
        dialog.dismiss();
    }
}
