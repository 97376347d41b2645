package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a location in the hosted realtime database (see DatabaseProvider).
 */
public class DatabaseReference {
    private final DatabaseProvider database;
    final List<String> path;

    DatabaseReference(DatabaseProvider database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /**
     * A child path; "a/b" goes two levels down and empty segments are skipped.
     */
    public DatabaseReference child(String name) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : name.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(database, path.subList(0, path.size() - 1));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Replaces the value here; null deletes the node.
     */
    public void setValue(Object value) {
        database.write(Collections.singletonMap(path, value));
    }

    /**
     * Sets each named child and leaves the other children as they are.
     */
    public void updateChildren(Map<String, Object> children) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            values.put(child(entry.getKey()).path, entry.getValue());
        }
        database.write(values);
    }

    /**
     * Tells the listener the current value now and again after every change.
     */
    public void addValueListener(DbValueListener listener) {
        database.listen(this, listener, true);
    }

    /**
     * Stops telling the listener about changes here.
     */
    public void removeValueListener(DbValueListener listener) {
        database.unlisten(this, listener);
    }

    /**
     * Tells the listener the current value once.
     */
    public void addSingleValueListener(DbValueListener listener) {
        database.listen(this, listener, false);
    }
}
