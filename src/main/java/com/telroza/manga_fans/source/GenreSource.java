/*
 * Builds list and search URLs for a non-paginated genre site and routes downloaded bodies to
 * parsers by request code. List pages go to MangaSearchTask, chapter pages to PageListTask and
 * search results to SearchPagedTask. There is no 720 branch, so detail responses are not parsed
 * here. Failures and cancellations are ignored.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;

import com.telroza.manga_fans.parse.ChapterPagesTask;
import com.telroza.manga_fans.parse.PageListTask;
import com.telroza.manga_fans.parse.SearchPagedTask;
import com.telroza.manga_fans.search.MangaSearchTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.starf.PageListSort;

import org.xutils.common.Callback;

public class GenreSource extends BaseSource {

    /**
     * Zero-based page of the last list request.
     */
    protected int pageIndex = 0;
    protected int startPage = 1;
    protected int pageSize = 30;

    public GenreSource(){
        this.paginated = false;
        this.imageSelector = "#imgholder>a>img";
    }

    @Override
    public PageLoader createListTask(int mode, int pageNo) {
        pageIndex=pageNo;
        int page=pageIndex+1;
        String url ="";
        PageLoader loader = new PageLoader();
        switch (mode){
            // 3: popular list, the first page is the site root
            case PageListSort.POPULAR:
                // pageNo 0 uses the site root instead, and pageNo 1 gives page 2 and
                // "/Genre/All/2". 86*100000 ms is 8600000 ms, about 2.4 hours of cache.
                url=source.getMangaDemo()+"/Genre/All/"+page;
                if(pageNo==0){
                    url=source.getMangaDemo();
                }
                loader=createTask(url,86*100000,856);
                break;

        }
        return loader;
    }


    @Override
    public void onSourceLoaded(String result, String url, int requestCode) {

        // requestCode: 856 list page, 799/893 chapter pages, 834 search results
        switch (requestCode){
            case 856:
                new MangaSearchTask(this).execute(new String[]{result});
                break;
            case 893:
                new PageListTask(this,false).execute(new String[]{result, url});
                break;
            case 799:
                new PageListTask(this,true).execute(new String[]{result, url});
                break;
            case 834:

                tasks.add( new SearchPagedTask(this).execute(new String[]{result}));
                break;
        }
    }


    @Override
    public void onFailure(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onChapterLoaded(String result, String url, int requestCode,MangaInfo mangaInfo,Chapter chapter) {
        ChapterPagesTask pagesTask = new ChapterPagesTask(this,mangaInfo,chapter);
        // The chapter-page task is kept in tasks, like the search task.
        tasks.add(pagesTask.execute(new String[]{result}));
    }

    @Override
    public PageLoader createSearchTask(String key, int pageNo) {
        String url = source.getMangaDemo()+"/search/?w="+Uri.encode(key);
        PageLoader pageLoader;
        // p is a result offset, not a page number: at 30 results per page, pageNo 2 asks for p=60.
        // Results are cached for 120*60000 = 7200000 ms, two hours.
        url+="&p="+(pageNo*30);
        pageLoader=createTask(url,120*60000,834);
        return pageLoader;

    }


    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {

    }
}
