/*
 * Covers edge branches of the source classes through SourceProbe and direct BaseSource calls.
 * These include no-hit searches, the page count kept in getStartPage, thread reuse and search-row
 * info. Other tests feed fetched HTML with parts removed straight to onSourceLoaded, request
 * unknown addresses, and download a chapter with failing pages injected. Most tests wire the probe
 * as the source's listener, start a task, then await() the value the callback delivered. The
 * download test seeds pages into the database and polls the main looper until every page has been
 * reported saved or failed.
 */
package com.telroza.manga_fans.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.telroza.manga_fans.MyApp;
import com.telroza.manga_fans.WorkManagerReset;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.source.listener.PageCallback;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The branches the sites' jobs rest on: an empty search, the last page of a list, a page that is
 * missing, and saving a chapter's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceBranchesTest {
    @Rule
    public final WorkManagerReset workManagerReset = new WorkManagerReset();

    /**
     * Base address for the unknown titles built in the missing-page and download tests.
     */
    private static final String TOWN = "http://www.mangatown.com";

    /** A search with no hit says so, and the search screen goes on to the next site. */
    @Test
    public void searchWithoutHit() {
        assertEquals("no result", new SourceProbe(SitesTest.site("Manga Town")).search("Zebra"));
    }

    /**
     * The first page of a list or a search tells how many pages there are; the search screen asks
     * for further pages up to that, and the list ends past it.
     */
    @Test
    public void pagesEndWhereTheSiteSays() {
        SourceProbe probe = new SourceProbe(SitesTest.site("Manga Town"));
        BaseSource lister = probe.open();
        probe.popular(lister, 0);
        // After page 0, getStartPage holds the page count the site reported, 2. So index 1 loads
        // and index 2 yields "unavailable".
        assertEquals(2, lister.getStartPage());
        probe.popular(lister, 1);
        assertEquals("unavailable", probe.popular(lister, 2));

        // Manga BB's search keeps the last page index: 0 for seven hits, 1 for 36 (30 a page).
        SourceProbe bb = new SourceProbe(SitesTest.site("Manga BB"));
        BaseSource searcher = bb.open();
        for (String word : new String[]{"Dragon", "e"}) {
            // The same source is reused, so its filter and page are reset before each word. Seven
            // hits fit one page, giving last index 0; 36 hits at 30 a page need two pages, giving
            // last index 1.
            searcher.setFilter(bb);
            searcher.setCurrentPage(0);
            searcher.createSearchTask(word, 0);
            bb.await();
            assertEquals(word.equals("e") ? 1 : 0, searcher.getStartPage());
        }

        // Free Manga To's search keeps the number of pages its pager lists: two for 36 hits.
        SourceProbe free = new SourceProbe(SitesTest.site("Free Manga To"));
        BaseSource finder = free.open();
        finder.setFilter(free);
        finder.setCurrentPage(0);
        finder.createSearchTask("e", 0);
        free.await();
        // This source keeps the page count, 2, rather than the last index.
        assertEquals(2, finder.getStartPage());
    }

    /** Every load shares one pool of threads: browsing leaves no thread behind for each page. */
    @Test
    public void loadsShareTheirThreads() {
        SourceProbe probe = new SourceProbe(SitesTest.site("Manga Town"));
        BaseSource lister = probe.open();
        // Threads alive before the loop are subtracted. Thirty loads must add fewer than 20
        // threads, which one thread per load would exceed.
        int before = loaderThreads();
        for (int i = 0; i < 30; i++) {
            probe.popular(lister, 0);
        }
        assertTrue(loaderThreads() - before < 20);
    }

    /** xUtils names the threads of its task pools "xTID#n". */
    private static int loaderThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("xTID")) count++;
        }
        return count;
    }

    /** A search row of Manga Reader and Manga Panda shows its chapters, type and genres apart. */
    @Test
    public void searchRowsKeepTypeAndGenres() {
        for (String name : new String[]{"Manga Reader", "Manga Panda"}) {
            for (MangaInfo found : (ArrayList<MangaInfo>) new SourceProbe(SitesTest.site(name)).search("Dragon")) {
                // listInfo entry 1 must be the type "Manga", and entry 2 a comma-separated genre
                // list.
                assertEquals("Manga", found.getListInfo().get(1));
                assertTrue(found.getListInfo().get(2), found.getListInfo().get(2).contains(", "));
            }
        }
    }

    /**
     * A page that lacks a part a site's task reads: a manga with no chapters yet still shows, a
     * latest list without pager links is one page, and a chapter list that fails to load is an
     * error, not a manga without chapters.
     */
    @Test
    public void pagesLackingAPartParseOrFail() throws Throwable {
        SourceProbe park = new SourceProbe(SitesTest.site("Manga Park"));
        String url = "https://mangapark.me/manga/iron-blade";
        Document detail = Jsoup.parse(get(url));
        // The chapter elements are removed from the fetched page, which is handed straight to
        // onSourceLoaded, so no network load sees the altered HTML. The numeric arguments are
        // passed as they stand.
        detail.select("#list .stream").remove();
        BaseSource source = park.open();
        // The download listener receives the parsed details, which await() returns.
        source.setDownloadListener(park);
        source.onSourceLoaded(detail.outerHtml(), url, 720);
        MangaInfo manga = (MangaInfo) park.await();
        assertEquals("Iron Blade", manga.getName());
        assertEquals(0, manga.getChapters().size());

        SourceProbe free = new SourceProbe(SitesTest.site("Free Manga To"));
        Document list = Jsoup.parse(get("https://freemanga.to/directory"));
        // With the pager removed, the list must still parse to 30 titles and report one page.
        list.select("nav").remove();
        BaseSource lister = free.open();
        lister.setChapterListener(free);
        lister.onSourceLoaded(list.outerHtml(), "https://freemanga.to/directory", 856);
        assertEquals(30, ((ArrayList<?>) free.await()).size());
        assertEquals(1, lister.getStartPage());

        // Good Manga loads a manga's chapters from its address again: here that load fails.
        SourceProbe good = new SourceProbe(SitesTest.site("Good Manga"));
        BaseSource loader = good.open();
        loader.setDownloadListener(good);
        // The HTML comes from a real title but the address passed is unknown. The chapters are
        // reloaded from that address, the load fails, and the listener must get an IOException
        // rather than a manga without chapters.
        loader.onSourceLoaded(get("http://www.goodmanga.net/iron-blade"), "http://www.goodmanga.net/no-such-title", 720);
        assertTrue(good.await() instanceof IOException);
    }

    private static String get(String url) throws Throwable {
        // A synchronous xUtils GET returning the body as a String. Failures propagate as
        // Throwable, hence the signatures.
        return x.http().getSync(new RequestParams(url), String.class);
    }

    /** A manga or chapter the site does not have reaches each screen's error callback. */
    @Test
    public void missingPagesReportErrors() {
        SourceProbe probe = new SourceProbe(SitesTest.site("Manga Town"));
        // A title the site lacks: details, reader pages and download pages must each come back as
        // an IOException.
        MangaInfo manga = new MangaInfo(TOWN + "/manga/no-such-title/", "Nothing");
        Chapter chapter = new Chapter();
        chapter.setChapterURL(TOWN + "/manga/no-such-title/c001/1.html");
        assertTrue(probe.detail(manga) instanceof IOException);
        assertTrue(probe.reader(probe.open(), manga, chapter, false) instanceof IOException);
        assertTrue(probe.download(manga, chapter) instanceof IOException);
    }

    /**
     * Saving a chapter, as the download service does: the pages stored for it are read back,
     * each page's own HTML gives its image, and a page whose image or own HTML fails to load is
     * reported once.
     */
    @Test
    public void chapterDownloadReportsEachPageOnce() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // The wifi-only download preference is set to false and committed before downloading.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("over_wifi_only_download", false).commit();
        SourceProbe probe = new SourceProbe(SitesTest.site("Manga Town"));
        MangaInfo manga = new MangaInfo(TOWN + "/manga/broken-blade/", "Broken Blade");
        // The ids tie the stored pages, saved with chapter id 7, to this chapter.
        manga.setId(1);
        Chapter chapter = new Chapter();
        chapter.setId(7);
        chapter.setChapterURL(TOWN + "/manga/broken-blade/c001/1.html");
        ArrayList<MangaPage> pages = (ArrayList<MangaPage>) probe.download(manga, chapter);
        MangaPage broken = new MangaPage();
        broken.setChapter_id(7);
        // The broken page takes the number one past the last real page, and the lost page the next
        // one after it. With 5 real pages, these are 5 and 6. Both are inserted at the front of
        // the list.
        broken.setPageNumber(pages.size());
        broken.setImgSrc(TOWN + "/img/broken-blade/1/99.jpg");
        pages.add(0, broken);
        MangaPage lost = new MangaPage();
        lost.setChapter_id(7);
        lost.setPageNumber(pages.size());
        lost.setPageURL(TOWN + "/manga/broken-blade/c001/99.html");
        pages.add(0, lost);
        for (MangaPage page : pages) {
            // Each page is stored if absent. downloadChapterPages reads them back from the
            // database rather than taking this list.
            MangaDbUtils.saveMangaPageIfAbsent(app.getDatabase(), page);
        }

        final int[] saved = new int[1];
        final ArrayList<MangaPage> failed = new ArrayList<>();
        BaseSource source = probe.open();
        source.setPageCallback(new PageCallback() {
            @Override public void onChapterPagesResolved(MangaInfo m, Chapter c, ArrayList<MangaPage> p) { }
            @Override public void onChapterPagesResolveError(IOException e) { }
            @Override public void onPageSaved(MangaInfo m, Chapter c, MangaPage page, boolean forceOK) {
                // Every saved page must carry its own image: page number n ends in "/1/(n+1).jpg".
                assertTrue(page.getImgSrc(), page.getImgSrc().endsWith("/1/" + (page.getPageNumber() + 1) + ".jpg"));
                saved[0]++;
            }
            @Override public void onPageError(MangaInfo m, Chapter c, MangaPage page, Throwable t) { failed.add(page); }
        });
        // A short folder: xUtils names each download's lock by a hash that the first 100 or so
        // characters of the path decide, and Robolectric's files folder is longer than that.
        String folder = Files.createTempDirectory("dl").toString();
        source.downloadChapterPages(app.getDatabase(), manga, chapter, folder, app);
        long end = System.currentTimeMillis() + 10000;
        // Stops once every page is reported, either saved or failed, or after 10 seconds.
        while (System.currentTimeMillis() < end && saved[0] + failed.size() < pages.size()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A further pause and idle let any late second report arrive, so the exact counts below
        // prove each page was reported once.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages.size() - 2, saved[0]);
        assertEquals(2, failed.size());
        // The two are the broken image and the lost page, whose numbers follow each other.
        assertEquals(broken.getPageNumber() + lost.getPageNumber(), failed.get(0).getPageNumber() + failed.get(1).getPageNumber());
    }
}
