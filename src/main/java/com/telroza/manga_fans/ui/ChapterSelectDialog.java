package com.telroza.manga_fans.ui;

import android.app.Activity;

import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaSource;

// Placeholder while the downloads issue is in progress.
public class ChapterSelectDialog {

    public ChapterSelectDialog(Activity activity, MangaInfo mangaInfo, MangaSource mangaSource, int position) {
    }

    public ChapterSelectDialog setListener(OnDownloadFinishedListener listener) {
        return this;
    }

    public interface OnDownloadFinishedListener {
        void onDownloadFinished(int count, MangaInfo mangaInfo);
    }
}
