// Stand-in for Google Play services wearable (library not served here): a path and its data,
// handed to DataApi.putDataItem.
package com.google.android.gms.wearable;

import android.os.Bundle;

public class PutDataRequest {
    public static final String WEAR_URI_SCHEME = "wear";

    private final String path;
    private final Bundle data;

    PutDataRequest(String path, Bundle data) {
        this.path = path;
        this.data = data;
    }

    String getPath() {
        return path;
    }

    Bundle getData() {
        return data;
    }
}
