package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database (firebase-database, not served): one in-process tree
 * store per start of the app, with no server. It keeps what is written, answers reads and
 * listeners from it (callbacks posted on the main looper, as Firebase does) and maps values to
 * and from model classes by their public fields. Its first contents are the app's asset
 * database.json, when present.
 * A node is a String, Boolean, Long, Double or a key-ordered map of child nodes; an empty map is
 * no node. Each write replaces the maps along its path, so an older root stays as it was.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Firebase's key order: keys that read as integers first, by value, then the others. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = intKey(a), y = intKey(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    private final FirebaseApp app;
    private Map<String, Object> root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
        StringBuilder json = new StringBuilder();
        // Firebase has no such seed: here the store starts from the asset database.json, a missing
        // asset or bad JSON starts it empty, and nothing written is kept past the process.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                app.getApplicationContext().getAssets().open("database.json"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                json.append(line).append('\n');
            }
            root = asMap(toTree(new JSONObject(json.toString())));
        } catch (IOException | JSONException e) {
            root = new TreeMap<>(KEY_ORDER);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Puts each tree value at its path (null removes), then tells the listeners whose data changed. */
    synchronized void write(Map<List<String>, Object> values) {
        Map<String, Object> before = root;
        Object after = root;
        for (Map.Entry<List<String>, Object> entry : values.entrySet()) {
            after = put(after, entry.getKey(), 0, entry.getValue());
        }
        root = after == null ? new TreeMap<>(KEY_ORDER) : asMap(after);
        for (Registration registration : registrations) {
            Object now = registration.query.select(root);
            if (!Objects.equals(registration.query.select(before), now)) {
                deliver(registration, now);
            }
        }
    }

    synchronized void addListener(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener, once);
        if (!once) {
            registrations.add(registration);
        }
        deliver(registration, query.select(root));
    }

    synchronized void removeListener(ValueEventListener listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            if (it.next().listener == listener) {
                it.remove();
            }
        }
    }

    private void deliver(Registration registration, Object value) {
        DataSnapshot snapshot = new DataSnapshot(registration.query.getRef(), value);
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!registration.once && !registrations.contains(registration)) {
                    return;
                }
            }
            registration.listener.onDataChange(snapshot);
        });
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll(asMap(node));
        }
        Object child = put(copy.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            copy.remove(path.get(index));
        } else {
            copy.put(path.get(index), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? asMap(node).get(key) : null;
        }
        return node;
    }

    /**
     * Keys are not checked here, while Firebase rejects paths containing '.', '#', '$', '[' or
     * ']'.
     */
    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    private static Long intKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? value : null;
    }

    /** A written value (model object, map, list, array, JSON or plain value) as a tree node. */
    static Object toTree(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        Map<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(children, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                putChild(children, key, object.opt(key));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                putChild(children, String.valueOf(i), ((JSONArray) value).opt(i));
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object element : (Collection<?>) value) {
                putChild(children, String.valueOf(i++), element);
            }
        } else if (value.getClass().isArray()) {
            // Arrays are stored as lists here; Firebase's class mapper refuses arrays and asks for
            // lists.
            for (int i = 0; i < Array.getLength(value); i++) {
                putChild(children, String.valueOf(i), Array.get(value, i));
            }
        } else {
            // Only public fields are read, and no annotations are honoured; Firebase's mapper also
            // reads public getters and honours Exclude and PropertyName.
            for (Field field : value.getClass().getFields()) {
                if (isMapped(field)) {
                    try {
                        putChild(children, field.getName(), field.get(value));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("Cannot read " + field, e);
                    }
                }
            }
        }
        return children.isEmpty() ? null : children;
    }

    private static void putChild(Map<String, Object> children, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            children.put(key, child);
        }
    }

    private static boolean isMapped(Field field) {
        return !Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers());
    }

    /** A node as Firebase's plain values: Map, or List for a node whose keys are 0..n-1. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = asMap(node);
        boolean list = true;
        int index = 0;
        // Only exact keys 0..n-1 make a list; Firebase also makes a list, with null gaps, when
        // integer keys are dense enough, e.g. keys 0, 1 and 3.
        for (String key : map.keySet()) {
            list &= key.equals(String.valueOf(index++));
        }
        if (list) {
            List<Object> values = new ArrayList<>();
            for (Object child : map.values()) {
                values.add(toPlain(child));
            }
            return values;
        }
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            values.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return values;
    }

    /** A node as the given type: model classes are filled by their public fields. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object toObject(Object node, Type type) {
        if (node == null) {
            return null;
        }
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (raw == String.class) {
            return String.valueOf(node);
        } else if (raw == Boolean.class || raw == boolean.class) {
            return node;
        } else if (raw == Integer.class || raw == int.class) {
            return ((Number) node).intValue();
        } else if (raw == Long.class || raw == long.class) {
            return ((Number) node).longValue();
        } else if (raw == Double.class || raw == double.class) {
            return ((Number) node).doubleValue();
        } else if (raw == Float.class || raw == float.class) {
            return ((Number) node).floatValue();
        } else if (raw.isEnum()) {
            return Enum.valueOf((Class<Enum>) raw, (String) node);
        } else if (Collection.class.isAssignableFrom(raw)) {
            List<Object> list = new ArrayList<>();
            for (Object child : asMap(node).values()) {
                list.add(args == null ? toPlain(child) : toObject(child, args[0]));
            }
            return list;
        } else if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : asMap(node).entrySet()) {
                map.put(entry.getKey(), args == null ? toPlain(entry.getValue()) : toObject(entry.getValue(), args[1]));
            }
            return map;
        } else if (raw == Object.class || !(node instanceof Map)) {
            return toPlain(node);
        }
        try {
            Object object = raw.getDeclaredConstructor().newInstance();
            // Fills only public fields; Firebase's mapper also uses public setters.
            for (Field field : raw.getFields()) {
                Object child = asMap(node).get(field.getName());
                if (isMapped(field) && child != null) {
                    field.set(object, toObject(child, field.getGenericType()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot map to " + raw.getName(), e);
        }
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
