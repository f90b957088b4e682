/*
 * Adapts one paged manga site to BaseSource: it builds list and search URLs with 1-based page
 * numbers, and on each returned page starts the parser task that matches its request code. Search
 * and chapter-page parsing are tracked in tasks for cancelAll, while the others run untracked.
 * Failures and cancellations are ignored.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;

import com.telroza.manga_fans.source.mangalist.ChapterPagesLoadTask;
import com.telroza.manga_fans.source.mangalist.InfoLoadTask;
import com.telroza.manga_fans.source.mangalist.PagedListTask;
import com.telroza.manga_fans.source.mangalist.PagesLoadTask;
import com.telroza.manga_fans.source.mangalist.SearchListTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.starf.PageListSort;

import org.xutils.common.Callback;

public class MangaParkSource extends BaseSource {

    /**
     * Keeps the zero-based index; only the local parameter is shifted to 1-based below.
     */
    protected int pageIndex = 0;
    protected int resultLimit = 335;
    /**
     * Hides BaseSource.pageSize, so getPageSize still returns the base value.
     */
    protected int pageSize = 30;

    public MangaParkSource() {
        this.paginated = true;
        this.imageSelector = "#viewer>a>img";
    }

    @Override
    public PageLoader createListTask(int mode, int pageIndex) {
        this.pageIndex = pageIndex;
        PageLoader pageLoader = new PageLoader();
        // Only the popular mode builds a request; any other mode returns an empty loader.
        switch (mode) {
            case PageListSort.POPULAR:
                // pageIndex 0 becomes 1 and adds no page parameter; 2 becomes 3 and adds &page=3.
                pageIndex +=1;
                String indexURL = "https://mangapark.me/search?orderby=views";
                if (pageIndex != 1) {
                    indexURL += "&page=" + pageIndex;
                }
                pageLoader = createTask(indexURL, 5*60*1000, 856);

                break;
        }
        return pageLoader;
    }

    @Override
    public void onSourceLoaded(String html, String url, int requestCode) {
        // The popular list, code 856, is parsed by the search-list task, and search results, code
        // 834, by the paged-list task; 799 and 893 share one task with the flag true or false.
        switch (requestCode) {
            case 720:
                new InfoLoadTask(this).execute(new String[]{html, url});
                break;
            case 799:
                new PagesLoadTask(this, true).execute(new String[]{html, url});
                break;
            case 856:
                new SearchListTask(this).execute(new String[]{html});
                break;
            case 834:
                tasks.add(new PagedListTask(this).execute(new String[]{html}));
                break;
            case 893:
                new PagesLoadTask(this, false).execute(new String[]{html, url});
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
    public void onChapterLoaded(String html, String url, int requestCode, MangaInfo mangaInfo, Chapter chapter) {
        tasks.add(new ChapterPagesLoadTask(this, mangaInfo, chapter).execute(new String[]{html}));
    }

    @Override
    public PageLoader createSearchTask(String keywords, int page) {
        String queryURL = "https://mangapark.me/search?q=" + Uri.encode(keywords);
        // page 0 sends no page parameter and page 1 sends &page=2, so the site's first page is
        // reached only with page 0.
        queryURL = page>=1 ? queryURL + "&page=" + (page+1) : queryURL;
        return createTask(queryURL, 1*60*1000, 834);
    }
}
