// Stand-in for Google Play services' package manager wrapper, which
// com/google/android/gms/common/util/d.java calls: it asks the context's PackageManager.
package com.google.android.gms.common.wrappers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageManagerWrapper {

    private final PackageManager packageManager;

    PackageManagerWrapper(Context context) {
        packageManager = context.getPackageManager();
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return packageManager.getApplicationInfo(packageName, flags);
    }
}
