/*
 * Builds list and search URLs for a site and routes downloaded bodies to parsers in parsers.second
 * by request code. Mode 0 differs from the other list modes: it starts MangaListTask on a URL at
 * once and keeps it in tasks instead of going through createTask, so the loader it returns is
 * unconfigured. The popular-list, search and chapter flows match MangaDemoPopularSource but use
 * their own parser classes.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;

import com.telroza.manga_fans.parse.MangaListTask;
import com.telroza.manga_fans.parsers.second.SeriesDetailTask;
import com.telroza.manga_fans.parsers.second.SeriesListTask;
import com.telroza.manga_fans.parsers.second.SeriesPageListTask;
import com.telroza.manga_fans.parsers.second.SeriesPageLoadTask;
import com.telroza.manga_fans.parsers.second.SeriesPagedListTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.starf.PageListSort;

import org.xutils.common.Callback;

public class MangaDemoSource extends BaseSource {

    /**
     * Zero-based page of the last list request, rewritten by createListTask.
     */
    protected int pageIndex = 0;
    protected int startPage = 439;
    protected int pageSize = 30;

    public MangaDemoSource(){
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
            // 0: latest list, 3: popular list
            case 0:
                // The task gets a URL string, not a downloaded body, and this branch ignores page,
                // so every call asks for the same "/popular" page.
                tasks.add(new MangaListTask(this).execute(source.getMangaDemo()+"/popular"));
                break;
            case PageListSort.POPULAR:
                // pageNo 0 gives "/popular-manga" and pageNo 2 gives "/popular-manga/3"; both are
                // cached for 86*100000 = 8600000 ms.
                if(page==1){
                    url=source.getMangaDemo()+"/popular-manga";
                }else{
                    url=source.getMangaDemo()+"/popular-manga/"+page;
                }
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
                new SeriesDetailTask(this).execute(new String[]{result,url});
                break;
            case 893:
                new SeriesPageLoadTask(this,false).execute(new String[]{result, url});
                break;
            case 799:
                new SeriesPageLoadTask(this,true).execute(new String[]{result, url});
                break;
            case 834:
                tasks.add(new SeriesPagedListTask(this).execute(new String[]{result}));
                break;
        }
    }


    /**
     * Failures are ignored for this source.
     */
    @Override
    public void onFailure(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onChapterLoaded(String result, String url, int requestCode,MangaInfo mangaInfo, Chapter chapter) {
        // Chapter-page tasks are kept in tasks along with search tasks.
        SeriesPageListTask pagesTask = new SeriesPageListTask(this,mangaInfo,chapter);
        tasks.add(pagesTask.execute(new String[]{result}));
    }

    @Override
    public PageLoader createSearchTask(String key, int pageNo) {
        int page=pageNo+1;
        String url = source.getMangaDemo()+"/manga-search?key="+Uri.encode(key);
        // Page 1 has no page parameter, and pageNo 3 appends "&page=4". Results are cached for two
        // hours.
        if(page!=1){
            url+="&page="+page;
        }
        return createTask(url,120*60000,834);
    }


    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {

    }
}
