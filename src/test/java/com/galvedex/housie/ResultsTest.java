/*
 * Robolectric tests of the results screens: OptionsAndResultActivity lists the six prizes with
 * amounts and winners, and TicketsSelectionActivity marks the winning tickets for one prize.
 * results() rebuilds the organiser's state (game 48213, ticket counts, optional prices, this
 * device as owner), draws a given number of numbers on a NumberBoardActivity kept in the board
 * field, and opens the results from its menu. Winners live in ApplicationModel sets and prize
 * flags in GameState, which the tests check after each tap, with row() fetching a laid-out list
 * item.
 */
package com.galvedex.housie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;

import unnamed.ApplicationModel;
import unnamed.GameState;
import unnamed.HousiePreferences;

public class ResultsTest extends AppTest {
    /**
     * Kept across a test so it can draw more numbers after a results screen is closed.
     */
    NumberBoardActivity board;

    /** The state the organiser's ticket screens leave: game 48213 with the given tickets. */
    OptionsAndResultActivity results(int tickets, int calls, Integer... prices) {
        ApplicationModel model = ApplicationModel.getInstance();
        model.setGameId("48213");
        model.setTotalTickets(tickets);
        model.setSelectedTicket(tickets);
        if (prices.length > 0) {
            HashMap<Integer, Integer> options = new HashMap<>();
            for (int i = 0; i < prices.length; i++) {
                options.put(i, prices[i]);
            }
            model.setPricingOptions(options);
        }
        // The game's UniqueId and the stored device id are both this device's id, which the board
        // setup relies on.
        GameState.write("MHousieDB/48213/UniqueId", GameState.DEVICE_ID);
        board = Robolectric.buildActivity(NumberBoardActivity.class).setup().get();
        HousiePreferences.setDeviceId(board, GameState.DEVICE_ID);
        // One second passes before the first draw and three seconds after each, so every draw
        // finishes before the next tap.
        pass(1000);
        for (int i = 0; i < calls; i++) {
            tap(board, R.id.btn_hg_random_number);
            pass(3000);
        }
        tap(board, R.id.ibtn_hg_menu_options);
        return open(board, OptionsAndResultActivity.class);
    }

