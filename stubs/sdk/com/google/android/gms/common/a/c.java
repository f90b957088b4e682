// Stand-in for Google Play services' package manager wrapper, under the obfuscated name that
// com/google/android/gms/common/util/d.java calls: it asks the context's PackageManager.
package com.google.android.gms.common.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class c {

    private final PackageManager packageManager;

    private c(Context context) {
        packageManager = context.getPackageManager();
    }

    public static c b(Context context) {
        return new c(context);
    }

    /** getPackageInfo */
    public PackageInfo b(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }

    /** getApplicationInfo */
    public ApplicationInfo a(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return packageManager.getApplicationInfo(packageName, flags);
    }
}
