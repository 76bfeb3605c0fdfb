// Stand-in for Google Play services location (library not served here): the argument of
// SettingsApi.checkLocationSettings. The check only looks at the platform providers, so the
// request carries nothing.
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {
        public Builder() {
        }

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean alwaysShow) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }

    private LocationSettingsRequest() {
    }
}
