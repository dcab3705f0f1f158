/*
 * Stand-in for the Firebase Realtime Database client: the node at a path when a listener was answered.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.Map;

public class DataSnapshot {
    private final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    /** Builds an object from the node's children by property name; children it has no property for are skipped. */
    public <T> T getValue(Class<T> valueType) {
        if (node == null) {
            return null;
        }
        try {
            T value = valueType.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> child : DatabaseReference.children(node).entrySet()) {
                Field field;
                try {
                    field = valueType.getDeclaredField(child.getKey());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                field.setAccessible(true);
                field.set(value, convert(child.getValue(), field.getType()));
            }
            return value;
        } catch (ReflectiveOperationException | ClassCastException e) {
            // Failures come out here as IllegalStateException, while the Firebase client throws
            // DatabaseException when a value cannot be converted.
            throw new IllegalStateException("Cannot convert " + node + " to " + valueType.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number && (type == int.class || type == Integer.class)) {
            return ((Number) value).intValue();
        }
        if (value instanceof Number && (type == double.class || type == Double.class)) {
            return ((Number) value).doubleValue();
        }
        return value;
    }
}
