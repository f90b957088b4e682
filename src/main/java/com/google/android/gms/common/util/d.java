/*
 * Reads facts about an installed package from the package manager. b fetches its PackageInfo with
 * meta-data, a(Context, String) passes that result to a(PackageInfo) to read an integer meta-data
 * entry, and c tests the stopped flag. A lookup that throws NameNotFoundException ends in null,
 * false or -1, never in an exception.
 */
package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.common.wrappers.Wrappers;

public class d {
	public static boolean a() {
		return false;
	}	
	
	/**
	 * Requests the package with meta-data included. Returns null when the package is not
	 * installed.
	 */
	@Nullable
	public static PackageInfo b(Context context,
			String packageName) {
		try {
			return Wrappers.packageManager(context).getPackageInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}
	
	public static boolean c(Context context, String packageName) {
	    try {
	      // FLAG_STOPPED is one bit of the flags mask, so the AND is nonzero only when that bit is
	      // set.
	      if ((Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0)
	        return true;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	    }
	    return false;
	  }
	public static int a(Context context, String packageName)
	  {
	    return a(b(context, packageName));
	  }
	
	  public static int a(PackageInfo info)
	  {
	    // A null at any link from info to applicationInfo to metaData gives -1, the same value
	    // getInt returns for a missing key.
	    if (info == null)
	      return -1;
	    if (info.applicationInfo == null)
	      return -1;
	    Bundle metaData = info.applicationInfo.metaData;
	    if (metaData == null)
	      return -1;
	    return metaData.getInt("com.google.android.gms.version", -1);
	  }

}
