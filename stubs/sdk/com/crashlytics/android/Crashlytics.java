// Stand-in for the Crashlytics kit that MyApp hands to Fabric. It reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
