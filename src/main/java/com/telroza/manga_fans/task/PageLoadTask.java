/*
 * Resolves each manga page's image URL by fetching the page's HTML over xUtils HTTP and reading
 * the element chosen by the source's imageSelector. Requests run concurrently, and the background
 * thread waits on a semaphore until each callback has finished. Each resolved page is published as
 * progress to the source's cache listener. On completion the listener learns either that all pages
 * loaded or that a preload finished. The preload flag picks the request priority and which
 * listener methods are called.
 */
package com.telroza.manga_fans.task;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PageLoadTask extends AsyncTask<MangaPage,MangaPage,ArrayList<MangaPage>> {
    private Boolean preload = false;
    /**
     * Filled from the HTTP callbacks in the order responses finish, not in page order, and
     * returned as the task result.
     */
    private ArrayList<MangaPage> loadedPages = new ArrayList<>();
    private BaseSource source;
    private ImageOptions imageOptions;
    @Override
    protected ArrayList<MangaPage> doInBackground(MangaPage... pages) {
        return fetchImageSources(pages);
    }

    @Override
    protected void onPostExecute(ArrayList<MangaPage> mangaPages) {
        onPagesLoaded(mangaPages);
    }

    @Override
    protected void onProgressUpdate(MangaPage... values) {
        deliverPage(values);
    }

    /**
     * Runs on the UI thread for each page published from onFinished. Only the first element is
     * passed on, because publishProgress sends one page at a time.
     */
    protected void deliverPage(MangaPage...pages){
        super.onProgressUpdate(pages[0]);
        if(source.getCacheListener()!=null){
            if(!preload){
                source.getCacheListener().onPageLoaded(pages[0]);
            }else {
                source.getCacheListener().onPagePreloaded(pages[0]);
            }
        }
    }

    /**
     * Null pages and pages that already have an image source are skipped, so running again over
     * the same array fetches only pages still unresolved. Returns null if cancelled before any
     * request is made, and otherwise once every request has finished.
     */
    protected ArrayList<MangaPage> fetchImageSources(MangaPage... pages) {
        if(isCancelled()){
            return null;
        }
        // Starts with no permits. Each request releases one in onFinished whether it succeeded or
        // failed, and the number of requests started is acquired at the end.
        final Semaphore finished = new Semaphore(0);
        int requests = 0;
        for(int i=0;i<pages.length;i++){
            if(pages[i]!=null&&pages[i].getImgSrc()==null){
                requests++;
                final MangaPage page=pages[i];
                String pageURL=pages[i].getPageURL();
                RequestParams params=new RequestParams(pageURL);
                // Foreground loads use the top UI priority, and preloads use the lowest background
                // priority.
                if(!preload){
                    params.setPriority(Priority.UI_TOP);
                }else {
                    params.setPriority(Priority.BG_LOW);
                }
                params.setCacheMaxAge(259200L);
                x.http().get(params, new Callback.CacheCallback<String>() {
                    // Holds the body from the cache or from the network. It stays null if neither
                    // supplied one.
                    String html;
                    @Override
                    public boolean onCache(String result) {
                        return storeCache(result);
                    }

                    @Override
                    public void onSuccess(String result) {
                        storeResponse(result);
                    }

                    public boolean storeCache(String string){
                        html=string;
                        // Returning true accepts the cached body.
                        return true;
                    }
                    public void storeResponse(String string){
                        // A null network body does not overwrite a body already taken from the
                        // cache.
                        if(string!=null){
                            html=string;
                        }
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        //处理并发操作 仔细思考 不然会出现null
                        if(html==null){
                            // With no body there is nothing to parse, but the permit is still
                            // released so the waiting thread is not left blocked.
                            finished.release();
                            return;
                        }
                        Document doc= Jsoup.parse(html);
                        // attr returns "" when the selector matches nothing. The page then gets an
                        // empty, non-null image source and is skipped by any later run over the
                        // same pages.
                        String imgSrc=doc.select(source.imageSelector).attr("src");
                        page.setImgSrc(imgSrc);
                        loadedPages.add(page);
                        publishProgress(page);
                        finished.release();
                    }
                });

            }

        }
        // Blocks the background thread until each started request has released its permit. With
        // zero requests it returns at once.
        finished.acquireUninterruptibly(requests);
        return loadedPages;
    }
    @Override
    protected void onCancelled() {

        super.onCancelled();
    }

    /**
     * Runs on the UI thread after fetchImageSources returns. Nothing is reported when no cache
     * listener is set.
     */
    protected void onPagesLoaded(ArrayList<MangaPage> pages) {
        super.onPostExecute(pages);
        if (source.getCacheListener() != null) {
            if(!preload){
                // preload the images of the pages after the first three
                for(int i=3;i<pages.size();i++){
                    final MangaPage page=pages.get(i);
                    x.image().loadDrawable(pages.get(i).getImgSrc(), imageOptions, new Callback.CommonCallback<Drawable>() {
                        @Override
                        public void onSuccess(Drawable result) {
                            onImageLoaded(result);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            System.out.println(page.getPageNumber()+":::perload");
                        }
                        public void onImageLoaded(Drawable drawable){
                        }
                    });

                }
                // Called right after the image loads are started, without waiting for them to
                // finish.
                source.getCacheListener().onAllPagesLoaded();
            }else {
                source.getCacheListener().onPreloadFinished();
            }

        }
    }

}
