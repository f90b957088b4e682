// Stand-in for Google Play services' Wrappers, which hands out the package manager wrapper that
// com/google/android/gms/common/util/d.java calls. Each call makes a new one.
package com.google.android.gms.common.wrappers;

import android.content.Context;

public class Wrappers {

    public static PackageManagerWrapper packageManager(Context context) {
        return new PackageManagerWrapper(context);
    }
}
