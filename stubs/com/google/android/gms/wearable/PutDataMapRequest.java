// Stand-in for Google Play services wearable (library not served here): builds a
// PutDataRequest from a path and a DataMap.
package com.google.android.gms.wearable;

import android.os.Bundle;

public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap(new Bundle());

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    /**
     * The path is not checked here, while Play services rejects a path that does not start with a
     * single slash.
     */
    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(path, new Bundle(dataMap.toBundle()));
    }
}
