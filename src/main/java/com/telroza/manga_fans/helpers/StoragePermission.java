/*
 * Checks whether the app can write to a public external directory and, if not, starts a request
 * for access: a scoped directory access intent from Android N, the runtime write permission on M.
 */
package com.telroza.manga_fans.helpers;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.telroza.manga_fans.activity.BaseActivity;

public class StoragePermission {
    /**
     * True only if the directory is already writable or, on M, ensurePermission reports the
     * permission; from N the answer arrives later through request code 10.
     */
    public static boolean ensureWritable(BaseActivity activity, String subDir) {
        boolean permissionGranted = false;

        if (Environment.getExternalStoragePublicDirectory(subDir).canWrite())
            return true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageVolume sv = ((StorageManager)activity.getSystemService(Context.STORAGE_SERVICE)).getPrimaryStorageVolume();
            activity.startActivityForResult(sv.createAccessIntent(subDir), 10);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionGranted = activity.ensurePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return permissionGranted;
    }
}
