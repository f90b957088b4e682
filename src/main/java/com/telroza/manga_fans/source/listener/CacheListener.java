/*
 * Per-page callbacks for pages loaded, loaded ahead or failed, plus one signal when all pages are
 * loaded and one when loading ahead ends.
 */
package com.telroza.manga_fans.source.listener;

import com.telroza.manga_fans.sqlEntrity.MangaPage;

/**
 * Receives the reader's pages as their image addresses are resolved.
 */
public interface CacheListener {
    void onPageLoaded(MangaPage page);

    void onPagePreloaded(MangaPage page);

    void onPageError(MangaPage page);

    void onAllPagesLoaded();

    void onPreloadFinished();
}
