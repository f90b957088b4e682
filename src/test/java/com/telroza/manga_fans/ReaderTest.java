/*
 * Runs PageActivity under Robolectric the way a user does, through helpers that build its input.
 * manga loads a title from a site through its BaseSource and saves it; offlineManga saves three
 * chapters at an address that never resolves; download writes page images and MangaPage rows under
 * filesPath; open builds the reader from extras. Waiting is split between settle, which advances
 * the main looper two seconds, and MainScreenTest.waitFor, for work on other threads; loaded and
 * waitForImage combine them for the page list and for each picture. The tests drive touches, keys,
 * menus and dialogs, then read back views, started intents and database rows.
 */
package com.telroza.manga_fans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.telroza.manga_fans.activity.PageActivity;
import com.telroza.manga_fans.activity.SettingsActivity;
import com.telroza.manga_fans.adapter.MangaPageAdapter;
import com.telroza.manga_fans.components.ReaderMenu;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.source.SourceFactory;
import com.telroza.manga_fans.source.listener.DownloadListener;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.Fav;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.xutils.common.util.IOUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader as a user runs it, with the stand-in sites up: a chapter from the sites and from its
 * files, chapter changes, the reader menu and the reader settings. The titles read here are read
 * by no other test, as xUtils keeps its database and its caches for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    @Rule
    public final WorkManagerReset workManagerReset = new WorkManagerReset();

    private MyApp app;

    @Before
    public void setUp() {
        app = (MyApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Pages come in order, with their images, from a site with a page of HTML per page, one
     * without and MangaHub; the page read is kept and comes back when the chapter opens again.
     */
    @Test
    public void readsAChapterFromTheSitesAndComesBackToThePageRead() throws Exception {
        // Each entry pairs a source_name as stored in the database with a manga address; the name
        // doubles as the assertion message.
        String[][] sites = {{"Manga Reader", "https://www.mangareader.net/silent-blade"},
                {"Read Manga Today", "https://www.readmng.com/silent-blade"}, {"Mang Hub", "https://mangahub.io/manga/silent-blade"}};
        for (String[] site : sites) {
            MangaInfo manga = manga(site[0], site[1]);
            // Chapter 0, opened at its start.
            ActivityController<PageActivity> controller = open(manga, 0, false);
            PageActivity reader = loaded(controller.get());
            assertEquals(site[0], 4, reader.getReader().getAdapter().getItemCount());
            for (int page = 0; page < 4; page++) {
                // Page 0 shows on open; later pages are reached one scroll at a time, each left to
                // finish.
                if (page > 0) {
                    reader.getReader().scrollToNext(true);
                    settle();
                }
                String image = (String) waitForImage(reader, page).getTag();
                // Order is checked through the address kept in each image view's tag: page index 0
                // must end in /1/1.jpg, index 3 in /1/4.jpg.
                assertTrue(site[0] + " " + image, image.endsWith("/1/" + (page + 1) + ".jpg"));
            }
            // Pausing, stopping and destroying the reader is when its history row must be written,
            // keyed by the manga id.
            controller.pause().stop().destroy();
            SqlHistory history = app.getDatabase().findById(SqlHistory.class, manga.getId());
            assertEquals(0, history.getChapter_sort());
            // Reading ended on page index 3, the fourth page.
            assertEquals(3, history.getPage_num());
            // Reopening the same chapter starts at position 3.
            assertEquals(3, loaded(open(manga, 0, false).get()).getReader().getCurrentPosition());
        }
    }

    /**
     * A downloaded chapter opens from its files, with no address for the network to try; a page
     * whose file is gone comes from its image address instead.
     */
    @Test
    public void readsADownloadedChapterFromItsFiles() throws Exception {
        MangaInfo manga = offlineManga();
        download(manga, 1, 4);
        // The row with pageNumber 1 of chapter index 1, the second page.
        MangaPage lost = app.getDatabase().selector(MangaPage.class).where("pageNumber", "=", 1)
                .and("chapter_id", "=", manga.getChapters().get(1).getId()).findFirst();
        // Its file is removed and the row gets an image address, so only the network can supply
        // this page.
        new File(lost.getLocal_path()).delete();
        lost.setImgSrc("https://www.mangareader.net/img/silent-blade/1/2.jpg");
        app.getDatabase().update(lost, "imgSrc");
        // Not passed through loaded: reading from files, the loader must already be gone once
        // setup returns.
        PageActivity reader = open(manga, 1, false).get();
        assertEquals(View.GONE, reader.getLoader().getVisibility());
        assertEquals(4, reader.getReader().getAdapter().getItemCount());
        waitForImage(reader, 0);
        // Scrolling to page 1 binds the row whose file was deleted.
        reader.getReader().scrollToNext(false);
        waitForImage(reader, 1);
    }

    /**
     * Pulling past the last page opens the next chapter, past the first the previous one at its
     * end, and so do the volume keys when they navigate; past the manga's ends the reader
     * closes; a short pull does nothing.
     */
    @Test
    public void changesChapterPastEitherEnd() throws Exception {
        MangaInfo manga = offlineManga();
        // Chapters 0 to 2 each get two downloaded pages, so every chapter has a distinct first and
        // last page.
        for (int i = 0; i < 3; i++) download(manga, i, 2);

        PageActivity reader = open(manga, 1, false).get();
        // A 20-pixel pull is too short: the over-scroll panel stays hidden and the reader stays
        // open.
        pull(reader, 20);
        assertEquals(View.GONE, reader.getOverScrollPanel().getVisibility());
        assertFalse(reader.isFinishing());
        // On chapter 1's first page, a 200-pixel pull to the right opens chapter 0 with isTOEND
        // true.
        pull(reader, 200);
        assertStarted(reader, 0, true);
        reader = open(manga, 1, true).get();
        // Opened at its end, chapter 1 shows its last page, position 1 of 2.
        assertEquals(1, reader.getReader().getCurrentPosition());
        // A pull to the left past the last page opens chapter 2 at its start.
        pull(reader, -200);
        assertStarted(reader, 2, false);

        // Chapter 2 is the last and chapter 0 the first, so pulls beyond them close the reader
        // without starting anything.
        reader = open(manga, 2, true).get();
        pull(reader, -200);
        assertTrue(reader.isFinishing());
        assertNull(shadowOf(reader).getNextStartedActivity());
        reader = open(manga, 0, false).get();
        pull(reader, 200);
        assertTrue(reader.isFinishing());
        assertNull(shadowOf(reader).getNextStartedActivity());

        // With volume_key_navigation unset the reader does not handle the volume key, and
        // onKeyDown returns false.
        assertFalse(key(open(manga, 1, false).get(), KeyEvent.KEYCODE_VOLUME_DOWN));
        // commit writes synchronously, so the reader opened next already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("volume_key_navigation", true).commit();
        reader = open(manga, 1, false).get();
        // Volume down turns the page from position 0 to 1; pressed again on the last page, it
        // opens chapter 2.
        assertTrue(key(reader, KeyEvent.KEYCODE_VOLUME_DOWN));
        settle();
        assertEquals(1, reader.getReader().getCurrentPosition());
        assertTrue(key(reader, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertStarted(reader, 2, false);
        // Reopened at the page read, the second page.
        reader = open(manga, 1, false).get();
        // Volume up goes back a page; pressed again on the first page, it opens chapter 0 at its
        // end.
        assertTrue(key(reader, KeyEvent.KEYCODE_VOLUME_UP));
        settle();
        assertEquals(0, reader.getReader().getCurrentPosition());
        assertTrue(key(reader, KeyEvent.KEYCODE_VOLUME_UP));
        assertStarted(reader, 0, true);
    }

    private static boolean key(PageActivity reader, int key) {
        // Feeds a key-down straight to the activity and returns whether the activity consumed it.
        return reader.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    /**
     * Reading toward the end of a chapter asks the site for the next chapter's pages ahead, and
     * then for their images' addresses.
     */
    @Test
    public void preloadsTheNextChapterNearTheEnd() throws Exception {
        // Each address the app asks the sites for, once answered.
        final List<String> answered = Collections.synchronizedList(new ArrayList<String>());
        // Installed as the default cache for URL connections: get returns null so every request
        // goes to the network, and put records the address of each response handed to it and
        // returns null so nothing is stored.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                answered.add(uri.toString());
                return null;
            }
        });
        try {
            // A title read by no other test, so no cached chapter skews what gets fetched.
            MangaInfo manga = manga("Manga Reader", "https://www.mangareader.net/midnight-tower");
            PageActivity reader = loaded(open(manga, 0, false).get());
            // Waits for the fetch of chapter 1's fourth page, the last one.
            MainScreenTest.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return answered.contains("https://www.mangareader.net/midnight-tower/1/4");
                }
            });
            // Time for the last page's answer to be read and handed to the reader.
            Thread.sleep(200);
            settle();
            // While the reader sits on the first page, the next chapter has not been asked for.
            assertFalse(answered.contains("https://www.mangareader.net/midnight-tower/2"));
            // One page on brings the reader near the end, which must lead to fetches of chapter
            // 2's page addresses.
            reader.getReader().scrollToNext(true);
            settle();
            MainScreenTest.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Copied to an array first, because the list keeps growing from the fetching
                    // threads while it is read.
                    for (String url : answered.toArray(new String[0])) {
                        if (url.startsWith("https://www.mangareader.net/midnight-tower/2/")) return true;
                    }
                    return false;
                }
            });
        } finally {
            // Reset in finally, so later tests fetch without the recording cache even when this
            // one fails.
            ResponseCache.setDefault(null);
        }
    }

    /**
     * The reader menu, which the menu key opens and closes: the chapter list and the thumbnails
     * jump, favourite toggles, web mode stays on for the manga with its tip, the settings apply
     * on return, and the save menu marks chapters and starts their download.
     */
    @Test
    public void readerMenuJumpsAndSwitches() throws Exception {
        MangaInfo manga = offlineManga();
        download(manga, 1, 3);
        PageActivity reader = open(manga, 1, false).get();
        ReaderMenu menu = reader.getMenuPanel();
        // The menu key shows the menu and returns true; a second press hides it.
        assertTrue(key(reader, KeyEvent.KEYCODE_MENU));
        assertTrue(menu.isMenuVisible());
        key(reader, KeyEvent.KEYCODE_MENU);
        assertFalse(menu.isMenuVisible());
        // Chapter index 1 shows as "Chapter 2:", from the names that offlineManga gives.
        assertEquals("Chapter 2:", ((TextView) menu.findViewById(android.R.id.title)).getText().toString());
        // Tapping the title opens a dialog with the chapter list; tapping row 2 starts chapter 2
        // at its start and finishes this reader.
        menu.findViewById(android.R.id.title).performClick();
        RecyclerView list = (RecyclerView) shownView();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertStarted(reader, 2, false);

        reader = open(manga, 1, false).get();
        menu = reader.getMenuPanel();
        // The thumbnail list starts with the current page, 0, checked; tapping row 2 moves this
        // reader there instead of starting an activity.
        menu.findViewById(R.id.menuitem_thumblist).performClick();
        list = (RecyclerView) shownView();
        assertTrue(((Checkable) list.findViewHolderForAdapterPosition(0).itemView).isChecked());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        settle();
        assertEquals(2, reader.getReader().getCurrentPosition());

        // Favourite and unfavourite are two views swapped by visibility; Fav rows are looked up by
        // the manga id.
        View add = menu.findViewById(R.id.menuitem_favourite), remove = menu.findViewById(R.id.menuitem_unfavourite);
        add.performClick();
        assertNotNull(app.getDatabase().findById(Fav.class, manga.getId()));
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertEquals(View.GONE, add.getVisibility());
        // Each shown button carries its word; one the code hides takes its word with it.
        settle();
        assertEquals(app.getString(R.string.action_favourite), word(remove));
        // The hidden add button's label has no width, so word finds nothing and gives the empty
        // string.
        assertEquals("", word(add));
        assertEquals(app.getString(R.string.reader_thumbnails), word(menu.findViewById(R.id.menuitem_thumblist)));
        remove.performClick();
        assertNull(app.getDatabase().findById(Fav.class, manga.getId()));

        // The settings screen is started for a result. reader_direction is changed as that screen
        // would change it, and once the result is delivered the layout must be reversed.
        menu.getmOptionsMenu().getMenu().performIdentifierAction(R.id.nav_action_settings, 0);
        ShadowActivity.IntentForResult settings = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("reader_direction", "1").commit();
        shadowOf(reader).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(layout(reader).getReverseLayout());

        // Web mode shows the webtoon tip and is kept for this manga: a fresh reader opens with the
        // item checked and a vertical layout.
        menu.getmOptionsMenu().getMenu().performIdentifierAction(R.id.action_webmode, 0);
        assertEquals(app.getString(R.string.tip_webtoon), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        reader = open(manga, 1, false).get();
        assertTrue(reader.getMenuPanel().getmOptionsMenu().getMenu().findItem(R.id.action_webmode).isChecked());
        assertEquals(LinearLayoutManager.VERTICAL, layout(reader).getOrientation());

        // Saving: this chapter to the last, then the picked ones; each starts the download.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("over_wifi_only_download", false).commit();
        save(reader, R.id.action_save_more);
        // The service start is polled for rather than read at once.
        MainScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        assertEquals(manga.getId(), shadowOf(app).getNextStartedService().getIntExtra("mangaInfoID", 0));
        // After save more from chapter 1, chapter 0 has no stored row (-2 from willCache), chapter
        // 1 keeps the 1 from download, and chapter 2 gets -1.
        assertEquals(-2, willCache(manga, 0));
        assertEquals(1, willCache(manga, 1));
        assertEquals(-1, willCache(manga, 2));
        // The plain save item shows a picking dialog; pressing its neutral button and then its
        // positive one leaves chapter 0 at -1 and starts the service again.
        save(reader, R.id.action_save);
        shownView();
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        pick.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(-1, willCache(manga, 0));
        assertEquals(manga.getId(), shadowOf(app).getNextStartedService().getIntExtra("mangaInfoID", 0));
    }

    /**
     * Bookmark marks the page being read and the unbookmark button takes its place there; other
     * pages keep the bookmark button, and unbookmark takes the mark off.
     */
    @Test
    public void bookmarksThePageBeingRead() throws Exception {
        MangaInfo manga = offlineManga();
        download(manga, 0, 3);
        PageActivity reader = open(manga, 0, false).get();
        View mark = reader.getMenuPanel().findViewById(R.id.menuitem_bookmark);
        View unmark = reader.getMenuPanel().findViewById(R.id.menuitem_unbookmark);
        // The menu key opens the panel that holds the bookmark buttons.
        key(reader, KeyEvent.KEYCODE_MENU);
        // Page 1 is marked; moving to page 2 brings back the mark button and returning to page 1
        // brings back unmark, so the buttons follow the page shown.
        reader.getReader().scrollToNext(true);
        settle();
        mark.performClick();
        assertMarked(true, mark, unmark);
        reader.getReader().scrollToNext(true);
        settle();
        assertMarked(false, mark, unmark);
        reader.getReader().scrollToPrevious(true);
        settle();
        assertMarked(true, mark, unmark);
        unmark.performClick();
        assertMarked(false, mark, unmark);
    }

    private static void assertMarked(boolean marked, View mark, View unmark) {
        // The two buttons must be in opposite states, whichever way marked goes.
        assertEquals(marked ? View.GONE : View.VISIBLE, mark.getVisibility());
        assertEquals(marked ? View.VISIBLE : View.GONE, unmark.getVisibility());
    }

    /**
     * Save image leaves the picture of the page being read in Pictures and says where: a site's
     * page from the image it serves, a downloaded page from its file.
     */
    @Test
    public void savesThePageBeingReadAsAnImage() throws Exception {
        // A title read by no other test; the third page, index 2, is the one saved.
        PageActivity reader = loaded(open(manga("Manga Reader", "https://www.mangareader.net/golden-moon"), 0, false).get());
        reader.getReader().scrollToNext(true);
        settle();
        reader.getReader().scrollToNext(true);
        settle();
        String image = (String) waitForImage(reader, 2).getTag();
        try (InputStream served = new URL(image).openStream()) {
            // The saved file must match the served bytes exactly, so the image is written out
            // unconverted.
            assertArrayEquals(IOUtil.readBytes(served), Files.readAllBytes(savedImage(reader).toPath()));
        }

        MangaInfo manga = offlineManga();
        download(manga, 0, 2);
        reader = open(manga, 0, false).get();
        reader.getReader().scrollToNext(true);
        settle();
        // download names files by page index, so 1.jpg is the second page, the one being read.
        File page = new File(app.filesPath, manga.getId() + "/" + manga.getChapters().get(0).getId() + "/1.jpg");
        assertArrayEquals(Files.readAllBytes(page.toPath()), Files.readAllBytes(savedImage(reader).toPath()));
    }

    /** The file that the save menu's image item says it saved, in Pictures. */
    private static File savedImage(final PageActivity reader) throws Exception {
        save(reader, R.id.action_save_image);
        final String[] said = new String[1];
        // Polls the snackbar until its text starts with "Saved to "; the rest of that text is
        // taken as the file's path.
        MainScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView message = reader.findViewById(android.support.design.R.id.snackbar_text);
                // Until the snackbar shows, its view is absent and counts as empty text.
                said[0] = message == null ? "" : message.getText().toString();
                return said[0].startsWith("Saved to ");
            }
        });
        File saved = new File(said[0].substring("Saved to ".length()));
        // The file must sit directly in the public Pictures directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        return saved;
    }

    /** The word shown on a button: the text beside it in its layout, where it has room. */
    private static String word(View button) {
        // Scans the button's parent's children in order and returns the first TextView with a
        // laid-out width; a width of zero counts as hidden, and with none left the result is the
        // empty string.
        ViewGroup parent = (ViewGroup) button.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView && child.getWidth() > 0) {
                return ((TextView) child).getText().toString();
            }
        }
        return "";
    }

    private static void save(PageActivity reader, int item) {
        // Opens the save button's popup and fires the chosen item on the latest popup menu
        // Robolectric tracks.
        reader.getMenuPanel().findViewById(R.id.menuitem_save).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    /** The stored download mark of the manga's chapter, -2 when it has none. */
    private int willCache(MangaInfo manga, int chapter) {
        // Looks the chapter up in the database by its sort and the manga id; a chapter from
        // offlineManga has no row until it is downloaded or saved.
        Chapter stored = MangaDbUtils.findChapterBySort(app.getDatabase(), manga.getChapters().get(chapter), manga.getId());
        return stored == null ? -2 : stored.getWillCache();
    }

    /**
     * A chapter whose pages cannot be had says so and keeps waiting; coming back from the
     * settings before the pages have come leaves it so.
     */
    @Test
    public void saysWhenAChapterCannotLoad() throws Exception {
        // Nothing is downloaded and the address never resolves, so the pages never come.
        final PageActivity reader = open(offlineManga(), 0, false).get();
        reader.getMenuPanel().getmOptionsMenu().getMenu().performIdentifierAction(R.id.nav_action_settings, 0);
        // The settings result arrives while the load is still pending; afterwards the error must
        // still be shown and the loader stay visible.
        shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        MainScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView message = reader.findViewById(android.support.design.R.id.snackbar_text);
                return message != null && message.getText().toString().equals("Load Error");
            }
        });
        assertEquals(View.VISIBLE, reader.getLoader().getVisibility());
    }

    /** The reader settings shape the reader, the screen and the page taps. */
    @Test
    public void appliesTheReaderSettings() throws Exception {
        // Written before the reader opens: direction and orientation "1", checked below as
        // reversed and horizontal; scale type "1"; screen kept on; menu button hidden; brightness
        // 40.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("reader_direction", "1")
                .putString("reader_orientation", "1").putString("scale_type", "1").putBoolean("keep_screen_on", true)
                .putBoolean("hide_menu_button", true).putBoolean("brightness", true).putInt("brightness_value", 40).commit();
        MangaInfo manga = offlineManga();
        download(manga, 0, 3);
        PageActivity reader = open(manga, 0, false).get();
        assertEquals(LinearLayoutManager.HORIZONTAL, layout(reader).getOrientation());
        assertTrue(layout(reader).getReverseLayout());
        assertNull(reader.getReader().getOnFlingListener());
        WindowManager.LayoutParams window = reader.getWindow().getAttributes();
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // brightness_value 40 becomes a window brightness of 0.4, the value over 100.
        assertEquals(0.4f, window.screenBrightness, 0.001f);
        assertNull(reader.getMenuButton().getDrawable());
        // Fit width, from the top, once the page is drawn.
        SubsamplingScaleImageView page = waitForImage(reader, 0);
        // One draw onto a bitmap of the view's own size lets the view settle its scale.
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        // Fit width means view width over source width: download's 80-pixel-wide pages in a view
        // 480 pixels wide would give scale 6.
        assertEquals(page.getWidth() / (float) page.getSWidth(), page.getScale(), 0.001f);

        // Reversed, the left third of the screen is the way on.
        tap(reader, reader.getReader().getWidth() / 6f);
        assertEquals(1, reader.getReader().getCurrentPosition());
    }

    private static void tap(PageActivity activity, float x) {
        View reader = activity.getReader();
        long down = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same point, mid-height, so the reader sees a tap rather
        // than a drag; settling twice runs four seconds of main-looper time before the position is
        // read.
        reader.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, reader.getHeight() / 2f, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, reader.getHeight() / 2f, 0));
        settle();
        settle();
    }

    /** The dialog's own view, once laid out. */
    private static View shownView() {
        // The custom view of the latest AlertDialog; settling lets its RecyclerView lay out its
        // rows, so their view holders can be found.
        View view = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        settle();
        return view;
    }

    private static LinearLayoutManager layout(PageActivity reader) {
        return (LinearLayoutManager) reader.getReader().getLayoutManager();
    }

    private void assertStarted(PageActivity reader, int chapter, boolean toEnd) {
        // The next started intent must reopen PageActivity with the given chapter index and to-end
        // flag, and this reader must be finishing.
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(chapter, next.getIntExtra("chapterTag", -1));
        assertEquals(toEnd, next.getBooleanExtra("isTOEND", false));
        assertTrue(reader.isFinishing());
    }

    /** A finger drawn across the reader by dx pixels, in steps, then lifted. */
    private static void pull(PageActivity activity, int dx) {
        View reader = activity.getReader();
        long down = SystemClock.uptimeMillis();
        float x = reader.getWidth() / 2f, y = reader.getHeight() / 2f;
        reader.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each of the ten moves adds a tenth of dx, so dx 200 travels in 20-pixel steps over
            // 100 ms before the up at the full distance; a positive dx moves to the right.
            reader.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        reader.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
        settle();
    }

    /** A page row rebound to another page before its picture came takes only the new page's load. */
    @Test
    public void aPageRowReboundBeforeItsPictureCameTakesOnlyItsNewPage() throws Exception {
        ArrayList<MangaPage> pages = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            MangaPage page = new MangaPage();
            // Only image addresses are set, so each bound row has to fetch its picture over the
            // network.
            page.setImgSrc("https://www.mangareader.net/img/hidden-river/1/" + i + ".jpg");
            pages.add(page);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter is used on its own, with no RecyclerView, inside a plain Activity.
        MangaPageAdapter adapter = new MangaPageAdapter(pages, null, false, activity);
        final ArrayList<Integer> loaded = new ArrayList<>();
        adapter.setPageListener(new MangaPageAdapter.PageLoadListener() {
            @Override
            public void onPageLoadFinished(int i) {
                loaded.add(i);
            }
        });
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), 0);
        // One view holder is bound to page 0 and at once to page 1, before page 0's image can
        // arrive.
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        MainScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded.contains(1);
            }
        });
        // After page 1 reports, a further 500 ms and a settle give a late page 0 load time to
        // report; it must not.
        Thread.sleep(500);
        settle();
        assertFalse(String.valueOf(loaded), loaded.contains(0));
    }

    private static void settle() {
        // Runs the main-looper tasks due within the next two seconds of shadow time, enough for
        // scrolls and animations to end.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /** The reader once the chapter's pages have come. */
    private static PageActivity loaded(final PageActivity reader) throws Exception {
        MainScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loader view goes GONE once the chapter's pages are in.
                return reader.getLoader().getVisibility() == View.GONE;
            }
        });
        return reader;
    }

    /** The page's image view, once it shows its image. */
    private static SubsamplingScaleImageView waitForImage(final PageActivity reader, final int page) throws Exception {
        final SubsamplingScaleImageView[] image = new SubsamplingScaleImageView[1];
        MainScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Row is null while the page is not bound; hasImage tells whether the picture has
                // been set on the view.
                RecyclerView.ViewHolder row = reader.getReader().findViewHolderForAdapterPosition(page);
                image[0] = row == null ? null : (SubsamplingScaleImageView) row.itemView.findViewById(R.id.ssiv);
                return image[0] != null && image[0].hasImage();
            }
        });
        return image[0];
    }

    private ActivityController<PageActivity> open(MangaInfo manga, int chapter, boolean toEnd) {
        // The chapter index travels as chapterTag, the source row is found by the manga's source
        // id, and isTOEND opens the chapter at its last page.
        Intent intent = new Intent(app, PageActivity.class)
                .putExtra("mangaInfo", manga)
                .putExtra("chapterTag", chapter)
                .putExtra("mangaSource", MangaDbUtils.findSourceById(app.getDatabase(), manga.getManga_source_id()))
                .putExtra("isTOEND", toEnd);
        return Robolectric.buildActivity(PageActivity.class, intent).setup();
    }

    /** A manga of the sites with its chapters, loaded and saved as the detail screen does. */
    private MangaInfo manga(String site, String url) throws Exception {
        // The source row is found by its display name.
        MangaSource source = app.getDatabase().selector(MangaSource.class).where("source_name", "=", site).findFirst();
        final MangaInfo[] loaded = new MangaInfo[1];
        BaseSource loader = SourceFactory.create(source);
        loader.setSource(source);
        loader.setDownloadListener(new DownloadListener() {
            @Override
            public void onMangaLoaded(MangaInfo mangaInfo) {
                loaded[0] = mangaInfo;
            }

            @Override
            public void showLoadError(IOException e) {
                // A load error becomes an AssertionError rather than a wait that times out.
                throw new AssertionError(e);
            }
        });
        MangaInfo listed = new MangaInfo();
        listed.setMangaURL(url);
        // Only the address is set; the source fills in the rest and hands the result to
        // onMangaLoaded.
        loader.createMangaTask(listed);
        MainScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded[0] != null;
            }
        });
        return saved(loaded[0], source);
    }

    /**
     * A new manga of three chapters at an address that does not resolve, so only its downloaded
     * chapters read.
     */
    private MangaInfo offlineManga() throws Exception {
        MangaInfo manga = new MangaInfo();
        // nanoTime makes each call's address distinct, so each call makes a new manga row; the
        // .invalid domain never resolves.
        manga.setMangaURL("https://offline.invalid/" + System.nanoTime());
        ArrayList<Chapter> chapters = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Chapter chapter = new Chapter();
            chapter.setChapterName("Chapter " + (i + 1));
            chapter.setChapterURL(manga.getMangaURL() + "/" + (i + 1));
            chapter.setSort(i);
            chapters.add(chapter);
        }
        manga.setChapters(chapters);
        return saved(manga, app.getDatabase().findById(MangaSource.class, 1));
    }

    private MangaInfo saved(MangaInfo manga, MangaSource source) {
        manga.setManga_source_id(source.getId());
        // saveInfoIfAbsent may keep a row that already exists, so the id is read back from the
        // stored row.
        MangaDbUtils.saveInfoIfAbsent(app.getDatabase(), manga, source);
        manga.setId(MangaDbUtils.findInfo(app.getDatabase(), manga).getId());
        return manga;
    }

    /** The chapter's pages saved as image files, as a finished download leaves them. */
    private void download(MangaInfo manga, int index, int pages) throws Exception {
        Chapter chapter = manga.getChapters().get(index);
        chapter.setManga_info_id(manga.getId());
        // The chapter is bound to the manga and stored with willCache 1, which getWillCache
        // readers treat as a downloaded chapter.
        chapter.setWillCache(1);
        app.getDatabase().saveBindingId(chapter);
        File dir = new File(app.filesPath, manga.getId() + "/" + chapter.getId());
        dir.mkdirs();
        for (int i = 0; i < pages; i++) {
            File file = new File(dir, i + ".jpg");
            // Blank 80×120 JPEGs named 0.jpg onward, each with a MangaPage row whose local_path
            // points at its file.
            ImageIO.write(new BufferedImage(80, 120, BufferedImage.TYPE_INT_RGB), "jpg", file);
            MangaPage page = new MangaPage();
            page.setChapter_id(chapter.getId());
            page.setPageNumber(i);
            page.setWillCache(1);
            page.setLocal_path(file.getPath());
            app.getDatabase().save(page);
        }
    }
}
