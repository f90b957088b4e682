/*
 * Connects one manga site to the BaseSource flow, with a top-viewed list and a keyword search.
 * Builders make PageLoaders tagged with request codes, and onSourceLoaded starts the matching
 * parser task; only search parsing is tracked for cancelAll. No image loader is made, and load
 * failures reach the chapter listener when one is set.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;

import com.telroza.manga_fans.source.infotop.ChapterPagesParseTask;
import com.telroza.manga_fans.source.infotop.InfoParseTask;
import com.telroza.manga_fans.source.infotop.ListParseTask;
import com.telroza.manga_fans.source.infotop.PagesParseTask;
import com.telroza.manga_fans.source.infotop.UpdateParseTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.starf.PageListSort;

import org.xutils.common.Callback;

public class TopViewSource extends BaseSource {

    public TopViewSource() {
        this.paginated = false;
        this.imageSelector = "";
    }

    @Override
    public PageLoader createListTask(int mode, int pageIndex) {
        // Stores the zero-based index in the inherited currentPage; the URL sends it plus 1, so
        // index 0 requests page=1.
        this.currentPage = pageIndex;
        PageLoader pageLoader = new PageLoader();
        switch (mode) {
            case PageListSort.POPULAR:
                String indexURL = getSource().getMangaDemo() + "/manga_list?type=topview&category=all&state=all&page=" + (currentPage + 1);
                pageLoader = createTask(indexURL, 5*60*1000, 856);
                break;
        }
        return pageLoader;
    }

    @Override
    public void onSourceLoaded(final String html, final String url, int requestCode) {
        // Code 799 is ignored, which matches createImageTask building no loader.
        switch (requestCode) {

            // manga details
            case 720:
                new InfoParseTask(this).execute(new String[]{html, url});
                break;
            case 799:
                break;
            // search results
            case 834:
                tasks.add(new UpdateParseTask(this).execute(new String[]{html}));
                break;
            // popular list
            case 856:
                new ListParseTask(this).execute(new String[]{html});
                break;
            // chapter pages
            case 893:
                new PagesParseTask(this, false).execute(new String[]{html, url});
                break;
        }
    }

    @Override
    public void onFailure(Throwable exception, boolean isOnCallback) {
        // Failures reach the chapter listener only when one is set.
        if (chapterListener!=null) chapterListener.onLoadError(exception);
    }

    @Override
    public void onLoadCancelled(Callback.CancelledException cancelledException) {
    }

    @Override
    public void onChapterLoaded(String html, String url, int requestCode, MangaInfo mangaInfo, Chapter chapter) {
        // Not added to tasks, so cancelAll does not stop chapter-page parsing here.
        new ChapterPagesParseTask(this, mangaInfo, chapter).execute(new String[]{html});
    }

    @Override
    public PageLoader createSearchTask(String keywords, int page) {
        // Spaces become underscores before encoding, so "one piece" is sent as one_piece; the page
        // argument is unused.
        String replaced = keywords.replaceAll(" ", "_");
        String url = source.getMangaDemo() + "/search/" + Uri.encode(replaced);
        return createTask(url, 30*60*1000, 834);
    }

    /**
     * Returns null, so callers have to check the loader before using it.
     */
    @Override
    public PageLoader createImageTask(MangaInfo mangaInfo, Chapter chapter) {

        return null;
    }
}
