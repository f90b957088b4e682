/*
 * Walks each configured source through a SourceProbe the way a user goes. It loads popular pages 0
 * and 1, runs a search and a search with an ampersand, and loads the details of the first title.
 * It then loads reader pages for chapter 1, with chapter 2 loaded ahead where the flag says so,
 * and download pages for chapter 1. Each test only names a source and that flag; walk() holds the
 * checks, while titles() and pages() validate list shapes. Probe calls return Object, either a
 * result list or something else such as a message string or an exception, so results are
 * type-checked first.
 */
package com.telroza.manga_fans.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.telroza.manga_fans.MyApp;
import com.telroza.manga_fans.WorkManagerReset;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.MangaSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each seeded site against the stand-in sites, the whole way a user goes: the popular list and its
 * next page, searches, a manga's details and chapters, the first chapter's pages for the reader
 * (with the next chapter loaded ahead) and for download.
 */
@RunWith(RobolectricTestRunner.class)
public class SitesTest {
    @Rule
    public final WorkManagerReset workManagerReset = new WorkManagerReset();

    // The stand-in catalog: 42 titles, 30 a page, seven of them named "... Dragon".
    private static final int FIRST_PAGE = 30, NEXT_PAGE = 12, DRAGONS = 7;

    /**
     * Each test differs only in the site name and whether the next chapter is expected to load
     * ahead; two pass false.
     */
    @Test public void mangaReader() { walk("Manga Reader", true); }
    @Test public void mangaNelo() { walk("Manga Nelo", false); }
    @Test public void mangaFox() { walk("Manga Fox", true); }
    @Test public void freeMangaTo() { walk("Free Manga To", true); }
    @Test public void mangaTown() { walk("Manga Town", true); }
    @Test public void mangaPanda() { walk("Manga Panda", true); }
    @Test public void readMangaToday() { walk("Read Manga Today", true); }
    @Test public void mangaPark() { walk("Manga Park", true); }
    @Test public void funManga() { walk("Fun Manga", true); }
    @Test public void mangaBB() { walk("Manga BB", true); }
    @Test public void goodManga() { walk("Good Manga", true); }
    @Test public void mangHub() { walk("Mang Hub", false); }

    /**
     * Finds a source by display name among the application's sources. It is package-private so
     * SourceBranchesTest reuses it. An unknown name fails with an AssertionError carrying that
     * name.
     */
    static MangaSource site(String name) {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        for (MangaSource s : app.getMangaSources()) {
            if (s.getSourceName().equals(name)) {
                return s;
            }
        }
        throw new AssertionError(name);
    }

    /** preloads: whether the reader loads the next chapter ahead on this site. */
    private void walk(String name, boolean preloads) {
        // One BaseSource serves both list pages, since the page index is carried across calls. The
        // reader gets its own fresh instance below.
        SourceProbe probe = new SourceProbe(site(name));
        BaseSource lister = probe.open();
        List<MangaInfo> first = titles(probe.popular(lister, 0), FIRST_PAGE);
        List<MangaInfo> next = titles(probe.popular(lister, 1), NEXT_PAGE);
        // Pages 0 and 1 must begin with different titles, showing the page index reached the site.
        assertNotEquals(first.get(0).getName(), next.get(0).getName());
        for (MangaInfo found : titles(probe.search("Dragon"), DRAGONS)) {
            assertTrue(found.getName(), found.getName().endsWith(" Dragon"));
        }
        // The whole name reaches the site, ampersand and all, and no title is called that.
        assertEquals("no result", probe.search("Dragon & Blade"));

        // The details must keep the list entry's name and address.
        MangaInfo manga = (MangaInfo) probe.detail(first.get(0));
        assertEquals(first.get(0).getName(), manga.getName());
        assertEquals(first.get(0).getMangaURL(), manga.getMangaURL());
        assertTrue(manga.getThumpURL(), manga.getThumpURL().startsWith("http"));
        // The top title is drawn by Sora Hayashi, and Drama is one of its genres.
        assertTrue(manga.getArtist(), manga.getArtist() == null || manga.getArtist().endsWith("Sora Hayashi"));
        assertTrue(manga.getGenres(), manga.getGenres().contains("Drama"));
        // Aki Sato writes it: shown as author, or as status where a parser reads author and artist there.
        String shown = manga.getAuthor() + " " + manga.getStatus();
        assertTrue(shown, shown.contains("Aki Sato"));
        ArrayList<Chapter> chapters = manga.getChapters();
        assertTrue(chapters.size() >= 2);
        for (int i = 0; i < chapters.size(); i++) {
            // Each chapter's sort value must equal its index, counting from 0.
            assertEquals(i, chapters.get(i).getSort());
            assertTrue(chapters.get(i).getChapterURL(), chapters.get(i).getChapterURL().startsWith("http"));
        }

        BaseSource reader = probe.open();
        // Chapter index 0 is chapter number 1 in pages(), which counts chapters from 1.
        ArrayList<MangaPage> read = pages(probe.reader(reader, manga, chapters.get(0), false), 1, true);
        if (preloads) {
            pages(probe.reader(reader, manga, chapters.get(1), true), 2, true);
        }
        // Download pages are checked with reader set to false, so a page with its own address may
        // skip the image check. The download must still yield as many pages as the reader did.
        ArrayList<MangaPage> saved = pages(probe.download(manga, chapters.get(0)), 1, false);
        assertEquals(read.size(), saved.size());
    }

    /** A list of n titles, each with a name, an absolute manga address and a cover. */
    private static List<MangaInfo> titles(Object got, int n) {
        // A result that is not a list fails, with its string form as the message.
        assertTrue(String.valueOf(got), got instanceof ArrayList);
        List<MangaInfo> list = (List<MangaInfo>) got;
        assertEquals(n, list.size());
        HashSet<String> names = new HashSet<>();
        for (MangaInfo m : list) {
            assertTrue(m.getMangaURL(), m.getMangaURL().startsWith("http"));
            assertFalse(m.getThumpURL().isEmpty());
            names.add(m.getName());
        }
        // A set as large as the list means no two titles share a name.
        assertEquals(n, names.size());
        return list;
    }

    /**
     * Pages of chapter n (counted from 1, the oldest) numbered from 0, each with the image of its
     * own page, which the stand-in serves at ".../{n}/{page}.jpg"; for download, a page with its
     * own address may leave the image to be read from there.
     */
    private static ArrayList<MangaPage> pages(Object got, int n, boolean reader) {
        assertTrue(String.valueOf(got), got instanceof ArrayList);
        ArrayList<MangaPage> pages = (ArrayList<MangaPage>) got;
        assertTrue(pages.size() >= 3);
        for (int i = 0; i < pages.size(); i++) {
            MangaPage page = pages.get(i);
            // Page numbers start at 0 while image file numbers start at 1: page 0 of chapter 1
            // must end in "/1/1.jpg".
            assertEquals(i, page.getPageNumber());
            // Reader pages are always checked. A download page is checked only when it has no page
            // address of its own.
            if (reader || page.getPageURL() == null) {
                assertTrue(page.getImgSrc(), page.getImgSrc().endsWith("/" + n + "/" + (i + 1) + ".jpg"));
            }
        }
        return pages;
    }
}
