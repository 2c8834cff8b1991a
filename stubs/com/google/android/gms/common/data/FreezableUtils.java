// Stand-in for Google Play services (data buffers) in this build: copies a buffer's items into a list that
// outlives the buffer.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
    private FreezableUtils() {
    }

    public static <T> ArrayList<T> freezeIterable(Iterable<T> items) {
        ArrayList<T> frozen = new ArrayList<>();
        for (T item : items) {
            frozen.add(item);
        }
        return frozen;
    }
}
