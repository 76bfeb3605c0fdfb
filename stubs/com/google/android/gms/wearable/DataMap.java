// Stand-in for Google Play services wearable (library not served here): a key-value map of a
// data item, backed by a Bundle.
package com.google.android.gms.wearable;

import android.os.Bundle;

public class DataMap {
    private final Bundle bundle;

    DataMap(Bundle bundle) {
        this.bundle = bundle;
    }

    public void putDouble(String key, double value) {
        bundle.putDouble(key, value);
    }

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    Bundle toBundle() {
        return bundle;
    }
}
