/*
 * Drives the download flow through Robolectric: picking chapters on the detail screen, running
 * DownloadService until it stops itself, and using the downloads screen. Each test starts on Wi-Fi
 * with a fresh temporary files folder. The helpers pick, download and screen have to run in that
 * order of need. pick stores the marked chapters and queues the service start, download replays
 * that start, and screen binds an already created service. All of these read and write the app's
 * shared xUtils database.
 */
package com.telroza.manga_fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telroza.manga_fans.activity.DownloadsActivity;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.service.DownloadService;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xutils.DbManager;

/**
 * Downloads against the stand-in sites: choosing chapters, the download service saving their
 * pages, and the downloads screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsTest {
    @Rule
    public final WorkManagerReset workManagerReset = new WorkManagerReset();
    /**
     * Gives each test a fresh files folder, so page files from one test never satisfy another
     * test's checks.
     */
    @Rule
    public final TemporaryFolder files = new TemporaryFolder();

    private MyApp app;
    private DbManager db;

    @Before
    public void setUp() {
        app = (MyApp) RuntimeEnvironment.getApplication();
        db = app.getDatabase();
        // Wi-Fi is the default, so a download is not held back; a test that wants mobile data
        // switches it.
        network(ConnectivityManager.TYPE_WIFI);
        // A short files folder, as on a device: xUtils names a download's lock by a hash that
        // keeps only a path's first characters, so under Robolectric's long test folders pages
        // share locks and fail as "download exists".
        app.filesPath = files.getRoot().getPath();
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network on the shadow ConnectivityManager with a connected network
        // of the given type. Code that asks ConnectivityManager for the active network then sees
        // that network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Iron Blade's detail screen: its save item's dialog, with the chapters at these rows picked. */
    static MangaDetailActivity pick(int... rows) throws Exception {
        MangaDetailActivity activity = MangaDetailTest.load(0);
        // Fires the save action directly from the toolbar menu instead of tapping it.
        activity.getMenuToolbar().getMenu().performIdentifierAction(R.id.action_save, 0);
        // Runs the work the menu action posted, so the chapter dialog is showing before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView list = (RecyclerView) shadowOf(dialog).getView();
        for (int row : rows) {
            // Each click toggles the row's chapter. The row has to be laid out, because otherwise
            // findViewHolderForAdapterPosition returns null and the click throws.
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm posted, so the chapters are marked and the service start is queued
        // before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    List<Chapter> marked() throws Exception {
        // Keeps the chapters whose willCache is above -2, ordered by sort. The tests count on
        // unpicked chapters staying out of this list, so picking two rows yields exactly two
        // chapters.
        return db.selector(Chapter.class).where("willCache", ">", -2).orderBy("sort").findAll();
    }

    @Test
    public void chosenChaptersAreMarkedAndTheServiceStarted() throws Exception {
        pick(1, 2);
        List<Chapter> marked = marked();
        assertEquals(2, marked.size());
        // Rows 1 and 2 of the dialog come back as sorts 1 and 2.
        assertEquals(1, marked.get(0).getSort());
        assertEquals(2, marked.get(1).getSort());
        Intent start = shadowOf(app).getNextStartedService();
        // The start intent must carry action code 1150 and the manga's id, which are the same
        // extras the downloads screen sends in a later test.
        assertEquals(1150, start.getIntExtra("downloadAction", 0));
        assertEquals(marked.get(0).getManga_info_id(), start.getIntExtra("mangaInfoID", 0));
    }

    @Test
    public void wifiOnlyHoldsTheDownloadOffWifi() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        pick(0);
        assertEquals(1, marked().size());
        // On mobile data the chapter is still marked, but no service start is queued, and a dialog
        // explains why.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.wifi_only_download), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Runs the service on the detail screen's start request until it stops itself. */
    DownloadService download(Intent start) throws Exception {
        // Creates the service with the queued start intent and delivers it once with flags 0 and
        // start id 1.
        final ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // Polls until the service calls stopSelf, which it does only once nothing is left to
        // download.
        MangaDetailTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(controller.get()).isStoppedBySelf();
            }
        });
        return controller.get();
    }

    @Test
    public void serviceSavesEveryPageOfTheChosenChapters() throws Exception {
        pick(0, 1);
        DownloadService service = download(shadowOf(app).getNextStartedService());
        for (Chapter chapter : marked()) {
            // willCache becomes 1 for every chapter that finished saving.
            assertEquals(1, chapter.getWillCache());
            List<MangaPage> pages = db.selector(MangaPage.class).where("chapter_id", "=", chapter.getId()).findAll();
            // The stand-in gives chapter n 3 + n % 3 pages.
            assertEquals(3 + (chapter.getSort() + 1) % 3, pages.size());
            for (MangaPage page : pages) {
                // Each page must have a file with more than 5000 bytes, so an empty or cut-short
                // file fails the test.
                assertTrue(new File(page.getLocal_path()).length() > 5000);
            }
        }
        MangaInfo manga = db.findById(MangaInfo.class, marked().get(0).getManga_info_id());
        assertTrue(manga.getComplete());
        // The manga's notification ends on all complete, and leads to the downloads screen.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getNotification(manga.getId());
        // The title joins the text and the manga's name with no space between them.
        assertEquals("All Complete!Iron Blade", shadowOf(done).getContentTitle().toString());
        // Tapping the notification sends the saved intent, which names DownloadsActivity.
        assertEquals(DownloadsActivity.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
        // A nonzero id shows that the service ran in the foreground with a notification.
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());

        // Offline, the detail screen shows the stored copy with both chapters saved.
        MangaDetailTest.offline();
        // The detail screen binds DownloadService, and this hands it the running service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(new Intent()));
        MangaDetailActivity again = MangaDetailTest.open(new MangaInfo(MangaDetailTest.URL, "Iron Blade"), app.getMangaSources().get(0), 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = MangaDetailTest.chapters(again);
        // Offline, only the two saved chapters are listed.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.complete).getVisibility());
    }

    /** Where every page fails to save, each still counts once, so the chapter finishes. */
    @Test
    public void failedPagesCountOnceAndTheChapterFinishes() throws Exception {
        pick(1);
        Chapter chapter = marked().get(0);
        // A file in the chapter directory's place: no page of chapter 2 (5 pages) can be saved.
        File mangaDir = new File(app.filesPath, String.valueOf(chapter.getManga_info_id()));
        mangaDir.mkdirs();
        // Creating a plain file named by the chapter id makes the folder for that chapter
        // impossible to create. As a result, every page write fails.
        new File(mangaDir, String.valueOf(chapter.getId())).createNewFile();
        download(shadowOf(app).getNextStartedService());
        // Even with no page saved, the chapter ends at willCache 1 and the manga is complete, so
        // failed pages are still counted.
        assertEquals(1, db.findById(Chapter.class, chapter.getId()).getWillCache());
        assertTrue(db.findById(MangaInfo.class, chapter.getManga_info_id()).getComplete());
    }

    /** A chapter whose page list cannot be loaded stops its manga, and the idle service itself. */
    @Test
    public void aChapterThatCannotBeListedStopsItsManga() throws Exception {
        pick(0);
        Chapter chapter = marked().get(0);
        // Points the chapter at an address under the manga's URL that has no page list to load.
        chapter.setChapterURL(MangaDetailTest.URL + "/99");
        db.update(chapter, "chapterURL");
        DownloadService service = download(shadowOf(app).getNextStartedService());
        MangaInfo manga = ((DownloadService.DownloadBinder) service.onBind(new Intent())).getMangaInfos().get(0);
        // The service keeps the manga in its list with status 891, and does not mark it complete.
        assertEquals(891, manga.getDownloadStaus());
        assertFalse(manga.getComplete());
    }

    /** The service made before any manga is stored, as the downloads screen binds it, takes a start. */
    @Test
    public void serviceMadeBeforeAnyMangaStoredTakesAStart() throws Exception {
        // The service is created with no intent before pick stores anything, so it starts with no
        // manga in its list.
        final ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create();
        pick(0);
        // The start that pick queued is delivered only now, to the service that already exists.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        MangaDetailTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(controller.get()).isStoppedBySelf();
            }
        });
        // The chapter still reaches willCache 1, so the early service picked up the manga that was
        // stored later.
        assertEquals(1, marked().get(0).getWillCache());
    }

    /** A manga on the download list with one chapter, saved or waiting. */
    MangaInfo listed(String slug, boolean saved, long added) throws Exception {
        MangaInfo info = new MangaInfo("https://www.mangareader.net/" + slug, slug);
        info.setThumpURL("https://www.mangareader.net/cover/" + slug + ".jpg");
        info.setSummary("A stored summary");
        info.setManga_source_id(1);
        // willCache -1 marks the manga as on the download list, and add_cache_time orders the list
        // with the largest value first.
        info.setWillCache(-1);
        info.setComplete(saved);
        info.setAdd_cache_time(added);
        // saveBindingId writes the generated id back into info, and the chapter below uses it.
        db.saveBindingId(info);
        Chapter chapter = new Chapter();
        chapter.setManga_info_id(info.getId());
        chapter.setChapterURL(info.getMangaURL() + "/1");
        // A saved manga gets a chapter at willCache 1, and a waiting manga gets one at -1.
        chapter.setWillCache(saved ? 1 : -1);
        db.saveBindingId(chapter);
        return info;
    }

    /** The downloads screen, bound to this service as Android binds it. */
    ActivityController<DownloadsActivity> screen(ServiceController<DownloadService> service) {
        // Registers the binder so that the screen's bindService connects to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.get().onBind(new Intent()));
        // setup runs create, start and resume.
        ActivityController<DownloadsActivity> screen = Robolectric.buildActivity(DownloadsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric lists the binding among started services.
        shadowOf(app).clearStartedServices();
        return screen;
    }

    static View row(DownloadsActivity activity, int position) {
        // Returns null, and so throws here, if the row is not laid out.
        return activity.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void screenShowsDownloadsPausesResumesAndOpensThem() throws Exception {
        listed("iron-blade", true, 1);
        // This manga's time of 2 is newer than 1, so it lands in row 0.
        MangaInfo waiting = listed("broken-blade", false, 2);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        ActivityController<DownloadsActivity> screen = screen(service);
        DownloadsActivity activity = screen.get();
        assertEquals(2, activity.getRecyclerView().getAdapter().getItemCount());
        // Newest first; a saved manga says so and has no button.
        assertEquals("[1|0]broken-blade", ((TextView) row(activity, 0).findViewById(R.id.textView_title)).getText().toString());
        assertEquals("All Complete", ((TextView) row(activity, 1).findViewById(R.id.textView_subtitle)).getText().toString());
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.controlButton).getVisibility());

        // A row opens its detail screen, which takes the service's callbacks while in front; back,
        // the downloads screen takes them again and shows the progress that follows.
        MangaDetailTest.offline();
        row(activity, 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(waiting.getMangaURL(), ((MangaInfo) detail.getSerializableExtra("mangaInfo")).getMangaURL());
        // Mirrors Android's order when going to another screen and back. The downloads screen
        // pauses, the detail screen comes up and then pauses, the downloads screen resumes, and
        // only then is the detail screen stopped and destroyed.
        screen.pause();
        ActivityController<MangaDetailActivity> shown = Robolectric.buildActivity(MangaDetailActivity.class, detail).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shown.pause();
        screen.resume();
        shown.stop().destroy();
        // Wi-Fi comes back before the resume tap, so that start is not held back.
        network(ConnectivityManager.TYPE_WIFI);
        // Clears the starts made while the detail screen was open, so the next start read is the
        // button's.
        shadowOf(app).clearStartedServices();

        row(activity, 0).findViewById(R.id.controlButton).performClick();
        Intent resume = shadowOf(app).getNextStartedService();
        assertEquals(1150, resume.getIntExtra("downloadAction", 0));
        assertEquals(waiting.getId(), resume.getIntExtra("mangaInfoID", 0));
        // Start id 2 follows the earlier 1. The service treats it as a new command on the same
        // instance.
        service.withIntent(resume).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Progress shows once the service reports the manga as downloading.
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.page_progress).getVisibility());
        row(activity, 0).findViewById(R.id.controlButton).performClick();
        Intent pause = shadowOf(app).getNextStartedService();
        // The second tap on the same button sends action code 1152.
        assertEquals(1152, pause.getIntExtra("downloadAction", 0));
        // Start id 3 follows the earlier 2.
        service.withIntent(pause).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.page_progress).getVisibility());
        // With nothing left to download, the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** A download's detail screen in front takes a removal the service reports by the manga's id. */
    @Test
    public void detailScreenTakesARemovalByTheMangaId() throws Exception {
        MangaInfo info = listed("iron-blade", true, 1);
        DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) Robolectric.buildService(DownloadService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), binder);
        MangaDetailTest.offline();
        MangaDetailTest.open(info, app.getMangaSources().get(0), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The service reports the removal to the detail screen in front while also emptying its
        // own list.
        binder.removeMangas(new ArrayList<>(Collections.singletonList(info.getId())));
        assertEquals(0, binder.getMangaInfos().size());
    }

    @Test
    public void deletingDownloadsRemovesThemAndTheirFiles() throws Exception {
        MangaInfo saved = listed("iron-blade", true, 1);
        listed("broken-blade", false, 2);
        Chapter chapter = db.selector(Chapter.class).where("manga_info_id", "=", saved.getId()).findFirst();
        MangaPage page = new MangaPage();
        page.setChapter_id(chapter.getId());
        // The page row belongs to the saved manga's chapter, so deleting that manga must remove it
        // too.
        db.save(page);
        // The folder layout is files path, then manga id, then chapter id, matching the
        // chapter-folder path used in the failed-pages test.
        final File dir = new File(app.filesPath, saved.getId() + File.separator + chapter.getId());
        dir.mkdirs();
        new File(dir, "page.jpg").createNewFile();
        DownloadsActivity activity = screen(Robolectric.buildService(DownloadService.class).create()).get();
        // Turns on selection mode, which shows a delete check on each row.
        shadowOf(activity).clickMenuItem(R.id.delete_btn);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is the older manga, iron-blade.
        row(activity, 1).findViewById(R.id.deleteCheck).performClick();
        activity.findViewById(R.id.delete_btn2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MangaDetailTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The files are deleted off the main thread, so the test polls until the manga's
                // folder is gone.
                return !dir.getParentFile().exists();
            }
        });
        assertEquals(1, activity.getRecyclerView().getAdapter().getItemCount());
        assertNull(db.findById(MangaInfo.class, saved.getId()));
        assertEquals(0, db.selector(Chapter.class).where("manga_info_id", "=", saved.getId()).count());
        // Counting every page, not just the chapter's pages, shows that the one page row saved was
        // removed.
        assertEquals(0, db.selector(MangaPage.class).count());

        // Still selecting, "all" checks every row left, and the rest goes too.
        activity.findViewById(R.id.all_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getRecyclerView().getAdapter().getItemCount());
    }
}
