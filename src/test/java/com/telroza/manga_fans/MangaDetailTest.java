/*
 * Drives MangaDetailActivity under Robolectric against the app's own database. setUp takes the
 * app, its database and the first manga source. open builds the screen from intent extras, and
 * load then waits on the main looper until the site's chapter list fills it. stored seeds a saved
 * manga with three chapters and hands the download service's binder to the app, so offline tests
 * have a stored copy to show. Each test acts through the toolbar menu or the chapter rows, then
 * reads back database rows, started intents or row views; offline is always called before open, so
 * the screen sees no network from its start.
 */
package com.telroza.manga_fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.activity.PageActivity;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.service.DownloadService;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.Fav;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;
import com.telroza.manga_fans.sqlEntrity.UpdateInfo;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;

/**
 * The detail screen against the stand-in sites and the app's database: loading, the toolbar's
 * favourite, notify and share items, opening a chapter and removing a chapter's download.
 */
@RunWith(RobolectricTestRunner.class)
public class MangaDetailTest {
    @Rule
    public final WorkManagerReset workManagerReset = new WorkManagerReset();

    /**
     * Shared by load, stored and the tests: the saved MangaInfo row is looked up by this address,
     * and stored builds each chapter's address by appending its number.
     */
    static final String URL = "https://www.mangareader.net/iron-blade";
    private MyApp app;
    private DbManager db;
    private MangaSource source;

    @Before
    public void setUp() {
        // The source at index 0 of the app's list is the one that findSourceByDemo maps to a
        // database row in stored and in updateNotificationMarksNewChapters.
        app = (MyApp) RuntimeEnvironment.getApplication();
        db = app.getDatabase();
        source = app.getMangaSources().get(0);
    }

