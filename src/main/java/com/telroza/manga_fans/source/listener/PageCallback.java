/*
 * Download callbacks in two steps: first the chapter's resolved page list, or the IOException that
 * stopped resolving it; then, for each page, either a saved notice or the error that stopped it.
 * Each page callback carries its manga and chapter.
 */
package com.telroza.manga_fans.source.listener;

import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Receives a chapter's page list for download, then each page as its image is saved.
 */
public interface PageCallback {
    void onChapterPagesResolved(MangaInfo mangaInfo, Chapter chapter, ArrayList<MangaPage> mangaPages);

    void onChapterPagesResolveError(IOException e);

    /** forceOK is true when the image file was already saved and was not downloaded again. */
    void onPageSaved(MangaInfo mangaInfo, Chapter chapter, MangaPage mangaPage, boolean forceOK);

    void onPageError(MangaInfo mangaInfo, Chapter chapter, MangaPage mangaPage, Throwable throwable);
}
