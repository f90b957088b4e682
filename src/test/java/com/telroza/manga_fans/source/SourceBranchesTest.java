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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The branches the sites' jobs rest on: an empty search, the last page of a list, a page that is
 * missing, and saving a chapter's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceBranchesTest {
    @Rule
    public final WorkManagerReset workManagerReset = new WorkManagerReset();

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
        assertEquals(2, lister.getStartPage());
        probe.popular(lister, 1);
        assertEquals("unavailable", probe.popular(lister, 2));

        // Manga BB's search keeps the last page index: 0 for seven hits, 1 for 36 (30 a page).
        SourceProbe bb = new SourceProbe(SitesTest.site("Manga BB"));
        BaseSource searcher = bb.open();
        for (String word : new String[]{"Dragon", "e"}) {
            searcher.setFilter(bb);
            searcher.setCurrentPage(0);
            searcher.createSearchTask(word, 0);
            bb.await();
            assertEquals(word.equals("e") ? 1 : 0, searcher.getStartPage());
        }
    }

    /** A manga or chapter the site does not have reaches each screen's error callback. */
    @Test
    public void missingPagesReportErrors() {
        SourceProbe probe = new SourceProbe(SitesTest.site("Manga Town"));
        MangaInfo manga = new MangaInfo(TOWN + "/manga/no-such-title/", "Nothing");
        Chapter chapter = new Chapter();
        chapter.setChapterURL(TOWN + "/manga/no-such-title/c001/1.html");
        assertTrue(probe.detail(manga) instanceof IOException);
        assertTrue(probe.reader(probe.open(), manga, chapter, false) instanceof IOException);
        assertTrue(probe.download(manga, chapter) instanceof IOException);
    }

    /**
     * Saving a chapter, as the download service does: the pages stored for it are read back,
     * each page's own HTML gives its image, and an image that fails is reported once.
     */
    @Test
    public void chapterDownloadReportsEachPageOnce() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("over_wifi_only_download", false).commit();
        SourceProbe probe = new SourceProbe(SitesTest.site("Manga Town"));
        MangaInfo manga = new MangaInfo(TOWN + "/manga/broken-blade/", "Broken Blade");
        manga.setId(1);
        Chapter chapter = new Chapter();
        chapter.setId(7);
        chapter.setChapterURL(TOWN + "/manga/broken-blade/c001/1.html");
        ArrayList<MangaPage> pages = (ArrayList<MangaPage>) probe.download(manga, chapter);
        MangaPage broken = new MangaPage();
        broken.setChapter_id(7);
        broken.setPageNumber(pages.size());
        broken.setImgSrc(TOWN + "/img/broken-blade/1/99.jpg");
        pages.add(0, broken);
        for (MangaPage page : pages) {
            MangaDbUtils.saveMangaPageIfAbsent(app.getDatabase(), page);
        }

        final int[] saved = new int[1];
        final ArrayList<MangaPage> failed = new ArrayList<>();
        BaseSource source = probe.open();
        source.setPageCallback(new PageCallback() {
            @Override public void onChapterPagesResolved(MangaInfo m, Chapter c, ArrayList<MangaPage> p) { }
            @Override public void onChapterPagesResolveError(IOException e) { }
            @Override public void onPageSaved(MangaInfo m, Chapter c, MangaPage page, boolean forceOK) {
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
        while (System.currentTimeMillis() < end && saved[0] + failed.size() < pages.size()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages.size() - 1, saved[0]);
        assertEquals(1, failed.size());
        assertEquals(pages.size() - 1, failed.get(0).getPageNumber());
    }
}
