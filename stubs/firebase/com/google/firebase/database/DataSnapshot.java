// Stand-in for Firebase Realtime Database: DataSnapshot, an immutable copy of one node of the
// in-memory tree (null when the node does not exist; a Map for a node with children; else a
// String, Long, Double or Boolean).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;
    /** Child key the top-level children are ordered by (from orderByChild), or null for key order. */
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    /** Last segment of the node's path; null for the root. */
    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** A Map of the children, a String, Long, Double or Boolean, or null if there is nothing here. */
    public Object getValue() {
        return value;
    }

    /**
     * The value as the given type, or null if there is nothing here. A number or boolean asked for
     * as a String comes back as its text; a number asked for as Long, Integer or Double is converted.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null) {
            return null;
        }
        if (type.isInstance(value)) {
            return (T) value;
        }
        if (type == String.class && (value instanceof Number || value instanceof Boolean)) {
            return (T) String.valueOf(value);
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Long.class) {
                return (T) Long.valueOf(n.longValue());
            }
            if (type == Integer.class) {
                return (T) Integer.valueOf(n.intValue());
            }
            if (type == Double.class) {
                return (T) Double.valueOf(n.doubleValue());
            }
        }
        throw new IllegalArgumentException("Failed to convert a value of type "
                + value.getClass().getName() + " to " + type.getName());
    }

    /** Snapshot of the node at the given relative path ("a" or "a/b"); it may not exist. */
    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.segments(path);
        Object node = FirebaseDatabase.valueAt(value, segments);
        String childKey = segments.isEmpty() ? key : segments.get(segments.size() - 1);
        return new DataSnapshot(childKey, node, null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    /** The children in order: by the ordered child's value after orderByChild, else by key. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : Query.orderedChildren(value, orderBy)) {
            children.add(new DataSnapshot(e.getKey(), e.getValue(), null));
        }
        return children;
    }
}
