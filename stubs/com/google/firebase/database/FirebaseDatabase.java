/*
 * Stand-in for Firebase Realtime Database, which Maven Central does not serve: one in-memory tree of
 * values for the whole process, written for this app from its own calls (not the maker's code).
 * Numbers are kept as Long or Double, children come in key order (whole-number keys first, in
 * numeric order, then the rest as strings), and every event reaches its listener on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each write rebuilds the nodes along its paths, then every child registration diffs its node
 * before and after and posts the resulting events; nothing goes to a server, so completion calls
 * and reads are answered straight from memory.
 */
public class FirebaseDatabase {

    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = wholeNumber(a), y = wholeNumber(b);
        if (x != null && y != null) {
            return x.equals(y) ? a.compareTo(b) : Long.compare(x, y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    /** A String, Boolean, Long, Double or a non-empty TreeMap of children; never changed in place. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;

    /**
     * Needs no FirebaseApp to be set up first, unlike the real getInstance, which throws when the
     * default app is missing.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    private static Long wholeNumber(String key) {
        // Keys of up to 18 digits count as numeric here, more than the real rule, which puts first
        // only keys that fit a 32-bit integer.
        return key.matches("-?[0-9]{1,18}") ? Long.parseLong(key) : null;
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static String join(String path, String childPath) {
        return path.isEmpty() ? childPath : path + "/" + childPath;
    }

    static Object valueAt(Object node, String path) {
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> childrenOf(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    /** Copies the nodes along the path only; an emptied node disappears from its parent. */
    private static Object withValue(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) {
            return value;
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        children.putAll(childrenOf(node));
        Object child = withValue(children.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            children.remove(segments[index]);
        } else {
            children.put(segments[index], child);
        }
        return children.isEmpty() ? null : children;
    }

    private static Object stored(Object value) {
        if (value instanceof Map || value instanceof List) {
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            if (value instanceof List) {
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) {
                    putIfPresent(children, String.valueOf(i), stored(list.get(i)));
                }
            } else {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    putIfPresent(children, String.valueOf(entry.getKey()), stored(entry.getValue()));
                }
            }
            return children.isEmpty() ? null : children;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        // The real client maps plain Java objects through their getters and fields, but this stub
        // rejects every type not listed above.
        throw new IllegalArgumentException("Cannot store a " + value.getClass().getName());
    }

    private static void putIfPresent(Map<String, Object> children, String key, Object value) {
        if (value != null) {
            children.put(key, value);
        }
    }

    static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    synchronized String pushKey() {
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        // Real push IDs are 20 characters of time and random characters, but these are -P and the
        // decimal time, raised by one when calls share a millisecond.
        return "-P" + lastPushTime;
    }

    /** Writes every path of the map at once, then tells the child listeners what changed. */
    synchronized void write(Map<String, Object> valuesByPath, DatabaseReference.CompletionListener listener,
                            DatabaseReference reference) {
        Object before = root;
        for (Map.Entry<String, Object> entry : valuesByPath.entrySet()) {
            root = withValue(root, segments(entry.getKey()), 0, stored(entry.getValue()));
        }
        for (Registration registration : registrations) {
            registration.compare(before, root);
        }
        if (listener != null) {
            onMainThread(() -> listener.onComplete(null, reference));
        }
    }

    synchronized void readOnce(String path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(path, valueAt(root, path));
        onMainThread(() -> listener.onDataChange(snapshot));
    }

    synchronized void addChildListener(String path, ChildEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        registration.compare(null, root);
    }

    synchronized void removeChildListener(String path, ChildEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.path.equals(path)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private static class Registration {
        final String path;
        final ChildEventListener listener;
        volatile boolean active = true;

        Registration(String path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }

        void compare(Object rootBefore, Object rootAfter) {
            Map<String, Object> before = childrenOf(valueAt(rootBefore, path));
            Map<String, Object> after = childrenOf(valueAt(rootAfter, path));
            if (before.equals(after)) {
                return;
            }
            List<Runnable> events = new ArrayList<>();
            String previousKey = null;
            for (Map.Entry<String, Object> entry : after.entrySet()) {
                String key = entry.getKey(), previous = previousKey;
                DataSnapshot snapshot = new DataSnapshot(join(path, key), entry.getValue());
                if (!before.containsKey(key)) {
                    events.add(() -> listener.onChildAdded(snapshot, previous));
                } else if (!before.get(key).equals(entry.getValue())) {
                    events.add(() -> listener.onChildChanged(snapshot, previous));
                }
                previousKey = key;
            }
            for (Map.Entry<String, Object> entry : before.entrySet()) {
                if (!after.containsKey(entry.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(join(path, entry.getKey()), entry.getValue());
                    events.add(() -> listener.onChildRemoved(snapshot));
                }
            }
            onMainThread(() -> {
                for (Runnable event : events) {
                    if (active) {
                        event.run();
                    }
                }
            });
        }
    }
}
