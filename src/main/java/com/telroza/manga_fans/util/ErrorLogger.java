/*
 * Sends the app's error messages and stack traces to Log.e through one shared instance. init
 * replaces the instance with one tagged by the package name, and every log call then uses that
 * tag.
 */
package com.telroza.manga_fans.util;

import android.content.Context;
import android.util.Log;

/**
 * Writes the app's errors to the system log under the app's package name. getInstance works
 * before init, with a fixed tag, because background code may log first.
 */
public class ErrorLogger {
    private static ErrorLogger instance;

    private final String tag;

    private ErrorLogger(String tag) {
        this.tag = tag;
    }

    public static synchronized void init(Context context) {
        // Replaces any fallback instance that was made earlier, so only logs written after init
        // carry the package tag.
        instance = new ErrorLogger(context.getPackageName());
    }

    public static synchronized ErrorLogger getInstance() {
        if (instance == null) {
            instance = new ErrorLogger("ErrorLogger");
        }
        return instance;
    }

    public void log(String message) {
        Log.e(tag, message);
    }

    public void log(Throwable throwable) {
        // getMessage may be null, and String.valueOf turns it into the text "null".
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public void log(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
