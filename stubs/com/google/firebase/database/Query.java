package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.database.Query (firebase-database, not served): a location of
 * the in-process store (see FirebaseDatabase), optionally ordered by key, value or a child,
 * limited to a range and to the first or last n children. Listeners get the selected children in
 * that order.
 */
public class Query {
    private static final String BY_KEY = "$key";
    private static final String BY_VALUE = "$value";

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final Object start;
    private final Object end;
    private final int limitFirst;
    private final int limitLast;

    Query(FirebaseDatabase database, List<String> path) {
        this(database, path, null, null, null, 0, 0);
    }

    private Query(FirebaseDatabase database, List<String> path, String orderBy, Object start, Object end,
                  int limitFirst, int limitLast) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.limitFirst = limitFirst;
        this.limitLast = limitLast;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }

    public Query orderByChild(String childPath) {
        return new Query(database, path, childPath, start, end, limitFirst, limitLast);
    }

    public Query orderByKey() {
        return orderByChild(BY_KEY);
    }

    public Query orderByValue() {
        return orderByChild(BY_VALUE);
    }

    public Query startAt(String value) {
        return range(value, end);
    }

    public Query startAt(double value) {
        return range(value, end);
    }

    public Query endAt(String value) {
        return range(start, value);
    }

    public Query endAt(double value) {
        return range(start, value);
    }

    public Query equalTo(String value) {
        return range(value, value);
    }

    public Query equalTo(double value) {
        return range(value, value);
    }

    public Query equalTo(boolean value) {
        return range(value, value);
    }

    public Query limitToFirst(int limit) {
        return new Query(database, path, orderBy, start, end, limit, limitLast);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, orderBy, start, end, limitFirst, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    private Query range(Object start, Object end) {
        return new Query(database, path, orderBy, start, end, limitFirst, limitLast);
    }

    /** The node at this location, or for an ordered/filtered query its selected children in order. */
    Object select(Map<String, Object> root) {
        Object node = FirebaseDatabase.get(root, path);
        if (!(node instanceof Map) || (orderBy == null && start == null && end == null
                && limitFirst == 0 && limitLast == 0)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(FirebaseDatabase.asMap(node).entrySet());
        children.sort((a, b) -> {
            int order = compare(orderValue(a), orderValue(b));
            return order != 0 ? order : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        children.removeIf(child -> start != null && compare(orderValue(child), start) < 0
                || end != null && compare(orderValue(child), end) > 0);
        if (limitFirst > 0 && children.size() > limitFirst) {
            children = children.subList(0, limitFirst);
        }
        if (limitLast > 0 && children.size() > limitLast) {
            children = children.subList(children.size() - limitLast, children.size());
        }
        Map<String, Object> selected = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            selected.put(child.getKey(), child.getValue());
        }
        return selected.isEmpty() ? null : selected;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        if (orderBy == null || BY_KEY.equals(orderBy)) {
            return child.getKey();
        }
        return BY_VALUE.equals(orderBy) ? child.getValue()
                : FirebaseDatabase.get(child.getValue(), FirebaseDatabase.split(orderBy));
    }

    /** Firebase's value order: none, false, true, numbers, strings, then objects. */
    private int compare(Object a, Object b) {
        int rankA = rank(a), rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        } else if (rankA == 3) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (rankA == 4) {
            return orderBy == null || BY_KEY.equals(orderBy)
                    ? FirebaseDatabase.KEY_ORDER.compare((String) a, (String) b) : ((String) a).compareTo((String) b);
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
