/*
 * Robolectric tests of PricingActivity, which links cost per ticket and total points through the
 * ticket count, splits the total among six prizes, shows the remainder, validates Generate in a
 * fixed order and saves the result. open(n) seeds ApplicationModel with game 48213 and n tickets
 * before the activity is built, and type() edits one field and lets the recalculation run.
 * prizes() renders all six prize fields with a lock marker so one string assert covers both values
 * and enabled state.
 */
package com.galvedex.housie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import unnamed.ApplicationModel;
import unnamed.HousiePreferences;

public class PricingTest extends AppTest {
    /**
     * Prize field ids in the order prizes() prints them: Early Five, Four Corners, the three rows,
     * then Full Housie.
     */
    static final int[] PRIZES = {R.id.edt_hg_early_five, R.id.edt_hg_four_corners, R.id.edt_hg_first_row,
            R.id.edt_hg_second_row, R.id.edt_hg_third_row, R.id.edt_hg_full_housie};
    PricingActivity pricing;

    /**
     * The model must be filled before setup(), because the screen reads the ticket counts while it
     * is created.
     */
    void open(int tickets) {
        ApplicationModel.getInstance().setGameId("48213");
        ApplicationModel.getInstance().setTotalTickets(tickets);
        ApplicationModel.getInstance().setSelectedTicket(tickets);
        pricing = Robolectric.buildActivity(PricingActivity.class).setup().get();
    }

    /**
     * The field takes focus before its text changes, as a user edit would, and idle() lets the
     * dependent fields update before the caller asserts.
     */
    void type(int id, String value) {
        EditText field = pricing.findViewById(id);
        field.requestFocus();
        field.setText(value);
        idle();
    }

    /**
     * Each value is followed by x when its field is disabled, so six empty locked prizes read "0x
     * 0x 0x 0x 0x 0x".
     */
    String prizes() {
        StringBuilder values = new StringBuilder();
        for (int id : PRIZES) {
            values.append(text(pricing, id)).append(pricing.findViewById(id).isEnabled() ? " " : "x ");
        }
        return values.toString().trim();
    }

    @Test
    public void opensWithTheTicketsAndLockedEmptyPrizes() {
        open(5);
        assertEquals("5", text(pricing, R.id.tv_hg_total_tickets_value));
        assertEquals("0x 0x 0x 0x 0x 0x", prizes());
        assertEquals(View.VISIBLE, pricing.findViewById(R.id.ibtn_hg_menu_options_sub).getVisibility());
    }

    @Test
    public void costPerTicketSetsTheTotal() {
        open(5);
        // 2.6 is rounded to 3 for the total, so 5 tickets give 15; a lone dot leaves the total as
        // it was, while 0 or an empty cost clears it.
        type(R.id.edt_hg_cost_per_ticket, "2.6");
        assertEquals("15", text(pricing, R.id.edt_hg_total_amount));
        assertEquals("2.6", text(pricing, R.id.edt_hg_cost_per_ticket));
        type(R.id.edt_hg_cost_per_ticket, ".");
        assertEquals("15", text(pricing, R.id.edt_hg_total_amount));
        type(R.id.edt_hg_cost_per_ticket, "0");
        assertEquals("", text(pricing, R.id.edt_hg_total_amount));
        type(R.id.edt_hg_cost_per_ticket, "");
        assertEquals("", text(pricing, R.id.edt_hg_total_amount));
    }

    @Test
    public void totalIsSplitIntoThePrizes() {
        open(4);
        // With 4 tickets, 100 splits as five prizes of 14 and 30 for Full Housie (70 + 30 = 100),
        // leaving 0; the cost is derived back as 100 / 4 = 25.0, and 15 / 4 = 3.75.
        type(R.id.edt_hg_total_amount, "100");
        assertEquals("14 14 14 14 14 30", prizes());
        assertEquals("0", text(pricing, R.id.tv_hg_remaining_amount_value));
        assertEquals("25.0", text(pricing, R.id.edt_hg_cost_per_ticket));
        type(R.id.edt_hg_total_amount, "15");
        assertEquals("3.75", text(pricing, R.id.edt_hg_cost_per_ticket));
        // A zero or empty total resets every prize to 0 and locks all six fields.
        type(R.id.edt_hg_total_amount, "0");
        assertEquals("0x 0x 0x 0x 0x 0x", prizes());
        type(R.id.edt_hg_total_amount, "");
        assertEquals("0x 0x 0x 0x 0x 0x", prizes());
    }

