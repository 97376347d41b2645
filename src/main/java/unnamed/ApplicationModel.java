/*
 * Holds state that the game's screens share through one lazily created instance: screen size in
 * dp, the media player and text-to-speech objects, flags, ticket data and several integer sets for
 * winners. Every accessor reads or replaces a field directly. A collection passed to a setter is
 * therefore the same object its getter later returns, and a change made through either reference
 * is seen by every holder. No method resets the fields, so values from one game stay until a
 * setter replaces them.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ApplicationModel {
    /**
     * Package-visible, so classes in this package can read or replace the shared instance without
     * going through getInstance.
     */
    static ApplicationModel instance;
    MediaPlayer mediaPlayer;
    private boolean directGame;
    TextToSpeech textToSpeech = null;
    /**
     * Defaults before any setter runs: totalAmountFocused starts true, and every other flag here,
     * including ready with no initializer, starts false.
     */
    boolean totalAmountFocused = true, newTicket = false, ready, paused = false, muted = false, adminPlaying = false;
    float screenWidthDp, screenHeightDp;
    /**
     * These ints default to 0. QrTicketLoader compares its ticket id with ticketIndex to decide
     * whether its formatted numbers are stored in ticketNumbersText.
     */
    int selectedTicket, totalTickets, ticketIndex;
    private String gameId;
    String ticketCode;
    /**
     * Every collection field stays null until a setter supplies it, so readers must check for
     * null, as QrTicketLoader does for qrBitmaps, checkedStates, ticketSets and
     * highlightedNumbers.
     */
    HashMap<Integer, Float> cellXPositions, cellYPositions;
    HashMap<Integer, Integer> pricingOptions;
    Set<Integer> fourCornersWinners, secondRowWinners, firstRowWinners, pickedNumbers, thirdRowWinners, earlyFiveWinners, fullHousieWinners;
    /**
     * QrTicketLoader stores one QR bitmap per ticket id here and, when it finds an entry for its
     * id, reuses it instead of drawing a new ticket.
     */
    HashMap<Integer, Bitmap> qrBitmaps;
    /**
     * Looked up by ticket id in QrTicketLoader: a true entry checks the scanned box and shows the
     * overlay, and a missing entry leaves the box unchecked.
     */
    HashMap<Integer, Boolean> checkedStates;
    /**
     * Grows by one set for each ticket QrTicketLoader draws; a new draw is repeated while it
     * contains every value of any set already in this list.
     */
    List<Set<Integer>> ticketSets;
    /**
     * QrTicketLoader prefixes these numbers with an asterisk in the ticket text; null means no
     * number is marked.
     */
    List<Integer> highlightedNumbers;
    /**
     * The builder object is stored as is, so anything later appended to it through another
     * reference also shows up here.
     */
    StringBuilder ticketNumbersText;

    /**
     * Synchronized so that threads calling this at the same time cannot each create an instance;
     * QrTicketLoader calls it from its worker thread as well as the UI thread.
     */
    public static synchronized ApplicationModel getInstance() {
        if (instance == null) {
            instance = new ApplicationModel();
        }
        return instance;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public int getTicketIndex() {
        return ticketIndex;
    }

    public Set<Integer> getPickedNumbers() {
        return pickedNumbers;
    }

    public String getGameId() {
        return gameId;
    }

    public void setScreenWidthDp(float screenWidthDp) {
        this.screenWidthDp = screenWidthDp;
    }

    public void setTotalTickets(int totalTickets) {
        this.totalTickets = totalTickets;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setTextToSpeech(TextToSpeech textToSpeech) {
        this.textToSpeech = textToSpeech;
    }

    public void setTicketCode(String ticketCode) {
        this.ticketCode = ticketCode;
    }

    public void setTicketNumbersText(StringBuilder ticketNumbersText) {
        this.ticketNumbersText = ticketNumbersText;
    }

    public void setQrBitmaps(HashMap<Integer, Bitmap> qrBitmaps) {
        this.qrBitmaps = qrBitmaps;
    }

    public void setTicketSets(List<Set<Integer>> ticketSets) {
        this.ticketSets = ticketSets;
    }

    public void setEarlyFiveWinners(Set<Integer> earlyFiveWinners) {
        this.earlyFiveWinners = earlyFiveWinners;
    }

    public void setDirectGame(boolean directGame) {
        this.directGame = directGame;
    }

    public boolean isDirectGame() {
        return directGame;
    }

    public void setScreenHeightDp(float screenHeightDp) {
        this.screenHeightDp = screenHeightDp;
    }

    public void setSelectedTicket(int selectedTicket) {
        this.selectedTicket = selectedTicket;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setCheckedStates(HashMap<Integer, Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    public void setHighlightedNumbers(List<Integer> highlightedNumbers) {
        this.highlightedNumbers = highlightedNumbers;
    }

    public void setFourCornersWinners(Set<Integer> fourCornersWinners) {
        this.fourCornersWinners = fourCornersWinners;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public float getScreenHeightDp() {
        return screenHeightDp;
    }

    public void setTicketIndex(int ticketIndex) {
        this.ticketIndex = ticketIndex;
    }

    public void setCellXPositions(HashMap<Integer, Float> cellXPositions) {
        this.cellXPositions = cellXPositions;
    }

    public void setFirstRowWinners(Set<Integer> firstRowWinners) {
        this.firstRowWinners = firstRowWinners;
    }

    public void setTotalAmountFocused(boolean totalAmountFocused) {
        this.totalAmountFocused = totalAmountFocused;
    }

    public int getTotalTickets() {
        return totalTickets;
    }

    public void setCellYPositions(HashMap<Integer, Float> cellYPositions) {
        this.cellYPositions = cellYPositions;
    }

    public void setSecondRowWinners(Set<Integer> secondRowWinners) {
        this.secondRowWinners = secondRowWinners;
    }

    public void setNewTicket(boolean newTicket) {
        this.newTicket = newTicket;
    }

    public List<Set<Integer>> getTicketSets() {
        return ticketSets;
    }

    public void setPricingOptions(HashMap<Integer, Integer> pricingOptions) {
        this.pricingOptions = pricingOptions;
    }

    public void setThirdRowWinners(Set<Integer> thirdRowWinners) {
        this.thirdRowWinners = thirdRowWinners;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public HashMap<Integer, Bitmap> getQrBitmaps() {
        return qrBitmaps;
    }

    public void setFullHousieWinners(Set<Integer> fullHousieWinners) {
        this.fullHousieWinners = fullHousieWinners;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public void setPickedNumbers(Set<Integer> pickedNumbers) {
        this.pickedNumbers = pickedNumbers;
    }

    public void setAdminPlaying(boolean adminPlaying) {
        this.adminPlaying = adminPlaying;
    }

    public TextToSpeech getTextToSpeech() {
        return textToSpeech;
    }

    public Set<Integer> getEarlyFiveWinners() {
        return earlyFiveWinners;
    }

    public Set<Integer> getFourCornersWinners() {
        return fourCornersWinners;
    }

    public Set<Integer> getFirstRowWinners() {
        return firstRowWinners;
    }

    public Set<Integer> getSecondRowWinners() {
        return secondRowWinners;
    }

    public Set<Integer> getThirdRowWinners() {
        return thirdRowWinners;
    }

    public int getSelectedTicket() {
        return selectedTicket;
    }

    public Set<Integer> getFullHousieWinners() {
        return fullHousieWinners;
    }

    public boolean isReady() {
        return ready;
    }

    public HashMap<Integer, Float> getCellXPositions() {
        return cellXPositions;
    }

    public HashMap<Integer, Float> getCellYPositions() {
        return cellYPositions;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isTotalAmountFocused() {
        return totalAmountFocused;
    }

    /**
     * Reports only five fields; ticket data, winner sets, screen size and playback state are left
     * out.
     */
    @Override
    public String toString() {
        return "ApplicationModel{" +
                "isNewTicket=" + newTicket +
                ", isAdminPlaying=" + adminPlaying +
                ", totalTickets=" + totalTickets +
                ", pricingOptions=" + pricingOptions +
                ", isDirectGame=" + directGame +
                '}';
    }

    public HashMap<Integer, Integer> getPricingOptions() {
        return pricingOptions;
    }

    public List<Integer> getHighlightedNumbers() {
        return highlightedNumbers;
    }

    public boolean isNewTicket() {
        return newTicket;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isAdminPlaying() {
        return adminPlaying;
    }

    public StringBuilder getTicketNumbersText() {
        return ticketNumbersText;
    }
}
