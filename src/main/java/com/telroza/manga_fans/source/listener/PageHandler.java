/*
 * Result of a refresh: the reloaded MangaInfo, or the exception that stopped it.
 */
package com.telroza.manga_fans.source.listener;

import com.telroza.manga_fans.sqlEntrity.MangaInfo;

/**
 * Receives a manga's details reloaded to look for new chapters.
 */
public interface PageHandler {
    void onMangaRefreshed(MangaInfo mangaInfo);

    void onRefreshError(Exception exception);
}
