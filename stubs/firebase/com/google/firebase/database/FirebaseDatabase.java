// Stand-in for Firebase Realtime Database: FirebaseDatabase, one in-memory tree per process. All
// reads and writes take one lock; snapshots are copies. Child listeners are called on the main
// thread, in the order the writes happened.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps one in-memory tree behind a single lock. A write first finds each listener whose path is a
 * prefix of a written path or lies under one, and copies that listener's node. It then applies the
 * writes, compares each copied node with its new state and posts removed, then added or changed,
 * calls to the main looper. Each registration's removed flag drops calls that are still queued
 * once the listener is removed.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Object lock = new Object();
    /** Null, a leaf (String, Long, Double, Boolean) or a TreeMap of children (keys in KEY_ORDER). */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    /**
     * Returns the instance without checking for an initialized default FirebaseApp, unlike the
     * real getInstance, which throws IllegalStateException when there is none.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The reference at the given path; leading, trailing and doubled slashes are ignored. */
    public DatabaseReference getReference(String path) {
        // Takes any characters in the path, unlike the real client, which throws DatabaseException
        // for paths containing '.', '#', '$', '[' or ']'.
        return new DatabaseReference(this, segments(path));
    }

    /** Test hook: empties the tree and drops every listener. */
    public static void resetForTests() {
        synchronized (INSTANCE.lock) {
            INSTANCE.root = null;
            INSTANCE.registrations.clear();
        }
    }

    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        return segments;
    }

    @SuppressWarnings("unchecked")
    static Object valueAt(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(segment);
        }
        return node;
    }

    Object read(List<String> path) {
        synchronized (lock) {
            return copy(valueAt(root, path));
        }
    }

    void addListener(List<String> path, String orderBy, ChildEventListener listener) {
        synchronized (lock) {
            Registration r = new Registration(path, orderBy, listener);
            registrations.add(r);
            final List<Map.Entry<String, Object>> children = Query.orderedChildren(copy(valueAt(root, path)), orderBy);
            new Handler(Looper.getMainLooper()).post(() -> {
                String previous = null;
                for (Map.Entry<String, Object> e : children) {
                    if (r.removed) {
                        return;
                    }
                    listener.onChildAdded(new DataSnapshot(e.getKey(), e.getValue(), null), previous);
                    previous = e.getKey();
                }
            });
        }
    }

    /** Stops the calls to that listener at that path, the ones already queued included. */
    void removeListener(List<String> path, ChildEventListener listener) {
        synchronized (lock) {
            for (Registration r : new ArrayList<>(registrations)) {
                if (r.path.equals(path) && r.listener == listener) {
                    r.removed = true;
                    registrations.remove(r);
                }
            }
        }
    }

    /** Applies each path -> value in turn (null removes), then tells the listeners what changed. */
    void write(Map<List<String>, Object> writes) {
        synchronized (lock) {
            List<Registration> affected = new ArrayList<>();
            List<Object> before = new ArrayList<>();
            for (Registration r : registrations) {
                for (List<String> p : writes.keySet()) {
                    if (isPrefix(p, r.path) || isPrefix(r.path, p)) {
                        affected.add(r);
                        before.add(copy(valueAt(root, r.path)));
                        break;
                    }
                }
            }
            for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
                root = set(root, w.getKey(), 0, normalize(w.getValue()));
            }
            Handler main = new Handler(Looper.getMainLooper());
            for (int i = 0; i < affected.size(); i++) {
                postChanges(main, affected.get(i), before.get(i), copy(valueAt(root, affected.get(i).path)));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void postChanges(Handler main, Registration r, Object oldNode, Object newNode) {
        Map<String, Object> oldChildren = oldNode instanceof Map ? (Map<String, Object>) oldNode : new TreeMap<>();
        Map<String, Object> newChildren = newNode instanceof Map ? (Map<String, Object>) newNode : new TreeMap<>();
        for (Map.Entry<String, Object> e : Query.orderedChildren(oldNode, r.orderBy)) {
            if (!newChildren.containsKey(e.getKey())) {
                final DataSnapshot removed = new DataSnapshot(e.getKey(), e.getValue(), null);
                r.post(main, () -> r.listener.onChildRemoved(removed));
            }
        }
        String previous = null;
        // Only added and changed calls are posted here and onChildMoved is never called, unlike
        // the real client, which reports a child whose place in the ordering changes through
        // onChildMoved.
        for (Map.Entry<String, Object> e : Query.orderedChildren(newNode, r.orderBy)) {
            final DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue(), null);
            final String previousKey = previous;
            if (!oldChildren.containsKey(e.getKey())) {
                r.post(main, () -> r.listener.onChildAdded(snapshot, previousKey));
            } else if (!oldChildren.get(e.getKey()).equals(e.getValue())) {
                r.post(main, () -> r.listener.onChildChanged(snapshot, previousKey));
            }
            previous = e.getKey();
        }
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    @SuppressWarnings("unchecked")
    private static Object set(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> children = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(Query.KEY_ORDER);
        Object child = set(children.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            children.remove(path.get(index));
        } else {
            children.put(path.get(index), child);
        }
        return children.isEmpty() ? null : children;
    }

    /** The value as the tree keeps it: Maps as TreeMaps without null or empty entries, whole numbers as Long. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Map) {
            Map<String, Object> children = new TreeMap<>(Query.KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) {
                    children.put(String.valueOf(e.getKey()), child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        // Lists and plain Java objects end here with an exception, unlike the real setValue, which
        // accepts Lists and maps bean-style objects to children.
        throw new IllegalArgumentException("The Database stand-in keeps Maps, Strings, numbers and Booleans, not "
                + value.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copied = new TreeMap<>(Query.KEY_ORDER);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            copied.put(e.getKey(), copy(e.getValue()));
        }
        return copied;
    }

    private static final class Registration {
        final List<String> path;
        final String orderBy;
        final ChildEventListener listener;
        volatile boolean removed;

        Registration(List<String> path, String orderBy, ChildEventListener listener) {
            this.path = path;
            this.orderBy = orderBy;
            this.listener = listener;
        }

        /** Posts a call to this listener that is dropped if the listener is removed before it runs. */
        void post(Handler main, Runnable call) {
            main.post(() -> {
                if (!removed) {
                    call.run();
                }
            });
        }
    }
}
