// Stand-in for com.parse.ParseObject (parse-android). The hosted Parse server is gone, so an
// in-process store stands for it: saved objects are kept as copies by class name and object id.
package com.parse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ParseObject {

    /** The server: class name, then object id, then the saved copy. Also the lock of both stores. */
    static final Map<String, Map<String, ParseObject>> SERVER = new LinkedHashMap<>();
    /** The local datastore, laid out the same: copies of the objects saved from this device. */
    static final Map<String, Map<String, ParseObject>> LOCAL = new LinkedHashMap<>();

    final String className;
    final Map<String, Object> values = new ConcurrentHashMap<>();
    String objectId;

    public ParseObject(String className) {
        this.className = className;
    }

    /** A null value removes the key. */
    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void remove(String key) {
        values.remove(key);
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public String getObjectId() {
        return objectId;
    }

    /** Saves at once (the store is always reachable); the object gets its id on its first save. */
    public void saveEventually() {
        synchronized (SERVER) {
            if (objectId == null) {
                objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            }
            table(SERVER, className).put(objectId, copy());
            if (Parse.localDatastore) {
                table(LOCAL, className).put(objectId, copy());
            }
        }
    }

    public void deleteEventually() {
        erase();
    }

    public void deleteInBackground(final DeleteCallback callback) {
        erase();
        Parse.post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    public static <T extends ParseObject> void deleteAll(List<T> objects) {
        for (T object : objects) {
            object.erase();
        }
    }

    /** Removes the object from the server and from the local datastore. */
    void erase() {
        synchronized (SERVER) {
            if (objectId != null) {
                table(SERVER, className).remove(objectId);
                table(LOCAL, className).remove(objectId);
            }
        }
    }

    ParseObject copy() {
        ParseObject copy = this instanceof ParseUser ? new ParseUser() : new ParseObject(className);
        copy.objectId = objectId;
        copy.values.putAll(values);
        return copy;
    }

    static Map<String, ParseObject> table(Map<String, Map<String, ParseObject>> store, String className) {
        Map<String, ParseObject> table = store.get(className);
        if (table == null) {
            table = new LinkedHashMap<>();
            store.put(className, table);
        }
        return table;
    }

    private Number number(String key) {
        Object value = values.get(key);
        return value instanceof Number ? (Number) value : 0;
    }
}
