/*
 * Immutable holder for one game's eight values that toMap flattens into a fresh key-value map, one
 * entry per field. The keys match the names AdminGameTest reads back from a game record, so a
 * renamed key changes what readers of that record find.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A game's record under MHousieDB/<game id>: the organiser's device id, the six prize flags and
 * the last scanned ticket.
 */
public class TicketData {
    private final String uniqueId;
    private final boolean earlyFive, fourCorners, firstRow, secondRow, thirdRow, fullHousie;
    private final int lastScannedId;

    public TicketData(String uniqueId, boolean earlyFive, boolean fourCorners, boolean firstRow,
                      boolean secondRow, boolean thirdRow, boolean fullHousie, int lastScannedId) {
        this.uniqueId = uniqueId;
        this.earlyFive = earlyFive;
        this.fourCorners = fourCorners;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
        this.fullHousie = fullHousie;
        this.lastScannedId = lastScannedId;
    }

    /**
     * Each call builds a new HashMap, and the booleans and the int are autoboxed. Keys are
     * case-sensitive: every key is capitalised except "lastScannedId", so a reader must use that
     * exact spelling.
     */
    public Map<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("UniqueId", uniqueId);
        map.put("EarlyFive", earlyFive);
        map.put("FourCorners", fourCorners);
        map.put("FirstRow", firstRow);
        map.put("SecondRow", secondRow);
        map.put("ThirdRow", thirdRow);
        map.put("FullHousie", fullHousie);
        map.put("lastScannedId", lastScannedId);
        return map;
    }
}
