/*
 * Builds request loaders for a second site and routes fetched HTML to its parsing tasks by request
 * code, in the same way as the mangatown source. Unlike that source, search does not go through
 * createTask. It posts a form straight away and feeds the response to MovieSearchTask from its own
 * callback. It then returns an empty PageLoader. Chapter HTML goes to ChapterImageTask, which is
 * kept in tasks.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;

import com.telroza.manga_fans.parsing.secondsite.ChapterImageTask;
import com.telroza.manga_fans.parsing.secondsite.MovieDetailTask;
import com.telroza.manga_fans.parsing.secondsite.MovieListTask;
import com.telroza.manga_fans.parsing.secondsite.MovieSearchTask;
import com.telroza.manga_fans.parsing.secondsite.PageImageTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.starf.PageListSort;

import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ReadMngParser extends BaseSource {

    protected int page = 0;
    protected int firstPage = 1;
    protected int pageSize = 30;

    public ReadMngParser() {
        this.paginated = true;
        this.imageSelector = "#viewer>a>img";
    }

    @Override
    public PageLoader createListTask(int order, int page) {
        this.page = page;
        PageLoader loader = new PageLoader();
        switch (order) {
            case PageListSort.POPULAR:
                int sitePage = this.page + 1;
                if (sitePage >= 2) {
                    // "/hot-manga" for page 0, "/hot-manga/2" for page 1. Both list requests use
                    // 300000 as the second argument and 856 as the code.
                    loader = createTask(source.getMangaDemo() + "/hot-manga/" + sitePage, 300000, 856);
                } else {
                    loader = createTask(source.getMangaDemo() + "/hot-manga", 300000, 856);
                }
        }
        return loader;
    }


    @Override
    public void onSourceLoaded(String html, String url, int request) {
        // As in the mangatown source, 893 and 799 reach the same task and differ only in the
        // boolean passed.
        switch (request) {
            case 856:
                new MovieListTask(this).execute(new String[]{html});
                break;

            case 893:
                new PageImageTask(this, false).execute(new String[]{html, url});
                break;

            case 799:
                new PageImageTask(this, true).execute(new String[]{html, url});
                break;

            case 720:
                new MovieDetailTask(this).execute(new String[]{html, url});
                break;
            case 834:
                this.tasks.add(new MovieSearchTask(this).execute(new String[]{html}));
                break;
        }
    }

    @Override
    public PageLoader createSearchTask(String keyword, int page) {


        // The page argument is not used: the search has a single page.
        setStartPage(0);

        final RequestParams params = new RequestParams("https://www.readmng.com/service/advanced_search");
        // The whole form body is sent as one value under an empty name, with the urlencoded
        // content type. The keyword is encoded for the form.
        params.addBodyParameter("", "type=all&manga-name=" + Uri.encode(keyword) + "&author-name=&artist-name=&status=both", "application/x-www-form-urlencoded");

        // One header per line, written as name, colon, value.
        String configStr = "authority:www.readmng.com\nscheme:https\naccept:*/*\nx-requested-with:XMLHttpRequest";

        String[] headers = configStr.split("\n");

        for (int i = 0; i < headers.length; i++) {

            // The limit of 2 splits only at the first colon, so a value that holds colons stays
            // whole. Each line must contain a colon, or index 1 below does not exist.
            String[] keyValuePairArr = headers[i].split(":", 2);

            params.addHeader(keyValuePairArr[0], keyValuePairArr[1]);
        }

        // A successful response goes to MovieSearchTask. An error is printed and goes to the
        // filter as a search error.
        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                // A response only starts parsing here; delivering results is left to
                // MovieSearchTask.
                parseResult(result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println(ex.getMessage());
                // getFilter is called without a null check. The cause is wrapped so the filter
                // always receives an IOException.
                getFilter().onSearchError(new IOException(ex));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            public void parseResult(String result) {

                // This task is not added to tasks, unlike the one started for code 834.
                new MovieSearchTask(ReadMngParser.this).execute(new String[]{result});
            }
        };


        // results are delivered asynchronously through the callback
        x.http().post(params, callback);
        // The request is already sent by post above, so this loader does not carry it.
        return new PageLoader();
    }



    @Override
    public void onChapterLoaded(String html, String url, int request, MangaInfo info, Chapter chapter) {

        // Kept in tasks, unlike the chapter task of the mangatown source.
        this.tasks.add(new ChapterImageTask(this, info, chapter).execute(new String[]{html}));
    }

    @Override
    public void onFailure(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {

    }


}
