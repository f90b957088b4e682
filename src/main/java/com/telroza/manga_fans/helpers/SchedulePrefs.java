/*
 * Records, per key, the time saveTime was last called, in a private preferences file named
 * "schedule"; getTime returns those epoch milliseconds, or -1 for a key never saved.
 */
package com.telroza.manga_fans.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class SchedulePrefs {
    private final SharedPreferences prefs;

    public SchedulePrefs(Context context) {
        prefs = context.getSharedPreferences("schedule", Context.MODE_PRIVATE);
    }

    public void saveTime(String uuid) {
        prefs.edit().putLong(uuid, System.currentTimeMillis()).apply();
    }

    public long getTime(String uuid) {
        return prefs.getLong(uuid, -1);
    }
}
