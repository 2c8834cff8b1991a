// Stand-in for Google Play services (Wearable DataMap items) in this build: a data item's bytes read back.
package com.google.android.gms.wearable;

public final class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(DataMap.fromByteArray(item.data));
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
