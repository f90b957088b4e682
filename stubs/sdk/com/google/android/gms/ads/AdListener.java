// Stand-in for Google Mobile Ads' AdListener, with the callbacks the app overrides: the failure
// report, onAdLoaded and the obfuscated b() to f(). Every callback does nothing unless
// overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }
}
