/*
 * Connects one manga site to the BaseSource flow, with list pages and search results both
 * addressed by an item offset of 30 per page. Builders turn list and search requests into
 * PageLoaders tagged with request codes, and onSourceLoaded starts the parser task that matches
 * the code of each page that returns. Failures and cancellations are ignored.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;

import com.telroza.manga_fans.parse.ChapterPagesTask;
import com.telroza.manga_fans.parse.MangaDetailTask;
import com.telroza.manga_fans.parse.MangaListTask;
import com.telroza.manga_fans.parse.PageListTask;
import com.telroza.manga_fans.parse.SearchPagedTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.starf.PageListSort;

import org.xutils.common.Callback;

public class PagedSearchSource extends BaseSource{
    /**
     * Zero-based page; the popular URL turns it into an offset of 30 items per page.
     */
    protected int pageIndex = 0;
    protected int initialPage = 1;
    /**
     * Hides BaseSource.pageSize, so getPageSize still returns the base value.
     */
    protected int pageSize = 30;

    public PagedSearchSource() {
        this.paginated = false;
        this.imageSelector = "#imgholder>a>img";
    }

    @Override
    public PageLoader createListTask(int mode, int pageIndex) {
        this.pageIndex = pageIndex;
        PageLoader pageLoader = new PageLoader();
        switch (mode) {
            // Mode 0 parses the popular URL directly through the list task, which is tracked in
            // tasks, and returns the bare loader.
            case 0:
                tasks.add(new MangaListTask(this).execute(source.getMangaDemo() + "/popular"));
                break;
            case PageListSort.POPULAR:
                // Index 0 uses the bare /popular path; index 3 uses /popular/90.
                String indexURL = pageIndex==0 ? source.getMangaDemo() + "/popular" : source.getMangaDemo() + "/popular/" + (this.pageIndex*30);
                pageLoader =  createTask(indexURL, 8600000, 856);
                break;
        }
        return pageLoader;
    }

    @Override
    public void onSourceLoaded(final String html, final String url, int requestCode) {
        // Only search parsing goes into tasks; detail, list and page parsing run untracked, so
        // cancelAll cannot stop them.
        switch (requestCode) {

            // manga details
            case 720:
                new MangaDetailTask(this).execute(new String[]{html, url});
                break;
            case 799:
                new PageListTask(this, true).execute(new String[]{html, url});
                break;
            // search results
            case 834:
                tasks.add(new SearchPagedTask(this).execute(new String[]{html}));
                break;
            // popular list
            case 856:
                new MangaListTask(this).execute(new String[]{html});
                break;
            // chapter pages
            case 893:
                new PageListTask(this, false).execute(new String[]{html, url});
                break;
        }
    }

    @Override
    public void onFailure(Throwable exception, boolean isOnCallback) {
    }

    @Override
    public void onLoadCancelled(Callback.CancelledException cancelledException) {
    }

    @Override
    public PageLoader createSearchTask(String keywords,  int page) {
        String initURL = source.getMangaDemo() + "/search/?w=" + Uri.encode(keywords);
        // Offset in steps of 30: page 0 sends &p=0, page 2 sends &p=60.
        String queryURL = initURL + "&p=" + (page*30);
        return createTask(queryURL, 2*60*60*1000, 834);
    }

    @Override
    public void onChapterLoaded(String html, String url, int requestCode, MangaInfo mangaInfo, Chapter chapter) {
        // Chapter-page parsing is tracked in tasks.
        tasks.add(new ChapterPagesTask(this, mangaInfo, chapter).execute(new String[]{html}));
    }
}
