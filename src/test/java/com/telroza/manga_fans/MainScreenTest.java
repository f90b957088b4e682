/*
 * Runs MainActivity through Robolectric against live list loads: the browse list and its paging,
 * switching the source in the drawer, the favourites, history and update lists, list modes,
 * resuming the last read chapter, the no-network dialog, the update check and the settings result.
 * Each test starts with empty favourite, history, update and manga tables and opens the screen
 * with start. Network-bound steps then wait with waitFor, which both sleeps and advances the main
 * looper's clock, because the answers arrive on other threads.
 */
package com.telroza.manga_fans;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroza.manga_fans.activity.MainActivity;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.activity.PageActivity;
import com.telroza.manga_fans.components.AutoHeightLayout;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.sqlEntrity.Fav;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;
import com.telroza.manga_fans.sqlEntrity.UpdateInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as a user runs it, with the stand-in sites up: the popular list, the drawer,
 * the saved lists, the list modes, resuming reading and the network dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final WorkManagerReset workManagerReset = new WorkManagerReset();

    private MyApp app;
    private DbManager db;

    @Before
    public void setUp() throws Exception {
        app = (MyApp) RuntimeEnvironment.getApplication();
        db = app.getDatabase();
        // xUtils keeps one database per process, so rows of earlier tests are still there.
        for (Class<?> table : new Class<?>[]{Fav.class, SqlHistory.class, UpdateInfo.class, MangaInfo.class}) {
            db.delete(table);
        }
    }

    @Test
    public void browsesPagesAndSwitchesSourceInTheDrawer() throws Exception {
        // A listFor of 0 sends no extra, so the screen shows the current source's browse list.
        MainActivity activity = start(0).get();
        assertEquals("Manga Reader", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.getRecyclerView();
        waitForRows(list, 1);
        // Records the number of rows from the first page of results, not counting the footer.
        int firstPage = rows(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Broken Blade", text(row, R.id.name));
        assertFalse(text(row, R.id.info1).isEmpty());
        final ImageView cover = (ImageView) row.findViewById(R.id.thumps);
        // The cover loads asynchronously, so the test waits for a drawable to appear.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cover.getDrawable() != null;
            }
        });

        // Scrolling to the end asks for the next page, which is appended.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitForRows(list, firstPage + 1);

        // The second source of the drawer becomes the current one; its list opens under its name.
        activity.getMenu().performIdentifierAction(1000000001, 0);
        assertEquals(1, app.getPreferences().getInt("source_id", 0));
        Intent reload = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reload.getComponent().getClassName());
        // Robolectric records the started activity without running it, so the relaunch is built by
        // hand from the recorded intent.
        MainActivity other = Robolectric.buildActivity(MainActivity.class, reload).setup().get();
        assertEquals("Manga Nelo", other.getSupportActionBar().getTitle());
        waitForRows(other.getRecyclerView(), 1);
    }

    @Test
    public void savedListsOpenFromTheDrawerAndDeleteAfterAskingFirst() throws Exception {
        MangaInfo manga = saveManga("https://www.mangareader.net/broken-blade", "Broken Blade");
        saveRecords(manga.getId(), 1);
        MainActivity main = start(890).get();
        // items and records line up by index, so each drawer list is checked against the table
        // behind it.
        int[] items = {R.id.nav_favourites, R.id.nav_history, R.id.nav_update_list};
        Class<?>[] records = {Fav.class, SqlHistory.class, UpdateInfo.class};
        for (int i = 0; i < items.length; i++) {
            main.getMenu().performIdentifierAction(items[i], 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            // Each list opens as its own MainActivity from the intent the drawer started.
            RecyclerView list = Robolectric.buildActivity(MainActivity.class, intent).setup().get().getRecyclerView();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, rows(list));

            // Cancel keeps the row; yes removes it and its record.
            clickDelete(list, DialogInterface.BUTTON_NEGATIVE);
            assertEquals(1, rows(list));
            clickDelete(list, DialogInterface.BUTTON_POSITIVE);
            assertEquals(0, rows(list));
            // The record is looked up by the manga's id.
            assertNull(db.findById(records[i], manga.getId()));
        }
    }

    @Test
    public void listModeIsKeptAcrossStarts() {
        ActivityController<MainActivity> first = start(890);
        shadowOf(first.get()).clickMenuItem(R.id.listmode_grid_large);
        assertEquals(2, spanCount(first.get()));
        // The first screen is destroyed, so the second start can only get its mode from what was
        // saved.
        first.pause().stop().destroy();

        MainActivity again = start(890).get();
        assertEquals(2, spanCount(again));
        shadowOf(again).clickMenuItem(R.id.listmode_list);
        assertEquals(1, spanCount(again));
    }

    /** On a narrow screen the large grid has one column, as the list has, and still shows grid rows. */
    @Test
    @Config(qualifiers = "w240dp")
    public void aGridOfOneColumnStillShowsGridRows() throws Exception {
        saveRecords(saveManga("https://www.mangareader.net/broken-blade", "Broken Blade").getId(), 1);
        MainActivity main = start(890).get();
        // Switching to the list first makes the large grid a real change of mode, even though the
        // span count stays at 1.
        shadowOf(main).clickMenuItem(R.id.listmode_list);
        shadowOf(main).clickMenuItem(R.id.listmode_grid_large);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, spanCount(main));
        View row = main.getRecyclerView().findViewHolderForAdapterPosition(0).itemView;
        // A grid row wraps its image in AutoHeightLayout, which a list row does not.
        assertTrue(row.findViewById(R.id.thumps).getParent() instanceof AutoHeightLayout);
    }

    @Test
    public void resumesTheLastReadChapterFromHeaderAndButton() throws Exception {
        MangaInfo manga = saveManga("https://www.mangareader.net/broken-blade", "Broken Blade");
        // The history row points at chapter sort 2, read at time 1000.
        saveHistory(manga.getId(), 2, 1000);
        MainActivity activity = start(0).get();
        assertTrue(activity.getHeaderTitle().getText().toString().contains("Broken Blade"));
        assertEquals(View.VISIBLE, activity.getFab().getVisibility());

        // Both the header image and the floating button resume the same chapter.
        for (View view : new View[]{activity.getHeaderImage(), activity.getFab()}) {
            view.performClick();
            // Each click starts two screens: the page screen at chapter sort 2, and the manga's
            // detail screen.
            Intent page = waitForStart();
            Intent detail = shadowOf(activity).getNextStartedActivity();
            assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(2, page.getIntExtra("chapterTag", -1));
            assertEquals(MangaDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("Broken Blade", ((MangaInfo) detail.getSerializableExtra("mangaInfo")).getName());
        }
    }

    @Test
    public void withoutNetworkTheDialogShowsAndItsResultReloads() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Keeps the current network in a variable so it can be put back before the reload.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = start(0);
        MainActivity activity = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // Back from the network settings, the screen reloads after 10 s.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 828 is the one used to open the network settings.
        assertEquals(828, settings.requestCode);
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        // The network comes back before the delayed reload runs.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        // After 9 seconds the same activity is still in place. After 11 seconds in all, it has
        // been recreated, so the reload waits for between 9 and 11 seconds.
        assertEquals(activity, controller.get());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNotSame(activity, controller.get());
        assertEquals("Manga Reader", controller.get().getSupportActionBar().getTitle());
    }

    @Test
    public void anEmptyUpdateCheckShowsNoDialog() {
        // The last check was 9 hours ago, so a load runs the next one.
        long nineHoursAgo = System.currentTimeMillis() - 9 * 3600 * 1000L;
        app.getPreferences().edit().putLong("lastCheckTime", nineHoursAgo).commit();
        // Runs each AsyncTask inline on the calling thread, so the update check finishes within
        // start and the idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        start(890);
        shadowOf(Looper.getMainLooper()).idle();
        // A later lastCheckTime shows that the check ran. No dialog then shows that an empty
        // result is not reported.
        assertTrue(app.getPreferences().getLong("lastCheckTime", 0) > nineHoursAgo);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // Branches the jobs rest on.

    @Test
    public void resumeSkipsAStaleHistoryRowAndSaysWhenNoneIsLeft() throws Exception {
        MangaInfo older = saveManga("https://www.mangareader.net/broken-blade", "Broken Blade");
        MangaInfo newer = saveManga("https://www.mangareader.net/hidden-river", "Hidden River");
        saveHistory(older.getId(), 1, 1000);
        // The newer time of 2000 makes Hidden River the one to resume.
        saveHistory(newer.getId(), 1, 2000);
        MainActivity activity = start(0).get();
        // The newest manga goes away while the screen is open: its history row is dropped.
        db.delete(newer);
        // Clicking resume after the manga is deleted skips its history row, removes it, and falls
        // back to the next newest.
        activity.getFab().performClick();
        assertEquals("Broken Blade", ((MangaInfo) waitForStart().getSerializableExtra("mangaInfo")).getName());
        assertNull(db.findById(SqlHistory.class, newer.getId()));

        // With both manga gone, no history row is left to resume.
        db.delete(older);
        shadowOf(activity).clearNextStartedActivities();
        activity.getFab().performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("history is empty"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The progress bar, if shown while looking, is hidden again when nothing is found.
        assertEquals(View.GONE, activity.getMainProgressBar().getVisibility());
    }

    @Test
    public void drawerOpensOnTheFirstStartOnlyAndAnUnknownSourceFallsBackToTheFirst() {
        // Source id 99 matches no source, so the first source's title is expected.
        app.getPreferences().edit().putInt("source_id", 99).commit();
        MainActivity first = start(0).get();
        assertTrue(first.getDrawerLayout().isDrawerOpen(GravityCompat.START));
        assertEquals("Manga Reader", first.getSupportActionBar().getTitle());
        // A second start, here with a list extra, leaves the drawer closed.
        assertFalse(start(890).get().getDrawerLayout().isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void settingsResultRecreatesOnlyWhenTheDisplayChanged() {
        ActivityController<MainActivity> controller = start(890);
        MainActivity activity = controller.get();
        activity.getMenu().performIdentifierAction(R.id.nav_action_settings, 0);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 795 is the one used to open the settings.
        assertEquals(795, settings.requestCode);

        // An unchanged display setting keeps the same activity.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity, controller.get());
        // Theme "1" is the dark theme, so the next settings result recreates the screen in night
        // mode.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme", "1").commit();
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isNightMode());
    }

    private ActivityController<MainActivity> start(int listFor) {
        Intent intent = new Intent(app, MainActivity.class);
        if (listFor != 0) {
            intent.putExtra("listfor", listFor);
        }
        // setup runs create, start and resume. The idle then runs what those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private MangaInfo saveManga(String url, String name) throws Exception {
        MangaInfo manga = new MangaInfo(url, name);
        manga.setGenres("Action");
        // Links the manga to the stored source row of the app's first source.
        manga.setManga_source_id(MangaDbUtils.findSourceByDemo(db, app.getMangaSources().get(0)).getId());
        db.saveBindingId(manga);
        return manga;
    }

    /** A favourite, a history row and an update notice for the manga. */
    private void saveRecords(int mangaId, long time) throws Exception {
        Fav fav = new Fav();
        fav.setM_id(mangaId);
        fav.setAdd_time(time);
        db.save(fav);
        saveHistory(mangaId, 1, time);
        // The update notice is keyed by the manga's id.
        db.save(new UpdateInfo(mangaId, 1));
    }

    private void saveHistory(int mangaId, int chapterSort, long time) throws Exception {
        SqlHistory history = new SqlHistory();
        history.setM_id(mangaId);
        history.setChapter_sort(chapterSort);
        history.setLast_read_time(time);
        db.save(history);
    }

    private void clickDelete(RecyclerView list, int button) {
        // Deletes from the first row. The click only shows a confirm dialog, and the chosen button
        // decides what happens.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Manga rows shown, without the loading footer of the popular list. */
    private static int rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        int count = adapter.getItemCount();
        // For example, 21 items whose last has view type 2 (the footer) count as 20 rows. An empty
        // adapter counts as 0 without checking the type.
        return count > 0 && adapter.getItemViewType(count - 1) == 2 ? count - 1 : count;
    }

    private static int spanCount(MainActivity activity) {
        return ((GridLayoutManager) activity.getRecyclerView().getLayoutManager()).getSpanCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void waitForRows(final RecyclerView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) >= count;
            }
        });
    }

    /** The last activity started, once a load from the sites has started one. */
    private Intent waitForStart() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in the queue, so the following get can still return it.
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Runs the main looper until the condition holds, as network answers come in; its clock moves
     * with each step, so that delayed posts (xUtils' retries on a busy cache lock) run as on a device.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up with "timed out" after 30 seconds of real time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A real sleep lets background network and image threads move ahead. The idle then
            // runs the callbacks they posted, with the clock moved 50 ms.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }
}
