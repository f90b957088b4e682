/*
 * Serves a non-paginated site whose popular list is read with GET requests and whose search is a
 * form POST handled outside the shared loader. List, detail and chapter-page bodies come back
 * through onSourceLoaded and are routed by request code to parsers in parsers.first, while chapter
 * bodies arrive in onChapterLoaded. Search skips that path: createSearchTask posts straight to the
 * service, and its own callback starts MangaContentTask. It returns an empty PageLoader so that
 * callers still get a non-null value.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;

import com.telroza.manga_fans.parsers.first.MangaContentTask;
import com.telroza.manga_fans.parsers.first.MangaListTask;
import com.telroza.manga_fans.parsers.first.ImagePageListTask;
import com.telroza.manga_fans.parsers.first.PageLoadTask;
import com.telroza.manga_fans.parsers.first.DetailTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.starf.PageListSort;

import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FunMangaSource extends BaseSource {

    /**
     * Zero-based page of the last list request, set by createListTask.
     */
    protected int pageIndex = 0;
    protected int startPage = 1;
    protected int pageSize = 30;

    public FunMangaSource(){
        this.paginated = false;
        this.imageSelector = ".inner-page>img";
    }
    @Override
    public PageLoader createListTask(int mode, int pageNo) {
        pageIndex = pageNo;
        int page = pageIndex + 1;
        String url = "";
        PageLoader loader = new PageLoader();
        switch (mode) {
            // 3: popular list
            case PageListSort.POPULAR:
                // Page 1 is the bare path; pageNo 2 gives page 3 and "/popular-manga/3".
                if (page == 1) {
                    url = source.getMangaDemo()+ "/popular-manga";
                } else {
                    url = source.getMangaDemo()+ "/popular-manga/" + page;
                }
                // 5 * 60000 = 300000 ms of cache. Other mode values return an unconfigured
                // loader.
                loader = createTask(url, 5 * 60000, 856);
                break;

        }
        return loader;
    }


    @Override
    public void onSourceLoaded(String result, String url, int requestCode) {
        // requestCode: 856 list page, 720 manga detail, 799/893 chapter pages, 834 search results
        switch (requestCode) {
            case 856:
                new MangaListTask(this).execute(new String[]{result});
                break;
            case 720:
                new DetailTask(this).execute(new String[]{result, url});
                break;
            case 893:
                new PageLoadTask(this, false).execute(new String[]{result, url});
                break;
            case 799:
                new PageLoadTask(this, true).execute(new String[]{result, url});
                break;
            case 834:
                tasks.add(new MangaContentTask(this).execute(new String[]{result}));
                break;
        }
    }

    @Override
    public void onFailure(Throwable ex, boolean isOnCallback) {
        if(getChapterListener()!=null){
            getChapterListener().onLoadError(ex);
        }
    }

    @Override
    public void onChapterLoaded(String result, String url, int requestCode, MangaInfo mangaInfo, Chapter chapter) {
        // Splits the chapter body into its image pages for the given manga and chapter; the task
        // is not kept in tasks.
        ImagePageListTask pagesTask = new ImagePageListTask(this, mangaInfo, chapter);
        pagesTask.execute(new String[]{result});
    }

    @Override
    public PageLoader createSearchTask(String key, int pageNo) {
        // pageNo is not used: the search has a single page. Results reach MangaContentTask
        // through the callback below, not through onSourceLoaded.
        setStartPage(0);
        RequestParams params = new RequestParams("http://www.funmanga.com/service/advanced_search");
        // All form fields travel as one pre-encoded string and only the manga name varies.
        // Uri.encode keeps characters such as & or = in the key from breaking the form.
        String paramStr = "type=all&manga-name=" + Uri.encode(key) + "&author-name=&artist-name=&status=both";
        params.addBodyParameter("",paramStr, "application/x-www-form-urlencoded");
        String headerText = "authority:www.readmng.com\n" +
                "scheme:https\n" +
                "accept:*/*\n" +
                "x-requested-with:XMLHttpRequest";
        String[] mHeaders = headerText.split("\n");
        for (int i = 0; i < mHeaders.length; i++) {
            String[] split = mHeaders[i].split(":", 2);
            params.addHeader(split[0], split[1]);
        }
        // xUtils reads the result type from the callback's type argument.
        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                parseSearchResult(result);
            }
            public void parseSearchResult(String html){
                // Runs from the xUtils success callback; the task receives the raw HTML, the same
                // input the 834 branch of onSourceLoaded would hand it.
                MangaContentTask mangaContentTask = new MangaContentTask(FunMangaSource.this);
                mangaContentTask.execute(new String[]{html});
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Search errors are printed and go to the filter; the chapter listener is not told.
                System.out.println(ex.getMessage());
                getFilter().onSearchError(new IOException(ex));
            }
            @Override
            public void onCancelled(CancelledException cex) {

            }
            @Override
            public void onFinished() {

            }
        };
        // The POST runs asynchronously and the method returns before any result, so the returned
        // loader carries nothing of this search.
        x.http().post(params, callback);
        return new PageLoader();
    }


    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {

    }
}
