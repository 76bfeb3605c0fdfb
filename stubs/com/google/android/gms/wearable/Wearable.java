// Stand-in for Google Play services wearable (library not served here): the entry points of
// the Data Layer, played on one device (see DataApi).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api<Void> API = new Api<Void>("Wearable.API");
    public static final DataApi DataApi = new DataApi();

    private Wearable() {
    }
}
