/*
 * Adapts one paged manga site to the BaseSource flow. List requests number pages from 1 on the
 * site, search is one fixed query, and chapter requests go through PageLoader's query methods
 * rather than the plain load ones. When HTML returns, onSourceLoaded starts the parser task for
 * its request code; only search parsing and chapter-page parsing are kept in tasks for cancelAll.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;

import com.telroza.manga_fans.parser.secondary.DetailHtmlTask;
import com.telroza.manga_fans.parser.secondary.JsonChapterPagesTask;
import com.telroza.manga_fans.parser.secondary.JsonPageTask;
import com.telroza.manga_fans.parser.secondary.MangaListPagedTask;
import com.telroza.manga_fans.parser.secondary.MangaListTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.starf.PageListSort;

import org.xutils.common.Callback;

public class MangaHubSource extends BaseSource{
    /**
     * Zero-based page from the last createListTask call.
     */
    protected int createdPageIndex = 0;
    protected int resultLimit = 699;
    /**
     * Hides BaseSource.pageSize, so getPageSize still returns the base value.
     */
    protected int pageSize = 30;

    public MangaHubSource() {
        this.paginated = true;
        this.imageSelector = "#imgholder>a>img";
    }

    @Override
    public PageLoader createListTask(int mode, int pageIndex) {
        this.createdPageIndex = pageIndex;
        PageLoader pageLoader = new PageLoader();
        // Only the popular mode builds a request; any other mode returns an empty loader.
        switch (mode) {
            case PageListSort.POPULAR:
                // The site counts pages from 1: pageIndex 0 asks for /popular itself, pageIndex 2
                // for /popular/page/3.
                int index = pageIndex + 1;
                String indexURL = source.getMangaDemo() + "/popular";
                if (index != 1) {
                    indexURL = indexURL + "/page/" + index;
                }
                pageLoader = createTask(indexURL, 8600000, 856);
                break;
        }
        return pageLoader;
    }

    @Override
    public void onSourceLoaded(String html, String url, int requestCode) {
        // Detail, page and list tasks are not added to tasks, so cancelAll cannot stop them; code
        // 799 is received and ignored.
        switch (requestCode) {
            case 720:
                new DetailHtmlTask(this).execute(new String[]{html, url});
                break;
            case 893:
                new JsonPageTask(this, false).execute(new String[]{html, url});
                break;
            case 799:
                break;
            case 834:
                tasks.add(new MangaListPagedTask(this).execute(new String[]{html}));
                break;
            case 856:
                new MangaListTask(this).execute(new String[]{html});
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
    public PageLoader createChapterTask(MangaInfo mangaInfo, Chapter chapter) {
        PageLoader pageLoader = new PageLoader();
        pageLoader.setListener(this, 893);
        pageLoader.queryChapter(chapter.getChapterURL(), 86000);
        return pageLoader;
    }

    @Override
    public PageLoader createPageListTask(MangaInfo mangaInfo, Chapter chapter) {
        String url = chapter.getChapterURL();
        PageLoader pageLoader = new PageLoader();
        pageLoader.setListener(this, 468);
        pageLoader.queryChapterCached(url, 86000000, mangaInfo, chapter);
        return pageLoader;
    }

    @Override
    public PageLoader createSearchTask(String keywords, int page) {
        // Keywords are encoded into the query string. The search has a single page.
        setStartPage(0);
        String queryURL = "https://mangahub.io/search?q=" + Uri.encode(keywords) + "&order=POPULAR&genre=all";
        return createTask(queryURL, 2*60*60*1000, 834);
    }

    @Override
    public void onChapterLoaded(String html, String url, int requestCode, MangaInfo mangaInfo, Chapter chapter) {
        // Chapter HTML is handed to the JSON chapter-pages task, which is tracked for cancelAll.
        tasks.add(new JsonChapterPagesTask(this, mangaInfo, chapter).execute(new String[]{html}));
    }
}