    /**
     * Scrolling first and letting 50 ms pass gets the row laid out; without it an off-screen
     * position has no view holder and itemView would throw.
     */
    static View row(android.app.Activity screen, int list, int position) {
        RecyclerView rows = screen.findViewById(list);
        rows.scrollToPosition(position);
        pass(50);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void resultsShowEachPrizeWithItsAmountAndShares() {
        // A LinkedHashSet keeps the winners in the order 3, 7, 2, which is the order they are
        // listed in; ₹100 shared three ways shows ₹33.33 each, and Full Housie with no winners
        // shows empty text.
        ApplicationModel.getInstance().setEarlyFiveWinners(new LinkedHashSet<>(Arrays.asList(3, 7, 2)));
        OptionsAndResultActivity results = results(8, 5, 700, 100, 90, 80, 70, 60, 300);
        RecyclerView rows = results.findViewById(R.id.rv_hg_played_options);
        assertEquals(6, rows.getAdapter().getItemCount());
        View earlyFive = row(results, R.id.rv_hg_played_options, 0);
        assertEquals("Early Five", rowText(earlyFive, R.id.tv_hg_ticket_options));
        assertEquals("₹100", rowText(earlyFive, R.id.tv_option_price));
        assertEquals("Ticket - 3 -  ₹33.33, Ticket - 7 -  ₹33.33, Ticket - 2 -  ₹33.33",
                rowText(earlyFive, R.id.tv_hg_ticket_options_id));
        View fullHousie = row(results, R.id.rv_hg_played_options, 5);
        assertEquals("Full Housie", rowText(fullHousie, R.id.tv_hg_ticket_options));
        assertEquals("₹300", rowText(fullHousie, R.id.tv_option_price));
        assertEquals("", rowText(fullHousie, R.id.tv_hg_ticket_options_id));
    }

    @Test
    public void rowsOpenByCallsAndWhileNotLockedByALaterDraw() {
        // After four draws only Four Corners is open; First Row is marked as updated and has a
        // winner, and with no prices every amount reads ₹0.0.
        ApplicationModel.getInstance().setEarlyFiveWinners(new LinkedHashSet<>(Arrays.asList(3, 7)));
        HousiePreferences.setUpdatedFirstRow(RuntimeEnvironment.getApplication(), true);
        ApplicationModel.getInstance().setFirstRowWinners(new LinkedHashSet<>(Arrays.asList(1)));
        OptionsAndResultActivity results = results(8, 4);
        String[] enabled = new String[6];
        for (int i = 0; i < 6; i++) {
            View row = row(results, R.id.rv_hg_played_options, i);
            enabled[i] = rowText(row, R.id.tv_hg_ticket_options) + (row.isEnabled() ? "" : " locked");
            assertEquals("₹0.0", rowText(row, R.id.tv_option_price));
        }
        assertEquals("[Early Five locked, Four Corners, First Row locked, Second Row locked, Third Row locked, "
                + "Full Housie locked]", Arrays.toString(enabled));
        // Without a price the Early Five winners are listed with no share amount.
        assertEquals("Ticket - 3, Ticket - 7", rowText(row(results, R.id.rv_hg_played_options, 0), R.id.tv_hg_ticket_options_id));
        results.finish();

        // A fifth draw opens Early Five, but First Row stays locked because a later draw happened
        // after it was settled.
        tap(board, R.id.btn_hg_random_number);
        pass(3000);
        tap(board, R.id.ibtn_hg_menu_options);
        results = open(board, OptionsAndResultActivity.class);
        assertTrue(row(results, R.id.rv_hg_played_options, 0).isEnabled());
        assertFalse("a later draw locked it", row(results, R.id.rv_hg_played_options, 2).isEnabled());
    }

    /**
     * Tapping a prize row opens its ticket list.
     */
    TicketsSelectionActivity prize(OptionsAndResultActivity results, int position) {
        tap(row(results, R.id.rv_hg_played_options, position));
        return open(results, TicketsSelectionActivity.class);
    }

    @Test
    public void markingATicketMakesItAWinner() {
        // Three tickets give three rows, with ticket n at position n - 1.
        TicketsSelectionActivity selection = prize(results(3, 5, 700, 100, 90, 80, 70, 60, 300), 0);
        assertEquals("Early Five", text(selection, R.id.tv_hg_menu_title));
        assertEquals("₹100", text(selection, R.id.tv_hg_prize_tot));
        assertEquals(View.VISIBLE, selection.findViewById(R.id.tv_hg_prize_tot).getVisibility());
        RecyclerView rows = selection.findViewById(R.id.rv_hg_tickets);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Ticket No. 3", rowText(row(selection, R.id.rv_hg_tickets, 2), R.id.tv_hg_ticket_id));

        // Tapping ticket 2 makes it the only winner, sets the EarlyFive flag, shows the whole
        // ₹100.0 on its row and sets ListUpdated to 5, the number of draws made here.
        tap(row(selection, R.id.rv_hg_tickets, 1));
        assertEquals(new LinkedHashSet<>(Arrays.asList(2)), ApplicationModel.getInstance().getEarlyFiveWinners());
        assertEquals(true, GameState.read("MHousieDB/48213/EarlyFive"));
        View second = row(selection, R.id.rv_hg_tickets, 1);
        assertEquals("₹100.0", rowText(second, R.id.tv_hg_ticket_prize));
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv_hg_ticket_prize).getVisibility());
        assertEquals(5, HousiePreferences.getListUpdated(selection));

