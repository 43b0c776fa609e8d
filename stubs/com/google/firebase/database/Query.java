// REPLACEMENT of the Firebase Realtime Database's Query: an ordered, bounded, limited view of
// the children at a location of the in-memory tree (see FirebaseDatabase).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private static final int BY_KEY = 1, BY_VALUE = 2;

    final FirebaseDatabase db;
    final List<String> path;
    private final int orderBy;
    private final boolean hasEnd;
    private final Object endValue;
    private final String endKey;
    private final int limitLast;

    Query(FirebaseDatabase db, List<String> path) {
        this(db, path, 0, false, null, null, 0);
    }

    private Query(FirebaseDatabase db, List<String> path, int orderBy, boolean hasEnd,
                  Object endValue, String endKey, int limitLast) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.hasEnd = hasEnd;
        this.endValue = endValue;
        this.endKey = endKey;
        this.limitLast = limitLast;
    }

    /**
     * Calling an orderBy method again replaces the order here; Firebase throws when orderBy calls
     * are combined.
     */
    public Query orderByKey() {
        return new Query(db, path, BY_KEY, hasEnd, endValue, endKey, limitLast);
    }

    public Query orderByValue() {
        return new Query(db, path, BY_VALUE, hasEnd, endValue, endKey, limitLast);
    }

    /** Children strictly before (value, key) in this query's order. */
    public Query endBefore(double value, String key) {
        return new Query(db, path, orderBy, true, FirebaseDatabase.normalize(value, null), key, limitLast);
    }

    /**
     * A second limit replaces the first here; Firebase throws IllegalArgumentException when a
     * limit is already set.
     */
    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        return new Query(db, path, orderBy, hasEnd, endValue, endKey, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    DatabaseReference location() {
        return new DatabaseReference(db, path);
    }

    /** What this query sees of the tree: the node itself, or its chosen children in order. */
    Object view(Object root) {
        Object node = FirebaseDatabase.at(root, path);
        if (!(node instanceof Map) || (orderBy == 0 && !hasEnd && limitLast == 0)) return node;
        List<Map.Entry<String, Object>> children = new ArrayList<>(FirebaseDatabase.asMap(node).entrySet());
        children.sort((a, b) -> compare(sortValue(a), a.getKey(), sortValue(b), b.getKey()));
        if (hasEnd) {
            children.removeIf(e -> compare(sortValue(e), e.getKey(), endValue, endKey) >= 0);
        }
        if (limitLast > 0 && children.size() > limitLast) {
            children = children.subList(children.size() - limitLast, children.size());
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) out.put(e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }

    /** The value a child sorts by: its key, its value, or its priority (none here, so null). */
    private Object sortValue(Map.Entry<String, Object> child) {
        return orderBy == BY_VALUE ? child.getValue() : orderBy == BY_KEY ? child.getKey() : null;
    }

    /** (value, key) pairs in this query's order, ties by key; a null key sorts before every key. */
    private int compare(Object value1, String key1, Object value2, String key2) {
        if (orderBy != BY_KEY) {
            int c = FirebaseDatabase.compareValues(value1, value2);
            if (c != 0) return c;
        }
        if (key1 == null || key2 == null) return key1 == null ? (key2 == null ? 0 : -1) : 1;
        return FirebaseDatabase.KEY_ORDER.compare(key1, key2);
    }
}
