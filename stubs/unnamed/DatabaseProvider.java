package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the hosted realtime database the game shares: one in-memory tree in this process.
 * Nodes are maps of child name to node or leaf; setting null (or an empty map) deletes a node,
 * whole numbers are kept as Long, and value listeners are told on the main thread when added and
 * again whenever the value under their path really changes.
 */
public class DatabaseProvider {
    static DatabaseProvider instance;
    private final Map<String, Object> tree = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized DatabaseProvider getInstance() {
        if (instance == null) {
            instance = new DatabaseProvider();
        }
        return instance;
    }

    /**
     * The node named by a top-level key, such as "MHousieDB".
     */
    public DatabaseReference getRoot(String name) {
        return new DatabaseReference(this, new ArrayList<>()).child(name);
    }

    synchronized Object read(List<String> path) {
        Object node = tree;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /**
     * Writes one value at each path of the map in one step, then tells the listeners whose value
     * changed.
     */
    void write(Map<List<String>, Object> values) {
        synchronized (this) {
            for (Map.Entry<List<String>, Object> entry : values.entrySet()) {
                put(entry.getKey(), normalize(entry.getValue()));
            }
            for (Registration registration : registrations) {
                Object now = read(registration.ref.path);
                if (!Objects.equals(now, registration.last)) {
                    registration.last = now;
                    deliver(registration.listener, registration.ref, now);
                }
            }
        }
    }

    synchronized void listen(DatabaseReference ref, DbValueListener listener, boolean always) {
        Object now = read(ref.path);
        if (always) {
            Registration registration = new Registration();
            registration.ref = ref;
            registration.listener = listener;
            registration.last = now;
            registrations.add(registration);
        }
        deliver(listener, ref, now);
    }

    synchronized void unlisten(DatabaseReference ref, DbValueListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.ref.path.equals(ref.path)) {
                it.remove();
            }
        }
    }

    private void deliver(DbValueListener listener, DatabaseReference ref, Object value) {
        mainThread.post(() -> listener.onSnapshot(new DataSnapshot(ref, value)));
    }

    @SuppressWarnings("unchecked")
    private void put(List<String> path, Object value) {
        Map<String, Object> node = tree;
        List<Map<String, Object>> parents = new ArrayList<>();
        for (int i = 0; i < path.size() - 1; i++) {
            Object child = node.get(path.get(i));
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                node.put(path.get(i), child);
            }
            parents.add(node);
            node = (Map<String, Object>) child;
        }
        String key = path.get(path.size() - 1);
        if (value == null) {
            node.remove(key);
            // A node left with no children no longer exists.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        } else {
            node.put(key, value);
        }
    }

    /**
     * Maps become nodes (null when empty), whole numbers Long, other numbers Double.
     */
    private static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> node = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value;
    }

    private static Object copy(Object node) {
        if (node instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return copy;
        }
        return node;
    }

    private static class Registration {
        DatabaseReference ref;
        DbValueListener listener;
        Object last;
    }
}
