/*
 * Holds what every manga source shares: the site settings, the listeners that parsed results go
 * to, and the builders that turn a manga, chapter or list request into a PageLoader tagged with a
 * request code. Loaded HTML comes back through the PageLoader.LoadListener methods, which each
 * subclass implements to start its own parser task by code. downloadChapterPages saves a chapter's
 * page images under a base folder, fetching a page's HTML first when it has a page URL, and
 * reports each page to pageCallback. setSource must come before any builder that reads source, and
 * pageCallback before downloads start.
 */
package com.telroza.manga_fans.source;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.telroza.manga_fans.source.listener.CacheListener;
import com.telroza.manga_fans.source.listener.ChapterListener;
import com.telroza.manga_fans.source.listener.DownloadListener;
import com.telroza.manga_fans.source.listener.FilterConfig;
import com.telroza.manga_fans.source.listener.PageCallback;
import com.telroza.manga_fans.source.listener.PageHandler;
import com.telroza.manga_fans.source.listener.ParserListener;
import com.telroza.manga_fans.source.listener.TaskFactory;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.util.ErrorLogger;
import com.telroza.manga_fans.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.common.util.MD5;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class BaseSource implements PageLoader.LoadListener {

    public PageHandler getPageHandler() {
        return pageHandler;
    }

    public void setPageHandler(PageHandler pageHandler) {
        this.pageHandler = pageHandler;
    }

    private Context appContext;
    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    protected MangaSource source; // Parameters about the target source
    /**
     * CSS selector run on a fetched page's HTML in downloadChapterPages to read the image's src
     * attribute.
     */
    public String imageSelector;
    protected PageHandler pageHandler;
    protected FilterConfig filter;
    /**
     * Set by each subclass constructor to tell callers whether its lists come in pages.
     */
    public boolean paginated;
    /**
     * Zero-based page index; TopViewSource stores its last requested list page here.
     */
    protected int currentPage = 0;
    protected int startPage = 1;
    protected int pageSize = 30;
    protected ChapterListener chapterListener;
    protected ParserListener parser;
    protected CacheListener cacheListener;
    protected DownloadListener downloadListener;
    protected TaskFactory taskFactory;
    protected PageCallback pageCallback;
    /**
     * Manga list shared with the parser tasks; setMangaList stores the given list object itself.
     */
    protected ArrayList<MangaInfo> mangaList = new ArrayList<>();
    /**
     * Parser tasks started by subclasses; cancelAll cancels them and then swaps in a new empty
     * list.
     */
    protected ArrayList<AsyncTask> tasks = new ArrayList<>();
    /**
     * Requests from the latest downloadChapterPages call; each call replaces the list, so
     * cancelAll reaches only the latest call's requests.
     */
    private ArrayList<Callback.Cancelable> downloads;

    /* Getters / Setters */

    public FilterConfig getFilter() {
        return filter;
    }

    public void setFilter(FilterConfig filter) {
        this.filter = filter;
    }

    public ChapterListener getChapterListener() {
        return chapterListener;
    }

    public MangaSource getSource() {
        return source;
    }

    public void setSource(MangaSource source) {
        this.source = source;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setChapterListener(ChapterListener listener) {
        this.chapterListener = listener;
    }

    public TaskFactory getTaskFactory() {
        return taskFactory;
    }

    public void setTaskFactory(TaskFactory taskFactory) {
        this.taskFactory = taskFactory;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public CacheListener getCacheListener() {
        return cacheListener;
    }

    public void setCacheListener(CacheListener listener) {
        this.cacheListener = listener;
    }

    public ArrayList<MangaInfo> getMangaList() {
        return mangaList;
    }

    public void setMangaList(ArrayList<MangaInfo> mangaList) {
        this.mangaList = mangaList;
    }

    public PageCallback getPageCallback() {
        return pageCallback;
    }

    public void setPageCallback(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    public ParserListener getParser() {
        return parser;
    }

    public void setParser(ParserListener parser) {
        this.parser = parser;
    }

    /**
     * Queues downloads for the chapter's pages stored in db, in page-number order, and returns the
     * list of xUtils cancelables. Image downloads are added to that same list later from inside
     * the HTML callbacks, so it can grow after this method returns.
     */
    public ArrayList<Callback.Cancelable> downloadChapterPages(final DbManager db, final MangaInfo info, final Chapter chapter, final String baseDir, final Context context) {
        downloads = new ArrayList<>();
        ArrayList<MangaPage> pages = null;
        try {
            // A database error is only printed; pages stays null and an empty list is returned.
            pages = (ArrayList<MangaPage>) db.selector(MangaPage.class).where("chapter_id", "=", chapter.getId()).orderBy("pageNumber").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (pages != null) {
            for (int i=0; i<pages.size(); i++) {
                final MangaPage page = pages.get(i);

                // The path is baseDir/mangaId/chapterId/ plus an MD5 of the page id joined to a
                // fixed suffix, so one page always maps to the same file.
                final String filePath = baseDir + File.separator + info.getId() + File.separator + chapter.getId() + File.separator + MD5.md5(page.getId() + "comic-shelf.example") + ".jpg";
                File file = new File(filePath);

                // A page counts as cached only if it is marked 1, has a non-empty local path, and
                // its file exists and exceeds 5000 bytes; a smaller file is fetched again. Cached
                // pages are reported with the flag true and make no request.
                if (page.getWillCache()==1 && !"".equals(page.getLocal_path()) && file.exists() && file.length()>5000) {
                    pageCallback.onPageSaved(info, chapter, page, true);
                    System.out.println(" =========已经缓存===== " + filePath);

                } else {

                    // Network state is checked again for each page that needs fetching. With no
                    // connection, or off Wi-Fi while the wifi-only setting is on (its default is
                    // true), every request started so far, including this call's, is cancelled and
                    // the list is returned early.
                    boolean isConnected = NetworkUtils.isNetworkAvailable(context);
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    boolean onWifiOnly = sp.getBoolean("over_wifi_only_download", true);
                    if (!isConnected) {
                        this.cancelAll();
                        return downloads;
                    } else if (!NetworkUtils.isWifiConnected(context) && onWifiOnly) {
                        this.cancelAll();
                        return downloads;
                    }

                    // Pages with a page URL need their HTML first to find the image address; pages
                    // without one download straight from the stored image address.
                    if (page.getPageURL() != null) {
                        String url = page.getPageURL();
                        final RequestParams params = new RequestParams(url);
                        params.setPriority(Priority.BG_LOW);
                        // set cache max age
                        params.setCacheMaxAge(24*3600);

                        // xUtils reads the result type from the callback's type argument.
                        Callback.Cancelable cb = x.http().get(params, new Callback.CacheCallback<String>() {
                            // HTML from the cache or the network; stays null if neither arrives.
                            String content;
                            boolean cancelled;
                            @Override
                            public boolean onCache(String result) {
                                // Keeps the cached HTML and returns true to accept it.
                                return storeContent(result);
                            }

                            @Override
                            public void onSuccess(String result) {
                                updateContent(result);
                            }

                            public boolean storeContent(String data) {
                                content = data;
                                return true;
                            }
                            public void updateContent(String data) {
                                // A null network result leaves any cached HTML in place.
                                if (data!=null) content = data;
                            }

                            @Override
                            public void onError(Throwable cause, boolean b) {

                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                cancelled = true;
                            }

                            @Override
                            public void onFinished() {
                                // This runs after the HTML request ends. A request that failed
                                // with no cached HTML, or was cancelled, reports the page as
                                // failed, as the image download does, and starts no image.
                                if (content == null || cancelled) {
                                    pageCallback.onPageError(info, chapter, page, null);
                                    return;
                                }
                                // The image address found here is saved on the page before the
                                // image download starts.
                                Document doc = Jsoup.parse(content);
                                // Elements.attr gives the src of the first matched element that
                                // has one.
                                String imgSrc = doc.select(imageSelector).attr("src");
                                page.setImgSrc(imgSrc);
                                try {
                                    // A save failure is only printed; the download still goes
                                    // ahead with the new address.
                                    db.saveOrUpdate(page);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                RequestParams params = new RequestParams(imgSrc);
                                String filePath = baseDir + File.separator + info.getId() + File.separator + chapter.getId() + File.separator + MD5.md5(page.getId() + "comic-shelf.example") + ".jpg";
                                params.setSaveFilePath(filePath);
                                params.setPriority(Priority.BG_LOW);
                                params.setAutoResume(true);
                                Callback.Cancelable cancelable = x.http().get(params, new PageDownloadCallback(page, filePath, info, chapter));
                                // Goes into the same downloads list the caller holds, after
                                // downloadChapterPages has already returned.
                                downloads.add(cancelable);
                            }

                        });
                        downloads.add(cb);
                    } else {
                        // Relies on imgSrc already being stored on the page.
                        String imgSrc = page.getImgSrc();
                        RequestParams params = new RequestParams(imgSrc);
                        String savePath = baseDir + File.separator + info.getId() + File.separator + chapter.getId() + File.separator + MD5.md5(page.getId() + "comic-shelf.example") + ".jpg";
                        // filePath from the loop holds the same string as savePath, so the saved
                        // file and the callback's path agree.
                        params.setSaveFilePath(filePath);
                        params.setPriority(Priority.BG_LOW);
                        params.setAutoResume(true);
                        Callback.Cancelable cancelable = x.http().get(params, new PageDownloadCallback(page, savePath, info, chapter));
                        downloads.add(cancelable);
                    }
                }

            }
        }
        return downloads;

    }

    /**
     * Cancels each download not yet cancelled and each parser task, interrupting running ones with
     * cancel(true). tasks is then replaced, so a list obtained earlier from getTasks still holds
     * the old tasks.
     */
    public void cancelAll() {
        if (downloads!=null) {
            for (int i=0; i<downloads.size(); i++) {
                if (!downloads.get(i).isCancelled()) {
                    downloads.get(i).cancel();
                }
            }
        }
        for (int i=0; i<tasks.size(); i++) {
            tasks.get(i).cancel(true);
        }
        tasks = new ArrayList<>();
    }

    public ArrayList<AsyncTask> getTasks() {
        return tasks;
    }

    public abstract PageLoader createListTask(int mode, int pageIndex);

    /**
     * Builds a loader that fetches url with the given delay argument and reports the result back
     * to this source under requestCode.
     */
    public PageLoader createTask(String url, int delay, int requestCode) {
        PageLoader pageLoader = new PageLoader();
        pageLoader.loadWithPriority(url, delay);
        pageLoader.setListener(this, requestCode);
        return pageLoader;
    }

    public abstract PageLoader createSearchTask(String keywords, int page);

    /**
     * Code 720 routes the manga's detail page to the subclass's detail parser.
     */
    public PageLoader createMangaTask(MangaInfo mangaInfo) {
        String url = mangaInfo.getMangaURL();
        PageLoader pageLoader = new PageLoader();
        pageLoader.loadWithPriority(url, 60*60*1000);
        pageLoader.setListener(this, 720);
        return pageLoader;
    }

    /**
     * Same code as createMangaTask, so a refresh is parsed the same way, but the page is fetched
     * without the cache.
     */
    public PageLoader createMangaRefreshTask(MangaInfo mangaInfo) {
        String url = mangaInfo.getMangaURL();
        PageLoader pageLoader = new PageLoader();
        pageLoader.loadWithoutCache(url, 0);
        pageLoader.setListener(this, 720);
        return pageLoader;
    }

    /**
     * Code 893 routes the chapter page to the subclass's page-list parser.
     */
    public PageLoader createChapterTask(MangaInfo mangaInfo, Chapter chapter) {
        String url = chapter.getChapterURL();
        PageLoader pageLoader = new PageLoader();
        pageLoader.setListener(this, 893);
        pageLoader.loadWithPriority(url, 86000);

        return pageLoader;
    }
    /**
     * Creates the loader for a chapter's page list; the manga and chapter are passed along with the request.
     *
     * @param mangaInfo, target manga info object.
     * @param chapter, target chapter info object.
     * @return a PageLoader with the request url and call-back set.
     */
    public PageLoader createPageListTask(MangaInfo mangaInfo, Chapter chapter) {
        String url = chapter.getChapterURL();
        PageLoader pageLoader = new PageLoader();
        pageLoader.setListener(this, 468);
        // The manga and chapter go along with the request, matching the arguments onChapterLoaded
        // receives.
        pageLoader.loadWithCache(url, 86000000, mangaInfo, chapter);
        return pageLoader;
    }

    /**
     * Asks for the same chapter URL as createChapterTask but under code 799, which each subclass
     * handles in its own way.
     */
    public PageLoader createImageTask(MangaInfo mangaInfo, Chapter chapter) {
        String cURL = chapter.getChapterURL();
        PageLoader pageLoader = new PageLoader();
        pageLoader.loadWithPriority(cURL, 86000000);
        pageLoader.setListener(this, 799);
        return pageLoader;
    }

    /**
     * Tracks one image download: sets the page's willCache to 1 on success, 2 on error and 0 on
     * cancel, and reports the outcome once from onFinished.
     */
    private class PageDownloadCallback implements Callback.ProgressCallback<File> {
        private boolean cancelled = false;
        private final MangaPage page;
        private final String filePath;
        private final MangaInfo info;
        private final Chapter chapter;

        public PageDownloadCallback(MangaPage page, String filePath, MangaInfo info, Chapter chapter) {
            this.page = page;
            this.filePath = filePath;
            this.info = info;
            this.chapter = chapter;
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
        }

        @Override
        public void onSuccess(File result) {
            markCached(result);
        }

        /**
         * Records the downloaded file's length, cast to int, as the page's remote size.
         */
        public void markCached(File result) {
            page.setWillCache(1);
            page.setRemoteSize((int)result.length());
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ErrorLogger.getInstance().log("Download Image error" + ex.getLocalizedMessage());
            // onFinished then reports the failed page, once.
            cancelled = true;
            page.setWillCache(2);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            cancelled = true;
            page.setWillCache(0);
        }

        /**
         * Runs after success, error or cancel. The local path is set on each outcome, and success
         * is reported with the flag false to tell it apart from an already cached page.
         */
        @Override
        public void onFinished() {
            if (pageCallback!=null) {
                page.setLocal_path(filePath);
            }

            if (cancelled == false) {
                pageCallback.onPageSaved(info, chapter, page, false);
            } else {
                pageCallback.onPageError(info, chapter, page, null);
            }
        }
    }
}
