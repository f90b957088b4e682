package com.telroza.manga_fans;

import androidx.work.impl.WorkManagerImpl;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * MyApp initializes WorkManager once per process, as the app does on a device. Robolectric
 * creates a new MyApp for each test in the same process, so after each test this forgets the
 * instance, and the next test's MyApp can initialize it again. Every Robolectric test uses it.
 */
public class WorkManagerReset extends ExternalResource {
    @Override
    protected void after() {
        try {
            for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
                Field field = WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
