// Stand-in for Google Play services wearable (library not served here): reads the DataMap of
// a data item.
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        // The map shares the item's Bundle here, so edits reach the item, while Play services
        // builds a separate map.
        return new DataMapItem(new DataMap(item.getData()));
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
