package unnamed;

/**
 * Told by QrTicketLoader, on its worker thread, when a ticket's QR text is ready.
 */
public interface GameListener {
    void onTicketLoaded(String json, String position);
}
