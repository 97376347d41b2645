package unnamed;

import java.util.Map;

/**
 * Stand-in for a value read from the hosted realtime database (see DatabaseProvider).
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    /**
     * A Map for a node, Long for whole numbers, null when nothing is stored here.
     */
    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value instanceof Number && type == Integer.class) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        return type.cast(value);
    }

    public DataSnapshot child(String name) {
        Object childValue = value instanceof Map ? ((Map<?, ?>) value).get(name) : null;
        return new DataSnapshot(ref.child(name), childValue);
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public String getKey() {
        return ref.getKey();
    }
}
