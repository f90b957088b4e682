/*
 * Builds request URLs for a paginated, directory-style site and turns each downloaded body into a
 * parsing task chosen by request code. createListTask and createSearchTask pass a URL, a cache age
 * and a request code to createTask. When a body arrives, onSourceLoaded switches on that code to
 * pick a parser from the scripted package, and chapter bodies come in through onChapterLoaded
 * instead. Of these tasks, only search tasks are kept in tasks.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;

import com.telroza.manga_fans.source.scripted.DetailInfoTask;
import com.telroza.manga_fans.source.scripted.LatestListTask;
import com.telroza.manga_fans.source.scripted.ScriptPageListTask;
import com.telroza.manga_fans.source.scripted.ScriptPagesTask;
import com.telroza.manga_fans.source.scripted.SearchListTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.starf.PageListSort;

import org.xutils.common.Callback;

public class FreeMangaSource extends BaseSource {

    /**
     * Zero-based page of the last list request, overwritten by each createListTask call.
     */
    protected int pageIndex=0;
    protected int startPage=1;
    protected int pageSize=30;

    public FreeMangaSource(){
        this.paginated = true;
        this.imageSelector = "#viewer>a>img";
    }

    @Override
    public PageLoader createListTask(int mode, int pageNo) {
        pageIndex=pageNo;
        String url="";
        PageLoader loader = new PageLoader();
        // The site counts pages from 1: pageNo 0 loads the bare "/directory", and pageNo 1 gives
        // pageNumer 2 and "/directory/?p=2".
        int pageNumer=pageIndex+1;
        switch (mode){
            // 3: popular list
            case PageListSort.POPULAR:
                if(pageNumer>=2){
                    url=source.getMangaDemo()+"/directory/?p="+pageNumer;
                }else{
                    url = source.getMangaDemo()+"/directory";
                }
                // 5 * 60000 = 300000 ms of cache. Other mode values return an unconfigured
                // PageLoader, never null.
                loader=createTask(url,5 * 60000, 856);
                break;
        }
        return loader;
    }


    @Override
    public void onSourceLoaded(String result, String url, int requestCode) {

        // requestCode: 856 list page, 799/893 chapter pages, 720 manga detail, 834 search results
        switch (requestCode){
            case 856:
                new LatestListTask(this).execute(new String[]{result});

                break;
            case 799:
                // The next chapter's body is parsed, as in the 893 case.
                new ScriptPageListTask(this, true).execute(new String[]{result, url});
                break;
            case 893:
                new ScriptPageListTask(this, false).execute(new String[]{result, url});
                break;
            case 720:
                new DetailInfoTask(this).execute(new String[]{result, url});
                break;
            case 834:
                tasks.add(new SearchListTask(this).execute(new String[]{result}));
                break;
        }
    }

    @Override
    public void onFailure(Throwable ex, boolean isOnCallback) {
        // Errors reach the chapter listener only when one is set; otherwise they are dropped.
        if(getChapterListener()!=null){
            getChapterListener().onLoadError(ex);
        }
    }

    @Override
    public void onChapterLoaded(String result, String url, int requestCode, MangaInfo mangaInfo, Chapter chapter) {
        // The chapter body is parsed into image pages together with the manga and chapter it
        // belongs to; this task is not kept in tasks.
        ScriptPagesTask pagesTask = new ScriptPagesTask(this, mangaInfo, chapter);
        pagesTask.execute(new String[]{result});
    }

    @Override
    public PageLoader createSearchTask(String key, int pageNo) {
        int page=pageNo+1;
        // Search uses a fixed host rather than source.getMangaDemo(), and the key is URI-encoded
        // so spaces and symbols survive. Page 1 has no p parameter, while pageNo 2 adds "&p=3".
        // 86000000 ms is about 23.9 hours of cache.
        String url="https://freemanga.to/search?q="+Uri.encode(key);
        if(page>1){
            url+="&p="+page;
        }
        return createTask(url, 86000000, 834);
    }

    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {
    }
}
