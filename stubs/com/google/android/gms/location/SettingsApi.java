// Stand-in for Google Play services location (library not served here): the settings check
// succeeds when the platform GPS or network provider is enabled, else it asks for resolution.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request) {
        // The request is ignored here and SETTINGS_CHANGE_UNAVAILABLE is never returned, while
        // Play services checks what each added request needs.
        int code = FusedLocationProviderApi.enabledProviders(client).isEmpty()
                ? LocationSettingsStatusCodes.RESOLUTION_REQUIRED
                : LocationSettingsStatusCodes.SUCCESS;
        return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(code)), client);
    }
}
