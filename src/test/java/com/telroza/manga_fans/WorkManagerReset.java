/*
 * A JUnit rule that, after each test, clears static state left behind so the next test's
 * application starts fresh. WorkManager's two static instances are nulled by reflection, the app's
 * database is closed, and xUtils' static application field is cleared. Any reflection or close
 * failure is rethrown as IllegalStateException, so the test fails instead of leaking state into
 * the next one.
 */
package com.telroza.manga_fans;

import androidx.work.impl.WorkManagerImpl;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * MyApp initializes WorkManager once per process, as the app does on a device. Robolectric
 * creates a new MyApp for each test in the same process, so after each test this forgets the
 * instance, and the next test's MyApp can initialize it again. Every Robolectric test uses it.
 * xUtils likewise keeps the first MyApp and its open database in static fields: the database is
 * closed and the application forgotten, so each test starts on its own empty database.
 */
public class WorkManagerReset extends ExternalResource {
    @Override
    protected void after() {
        try {
            // Both static fields are nulled. Reflection with setAccessible is needed because they
            // are not reachable from outside the library.
            for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
                Field field = WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            ((MyApp) RuntimeEnvironment.getApplication()).getDatabase().close();
            Field app = x.Ext.class.getDeclaredField("app");
            app.setAccessible(true);
            app.set(null, null);
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
