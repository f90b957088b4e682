// Stand-in for Google Mobile Ads' AdRequest, which no registry here serves. It carries nothing:
// no ad is ever requested from a network.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
