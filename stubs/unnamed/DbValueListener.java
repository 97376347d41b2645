package unnamed;

/**
 * Stand-in for the hosted realtime database's value listener (see DatabaseProvider).
 */
public interface DbValueListener {
    void onSnapshot(DataSnapshot dataSnapshot);

    void onError(DatabaseError databaseError);
}
