/*
 * Tests NumberBoardActivity: drawing numbers, highlights on the 90-cell grid, the organiser's
 * ticket table, spoken calls, game over, pausing, the scanner and going back. Game state lives in
 * the ApplicationModel singleton, in HousiePreferences and in NumberCallAnimator's static list,
 * and tests seed these before building a board. draw taps the draw button and then lets 3000 ms
 * pass, because the button stays disabled until then and the next tap would otherwise do nothing.
 */
package com.galvedex.housie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import unnamed.ApplicationModel;
import unnamed.GameState;
import unnamed.HousiePreferences;
import unnamed.NumberCallAnimator;

public class NumberBoardTest extends AppTest {
    /**
     * Twenty-seven comma-separated values fill three rows of nine. A cell of 222 shows blank text,
     * and a leading * marks a number as already chosen: row 1, column 2 holds *27, which the table
     * shows as "27" tagged "Choosed".
     */
    static final String TICKET = "3,222,25,222,41,222,64,222,80,222,13,*27,34,222,55,222,71,222,"
            + "8,222,29,39,222,58,222,79,222";
    /**
     * The board from the latest directGame; boardScreen is its controller so a test can recreate
     * it.
     */
    NumberBoardActivity board;
    ActivityController<NumberBoardActivity> boardScreen;