        // Ticking ticket 3 as well splits ₹100 into ₹50.0 each; the flag stays true while any
        // winner is left and turns false, with ticket 2's box unticked, once the set is empty.
        tap(row(selection, R.id.rv_hg_tickets, 2).findViewById(R.id.chk_hg_ticket_id));
        assertEquals("₹50.0", rowText(row(selection, R.id.rv_hg_tickets, 1), R.id.tv_hg_ticket_prize));
        tap(row(selection, R.id.rv_hg_tickets, 1).findViewById(R.id.chk_hg_ticket_id));
        assertEquals(new LinkedHashSet<>(Arrays.asList(3)), ApplicationModel.getInstance().getEarlyFiveWinners());
        assertEquals("ticket 3 still wins", true, GameState.read("MHousieDB/48213/EarlyFive"));
        tap(row(selection, R.id.rv_hg_tickets, 2).findViewById(R.id.chk_hg_ticket_id));
        assertTrue(ApplicationModel.getInstance().getEarlyFiveWinners().isEmpty());
        assertEquals(false, GameState.read("MHousieDB/48213/EarlyFive"));
        assertFalse(((CheckBox) row(selection, R.id.rv_hg_tickets, 1).findViewById(R.id.chk_hg_ticket_id)).isChecked());
    }

    @Test
    public void aFullHousieWinnerEndsTheGame() {
        // Fifteen draws open Full Housie; marking ticket 1 pauses the game and sets the flag, and
        // backing out to the board shows the game-over panel.
        OptionsAndResultActivity results = results(3, 15);
        TicketsSelectionActivity selection = prize(results, 5);
        assertEquals("Full Housie", text(selection, R.id.tv_hg_menu_title));
        tap(row(selection, R.id.rv_hg_tickets, 0));
        assertTrue(ApplicationModel.getInstance().isPaused());
        assertEquals(true, GameState.read("MHousieDB/48213/FullHousie"));
        selection.onBackPressed();
        results.onBackPressed();
        NumberBoardActivity again = open(results, NumberBoardActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_hg_game_over).getVisibility());
    }

    @Test
    public void searchChecksTheTicketNumberAndScrollsToIt() {
        // Forty tickets: empty, 0 and 41 each give their toast and clear the search field.
        TicketsSelectionActivity selection = prize(results(40, 5), 1);
        EditText search = selection.findViewById(R.id.edt_hg_search_ticket);
        String[][] cases = {{"", "Please, enter  Ticket No"}, {"0", "Please, check Ticket No"},
                {"41", "Please, check total tickets are  40"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            tap(selection, R.id.btn_hg_search_ticket);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertEquals("", search.getText().toString());
        }
        RecyclerView rows = selection.findViewById(R.id.rv_hg_tickets);
        // Searching 35 through the keyboard action scrolls so that position 34 is visible and the
        // list is no longer at the top.
        search.setText("35");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        LinearLayoutManager layout = (LinearLayoutManager) rows.getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() <= 34 && layout.findLastVisibleItemPosition() >= 34);
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
    }

    @Test
    public void backArrowSyncsThePrizeFlagsAndHomeEndsTheGame() {
        ApplicationModel.getInstance().setEarlyFiveWinners(new LinkedHashSet<>(Arrays.asList(1)));
        OptionsAndResultActivity results = results(3, 4);
        // The back arrow writes the prize flags under this device's node: EarlyFive true for
        // winner 1, and ThirdRow false.
        tap(results, R.id.ibtn_hg_menu_back);
        assertEquals(true, GameState.read("MHousieDB/" + GameState.DEVICE_ID + "/EarlyFive"));
        assertEquals(false, GameState.read("MHousieDB/" + GameState.DEVICE_ID + "/ThirdRow"));
        open(results, NumberBoardActivity.class);

        ConnectivityManager network = (ConnectivityManager) results.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // The active network is saved first so it can be restored; offline, the back arrow shows a
        // toast and the board still opens.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(results, R.id.ibtn_hg_menu_back);
        assertEquals("Please check internet connection", ShadowToast.getTextOfLatestToast());
        open(results, NumberBoardActivity.class);
        shadowOf(network).setActiveNetworkInfo(online);

        // The options button deletes the game node, clears the game id and opens HomeActivity with
        // FLAG_ACTIVITY_CLEAR_TASK.
        tap(results, R.id.ibtn_hg_menu_options);
        assertNull(GameState.read("MHousieDB/48213"));
        assertEquals("", ApplicationModel.getInstance().getGameId());
        Intent home = shadowOf(results).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
