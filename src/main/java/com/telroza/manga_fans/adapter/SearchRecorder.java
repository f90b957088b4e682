package com.telroza.manga_fans.adapter;

import android.content.Context;

/**
 * Records the submitted queries in their own preferences file, apart from the search history
 * rows of the database: each query is a key holding the time it was last submitted.
 */
public class SearchRecorder {
    private static final String PREFS = "search_queries";

    public static void saveQuery(Context context, String query) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(query, System.currentTimeMillis()).apply();
    }

    public static void clearHistory(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
