/*
 * Tests the background update check against a catalog served at 127.0.0.1. watch saves a manga of
 * that source with its update row, runScheduledCheck starts the unique work MyApp enqueued and
 * pumps the main looper until a condition holds, and updateInfo reads the row back. The first test
 * runs the check twice: once to set a baseline, then after a chapter is added, and inspects the
 * notification, its intents and the row. The second runs the worker directly with one watched
 * manga deleted.
 */
package com.telroza.manga_fans;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.telroza.manga_fans.activity.MainActivity;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.db.MangaDbUtils;
import com.telroza.manga_fans.service.UpdateCheckWork;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.UpdateInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.xutils.DbManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckWorkTest {
    @Rule
    public final WorkManagerReset workManagerReset = new WorkManagerReset();

    /**
     * Taken per test instance from the Robolectric application; notifications shadows the system
     * NotificationManager so posted notifications can be read.
     */
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    private final DbManager db = app.getDatabase();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** A manga of the Manga Reader stand-in, put on the update-watch list as the detail screen does. */
    private MangaInfo watch(String slug) throws Exception {
        MangaInfo manga = new MangaInfo();
        manga.setMangaURL("https://www.mangareader.net/" + slug);
        // The source row is found by matching this URL; its id links the manga to it.
        manga.setManga_source_id(MangaDbUtils.findSourceByDemo(db, new MangaSource(0, "https://www.mangareader.net", "")).getId());
        // saveBindingId writes the generated id back into manga, which later getId calls and the
        // notification id depend on.
        db.saveBindingId(manga);
        // The conditions below treat a total of -1 in this row as not yet checked.
        MangaDbUtils.saveUpdateInfoIfAbsent(db, manga);
        return manga;
    }

    /** Runs the check MyApp scheduled, as WorkManager does once it is due, until the condition holds. */
    private void runScheduledCheck(Callable<Boolean> until) throws Exception {
        // Blocks on the future and takes the first entry, so MyApp must already have enqueued work
        // under this unique name.
        UUID id = WorkManager.getInstance().getWorkInfosForUniqueWork("myTestWork").get().get(0).getId();
        // Runs the work at once instead of waiting for its period.
        WorkManagerImpl.getInstance().startWork(id.toString());
        // At most 300 rounds of 50 ms, about 15 s, each idling the main looper for posted results.
        for (int i = 0; i < 300 && !until.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Re-evaluated after the loop so a timeout fails with this message.
        assertTrue("the check did not finish", until.call());
    }

    private UpdateInfo updateInfo(MangaInfo manga) {
        return MangaDbUtils.findUpdateInfo(db, manga.getId());
    }

    @Test
    public void aWatchedMangaThatGainedAChapterIsNotifiedAndOpensOnTheNewChapters() throws Exception {
        final MangaInfo manga = watch("iron-blade");
        // The first check only sets the baseline.
        runScheduledCheck(new Callable<Boolean>() {
            public Boolean call() {
                return updateInfo(manga).getTotal_chapter_num() != -1;
            }
        });
        // The count read from the catalog before any chapter is added, say 10.
        int baseline = updateInfo(manga).getTotal_chapter_num();
        // A first check that only sets the baseline posts nothing.
        assertTrue(notifications.getAllNotifications().isEmpty());

        HttpURLConnection add = (HttpURLConnection) new URL("http://127.0.0.1/__catalog/add-chapter?slug=iron-blade").openConnection();
        add.setRequestMethod("POST");
        InputStream in = add.getInputStream();
        // Takes text like "chapter":11 from the reply's first line and strips non-digits, leaving
        // 11; a reply without it makes findInLine return null and this line throw.
        int chapter = Integer.parseInt(new Scanner(in).findInLine("\"chapter\":\\d+").replaceAll("\\D", ""));
        in.close();
        // The sites' pages may be served from the HTTP cache for a second.
        Thread.sleep(1100);
        runScheduledCheck(new Callable<Boolean>() {
            public Boolean call() {
                return !notifications.getAllNotifications().isEmpty();
            }
        });

        // The notification's id is the manga's id.
        Notification notification = notifications.getNotification(manga.getId());
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // The newest entry is the last text line, the manga's title followed by the new chapter
        // number.
        assertEquals("[New]Iron Blade " + chapter, lines[lines.length - 1].toString());
        // The content intent opens a back stack: MainActivity first, then the detail screen on
        // top.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), intents[0].getComponent().getClassName());
        assertEquals(MangaDetailActivity.class.getName(), intents[1].getComponent().getClassName());
        // With baseline 10 and chapter 11 the detail screen is told to mark 1 new chapter, and the
        // row records the same 1.
        assertEquals(chapter - baseline, intents[1].getIntExtra("showNewNumber", 0));
        assertEquals(chapter - baseline, updateInfo(manga).getUpdate_chapter_num());
        assertTrue(updateInfo(manga).isIs_updateed());
    }

    @Test
    public void aWatchedMangaThatIsGoneIsPassedOver() throws Exception {
        MangaInfo gone = watch("iron-blade");
        final MangaInfo kept = watch("broken-blade");
        // The gone manga is deleted after its update row was saved.
        db.delete(gone);
        // The worker is built directly with a random id and empty input, and doWork runs on this
        // thread, bypassing WorkManager.
        ListenableWorker.Result result = new UpdateCheckWork(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.<String>emptyList(), new WorkerParameters.RuntimeExtras(), 0,
                Executors.newSingleThreadExecutor(), null, null)).doWork();
        assertEquals(ListenableWorker.Result.success(), result);
        // The kept manga must still receive a count, showing the check went past the deleted one.
        MangaDetailTest.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return updateInfo(kept).getTotal_chapter_num() != -1;
            }
        });
    }
}
