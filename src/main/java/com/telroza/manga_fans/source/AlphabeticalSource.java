/*
 * Binds one manga site to the shared BaseSource flow. List and search requests become PageLoader
 * requests tagged with request codes, and when a page's HTML arrives, onSourceLoaded picks the
 * parser task by that code. Every parser task started here is kept in the inherited tasks list, so
 * cancelAll can stop it. Load failures reach the chapter listener when one is set.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;

import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.starf.PageListSort;
import com.telroza.manga_fans.task.ChapterPagesTask;
import com.telroza.manga_fans.task.MangaInfoTask;
import com.telroza.manga_fans.task.MangaListTask;
import com.telroza.manga_fans.task.PageMenuTask;
import com.telroza.manga_fans.task.PopularMangaTask;
import com.telroza.manga_fans.task.SearchMangaTask;

import org.xutils.common.Callback;

public class AlphabeticalSource extends BaseSource{
    /**
     * Zero-based page asked for last; the popular URL multiplies it by 30 to get an item offset.
     */
    protected int pageIndex = 0;
    protected int initialPage = 1;
    /**
     * Hides BaseSource.pageSize, so getPageSize still returns the base field.
     */
    protected int pageSize = 30;

    public AlphabeticalSource() {
        this.paginated = false;
        this.imageSelector = "#imgholder>a>img";
    }

    @Override
    public PageLoader createListTask(int mode, int pageIndex) {
        this.pageIndex = pageIndex;
        PageLoader pageLoader = new PageLoader();
        switch (mode) {
            // Mode 0 runs the list parser straight on the alphabetical URL with no PageLoader
            // request, and the method returns the bare loader made above, which has no URL or
            // listener.
            case 0:
                tasks.add(new MangaListTask(this).execute(source.getMangaDemo() + "/alphabetical"));
                break;
            case PageListSort.POPULAR:
                // Example: pageIndex 2 gives /popular/60, and pageIndex 0 gives /popular/0.
                String indexURL = source.getMangaDemo() + "/popular/" + (this.pageIndex*30);
                pageLoader =  createTask(indexURL, 8600000, 856);
                break;
        }
        return pageLoader;
    }

    @Override
    public void onSourceLoaded(String html, String url, int requestCode) {
        // Each code matches the builder that made the request: 720 from createMangaTask and
        // createMangaRefreshTask, 799 from createImageTask, 834 from createSearchTask, 856 from
        // the popular list and 893 from createChapterTask. Any other code is ignored.
        switch (requestCode) {
            case 720:
                tasks.add(new MangaInfoTask(this).execute(new String[]{html, url}));
                break;
            case 799:
                tasks.add(new PageMenuTask(this, true).execute(new String[]{html, url}));
                break;
            case 834:
                tasks.add(new SearchMangaTask(this).execute(new String[]{html}));
                break;
            case 856:
                tasks.add(new PopularMangaTask(this).execute(new String[]{html}));
                break;
            case 893:
                tasks.add(new PageMenuTask(this, false).execute(new String[]{html, url}));
                break;
        }
    }

    @Override
    public void onLoadCancelled(Callback.CancelledException cancelledException) {
    }

    @Override
    public void onChapterLoaded(String html, String url, int requestCode, MangaInfo mangaInfo, Chapter chapter) {
        tasks.add(new ChapterPagesTask(this, mangaInfo, chapter).execute(new String[]{html}));
    }

    @Override
    public PageLoader createSearchTask(String keywords, int page) {
        String initURL = source.getMangaDemo() + "/search/?w=" + Uri.encode(keywords);
        // The offset is in steps of 30: page 2 sends &p=60.
        String queryURL = initURL + "&p=" + (page*30);
        return createTask(queryURL, 2*60*60*1000, 834);
    }

    @Override
    public void onFailure(Throwable exception, boolean isOnCallback) {
        // Only the chapter listener hears of failures; without one the error is dropped.
        if (getChapterListener()!=null) getChapterListener().onLoadError(exception);
    }
}
