/*
 * Builds request loaders for one site's popular list and keyword search, then routes each fetched
 * HTML page to a parsing task picked by its numeric request code. Each request code given to
 * createTask, 856 for the popular list and 834 for search, has a matching case in onSourceLoaded.
 * Codes 893, 799 and 720 route to page-list and detail tasks. Chapter HTML goes to ChapterPageTask
 * through onChapterLoaded. Failures reach the chapter listener only when one is set, and
 * cancellations are ignored.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;

import com.telroza.manga_fans.parsing.mangatown.ChapterPageTask;
import com.telroza.manga_fans.parsing.mangatown.MangaDetailTask;
import com.telroza.manga_fans.parsing.mangatown.MangaListTask;
import com.telroza.manga_fans.parsing.mangatown.MangaSearchTask;
import com.telroza.manga_fans.parsing.mangatown.PageUrlListTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.starf.PageListSort;

import org.xutils.common.Callback;

public class MangaTownParser extends BaseSource {

    protected int page = 0;
    protected int firstPage = 1;
    protected int pageSize = 30;

    public MangaTownParser() {
        this.paginated = false;
        // CSS selector for the page image: an img directly inside a link directly inside the
        // element with id viewer.
        this.imageSelector = "#viewer>a>img";
    }

    @Override
    public PageLoader createListTask(int order, int page) {
        // Stored in the field so the rest of the source sees the zero-based page last requested.
        this.page = page;
        // This empty loader is returned unchanged for any order other than POPULAR.
        PageLoader loader = new PageLoader();
        switch (order) {
            case PageListSort.POPULAR:
                // The site counts pages from 1 and its first page has no number: page 0 gives
                // "/hot/", page 1 gives "/hot/2.htm".
                int sitePage = this.page + 1;
                if (sitePage >= 2) {
                    loader = createTask(source.getMangaDemo() + "/hot/" + sitePage + ".htm", 0, 856);
                } else {
                    loader = createTask(source.getMangaDemo() + "/hot/", 0, 856);
                }
        }
        return loader;
    }


    @Override
    public void onSourceLoaded(String html, String url, int request) {
        switch (request) {
            case 856:
                // The list task is not added to tasks, unlike the search task below.
                new MangaListTask(this).execute(new String[]{html});
                break;

            case 893:
                new PageUrlListTask(this, false).execute(new String[]{html, url});
                break;

            case 799:
                new PageUrlListTask(this, true).execute(new String[]{html, url});
                break;

            case 720:
                new MangaDetailTask(this).execute(new String[]{html, url});
                break;
            case 834:
                // execute returns the task itself, so the running search is kept in tasks.
                this.tasks.add(new MangaSearchTask(this).execute(new String[]{html}));
                break;
        }
    }

    @Override
    public void onChapterLoaded(String html, String url, int request, MangaInfo info, Chapter chapter) {

        new ChapterPageTask(this, info, chapter).execute(new String[]{html});
    }

    @Override
    public PageLoader createSearchTask(String keyword, int page) {

        // Shifted to one-based: page 0 adds no page parameter, page 1 adds "&page=2".
        page = page + 1;
        // Only the name field is filled, with the keyword passed through Uri.encode; every genre
        // filter is sent as 0.
        String url = "http://www.mangatown.com/search.php?name_method=cw&name=" + Uri.encode(keyword)
                + "&author_method=cw&author=&artist_method=cw&artist=&type=&demographic=&genres%5B4+koma%5D=0&genres%5Baction%5D=0&genres%5Badventure%5D=0&genres%5Bcomedy%5D=0&genres%5Bcooking%5D=0&genres%5Bdoujinshi%5D=0&genres%5Bdrama%5D=0&genres%5Becchi%5D=0&genres%5Bfantasy%5D=0&genres%5Bgender+bender%5D=0&genres%5Bharem%5D=0&genres%5Bhistorical%5D=0&genres%5Bhorror%5D=0&genres%5Bmartial+arts%5D=0&genres%5Bmature%5D=0&genres%5Bmecha%5D=0&genres%5Bmusic%5D=0&genres%5Bmystery%5D=0&genres%5Bone+shot%5D=0&genres%5Bpsychological%5D=0&genres%5Breverse+harem%5D=0&genres%5Bromance%5D=0&genres%5Bschool+life%5D=0&genres%5Bsci+fi%5D=0&genres%5Bslice+of+life%5D=0&genres%5Bsports%5D=0&genres%5Bsupernatural%5D=0&genres%5Bsuspense%5D=0&genres%5Btragedy%5D=0&genres%5Bvampire%5D=0&genres%5Bwebtoons%5D=0&genres%5Byoukai%5D=0&released_method=eq&released=&rating_method=eq&rating=&is_completed=&advopts=1";

        if (page > 1) {
            url += "&page=" + page;
        }
        // Code 834 makes onSourceLoaded hand the response to MangaSearchTask.
        return createTask(url, 60000, 834);
    }

    @Override
    public void onFailure(Throwable ex, boolean isOnCallback) {
        // Without a chapter listener the error is dropped.
        if (getChapterListener() != null) {
            getChapterListener().onLoadError(ex);
        }

    }

    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {

    }


}
