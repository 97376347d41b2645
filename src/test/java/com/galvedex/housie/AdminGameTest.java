/*
 * Drives the organiser's flow under Robolectric through AppTest's helpers. Home's New Game button
 * opens QRCodeTicketActivity, and each test then checks what landed in GameState under
 * MHousieDB/<game id>, on the ticket screen's views and in the ApplicationModel singleton. Alert
 * dialogs are answered one at a time with answer, in the order the screen raises them. settle is
 * called before reading anything that a ticket loader produces on the worker thread, because
 * otherwise the screen still shows its state from before the load.
 */
package com.galvedex.housie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import unnamed.ApplicationModel;
import unnamed.GameState;

public class AdminGameTest extends AppTest {

    /**
     * Replaced by every newGameIn call, so it always holds the latest ticket screen; the
     * connectivity test ends that screen's lifecycle through it.
     */
    ActivityController<QRCodeTicketActivity> screen;

    QRCodeTicketActivity newGame() throws Exception {
        return newGameIn(this);
    }

    /** Home, New Game: the organiser's ticket screen with ticket 1, in the given test's run. */
    QRCodeTicketActivity newGameIn(AppTest run) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home, R.id.btn_hg_new_game);
        // start fails unless the Intent that Home sent names QRCodeTicketActivity, and it builds
        // the screen from that Intent.
        screen = start(home, QRCodeTicketActivity.class);
        // settle waits on the worker of the AppTest instance passed in, so another test class can
        // build a game while still using its own worker thread.
        run.settle();
        return screen.get();
    }

    @Test
    public void newGameWritesTheGameAndShowsTicketOne() throws Exception {
        QRCodeTicketActivity tickets = newGame();
        String gameId = ApplicationModel.getInstance().getGameId();
        // Five digits with no leading zero, so the id falls between 10000 and 99999.
        assertTrue(gameId, gameId.matches("[1-9][0-9]{4}"));
        Map<?, ?> game = (Map<?, ?>) GameState.read("MHousieDB/" + gameId);
        assertEquals(GameState.DEVICE_ID, game.get("UniqueId"));
        for (String flag : new String[]{"EarlyFive", "FourCorners", "FirstRow", "SecondRow", "ThirdRow", "FullHousie"}) {
            assertEquals(flag, false, game.get(flag));
        }
        // The expected value is 0L rather than 0 because the stored number reads back as a Long,
        // and an Integer 0 would not equal it.
        assertEquals(0L, game.get("lastScannedId"));
        assertEquals("M-Housie", GameState.read("App-Title"));

        String stored = (String) GameState.read("MHousieDB/" + gameId + "/ticket/1");
        // The stored ticket is a JSON-like string. Its QRCode field is the ticket code followed
        // directly by "and Ticket ID 1", and it ends with the device id and the game id.
        assertTrue(stored, stored.startsWith("{\"QRCode\": \"" + ApplicationModel.getInstance().getTicketCode() + "and Ticket ID 1\""));
        assertTrue(stored, stored.endsWith("\"UniqueIdentityNumber\": \"" + GameState.DEVICE_ID + "\",\"GameId\": \"" + gameId + "\"}"));
        assertEquals("Ticket No. 1", text(tickets, R.id.tv_hg_tickets));
        // The displayed ticket id is the game id with the ticket number appended, for example
        // "48213" and ticket 1 give "482131".
        assertEquals(gameId + "1", text(tickets, R.id.tv_new_game_ticket_id));

        ImageView qr = tickets.findViewById(R.id.img_hg_qr_code_image);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        assertEquals(200, bitmap.getWidth());
        // The QR image must decode to exactly the stored string, not just to the ticket code.
        assertEquals(stored, TicketRulesTest.decode(bitmap));
        // The start button is disabled while the ticket loads and must come back once settle has
        // let the load finish.
        assertTrue("the screen is enabled again", tickets.findViewById(R.id.btn_hg_start_game).isEnabled());

        tap(tickets, R.id.btn_new_game_copy_ticket_code);
        ClipboardManager clipboard = (ClipboardManager) tickets.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the displayed ticket id, not the QR text, on the clipboard.
        assertEquals(gameId + "1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Ticket Code Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newGameDeletesTheGameHeldBefore() throws Exception {
        newGame();
        String first = ApplicationModel.getInstance().getGameId();
        newGame();
        // A second New Game removes the record of the first game before writing its own.
        assertNull(GameState.read("MHousieDB/" + first));
        assertNotNull(GameState.read("MHousieDB/" + ApplicationModel.getInstance().getGameId()));
    }

    @Test
    public void joinMessageShowsUntilOkGotItAndNotAgain() throws Exception {
        newGame();
        Dialog message = ShadowDialog.getLatestDialog();
        TextView ok = message.findViewById(R.id.tv_ok_got_it);
        assertTrue(message.isShowing());
        assertEquals("OK, got it", ok.getText().toString());
        ok.performClick();
        idle();
        assertFalse(message.isShowing());
        // Counting the shown dialogs before and after a second game proves the join message was
        // not raised again.
        int shown = ShadowDialog.getShownDialogs().size();
        newGame();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void nextTicketIsMadeOnceTheShownOneIsScanned() throws Exception {
        QRCodeTicketActivity tickets = newGame();
        String gameId = ApplicationModel.getInstance().getGameId();
        tap(tickets, R.id.ibtn_hg_right_navigation);
        assertEquals("Is ticket number 1 scanned ?", dialogMessage());
        // Answering No to the scan question leads to the two-player message, and its positive
        // button only dismisses it, so no ticket 2 is made on this pass.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Minimum two players are required to start game", dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);

        tap(tickets, R.id.ibtn_hg_right_navigation);
        // Answering Yes this time creates ticket 2, which settle then lets load.
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals("Ticket No. 2", text(tickets, R.id.tv_hg_tickets));
        assertEquals(gameId + "2", text(tickets, R.id.tv_new_game_ticket_id));
        assertTrue(((String) GameState.read("MHousieDB/" + gameId + "/ticket/2")).contains("and Ticket ID 2"));
        assertEquals(2, ApplicationModel.getInstance().getTotalTickets());
    }

    /**
     * Leaves the game with tickets 1 and 2 made and ticket 2 on screen, which the start tests need
     * to get past the two-player check.
     */
    QRCodeTicketActivity twoTickets() throws Exception {
        QRCodeTicketActivity tickets = newGame();
        tap(tickets, R.id.ibtn_hg_right_navigation);
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        return tickets;
    }

    @Test
    public void startGameNeedsTwoTickets() throws Exception {
        QRCodeTicketActivity tickets = newGame();
        tap(tickets, R.id.btn_hg_start_game);
        assertEquals("Minimum two players are required to start game", dialogMessage());
    }

    @Test
    public void organiserPlayingTakesTheNextTicketAndPricesTheGame() throws Exception {
        QRCodeTicketActivity tickets = twoTickets();
        String gameId = ApplicationModel.getInstance().getGameId();
        tap(tickets, R.id.btn_hg_start_game);
        assertEquals("Is ticket number 2 scanned ?", dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Do you want to play game?", dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertTrue(ApplicationModel.getInstance().isAdminPlaying());
        // Tickets 1 and 2 went to players, so the organiser takes ticket 3. Its number is stored
        // as lastScannedId 3, and its numbers text is the ticket code itself.
        assertEquals(3, ApplicationModel.getInstance().getTicketIndex());
        assertEquals(3L, GameState.read("MHousieDB/" + gameId + "/lastScannedId"));
        assertEquals(ApplicationModel.getInstance().getTicketCode(), ApplicationModel.getInstance().getTicketNumbersText().toString());
        // open fails unless the last Intent the screen started names PricingActivity.
        open(tickets, PricingActivity.class);
    }

    @Test
    public void gameWithoutPriceWithTheOrganiserOpensTheBoard() throws Exception {
        QRCodeTicketActivity tickets = twoTickets();
        tap(tickets, R.id.btn_hg_start_game_without_price);
        // Two Yes answers here; the second is what decides whether the organiser plays, as the No
        // in the next test shows.
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertTrue(ApplicationModel.getInstance().isAdminPlaying());
        open(tickets, NumberBoardActivity.class);
    }

    @Test
    public void gameWithoutPriceAndWithoutTheOrganiserOpensTheBoard() throws Exception {
        QRCodeTicketActivity tickets = twoTickets();
        tap(tickets, R.id.btn_hg_start_game_without_price);
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertFalse(ApplicationModel.getInstance().isAdminPlaying());
        // Without the organiser playing, no third ticket is taken and the total stays at 2.
        assertEquals(2, ApplicationModel.getInstance().getTotalTickets());
        open(tickets, NumberBoardActivity.class);
    }

    @Test
    public void backFromTheTicketsDeletesTheGame() throws Exception {
        QRCodeTicketActivity tickets = newGame();
        String gameId = ApplicationModel.getInstance().getGameId();
        // Both the on-screen back arrow and the system back button delete the game record and
        // return to Home.
        tap(tickets, R.id.ibtn_hg_menu_back);
        assertNull(GameState.read("MHousieDB/" + gameId));
        open(tickets, HomeActivity.class);

        tickets = newGame();
        gameId = ApplicationModel.getInstance().getGameId();
        tickets.onBackPressed();
        assertNull(GameState.read("MHousieDB/" + gameId));
        open(tickets, HomeActivity.class);
    }

    @Test
    public void connectivityHidesTheCodeAndSyncsOnReturn() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the screen gets no game id, so the id stays empty and the ticket
        // id view is hidden.
        shadowOf(network).setActiveNetworkInfo(null);
        QRCodeTicketActivity tickets = newGame();
        assertEquals("", ApplicationModel.getInstance().getGameId());
        assertEquals(View.GONE, tickets.findViewById(R.id.tv_new_game_ticket_id).getVisibility());
        // The screen reacts to this connectivity broadcast; while offline, the copy button stays
        // disabled.
        tickets.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertFalse(tickets.findViewById(R.id.btn_new_game_copy_ticket_code).isEnabled());

        shadowOf(network).setActiveNetworkInfo(online);
        tickets.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        String gameId = ApplicationModel.getInstance().getGameId();
        assertTrue(gameId, gameId.matches("[1-9][0-9]{4}"));
        assertEquals(GameState.DEVICE_ID, GameState.read("MHousieDB/" + gameId + "/UniqueId"));
        // The game made on reconnect stores ticket 1 as the bare ticket code, unlike the JSON-like
        // string a game made online stores.
        assertEquals(ApplicationModel.getInstance().getTicketCode(), GameState.read("MHousieDB/" + gameId + "/ticket/1"));
        assertEquals(View.VISIBLE, tickets.findViewById(R.id.tv_new_game_ticket_id).getVisibility());
        assertEquals(gameId + "1", text(tickets, R.id.tv_new_game_ticket_id));

        // Once the screen is closed, neither the network nor the game reaches it.
        screen.pause().stop().destroy();
        // Both changes reach only a destroyed screen, so its ticket label and code group keep
        // their earlier values.
        GameState.write("MHousieDB/" + gameId + "/lastScannedId", 1);
        shadowOf(network).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals("Ticket No. 1", text(tickets, R.id.tv_hg_tickets));
        assertEquals(View.VISIBLE, tickets.findViewById(R.id.grp_ticket_code_content).getVisibility());
    }
}
