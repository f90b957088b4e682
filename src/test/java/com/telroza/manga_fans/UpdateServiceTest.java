/*
 * Drives the app-update flow end to end under Robolectric. Tapping the positive button of an
 * UpdateDialog built from one UpdateItem must start a service whose intent carries the item's
 * address. Running UpdateService with that same intent must then save the download in the app's
 * files folder, start an install activity and post a finished notification. The main looper is
 * polled because the download completes off the main thread. The WorkManagerReset rule clears
 * process-wide static state between tests.
 */
package com.telroza.manga_fans;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.telroza.manga_fans.service.UpdateService;
import com.telroza.manga_fans.source.UpdateCheckResult.UpdateItem;
import com.telroza.manga_fans.ui.UpdateDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    @Rule
    public final WorkManagerReset workManagerReset = new WorkManagerReset();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void yesDownloadsThePackageIntoTheFilesAndRaisesTheInstaller() throws Exception {
        // A file the stand-in sites serve plays the package.
        String url = "https://www.mangareader.net/cover/iron-blade.jpg";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructed dialog is not kept. The test reaches it through ShadowAlertDialog's
        // latest dialog, so it relies on this being the most recently shown alert.
        new UpdateDialog(activity, new UpdateItem[]{new UpdateItem("Manga Fans", "1.1", "<b>New</b>", url, "")});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the started-service intent is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(url, start.getStringExtra("url"));

        // The service is built from the exact intent the dialog started, then given one start
        // command with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        Intent install = null;
        // Polls up to 200 times at 50 ms each, about 10 seconds in all. Each round idles the main
        // looper so callbacks posted by the download thread can run. The loop stops as soon as an
        // activity start is recorded.
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no installer raised", install);
        File apk = new File(app.getFilesDir(), "manga_all_update.apk");
        FileInputStream in = new FileInputStream(apk);
        assertEquals(0xFF, in.read()); // a JPEG's first byte: the served file was saved
        in.close();
        // The install intent must carry the package-archive MIME type and a content address from
        // the app's FileProvider authority.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.telroza.manga_fans.fileProvider", install.getData().getAuthority());
        // The notification is fetched by the id the service posts under, and its title must equal
        // the app's done string.
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(692);
        assertEquals(app.getString(R.string.done), done.extras.getString(Notification.EXTRA_TITLE));
    }
}
