// Stand-in for Google Mobile Ads' ad request under the obfuscated name the app calls
// (MyApp.buildAdRequest): c.a_2 is its builder and a() builds it.
package com.google.android.gms.ads;

public class c extends AdRequest {

    public static class a_2 {
        public c a() {
            return new c();
        }
    }
}