    /** Home, Direct Game: the board with no tickets. */
    void directGame() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home, R.id.btn_hg_direct_game);
        boardScreen = start(home, NumberBoardActivity.class);
        board = boardScreen.get();
        pass(1000);
    }

    /**
     * Copies the picked numbers in their iteration order and returns the last one, which the tests
     * treat as the number just drawn.
     */
    int draw() {
        tap(board, R.id.btn_hg_random_number);
        List<Integer> drawn = new ArrayList<>(ApplicationModel.getInstance().getPickedNumbers());
        pass(3000);
        return drawn.get(drawn.size() - 1);
    }

    /**
     * Grid children are in number order, so number n is child n - 1, and number 1 is child 0.
     */
    View cell(int number) {
        return ((GridView) board.findViewById(R.id.gv_hg_numbers)).getChildAt(number - 1)
                .findViewById(R.id.ll_hg_random_number_each);
    }

    /**
     * Gives the resource id the background was created from, so tests can compare it with
     * R.drawable ids.
     */
    static int drawable(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static int image(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void directGameOpensTheWholeBoardWithTheDrawPrompt() {
        // A non-null pricing map is set first, so the assert below shows that a direct game clears
        // it to null.
        ApplicationModel.getInstance().setPricingOptions(new HashMap<>());
        directGame();
        assertNull(ApplicationModel.getInstance().getPricingOptions());
        assertEquals(0, ApplicationModel.getInstance().getTotalTickets());
        GridView grid = board.findViewById(R.id.gv_hg_numbers);
        assertEquals(90, grid.getChildCount());
        for (int n = 1; n <= 90; n++) {
            assertEquals(String.valueOf(n), ((TextView) cell(n).findViewById(R.id.tv_hg_random_number_each)).getText().toString());
        }
        assertEquals(board.getString(R.string.tv_hg_random_number), text(board, R.id.tv_hg_random_number));
        assertEquals(View.GONE, board.findViewById(R.id.tl_hg_ticket_numbers).getVisibility());
        View options = board.findViewById(R.id.ibtn_hg_menu_options);
        assertFalse(options.isEnabled());
        // The options button starts disabled and half transparent.
        assertEquals(0.5f, options.getAlpha(), 0);
        assertEquals(91, ApplicationModel.getInstance().getCellXPositions().size());
    }

    @Test
    public void organisersTicketShowsWithItsId() {
        // Organiser state is seeded before the board is built, so onCreate shows the ticket table
        // with its id in place of the draw prompt.
        ApplicationModel.getInstance().setAdminPlaying(true);
        ApplicationModel.getInstance().setTicketIndex(3);
        ApplicationModel.getInstance().setTicketNumbersText(new StringBuilder(TICKET));
        board = Robolectric.buildActivity(NumberBoardActivity.class).setup().get();
        TableLayout table = board.findViewById(R.id.tl_hg_ticket_numbers);
        assertEquals(View.VISIBLE, table.getVisibility());
        assertEquals("Ticket ID 3", text(board, R.id.tv_admin_ticket_id));
        assertEquals(View.GONE, board.findViewById(R.id.tv_hg_random_number).getVisibility());
        // The 27 values make 3 table rows.
        assertEquals(3, table.getChildCount());
        TextView first = cellText(table, 0, 0), blank = cellText(table, 0, 1), marked = cellText(table, 1, 2);
        assertEquals("3", first.getText().toString());
        assertEquals("", blank.getText().toString());
        assertEquals("27", marked.getText().toString());
        assertEquals("Choosed", marked.getTag());

        // A tap's ACTION_DOWN reaches the number; the cell does not take the rest of the gesture.
        touch(first);
        // The first touch marks the number and gives its cell a background; a second touch unmarks
        // it and removes the background. A blank cell stays unmarked when touched.
        assertEquals("Choosed", first.getTag());
        assertEquals(R.drawable.hg_number_tk_background, drawable((View) first.getParent()));
        assertEquals(ContextCompat.getColor(board, R.color.color_hg_app_text), first.getCurrentTextColor());
        touch(first);
        assertEquals("NotChoosed", first.getTag());
        assertNull(((View) first.getParent()).getBackground());
        touch(blank);
        assertEquals("NotChoosed", blank.getTag());
    }

    /**
     * Each table cell is a ViewGroup whose first child is another ViewGroup that holds the
     * TextView.
     */
    static TextView cellText(TableLayout table, int row, int col) {
        ViewGroup cell = (ViewGroup) ((TableRow) table.getChildAt(row)).getChildAt(col);
        return (TextView) ((ViewGroup) cell.getChildAt(0)).getChildAt(0);
    }

    static void touch(View view) {
        // Sends only ACTION_DOWN, at time 0, with coordinates 0,0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void drawCallsANewNumberAndMovesTheHighlights() {
        directGame();
        View button = board.findViewById(R.id.btn_hg_random_number);
        button.performClick();
        // Right after a draw, the draw and back buttons stay disabled until 3000 ms have passed.
        assertFalse(button.isEnabled());
        assertFalse(board.findViewById(R.id.ibtn_hg_menu_back).isEnabled());
        pass(3000);
        assertTrue(button.isEnabled());
        int first = new ArrayList<>(ApplicationModel.getInstance().getPickedNumbers()).get(0);
        assertEquals(String.valueOf(first), text(board, R.id.tv_hg_random_number));
        // The latest number gets the first-chosen background and the one before it the
        // previous-chosen background, and older numbers go back to default. After the third draw,
        // the first number is default again.
        assertEquals(R.drawable.hg_no_first_choosed_background, drawable(cell(first)));
        assertEquals(View.VISIBLE, board.findViewById(R.id.hs_hg_numbers).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.ll_hg_number_choosed).getVisibility());
        int second = draw();
        assertEquals(R.drawable.hg_no_prev_choosen_background, drawable(cell(first)));
        assertEquals(R.drawable.hg_no_first_choosed_background, drawable(cell(second)));
        int third = draw();
        assertEquals(R.drawable.hg_no_default_background, drawable(cell(first)));
        assertEquals(R.drawable.hg_no_prev_choosen_background, drawable(cell(second)));
        // Options stay disabled after three draws and become enabled after the fourth.
        assertFalse(board.findViewById(R.id.ibtn_hg_menu_options).isEnabled());
        int fourth = draw();
        assertTrue(board.findViewById(R.id.ibtn_hg_menu_options).isEnabled());
        assertEquals(4, new HashSet<>(Arrays.asList(first, second, third, fourth)).size());
        // The animator's static list keeps every call in draw order, and the strip's fourth child,
        // index 3, shows the fourth number.
        assertEquals(Arrays.asList(first, second, third, fourth), NumberCallAnimator.scrollHighligtedNumbers);
        ViewGroup strip = board.findViewById(R.id.ll_hg_numbers);
        assertEquals(String.valueOf(fourth), ((TextView) strip.getChildAt(3)).getText().toString());
    }

    @Test
    public void aPrizesUpdatedFlagRisesOnceADrawFollowsItsMarker() {
        directGame();
        for (int i = 0; i < 4; i++) {
            draw();
        }
        // Both prize sets hold a winner, so only the marker decides the flag. With marker 5 set,
        // the flag stays down at 5 drawn and rises at 6.
        ApplicationModel.getInstance().setEarlyFiveWinners(new HashSet<>(Arrays.asList(2)));
        ApplicationModel.getInstance().setFourCornersWinners(new HashSet<>(Arrays.asList(2)));
        HousiePreferences.setListUpdated(board, 5);
        draw();
        assertFalse("marker 5 with 5 drawn", HousiePreferences.isUpdated(board));
        draw();
        assertTrue("marker 5 with 6 drawn", HousiePreferences.isUpdated(board));
        assertFalse("marker 0 never raises it", HousiePreferences.isUpdatedFourCorner(board));
    }

    @Test
    public void voiceButtonFlipsTheSettingAndACallIsSpoken() {
        TextToSpeech tts = new TextToSpeech(RuntimeEnvironment.getApplication(), status -> { });
        ApplicationModel.getInstance().setTextToSpeech(tts);
        // The speech engine and the ready flag are set before the board is built.
        ApplicationModel.getInstance().setReady(true);
        directGame();
        View voice = board.findViewById(R.id.ibtn_hg_music_random_number);
        assertEquals(R.drawable.hg_volume_off, image(voice));
        draw();
        assertTrue("voice is off", shadowOf(tts).getSpokenTextList().isEmpty());
        tap(voice);
        assertTrue(HousiePreferences.isNumberSpeechOn(board));
        assertEquals(R.drawable.hg_volume_on, image(voice));
        int number = draw();
        // Under 10 the call is one utterance, "Only Number" plus n. Otherwise the digits are
        // spoken apart and then the whole number, for example 47 gives "4 7" and then "47".
        List<String> expected = number < 10 ? Arrays.asList("Only Number" + number)
                : Arrays.asList((number / 10) + " " + (number % 10), String.valueOf(number));
        assertEquals(expected, shadowOf(tts).getSpokenTextList());
        tap(voice);
        assertFalse(HousiePreferences.isNumberSpeechOn(board));
        assertEquals(R.drawable.hg_volume_off, image(voice));
    }

    @Test
    public void allNinetyNumbersEndTheGameAndCloseGoesHome() {
        directGame();
        // Seeds a game record, the amounts and a marker, so the close button can be shown to clear
        // each of them.
        ApplicationModel.getInstance().setGameId("48213");
        GameState.write("MHousieDB/48213/UniqueId", GameState.DEVICE_ID);
        HousiePreferences.saveGameAmounts(board, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        HousiePreferences.setListUpdated(board, 5);
        // Ninety draws use up every number on the board.
        for (int i = 0; i < 90; i++) {
            draw();
        }
        assertEquals(90, ApplicationModel.getInstance().getPickedNumbers().size());
        assertEquals(View.VISIBLE, board.findViewById(R.id.rl_hg_game_over).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.rl_hg_random_number).getVisibility());
        assertFalse(board.findViewById(R.id.ibtn_hg_menu_options).isEnabled());
        assertFalse(board.findViewById(R.id.ibtn_hg_bar_code_scanner).isEnabled());
        // At game over, every cell is back to the default background.
        for (int n = 1; n <= 90; n++) {
            assertEquals(R.drawable.hg_no_default_background, drawable(cell(n)));
        }
        // Turning the device rebuilds the board with its draw button; a draw then ends the game.
        boardScreen.recreate();
        board = boardScreen.get();
        // A draw on the rebuilt board shows the game-over panel again.
        draw();
        assertEquals(View.VISIBLE, board.findViewById(R.id.rl_hg_game_over).getVisibility());

        tap(board, R.id.ibtn_hg_close);
        // Close deletes the game record, resets the marker and the cost to 0, and empties the
        // stored device id.
        assertNull(GameState.read("MHousieDB/48213"));
        assertEquals(0, HousiePreferences.getListUpdated(board));
        assertEquals(0, HousiePreferences.getCostPerTicket(board));
        assertEquals("", HousiePreferences.getDeviceId(board));
        open(board, HomeActivity.class);
    }

    @Test
    public void aPausedGameEndsAtTheNextCallAndOnReturn() {
        directGame();
        for (int i = 0; i < 4; i++) {
            draw();
        }
        // With pause set, the fifth draw is still recorded but ends the game.
        ApplicationModel.getInstance().setPaused(true);
        draw();
        assertEquals(5, NumberCallAnimator.scrollHighligtedNumbers.size());
        assertEquals(View.VISIBLE, board.findViewById(R.id.rl_hg_game_over).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.tl_hg_ticket_numbers).getVisibility());

        // A board built fresh from the same state opens straight to game over, with the scanner
        // disabled.
        NumberBoardActivity again = Robolectric.buildActivity(NumberBoardActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_hg_game_over).getVisibility());
        assertFalse(again.findViewById(R.id.ibtn_hg_bar_code_scanner).isEnabled());
    }

    @Test
    public void scannerAddsATicketAndItsBackArrowReturns() throws Exception {
        directGame();
        tap(board, R.id.ibtn_hg_bar_code_scanner);
        // The scanner marks a new ticket and raises the total to 1 before the ticket screen opens.
        // Back from that screen drops the total by one and returns to the board.
        assertTrue(ApplicationModel.getInstance().isNewTicket());
        assertEquals(1, ApplicationModel.getInstance().getTotalTickets());
        QRCodeTicketActivity tickets = open(board, QRCodeTicketActivity.class);
        settle();
        int count = ApplicationModel.getInstance().getTotalTickets();
        tap(tickets, R.id.ibtn_hg_menu_back);
        assertEquals(count - 1, ApplicationModel.getInstance().getTotalTickets());
        open(tickets, NumberBoardActivity.class);
    }

    @Test
    public void backAsksThenClearsTheGameAndGoesHome() {
        directGame();
        draw();
        ApplicationModel.getInstance().setGameId("48213");
        ApplicationModel.getInstance().setEarlyFiveWinners(new HashSet<>(Arrays.asList(1)));
        GameState.write("MHousieDB/48213/UniqueId", GameState.DEVICE_ID);
        // Clears the queue of started activities so the null check below sees only what the back
        // press started.
        shadowOf(board).clearNextStartedActivities();
        board.onBackPressed();
        idle();
        assertEquals("Do you really want to go back ?", dialogMessage());
        // No keeps the game record and starts no screen.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(GameState.read("MHousieDB/48213"));
        assertNull(shadowOf(board).getNextStartedActivity());

        tap(board, R.id.ibtn_hg_menu_back);
        // Yes deletes the record, nulls the winners and empties the animator's list before going
        // Home.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(GameState.read("MHousieDB/48213"));
        assertNull(ApplicationModel.getInstance().getEarlyFiveWinners());
        assertTrue(NumberCallAnimator.scrollHighligtedNumbers.isEmpty());
        open(board, HomeActivity.class);
    }
}
