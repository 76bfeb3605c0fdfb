// Stand-in for Google Play services (library not served here): a status code; a status that
// requires resolution opens the system location settings screen.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class Status implements Result {
    private static final int SUCCESS = 0;
    private static final int RESOLUTION_REQUIRED = 6;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Only code 0 counts as success here, while Play services also treats negative codes, such as
     * its cached-success code, as success.
     */
    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        // Whether to resolve depends on the code alone here, while the Play services Status
        // resolves only when it carries a resolution intent.
        if (statusCode != RESOLUTION_REQUIRED) {
            return;
        }
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
