// Stand-in for Google Play services (Wearable DataMap) in this build: a Bundle underneath; the bytes are the
// Bundle marshalled by a Parcel.
package com.google.android.gms.wearable;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Only booleans can be put or read here, unlike the Play services DataMap, which also holds
 * strings, numbers, assets and nested maps.
 */
public class DataMap {
    private final Bundle bundle;

    public DataMap() {
        this(new Bundle());
    }

    private DataMap(Bundle bundle) {
        this.bundle = bundle;
    }

    public static DataMap fromBundle(Bundle bundle) {
        return new DataMap(new Bundle(bundle));
    }

    public Bundle toBundle() {
        return new Bundle(bundle);
    }

    public static DataMap fromByteArray(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Bundle bundle = parcel.readBundle(DataMap.class.getClassLoader());
            bundle.size();
            return new DataMap(bundle);
        } finally {
            parcel.recycle();
        }
    }

    public byte[] toByteArray() {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public void putAll(DataMap other) {
        bundle.putAll(other.bundle);
    }

    public void putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
    }

    public boolean getBoolean(String key) {
        return bundle.getBoolean(key);
    }
}
