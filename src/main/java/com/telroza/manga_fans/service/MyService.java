/*
 * Declares a service whose onBind throws UnsupportedOperationException, so binding to it fails.
 */
package com.telroza.manga_fans.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
