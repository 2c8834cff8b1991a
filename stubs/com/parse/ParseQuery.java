// Stand-in for com.parse.ParseQuery (parse-android): queries the in-process store that stands
// for the Parse server, or the local datastore. Results are copies of the stored objects.
package com.parse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ParseQuery<T extends ParseObject> {

    private final String className;
    /** Key, then the values it may hold. */
    private final Map<String, Collection<?>> constraints = new LinkedHashMap<>();
    private boolean local;

    public ParseQuery(String className) {
        this.className = className;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
        return new ParseQuery<>(className);
    }

    public ParseQuery<T> whereEqualTo(String key, Object value) {
        constraints.put(key, Collections.singletonList(value));
        return this;
    }

    public ParseQuery<T> whereContainedIn(String key, Collection<?> values) {
        constraints.put(key, new ArrayList<>(values));
        return this;
    }

    public ParseQuery<T> fromLocalDatastore() {
        local = true;
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> find() {
        List<T> result = new ArrayList<>();
        synchronized (ParseObject.SERVER) {
            for (ParseObject object : ParseObject.table(local ? ParseObject.LOCAL : ParseObject.SERVER, className).values()) {
                if (matches(object)) {
                    result.add((T) object.copy());
                }
            }
        }
        return result;
    }

    public void findInBackground(final FindCallback<T> callback) {
        // The query runs on the calling thread here, unlike Parse, which runs it in the
        // background; only the callback is posted to the main thread.
        final List<T> result = find();
        Parse.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, null);
            }
        });
    }

    public void getFirstInBackground(final GetCallback<T> callback) {
        List<T> result = find();
        final T first = result.isEmpty() ? null : result.get(0);
        final ParseException e = first == null
                ? new ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query") : null;
        Parse.post(new Runnable() {
            @Override
            public void run() {
                callback.done(first, e);
            }
        });
    }

    private boolean matches(ParseObject object) {
        for (Map.Entry<String, Collection<?>> constraint : constraints.entrySet()) {
            Object value = object.values.get(constraint.getKey());
            boolean found = false;
            for (Object wanted : constraint.getValue()) {
                found |= value instanceof Number && wanted instanceof Number
                        ? ((Number) value).doubleValue() == ((Number) wanted).doubleValue()
                        : Objects.equals(value, wanted);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
