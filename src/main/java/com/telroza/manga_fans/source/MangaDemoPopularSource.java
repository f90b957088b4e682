/*
 * Builds popular-list and search URLs for a site and maps each downloaded body to an HTML parser
 * from parser.html by request code. createListTask and createSearchTask pass a URL, a cache age
 * and a request code to createTask. onSourceLoaded dispatches list, detail, chapter-page and
 * search bodies, and onChapterLoaded turns a chapter body into image pages. Search and
 * chapter-page tasks are kept in tasks; list and detail tasks are not.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;

import com.telroza.manga_fans.parser.html.PageSelectTask;
import com.telroza.manga_fans.parser.html.PageListTask;
import com.telroza.manga_fans.parser.html.SeriesListTask;
import com.telroza.manga_fans.parser.html.SeriesListPagedTask;
import com.telroza.manga_fans.parser.html.MangaDetailTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.starf.PageListSort;

import org.xutils.common.Callback;

/**
 * Non-paginated source with the "#manga_viewer>a>img" selector. Unlike MangaDemoSource it has no
 * mode 0 list.
 */
public class MangaDemoPopularSource extends BaseSource {

    /**
     * Zero-based page of the last list request.
     */
    protected int pageIndex = 0;
    protected int startPage = 437;
    protected int pageSize = 30;

    public MangaDemoPopularSource(){
        this.paginated = false;
        this.imageSelector = "#manga_viewer>a>img";
    }

    @Override
    public PageLoader createListTask(int mode, int pageNo) {
        pageIndex=pageNo;
        int page=pageIndex+1;
        String url ="";
        PageLoader loader = new PageLoader();
        switch (mode){
            // 3: popular list
            case PageListSort.POPULAR:
                // pageNo 0 gives the bare "/popular-manga", and pageNo 4 gives page 5 and
                // "/popular-manga/5".
                if(page==1){
                    url=source.getMangaDemo()+"/popular-manga";
                }else{
                    url=source.getMangaDemo()+"/popular-manga/"+page;
                }
                // 86*100000 = 8600000 ms, about 2.4 hours of cache. Other mode values return
                // an unconfigured loader.
                loader=createTask(url,86*100000,856);
                break;

        }
        return loader;
    }


    @Override
    public void onSourceLoaded(String result, String url, int requestCode) {
        // requestCode: 856 list page, 720 manga detail, 799/893 chapter pages, 834 search results
        switch (requestCode){
            case 856:
                new SeriesListTask(this).execute(new String[]{result});
                break;
            case 720:
                new MangaDetailTask(this).execute(new String[]{result,url});
                break;
            case 893:
                new PageListTask(this,false).execute(new String[]{result, url});
                break;
            case 799:
                // 799 and 893 share one parser; the boolean passed in is the only difference.
                new PageListTask(this,true).execute(new String[]{result, url});
                break;
            case 834:
                 tasks.add(new SeriesListPagedTask(this).execute(new String[]{result}));
                break;
        }
    }


    /**
     * Load failures are not forwarded anywhere from this source.
     */
    @Override
    public void onFailure(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onChapterLoaded(String result, String url, int requestCode, MangaInfo mangaInfo, Chapter chapter) {
        // The chapter body is parsed into image pages for the given manga and chapter.
        PageSelectTask pagesTask = new PageSelectTask(this,mangaInfo,chapter);
        tasks.add(pagesTask.execute(new String[]{result}));

    }

    @Override
    public PageLoader createSearchTask(String key, int pageNo) {
        int page=pageNo+1;
        String url;

        // Search pages count from 1, and page 1 omits the page parameter, while pageNo 1 adds
        // "&page=2". The key is URI-encoded and results are cached for 120*60000 ms, two hours.
        if(page==1){
            url=source.getMangaDemo()+"/manga-search?key="+Uri.encode(key);
        }else{
            url=source.getMangaDemo()+"/manga-search?key="+Uri.encode(key)+"&page="+page;
        }
        return createTask(url,120*60000,834);

    }


    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {

    }
}
