/*
 * Wraps xUtils HTTP calls and reports each outcome to a LoadListener, tagged with a request code.
 * setListener has to be called before a load: every onFinished calls the listener without a null
 * check, while the error and cancel paths do check. Plain loads end in onSourceLoaded, and chapter
 * loads, which carry a MangaInfo and a Chapter, end in onChapterLoaded. Each load apart from
 * queryChapter stores its Cancelable in task, so cancel stops only the most recent of them. The
 * two chapter queries turn a chapter page URL into a GraphQL request.
 */
package com.telroza.manga_fans.source;

import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PageLoader {

    /** One executor for every priority load, so its ten threads are shared, not made per load. */
    private static final Executor PRIORITY_EXECUTOR = new PriorityExecutor(10, false);
    /**
     * Cancelable of the most recent load; every load method except queryChapter replaces it.
     */
    private Callback.Cancelable task;
    private LoadListener listener;
    private int requestCode;
    private String url;
    /**
     * Set by the error callbacks of loadWithCache, queryChapterCached and queryChapter; the other
     * two loads set their own callback-local flag instead.
     */
    private boolean failed = false;
    /**
     * requestCode is echoed back in every listener call, so one listener can tell the responses
     * apart.
     */
    public void setListener(LoadListener listener, int requestCode) {

        // requestCode applies to whichever load runs next, so it has to be set before that load
        // starts.
        this.listener = listener;
        this.requestCode = requestCode;
    }

    public void cancel() {

        // Skips a null task (no load started yet) and one already cancelled, so calling cancel
        // twice does nothing the second time.
        if (task != null && !task.isCancelled()) {

            task.cancel();

        }
    }

    public void loadWithCache(String url, int cacheMaxAge, MangaInfo mangaInfo, Chapter chapter){

        this.url = url;

        RequestParams params = new RequestParams(url);

        // cacheMaxAge is in milliseconds.
        params.setCacheMaxAge(cacheMaxAge);
        params.setPriority(Priority.BG_LOW);

        task = x.http().get(params, new Callback.CacheCallback<String>() {

            private String result;

            @Override
            public boolean onCache(String result) {
                return restoreCache(result);
            }

            @Override
            public void onSuccess(String result) {
                // A null body leaves a cached result in place.
                storeResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                failed = true;
                if (listener != null) {
                    listener.onFailure(ex, isOnCallback);
                }

            }
            @Override
            public void onCancelled(CancelledException cex) {

                // Cancellation is reported here, and onFinished still fires the chapter callback
                // afterwards.
                if (listener != null) {

                    listener.onLoadCancelled(cex);
                }
            }

            @Override
            public void onFinished() {

                // onFinished runs after success, error and cancel alike, so the listener gets
                // result as it stands: the network body, the cached copy, or null.
                listener.onChapterLoaded(result, url, requestCode,mangaInfo,chapter);
            }

            public boolean restoreCache(String cache) {
                this.result = cache;
                return true;
            }

            public void storeResult(String result) {

                if (result != null) {
                    this.result = result;
                }
            }

        });
    }

    public void loadWithPriority(final String url, int cacheMaxAge) {

        this.url = url;

        RequestParams params = new RequestParams(url);

        params.setCacheMaxAge(cacheMaxAge);
        // UI_TOP is the highest xUtils priority; it orders this request among the others queued on
        // PRIORITY_EXECUTOR.
        params.setPriority(Priority.UI_TOP);

        // The shared 10-thread executor; false selects non-FIFO ordering.
        params.setExecutor(PRIORITY_EXECUTOR);

        task = x.http().get(params, new Callback.CacheCallback<String>() {

            private String result;
            // These flags shadow the outer failed field, so an error here leaves PageLoader.failed
            // unchanged.
            private boolean failed = false;
            private boolean cancelled = false;

            @Override
            public boolean onCache(String result) {
                return restoreCache(result);
            }

            @Override
            public void onSuccess(String result) {
                storeResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                this.failed = true;
                if (listener != null) {
                    listener.onFailure(ex, isOnCallback);
                }
            }


            @Override
            public void onCancelled(CancelledException cex) {
                cancelled = true;
                if (listener != null) {
                    listener.onLoadCancelled(cex);
                }

            }

            @Override
            public void onFinished() {
                // Ends in onSourceLoaded, where the listener's request-code switch picks the
                // parser for this body.
                listener.onSourceLoaded(result, url, requestCode);
            }

            public boolean restoreCache(String cache) {
                this.result = cache;
                return true;
            }

            public void storeResult(String result) {
                if (null != result) {
                    this.result = result;
                }
            }

        });
    }

    /**
     * Always bypasses the cache: the cacheMaxAge argument is replaced by 0, and this.url is left
     * as it was.
     */
    public void loadWithoutCache(final String url, int cacheMaxAge) {
        RequestParams params = new RequestParams(url);

        params.setCacheMaxAge(0);
        params.setPriority(Priority.BG_LOW);

        task = x.http().get(params, new Callback.CacheCallback<String>() {

            private String result;
            private boolean failed = false;
            private boolean cancelled = false;

            @Override
            public boolean onCache(String result) {
                return restoreCache(result);
            }

            @Override
            public void onSuccess(String result) {
                storeResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                this.failed = true;
                if (listener != null) {
                    listener.onFailure(ex, isOnCallback);
                }
            }


            @Override
            public void onCancelled(CancelledException cex) {
                cancelled = true;
                if (listener != null) {
                    listener.onLoadCancelled(cex);
                }

            }

            @Override
            public void onFinished() {
                // Like loadWithPriority, this ends in onSourceLoaded with the request code from
                // setListener.
                listener.onSourceLoaded(result, url, requestCode);
            }

            public boolean restoreCache(String cache) {
                this.result = cache;
                return true;
            }

            public void storeResult(String result) {
                if (null != result) {
                    this.result = result;
                }
            }

        });
    }

    public void queryChapterCached(String url, final int cacheMaxAge, final MangaInfo mangaInfo, final Chapter chapter){
        this.url = url;
        try {
            URL u = new URL(url);
            // For a path like "/chapter/some-title/chapter-12", split gives ["", "chapter",
            // "some-title", "chapter-12"]. So split[2] is the manga slug, and split[3] with
            // "chapter-" removed is 12. A path with fewer than four segments throws
            // ArrayIndexOutOfBoundsException, which the catch below does not handle.
            String path = u.getPath();
            String[] split = path.split("/");
            System.out.println(split);
            //https://mangahub.io/chapter/princess-wei-yang/chapter-1.4
            String query = "{chapter(x:m01,slug:\""+split[2]+"\","
                    +"number:" +split[3].replace("chapter-","")+"){id,title,mangaID,"
                    +"number,slug,date,pages,"
                    +"manga{id,title,slug,mainSlug,author,"
                    +"isWebtoon,isYaoi,isPorn,"
                    +"isSoftPorn,unauthFile,isLicensed}}}";
            // The GraphQL query goes both as a "query" header and as a "query" body parameter of a
            // GET, cached for cacheMaxAge.
            RequestParams params = new RequestParams("https://api.mangahub.io/graphql");

            params.setCacheMaxAge(cacheMaxAge);
            params.setPriority(Priority.UI_TOP);
            params.addHeader("referer","https://mangahub.io/chapter/princess-wei-yang/chapter-1.4");
            params.addHeader("accept","application/json");
            params.addHeader("content-type","application/json");
            params.addHeader("query",query);
            params.addBodyParameter("query",query);
            task = x.http().get(params, new Callback.CacheCallback<String>() {

                private String result;

                @Override
                public boolean onCache(String result) {
                    return restoreCache(result);
                }

                @Override
                public void onSuccess(String result) {
                    storeResult(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    failed = true;
                    if (listener != null) {
                        listener.onFailure(ex, isOnCallback);
                    }

                }
                @Override
                public void onCancelled(CancelledException cex) {

                    if (listener != null) {

                        listener.onLoadCancelled(cex);
                    }
                }

                @Override
                public void onFinished() {

                    // Routes to onChapterLoaded with the manga and chapter passed in, so the
                    // source's chapter parser receives the response.
                    listener.onChapterLoaded(result, url, requestCode,mangaInfo,chapter);
                }

                public boolean restoreCache(String cache) {
                    this.result = cache;
                    return true;
                }

                public void storeResult(String result) {

                    if (result != null) {
                        this.result = result;
                    }
                }

            });

        } catch (MalformedURLException e) {
            // A malformed URL only prints the stack trace: task keeps its old value and the
            // listener hears nothing.
            e.printStackTrace();
        }
    }

    /**
     * Sends the same query as queryChapterCached, but as an uncached POST through CommonCallback.
     * The Cancelable is not stored, so cancel does not reach it, and the response ends in
     * onSourceLoaded.
     */
    public void queryChapter(final String url, int cacheMaxAge){
        try {
            URL u = new URL(url);
            String path = u.getPath();
            String[] split = path.split("/");
            System.out.println(split);
            //https://mangahub.io/chapter/princess-wei-yang/chapter-1.4
            String query = "{chapter(x:m01,slug:\""+split[2]+"\","
                    +"number:" +split[3].replace("chapter-","")+"){id,title,mangaID,"
                    +"number,slug,date,pages,"
                    +"manga{id,title,slug,mainSlug,author,"
                    +"isWebtoon,isYaoi,isPorn,"
                    +"isSoftPorn,unauthFile,isLicensed}}}";
            RequestParams params = new RequestParams("https://api.mangahub.io/graphql");

            params.setCacheMaxAge(cacheMaxAge);
            params.setPriority(Priority.UI_TOP);
            params.addHeader("referer","https://mangahub.io/chapter/princess-wei-yang/chapter-1.4");
            params.addHeader("accept","application/json");
            params.addHeader("content-type","application/json");
            params.addHeader("query",query);
            params.addBodyParameter("query",query);
            // xUtils reads the result type from the callback's type argument.
            x.http().post(params, new Callback.CommonCallback<String>() {

                private String result;

                @Override
                public void onSuccess(String result) {
                    storeResult(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    failed = true;
                    if (listener != null) {
                        listener.onFailure(ex, isOnCallback);
                    }

                }
                @Override
                public void onCancelled(CancelledException cex) {

                    if (listener != null) {

                        listener.onLoadCancelled(cex);
                    }
                }

                @Override
                public void onFinished() {
                    listener.onSourceLoaded(result, url, requestCode);

                }

                public void storeResult(String result) {
                    // Unlike the cached callbacks, this stores a null body too; nothing else in
                    // this callback sets result.
                    this.result=result;
                }

            });

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Implemented by the sources. onSourceLoaded receives plain loads and queryChapter;
     * onChapterLoaded receives loadWithCache and queryChapterCached together with their manga and
     * chapter.
     */
    public interface LoadListener {

        void onSourceLoaded(String result, String url, int requestCode);

        void onChapterLoaded(String result, String url, int requestCode,MangaInfo mangaInfo,Chapter chapter);

        void onFailure(Throwable ex, boolean isOnCallback);

        void onLoadCancelled(Callback.CancelledException cex);
    }
}
