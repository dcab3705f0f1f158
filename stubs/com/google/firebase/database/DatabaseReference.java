/*
 * Stand-in for the Firebase Realtime Database client: a path in the in-memory tree of FirebaseDatabase.
 * setValue replaces the node at the path; a single-value listener is answered later, on the main looper.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    /**
     * This stub accepts any key, while the Firebase client rejects keys containing '.', '#', '$',
     * '[' or ']' with a DatabaseException.
     */
    public DatabaseReference child(String key) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = key;
        return new DatabaseReference(database, childPath);
    }

    /** Stores a String, number, boolean, map or an object's properties at this path; null removes the node. */
    public void setValue(Object value) {
        // This stub returns nothing, where the Firebase client returns a Task<Void> that completes
        // once the write is done.
        synchronized (database) {
            Object node = toNode(value);
            if (path.length == 0) {
                database.root.clear();
                if (node instanceof Map) {
                    database.root.putAll(children(node));
                }
                return;
            }
            Map<String, Object> parent = database.root;
            for (int i = 0; i < path.length - 1; i++) {
                if (!(parent.get(path[i]) instanceof Map)) {
                    parent.put(path[i], new LinkedHashMap<String, Object>());
                }
                parent = children(parent.get(path[i]));
            }
            if (node == null) {
                parent.remove(path[path.length - 1]);
            } else {
                parent.put(path[path.length - 1], node);
            }
        }
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(read()));
            }
        });
    }

    private Object read() {
        synchronized (database) {
            Object node = database.root;
            for (String key : path) {
                node = node instanceof Map ? children(node).get(key) : null;
            }
            return node;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return (Map<String, Object>) node;
    }

    private static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> node = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(node, String.valueOf(entry.getKey()), entry.getValue());
            }
            return node;
        }
        // An object is stored as its properties, named after its getters
        for (Method getter : value.getClass().getMethods()) {
            String name = getter.getName();
            // Only get-prefixed getters become properties here; the Firebase client also maps
            // is-prefixed boolean getters and public fields.
            if (name.startsWith("get") && name.length() > 3 && getter.getParameterCount() == 0
                    && !Modifier.isStatic(getter.getModifiers()) && getter.getDeclaringClass() != Object.class) {
                try {
                    putChild(node, Character.toLowerCase(name.charAt(3)) + name.substring(4), getter.invoke(value));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Cannot read " + name + " of " + value, e);
                }
            }
        }
        return node;
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        Object child = toNode(value);
        if (child != null) {
            node.put(key, child);
        }
    }
}
