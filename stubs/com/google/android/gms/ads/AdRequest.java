// Stand-in for the Google Mobile Ads library (not served here): an empty ad request for the
// AdView stand-in. Ads are not rebuilt.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }

    private AdRequest() {
    }
}
