// Stand-in for the ad library's AdRequest, which no registry here serves: an empty request that
// the stand-in AdView accepts.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