    /** Waits, up to 20 s, for network work to come back to the main thread. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // The condition is checked before any sleep, so one that already holds costs no wait. Each
        // round sleeps, then drains the main looper so results posted from background threads get
        // delivered.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that turns true only on the last idle
        // still passes; a false one fails with "timed out".
        assertTrue("timed out", done.call());
    }

    /**
     * setup runs the screen through create, start and resume. showNewNumber is the count of
     * chapters to mark new: updateNotificationMarksNewChapters passes 2, the other tests 0.
     */
    static MangaDetailActivity open(MangaInfo info, MangaSource source, int newChapters) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MangaDetailActivity.class)
                .putExtra("mangaInfo", info).putExtra("mangaSource", source).putExtra("showNewNumber", newChapters);
        return Robolectric.buildActivity(MangaDetailActivity.class, intent).setup().get();
    }

    static RecyclerView chapters(MangaDetailActivity activity) {
        // The chapter list lives inside one of the pager's pages, so it is found through the
        // pager; until that page's view exists the result is null, which load's wait allows for.
        return (RecyclerView) activity.getPager().findViewById(R.id.chapter_list);
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info on the shadowed connectivity manager, the screen's code
        // finds no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** A manga kept for offline reading, with three chapters; the last two downloaded. */
    MangaInfo stored() throws Exception {
        MangaInfo info = new MangaInfo(URL, "Iron Blade");
        // The manga row needs the database id of the source, looked up by the source's demo
        // address rather than taken from the in-memory MangaSource.
        info.setManga_source_id(MangaDbUtils.findSourceByDemo(db, source).getId());
        info.setSummary("A stored summary");
        // -1 is the value that deletesChapterDownloadAfterConfirming expects to find unchanged on
        // the manga afterwards.
        info.setWillCache(-1);
        // saveBindingId writes the row and sets its generated id on info, which the chapter rows
        // below need as manga_info_id.
        db.saveBindingId(info);
        for (int i = 0; i < 3; i++) {
            Chapter c = new Chapter();
            c.setManga_info_id(info.getId());
            // Sorts run 0, 1, 2, while names and addresses run 1, 2, 3; the tests address chapters
            // by sort.
            c.setSort(i);
            c.setChapterName("Iron Blade " + (i + 1));
            c.setChapterURL(URL + "/" + (i + 1));
            // Only sort 0 gets -2, the value a chapter is expected to fall back to once its
            // download is removed.
            c.setWillCache(i == 0 ? -2 : 1);
            db.saveBindingId(c);
        }
        // Binding the download service hands over this instance's binder, as Android does.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(new Intent()));
        return info;
    }

    /**
     * Opens Iron Blade online and waits for its source's answer: four chapters or more, where the
     * stored copy has three.
     */
    static MangaDetailActivity load(int newChapters) throws Exception {
        // A fresh MangaInfo with only an address and a name, so everything else shown must come
        // from the source.
        final MangaDetailActivity activity = open(new MangaInfo(URL, "Iron Blade"), ((MyApp) RuntimeEnvironment.getApplication()).getMangaSources().get(0), newChapters);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = chapters(activity);
                // The null check covers the time before the pager builds the chapter page; a count
                // of 4 tells the site's answer apart from a stored copy.
                return list != null && list.getAdapter().getItemCount() >= 4;
            }
        });
        return activity;
    }

    @Test
    public void showsMangaFromItsSourceAndSavesIt() throws Exception {
        MangaDetailActivity activity = load(0);
        assertEquals("Iron Blade", activity.getTitleView().getText().toString());
        // "null" is what Java string conversion gives for a null value, so this catches an author
        // that was never filled in.
        assertFalse(activity.getAuthorView().getText().toString().equals("null"));
        // After loading, the pager is expected to show page 1, not its first page.
        assertEquals(1, activity.getPager().getCurrentItem());
        assertEquals(View.VISIBLE, activity.getMenuToolbar().getVisibility());
        // Loading from the site also writes the manga row, found here by its address.
        MangaInfo saved = db.selector(MangaInfo.class).where("mangaURL", "=", URL).findFirst();
        assertEquals("Iron Blade", saved.getName());
    }

    @Test
    public void offlineShowsStoredCopyWithLastReadChapterMarked() throws Exception {
        MangaInfo info = stored();
        // Only chapters 1 and 3 stored; chapter 3 (sort 2) read last.
        db.delete(Chapter.class, WhereBuilder.b("manga_info_id", "=", info.getId()).and("sort", "=", 1));
        // A history row for this manga with chapter_sort 2 names the chapter the list should offer
        // to continue.
        SqlHistory history = new SqlHistory();
        history.setM_id(info.getId());
        history.setChapter_sort(2);
        db.save(history);
        offline();
        MangaDetailActivity activity = open(new MangaInfo(URL, "Iron Blade"), source, 0);
        // One idle lets the posted work of the database load run before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Iron Blade", activity.getTitleView().getText().toString());
        RecyclerView list = chapters(activity);
        // Two rows are left: sort 0 at position 0 and sort 2 at position 1, because sort 1 was
        // deleted above.
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 holds sort 2, the chapter in the history row, so only it shows the continue
        // icon.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.continue_icon).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.continue_icon).getVisibility());
        // The downloaded chapter offers its delete button.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.deleteBtn).getVisibility());
    }

    @Test
    public void offlineWithoutStoredCopyAsksForNetwork() throws Exception {
        offline();
        MangaDetailActivity activity = open(new MangaInfo(URL, "Iron Blade"), source, 0);
        // Nothing is seeded in this test, so with no network and no stored copy the dialog already
        // shows when open returns.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_network_settings), shadowOf(dialog).getMessage().toString());
        // The network settings answer with 828, on which the screen loads again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the activity the button started, so its request code is read
        // off the shadow.
        assertEquals(828, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void favouriteAddsAndRemoves() throws Exception {
        MangaInfo info = stored();
        offline();
        // Opened with the stored MangaInfo itself, which carries the id the assertions look rows
        // up by.
        MangaDetailActivity activity = open(info, source, 0);
        // The same item both adds and removes, so the second call below must undo the first.
        activity.getMenuToolbar().getMenu().performIdentifierAction(R.id.action_favourite, 0);
        assertNotNull(db.selector(Fav.class).where("m_id", "=", info.getId()).findFirst());
        // After the first tap the favourite list must hold exactly one entry.
        assertEquals(1, MangaDbUtils.findFavoriteInfos(db).size());
        activity.getMenuToolbar().getMenu().performIdentifierAction(R.id.action_favourite, 0);
        assertNull(db.selector(Fav.class).where("m_id", "=", info.getId()).findFirst());
    }

    @Test
    public void notifyAddsAndRemovesUpdateWatch() throws Exception {
        MangaInfo info = stored();
        offline();
        MangaDetailActivity activity = open(info, source, 0);
        // Same toggle pattern as the favourite, read back through findUpdateInfo by the manga id.
        activity.getMenuToolbar().getMenu().performIdentifierAction(R.id.action_notify, 0);
        assertNotNull(MangaDbUtils.findUpdateInfo(db, info.getId()));
        activity.getMenuToolbar().getMenu().performIdentifierAction(R.id.action_notify, 0);
        assertNull(MangaDbUtils.findUpdateInfo(db, info.getId()));
    }

    @Test
    public void updateNotificationMarksNewChapters() throws Exception {
        MangaInfo seen = new MangaInfo(URL, "Iron Blade");
        seen.setManga_source_id(MangaDbUtils.findSourceByDemo(db, source).getId());
        // The manga row and an UpdateInfo row exist before the screen opens, so this load runs for
        // a manga already being watched.
        db.saveBindingId(seen);
        db.save(new UpdateInfo(seen.getId(), seen.getManga_source_id()));
        MangaDetailActivity activity = load(2);
        RecyclerView list = chapters(activity);
        int last = list.getAdapter().getItemCount() - 1;
        // Rows off screen have no view holder, so the list is scrolled to the end before the last
        // three rows are read.
        list.scrollToPosition(last);
        shadowOf(Looper.getMainLooper()).idle();
        // With showNewNumber 2 only the last two rows carry the new label: for 5 rows, positions 3
        // and 4 show it and position 2 does not.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(last - 2).itemView.findViewById(R.id.newTxt).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(last - 1).itemView.findViewById(R.id.newTxt).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.newTxt).getVisibility());
        // The watch's stored chapter total is brought up to the row count, last + 1.
        assertEquals(last + 1, MangaDbUtils.findUpdateInfo(db, seen.getId()).getTotal_chapter_num());
    }

    @Test
    public void shareSendsNameAndLink() throws Exception {
        MangaInfo info = stored();
        offline();
        MangaDetailActivity activity = open(info, source, 0);
        // Share starts a chooser, and the send intent travels inside it as EXTRA_INTENT.
        activity.getMenuToolbar().getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the message, so a failure shows what was actually shared.
        assertTrue(text, text.contains("Iron Blade") && text.contains("https://"));
    }

    @Test
    public void chapterTapOpensReader() throws Exception {
        MangaInfo info = stored();
        offline();
        MangaDetailActivity activity = open(info, source, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 is sort 2, the third stored chapter.
        chapters(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The reader is started for a result, and its chapterTag extra is the tapped position.
        assertEquals(119, started.requestCode);
        assertEquals(PageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.intent.getIntExtra("chapterTag", -1));
    }

    @Test
    public void deletesChapterDownloadAfterConfirming() throws Exception {
        MangaInfo info = stored();
        // Sort 1 is one of the two chapters that stored() saved with willCache 1.
        Chapter saved = db.selector(Chapter.class).where("sort", "=", 1).findFirst();
        MangaPage page = new MangaPage();
        page.setChapter_id(saved.getId());
        // A page row for that chapter, which the delete must remove.
        db.save(page);
        // Page files sit under filesPath/<manga id>/<chapter id>; the delete must remove the whole
        // folder.
        File dir = new File(app.filesPath + File.separator + info.getId() + File.separator + saved.getId());
        dir.mkdirs();
        new File(dir, "1.jpg").createNewFile();
        // Opened online, where position 1 of the site's list is expected to be the sort 1 chapter.
        MangaDetailActivity activity = load(0);
        chapters(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.deleteBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete runs only after the dialog's positive button; the idle lets its result reach
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-2, db.findById(Chapter.class, saved.getId()).getWillCache());
        // This counts every MangaPage row, not only this chapter's, so no other page rows may
        // exist when it runs.
        assertEquals(0, db.selector(MangaPage.class).count());
        assertFalse(dir.exists());
        assertEquals(View.GONE, chapters(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.deleteBtn).getVisibility());
        // The other downloaded chapter keeps the manga on the download list.
        assertEquals(-1, db.findById(MangaInfo.class, info.getId()).getWillCache());
    }
}
