/*
 * The two outcomes of loading a manga's page: the filled MangaInfo, or the IOException that
 * stopped it.
 */
package com.telroza.manga_fans.source.listener;

import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.io.IOException;

/**
 * Receives a manga's details and chapters, loaded from its page.
 */
public interface DownloadListener {
    void onMangaLoaded(MangaInfo mangaInfo);

    void showLoadError(IOException e);
}
