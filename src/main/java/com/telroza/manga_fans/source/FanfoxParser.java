/*
 * Builds fanfox.net request URLs for the popular list and for search, and routes each downloaded
 * page to the parsing task that matches its request code. createListTask and createSearchTask tag
 * their requests with 856 or 834 through createTask; onSourceLoaded later receives that code with
 * the HTML and starts MangaGridTask or MangaListTask, while chapter HTML goes through
 * onChapterLoaded to ChapterPagesTask. The constructor's settings configure the inherited
 * BaseSource fields for this site.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;

import com.telroza.manga_fans.source.paged.ChapterPagesTask;
import com.telroza.manga_fans.source.paged.MangaDetailTask;
import com.telroza.manga_fans.source.paged.MangaGridTask;
import com.telroza.manga_fans.source.paged.MangaListTask;
import com.telroza.manga_fans.source.paged.PageListTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.starf.PageListSort;

import org.xutils.common.Callback;

/**
 * Source for fanfox.net (Manga Fox), parsed by the source.paged tasks. Its chapter pages each have
 * their own URL, and the image is found there with ".read_img>a>img".
 */
public class FanfoxParser extends BaseSource {

    public FanfoxParser() {
        // Both fields are inherited from BaseSource and are set here, before any request is made.
        this.paginated = false;
        this.imageSelector = ".read_img>a>img";
    }

    @Override
    public PageLoader createListTask(int order, int page) {
        // The list and search paths are not in the code: "/directory/" and "/directory/n.htm",
        // and "search.php?name=", follow Manga Town's layout of the same engine, as the stand-in
        // sites assume. Page 0 gives "/directory/" and page 2 gives "/directory/3.htm".
        PageLoader loader = new PageLoader();
        // Only PageListSort.POPULAR builds a request; any other order returns the fresh PageLoader
        // above, which never went through createTask.
        switch (order) {
            case PageListSort.POPULAR:
                String url = source.getMangaDemo() + "/directory/";
                // Pages are counted from zero here and from one in the URL, so page 1 gives
                // "/directory/2.htm".
                if (page > 0) {
                    url += (page + 1) + ".htm";
                }
                // Passes 5 * 60000, five times the value a search passes, with request code 856,
                // which onSourceLoaded sends to MangaGridTask.
                loader = createTask(url, 5 * 60000, 856);
                break;
        }
        return loader;
    }

    @Override
    public void onSourceLoaded(String html, String url, int request) {
        // 893 and 799 reach the same task and differ only in the boolean passed.
        switch (request) {
            // A request code not listed here matches no case, and its HTML is dropped.
            case 856:
                new MangaGridTask(this).execute(new String[]{html});
                break;
            case 893:
                new PageListTask(this, false).execute(new String[]{html, url});
                break;
            case 799:
                new PageListTask(this, true).execute(new String[]{html, url});
                break;
            case 720:
                new MangaDetailTask(this).execute(new String[]{html, url});
                break;
            case 834:
                // Only this case keeps its task in tasks; the other cases start theirs without
                // keeping them.
                this.tasks.add(new MangaListTask(this).execute(new String[]{html}));
                break;
        }
    }

    @Override
    public void onChapterLoaded(String html, String url, int request, MangaInfo info, Chapter chapter) {
        this.tasks.add(new ChapterPagesTask(this, info, chapter).execute(new String[]{html}));
    }

    @Override
    public PageLoader createSearchTask(String keyword, int page) {
        // Page 0 sends no page parameter, and page 1 sends "&page=2".
        String url = source.getMangaDemo() + "/search.php?name=" + Uri.encode(keyword);
        if (page > 0) {
            url += "&page=" + (page + 1);
        }
        // Code 834 brings the result back to onSourceLoaded, where MangaListTask parses it.
        return createTask(url, 60000, 834);
    }

    @Override
    public void onFailure(Throwable ex, boolean isOnCallback) {
        // Failures reach only the chapter listener, when it is set.
        if (getChapterListener() != null) {
            getChapterListener().onLoadError(ex);
        }
    }

    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {
    }
}
