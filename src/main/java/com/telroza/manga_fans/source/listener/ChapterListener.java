/*
 * Callbacks a source uses for its popular list: each page's manga, a load failure, or no list at
 * all.
 */
package com.telroza.manga_fans.source.listener;

import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

/**
 * Receives a source's popular list, one page at a time.
 */
public interface ChapterListener {
    void onMangaListLoaded(ArrayList<MangaInfo> mangaList);

    void onLoadError(Throwable t);

    /** The source gave no list, or an empty first page. */
    void onSourceUnavailable();
}
