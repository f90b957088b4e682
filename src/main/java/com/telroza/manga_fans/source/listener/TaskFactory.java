/*
 * Three callbacks: the opened chapter's pages, the following chapter's pages loaded ahead, and the
 * IOException if loading fails.
 */
package com.telroza.manga_fans.source.listener;

import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Receives a chapter's page list for the reader: the chapter being opened, or the next chapter
 * loaded ahead.
 */
public interface TaskFactory {
    void onPagesLoaded(ArrayList<MangaPage> pages);

    void onPreloadPagesLoaded(ArrayList<MangaPage> pages);

    void onLoadError(IOException error);
}
