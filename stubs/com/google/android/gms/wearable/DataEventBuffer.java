// Stand-in for Google Play services (Wearable data events) in this build: the events of one change; empty
// once closed.
package com.google.android.gms.wearable;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class DataEventBuffer implements Iterable<DataEvent> {
    private List<DataEvent> events;

    DataEventBuffer(List<DataEvent> events) {
        this.events = events;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }

    public void close() {
        events = Collections.emptyList();
    }
}
