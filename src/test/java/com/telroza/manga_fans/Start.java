/*
 * Resolves the package's launcher activity through the package manager, builds it under
 * Robolectric and pumps the main looper for about five seconds. It then draws the decor view into
 * an ARGB bitmap and saves it as a PNG. The WorkManagerReset rule wraps the run as it does the
 * tests.
 */
package com.telroza.manga_fans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: does the host's part. It launches the manifest's launcher activity,
 * lets it settle, and writes a picture of its window to target/start.png. README says how to run
 * it; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Rule
    public final WorkManagerReset workManagerReset = new WorkManagerReset();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // If the manifest declares no launcher activity this is null and the next line throws.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();

        // Settle: run what the screen posts while its network loads come back.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        View window = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a zero width or height makes createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // A relative path, resolved from the working directory; the target folder must exist or
        // the stream fails to open.
        File file = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 is ignored for PNG, which is lossless.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("start: " + activityClass.getName() + " drawn to " + file.getAbsolutePath());
    }
}
