package unnamed;

/**
 * Stand-in for the hosted realtime database's error report; the in-memory tree never fails.
 */
public class DatabaseError {
}
