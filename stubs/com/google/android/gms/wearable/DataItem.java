// Stand-in for Google Play services wearable (library not served here): a stored data item,
// its uri wear://local/<path> and its data.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Bundle;

public class DataItem {
    /**
     * Every item gets this fixed authority here, while in Play services the authority is the id of
     * the node that wrote the item.
     */
    private static final String LOCAL_NODE = "local";

    private final Uri uri;
    private final Bundle data;

    DataItem(String path, Bundle data) {
        this.uri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME)
                .authority(LOCAL_NODE).path(path).build();
        this.data = data != null ? data : new Bundle();
    }

    public Uri getUri() {
        return uri;
    }

    Bundle getData() {
        return data;
    }
}
