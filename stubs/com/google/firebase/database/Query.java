package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.database.Query (firebase-database, not served): a location of
 * the in-process store (see FirebaseDatabase), optionally ordered by a child. Listeners get the
 * children in that order.
 */
public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;

    Query(FirebaseDatabase database, List<String> path) {
        this(database, path, null);
    }

    private Query(FirebaseDatabase database, List<String> path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        // Removes the listener from every location of the store, not only from this query's
        // location as Firebase does.
        database.removeListener(listener);
    }

    public Query orderByChild(String childPath) {
        // Firebase throws if the query already has an order; here the new child simply replaces
        // it.
        return new Query(database, path, childPath);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    /** The node at this location, or for an ordered query its children in order. */
    Object select(Map<String, Object> root) {
        Object node = FirebaseDatabase.get(root, path);
        if (!(node instanceof Map) || orderBy == null) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(FirebaseDatabase.asMap(node).entrySet());
        children.sort((a, b) -> {
            int order = compare(orderValue(a), orderValue(b));
            return order != 0 ? order : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        Map<String, Object> selected = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            selected.put(child.getKey(), child.getValue());
        }
        return selected.isEmpty() ? null : selected;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        return FirebaseDatabase.get(child.getValue(), FirebaseDatabase.split(orderBy));
    }

    /** Firebase's value order: none, false, true, numbers, strings, then objects. */
    private int compare(Object a, Object b) {
        int rankA = rank(a), rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        } else if (rankA == 3) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (rankA == 4) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        } else if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }
}