    @Test
    public void editingAPrizeUpdatesTheRemainder() {
        open(4);
        type(R.id.edt_hg_total_amount, "100");
        // Raising Early Five from 14 to 20 gives 20 + 56 + 30 = 106, a remainder of -6; clearing
        // Full Housie gives 76, so 24; setting it to 24 brings the sum back to 100.
        type(R.id.edt_hg_early_five, "20");
        assertEquals("-6", text(pricing, R.id.tv_hg_remaining_amount_value));
        type(R.id.edt_hg_full_housie, "");
        assertEquals("24", text(pricing, R.id.tv_hg_remaining_amount_value));
        type(R.id.edt_hg_full_housie, "24");
        assertEquals("0", text(pricing, R.id.tv_hg_remaining_amount_value));
    }

    void generate(String expectedToast) {
        tap(pricing, R.id.btn_hg_generate_bar_code);
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void generateChecksTheSplitInOrder() {
        open(4);
        generate("Please, enter Total Point!");
        type(R.id.edt_hg_total_amount, "100");
        type(R.id.edt_hg_full_housie, "0");
        // Leaving Full Housie at 0 and then zeroing the total shows that the total check fires
        // before the Full Housie check.
        type(R.id.edt_hg_total_amount, "0");
        generate("Please, enter value greater than zero for Total Point!");
        assertEquals("", text(pricing, R.id.edt_hg_total_amount));
        type(R.id.edt_hg_total_amount, "100");
        // The remainder is 30 here, yet the Full Housie message comes first, so the remainder is
        // checked last.
        type(R.id.edt_hg_full_housie, "0");
        generate("Please, check Full Housie Point");
        type(R.id.edt_hg_full_housie, "31");
        generate("Please, check Remaining Point, should be zero!");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void generatedPricesAreSavedAndStartTheBoard() throws Exception {
        open(4);
        // 2.6 rounds to 3, so 4 tickets give 12; the saved cost is that rounded 3.
        type(R.id.edt_hg_cost_per_ticket, "2.6");
        assertEquals("12", text(pricing, R.id.edt_hg_total_amount));
        type(R.id.edt_hg_early_five, "1");
        type(R.id.edt_hg_full_housie, "7");
        tap(pricing, R.id.btn_hg_generate_bar_code);
        Dialog prices = ShadowDialog.getLatestDialog();
        assertEquals("1 Points", ((TextView) prices.findViewById(R.id.tv_hg_dialog_early_five)).getText().toString());
        assertEquals("7 Points", ((TextView) prices.findViewById(R.id.tv_hg_dialog_full_housie)).getText().toString());
        // The amounts are already saved while the dialog is shown, before Edit or Continue is
        // pressed.
        assertEquals(3, HousiePreferences.getCostPerTicket(pricing));
        assertEquals(1, HousiePreferences.getEarlyFive(pricing));
        assertEquals(7, HousiePreferences.getFullHousie(pricing));
        prices.findViewById(R.id.btn_hg_edit).performClick();
        assertFalse(prices.isShowing());

        tap(pricing, R.id.btn_hg_generate_bar_code);
        prices = ShadowDialog.getLatestDialog();
        prices.findViewById(R.id.btn_hg_continue).performClick();
        assertFalse(prices.isShowing());
        // Keys 0 to 6 hold the total and then the six prizes in PRIZES order: 12, five prizes of 1
        // and Full Housie 7, which add up to 12.
        HashMap<Integer, Integer> options = ApplicationModel.getInstance().getPricingOptions();
        assertEquals(Arrays.asList(12, 1, 1, 1, 1, 1, 7), Arrays.asList(options.get(0), options.get(1), options.get(2),
                options.get(3), options.get(4), options.get(5), options.get(6)));
        // Continue starts nothing at once; the board opens only after real time passes and the
        // main looper runs.
        assertNull(shadowOf(pricing).getNextStartedActivity());
        Thread.sleep(1500);
        idle();
        AppTest.open(pricing, NumberBoardActivity.class);
    }

    @Test
    public void ticketAddedMidGameSharesTheOpenPrizes() {
        // The saved game is 10 per ticket and 50 in all, with prizes of 8 and Full Housie 10, and
        // Early Five already won by ticket 2 before a sixth ticket arrives.
        HousiePreferences.saveGameAmounts(RuntimeEnvironment.getApplication(), 10, 50, 8, 8, 8, 8, 8, 10, 0);
        ApplicationModel.getInstance().setNewTicket(true);
        ApplicationModel.getInstance().setEarlyFiveWinners(new HashSet<>(Arrays.asList(2)));
        // Six tickets make the total 60 and lock both cost and total; the extra 10 goes as 2 to
        // each of the five open prizes, so 10, 10, 10, 10 and 12, while the won Early Five stays 8
        // and locked, and the new amounts are saved.
        open(6);
        assertEquals(View.GONE, pricing.findViewById(R.id.ibtn_hg_menu_options_sub).getVisibility());
        assertFalse(pricing.findViewById(R.id.edt_hg_cost_per_ticket).isEnabled());
        assertEquals("60x", text(pricing, R.id.edt_hg_total_amount) + (pricing.findViewById(R.id.edt_hg_total_amount).isEnabled() ? "" : "x"));
        assertEquals("8x 10 10 10 10 12", prizes());
        assertEquals("0", text(pricing, R.id.tv_hg_remaining_amount_value));
        assertEquals(12, HousiePreferences.getFullHousie(pricing));
        assertEquals(10, HousiePreferences.getFirstRow(pricing));
    }

    @Test
    public void aTicketAddedWhileTheOrganiserPlaysIsChargedOnce() throws Exception {
        // An organiser game is started and priced at 10 a ticket, which charges 40.
        QRCodeTicketActivity tickets = new AdminGameTest().newGameIn(this);
        for (int ticket = 1; ticket <= 2; ticket++) {
            tap(tickets, R.id.ibtn_hg_right_navigation);
            answer(DialogInterface.BUTTON_POSITIVE);
            settle();
        }
        tap(tickets, R.id.btn_hg_start_game);
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        pricing = AppTest.open(tickets, PricingActivity.class);
        type(R.id.edt_hg_cost_per_ticket, "10");
        assertEquals("40", text(pricing, R.id.edt_hg_total_amount));
        tap(pricing, R.id.btn_hg_generate_bar_code);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_hg_continue).performClick();
        Thread.sleep(1500);
        idle();
        NumberBoardActivity board = AppTest.open(pricing, NumberBoardActivity.class);
        // Going back to the tickets from the board and confirming ticket 5 reopens pricing with 5
        // tickets and 50, so the total rises by exactly one ticket's cost.
        tap(board, R.id.ibtn_hg_bar_code_scanner);
        tickets = AppTest.open(board, QRCodeTicketActivity.class);
        settle();
        tap(tickets, R.id.btn_hg_start_game);
        assertEquals("Is ticket number 5 scanned ?", dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        pricing = AppTest.open(tickets, PricingActivity.class);
        assertEquals("5", text(pricing, R.id.tv_hg_total_tickets_value));
        assertEquals("50", text(pricing, R.id.edt_hg_total_amount));
    }

    @Test
    public void backArrowReturnsToTheTicketsAndTheKeyCloses() {
        // The on-screen back arrow opens the tickets screen, while the system back key only
        // finishes pricing.
        open(3);
        tap(pricing, R.id.ibtn_hg_menu_back);
        AppTest.open(pricing, QRCodeTicketActivity.class);
        pricing.onBackPressed();
        assertTrue(pricing.isFinishing());
    }
}
