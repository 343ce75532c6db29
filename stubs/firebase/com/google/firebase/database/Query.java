// Stand-in for Firebase Realtime Database: Query, a node of the in-memory tree, optionally with its
// children ordered by one child's value. Order as Firebase sorts: children missing that value first,
// then false, true, numbers, strings, then nodes with children; ties and plain references by key
// (integer keys numerically first, then the other keys as strings).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asIntKey(a);
        Integer ib = asIntKey(b);
        if (ia != null && ib != null) {
            return Integer.compare(ia, ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    final FirebaseDatabase database;
    final List<String> path;
    final String orderBy;

    Query(FirebaseDatabase database, List<String> path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String childPath) {
        return new Query(database, path, childPath);
    }

    /**
     * Calls onChildAdded for each existing child, in order, then onChildAdded, onChildChanged and
     * onChildRemoved as writes change the children of this node. All calls come on the main thread.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addListener(path, orderBy, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(path, listener);
    }

    /** A snapshot of this node as it is now; the task is already complete. */
    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(key(), database.read(path), orderBy));
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The children of a node (none unless it is a Map) in the order above. */
    @SuppressWarnings("unchecked")
    static List<Map.Entry<String, Object>> orderedChildren(Object node, String orderBy) {
        if (!(node instanceof Map)) {
            return Collections.emptyList();
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (orderBy == null) {
            children.sort((x, y) -> KEY_ORDER.compare(x.getKey(), y.getKey()));
        } else {
            List<String> by = FirebaseDatabase.segments(orderBy);
            children.sort((x, y) -> {
                int c = compareValues(FirebaseDatabase.valueAt(x.getValue(), by),
                        FirebaseDatabase.valueAt(y.getValue(), by));
                return c != 0 ? c : KEY_ORDER.compare(x.getKey(), y.getKey());
            });
        }
        return children;
    }

    private static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return 1;
        }
        if (v instanceof Number) {
            return 2;
        }
        if (v instanceof String) {
            return 3;
        }
        return 4;
    }

    private static Integer asIntKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (int) n : null;
    }
}
