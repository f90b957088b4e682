/*
 * Drives each manga source the way a screen would, inside Robolectric tests. Each job helper wires
 * this probe onto a source as the listener that job needs and starts one task. It then blocks in
 * await() until some callback has written into the shared `got` field. Every callback stores what
 * it was handed (a list, a manga, a page, an exception or a marker string), so callers tell
 * success from failure by the type of the returned object. Because `got` and `oneByOne` are shared
 * and reset by await(), a probe can run only one job at a time.
 */
package com.telroza.manga_fans.source;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telroza.manga_fans.source.listener.ChapterListener;
import com.telroza.manga_fans.source.listener.DownloadListener;
import com.telroza.manga_fans.source.listener.FilterConfig;
import com.telroza.manga_fans.source.listener.PageCallback;
import com.telroza.manga_fans.source.listener.TaskFactory;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.MangaSource;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Stands where the screens stand: a source made by SourceFactory for each job, this probe
 * registered on it as the screen registers itself, and the first callback of the job kept in
 * `got` (a list, a manga, a page list, or the error).
 */
class SourceProbe implements ChapterListener, FilterConfig, DownloadListener, TaskFactory, PageCallback {
    final MangaSource site;
    /**
     * Any non-null value ends the wait. The strings "unavailable", "no result", "next source" and
     * "page error" stand for callbacks that carry no object.
     */
    Object got;
    /**
     * Gathers results that arrive singly through addResult until notifyUpdated turns them into the
     * answer. await() empties it at the start of every job.
     */
    final ArrayList<MangaInfo> oneByOne = new ArrayList<>();

    SourceProbe(MangaSource site) {
        this.site = site;
    }

    /** A new source for the site, as each screen makes its own. */
    BaseSource open() {
        BaseSource source = SourceFactory.create(site);
        source.setSource(site);
        return source;
    }

    /** MangaListPresenter: the first page, then each next page on the same source. */
    Object popular(BaseSource source, int page) {
        // The caller keeps the source from open() and passes it again with a higher page, so page
        // two is asked of the same source that served page one.
        source.setChapterListener(this);
        source.setCurrentPage(page);
        source.createListTask(3, page);
        return await();
    }

    /** SearchActivity: a source per search, starting at page 0. */
    Object search(String word) {
        BaseSource source = open();
        // Whichever search callback fires first (a result list, a snapshot of single results, no
        // result, next source or an IOException) becomes the return value.
        source.setFilter(this);
        source.setCurrentPage(0);
        source.createSearchTask(word, 0);
        return await();
    }

    /** MangaDetailPresenter. */
    Object detail(MangaInfo manga) {
        BaseSource source = open();
        source.setDownloadListener(this);
        source.createMangaTask(manga);
        return await();
    }

    /**
     * PagePresenter: the chapter's pages, then, on a site whose pages have their own URL, each
     * page's HTML and the image found there with the site's selector; preload asks for the next
     * chapter as the reader does.
     */
    Object reader(BaseSource source, MangaInfo manga, Chapter chapter, boolean preload) {
        source.setTaskFactory(this);
        // Preloading starts the image task instead of the chapter task. Either way the first
        // callback's value comes back from await().
        if (preload) {
            source.createImageTask(manga, chapter);
        } else {
            source.createChapterTask(manga, chapter);
        }
        Object pages = await();
        // Only a page list is resolved further. An error or marker string from await() is returned
        // untouched, and paginated sources skip this step entirely.
        if (pages instanceof ArrayList && !source.paginated) {
            for (MangaPage page : (ArrayList<MangaPage>) pages) {
                // Without preload, every page that has its own URL is fetched and its imgSrc
                // overwritten. With preload, a page that already has an imgSrc is left alone.
                if (page.getPageURL() != null && (!preload || page.getImgSrc() == null)) {
                    try {
                        String html = x.http().getSync(new RequestParams(page.getPageURL()), String.class);
                        // The fetch blocks the test thread. When the selector matches nothing,
                        // Jsoup's attr gives an empty string, so imgSrc becomes "" rather than
                        // null.
                        page.setImgSrc(Jsoup.parse(html).select(source.imageSelector).attr("src"));
                    } catch (Throwable t) {
                        // Any network or parse failure fails the test, with the page URL as the
                        // message.
                        throw new AssertionError(page.getPageURL(), t);
                    }
                }
            }
        }
        return pages;
    }

    /** DownloadService: the chapter's page list for download. */
    Object download(MangaInfo manga, Chapter chapter) {
        BaseSource source = open();
        source.setPageCallback(this);
        source.createPageListTask(manga, chapter);
        return await();
    }

    /** Idles the main looper until a callback has come, for at most 20 s. */
    Object await() {
        // Cleared first so that a value left from the previous job cannot end this wait at once.
        got = null;
        oneByOne.clear();
        // The budget is 20 000 ms. got is checked before each idle, so the loop stops right after
        // the idle or sleep in which a callback ran.
        long end = System.currentTimeMillis() + 20000;
        while (got == null && System.currentTimeMillis() < end) {
            // Runs everything posted to Robolectric's main looper so far, so callbacks that the
            // source posts there run here on the test thread.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Only a timeout fails here. A returned exception or marker string is still a normal
        // return that callers must check.
        assertTrue(site.getSourceName() + ": no callback", got != null);
        return got;
    }

    @Override public void onMangaListLoaded(ArrayList<MangaInfo> mangaList) { got = mangaList; }
    @Override public void onLoadError(Throwable t) { got = t; }
    @Override public void onSourceUnavailable() { got = "unavailable"; }
    @Override public void addResults(ArrayList<MangaInfo> results) { got = results; }
    @Override public void addResult(MangaInfo result) { oneByOne.add(result); }
    /**
     * A copy, so the oneByOne.clear() in the next await() does not empty a list the caller already
     * holds.
     */
    @Override public void notifyUpdated() { got = new ArrayList<>(oneByOne); }
    @Override public void onNoResult() { got = "no result"; }
    @Override public void searchNextSource() { got = "next source"; }
    @Override public void onSearchError(IOException e) { got = e; }
    @Override public void onMangaLoaded(MangaInfo mangaInfo) { got = mangaInfo; }
    @Override public void showLoadError(IOException e) { got = e; }
    @Override public void onPagesLoaded(ArrayList<MangaPage> pages) { got = pages; }
    @Override public void onPreloadPagesLoaded(ArrayList<MangaPage> pages) { got = pages; }
    @Override public void onLoadError(IOException error) { got = error; }
    @Override public void onChapterPagesResolved(MangaInfo m, Chapter c, ArrayList<MangaPage> pages) { got = pages; }
    @Override public void onChapterPagesResolveError(IOException e) { got = e; }
    /**
     * The wait ends at the first saved page, and only that page is returned.
     */
    @Override public void onPageSaved(MangaInfo m, Chapter c, MangaPage page, boolean forceOK) { got = page; }
    /**
     * A failure reported without a throwable still ends the wait, through the marker string.
     */
    @Override public void onPageError(MangaInfo m, Chapter c, MangaPage page, Throwable t) { got = t == null ? "page error" : t; }
}
