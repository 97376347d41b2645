/*
 * Robolectric tests of the player's side of a game: joining by typed code or camera scan, the
 * camera-permission dialog, the play screen following the shared game state, and the service that
 * removes this device's node. join() builds a HomeActivity into the shared home field and opens
 * the join dialog, so tests that later read home's started activities must call it first. Game
 * data is read and written through GameState paths under MHousieDB, and the organiser's side comes
 * from AdminGameTest.newGameIn.
 */
package com.galvedex.housie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galvedex.housie.service.OnClearFromRecentService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApplicationModel;
import unnamed.GameState;
import unnamed.HousiePreferences;

public class PlayerTest extends AppTest {
    /**
     * Scanned payload used by both the camera test and the play-screen test; its GameId 48213 and
     * UniqueIdentityNumber organiser-b are what the play test expects as the game node and stored
     * device id, and the text ending in Ticket ID 4 is what it expects on screen and as
     * lastScannedId 4.
     */
    static final String SCANNED = "{\"QRCode\": \"3,222,25,222,41,222,64,222,80,222,13, *27,34,222,55,222,71,222,"
            + "8,222,29,39,222,58,222,79,222and Ticket ID 4\",\"UniqueIdentityNumber\": \"organiser-b\",\"GameId\": \"48213\"}";
    /**
     * Set by join(), so it is null until a test calls join().
     */
    HomeActivity home;

    /** Home, Join Game: the join dialog. */
    AlertDialog join() {
        // setup() runs the full create-start-resume cycle, so the join button is live before it is
        // tapped.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home, R.id.btn_hg_join_game);
        // The dialog is taken as the latest one shown, so nothing else may open a dialog between
        // the tap and this call.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reuses the same dialog across attempts, which works because a rejected code leaves the
     * dialog open; idle() lets the toast or the ticket lookup finish before the caller asserts.
     */
    void enter(AlertDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.et_join_game_ticket_code)).setText(code);
        dialog.findViewById(R.id.btn_join_game_ok).performClick();
        idle();
    }

    @Test
    public void joiningWithACodeOpensThatTicket() throws Exception {
        // The organiser's game already holds ticket 1 under MHousieDB/<gameId>/ticket/1, which is
        // the string the player screen must receive.
        QRCodeTicketActivity organiser = new AdminGameTest().newGameIn(this);
        String gameId = ApplicationModel.getInstance().getGameId();
        String ticket = (String) GameState.read("MHousieDB/" + gameId + "/ticket/1");

        AlertDialog dialog = join();
        // A code is the game id followed by a ticket number: a short fragment fails the first
        // check, a non-numeric suffix fails as invalid, and ticket 2 fails because the organiser
        // has not made it yet.
        enter(dialog, "4821");
        assertEquals("Empty or Invalid Ticket Code", ShadowToast.getTextOfLatestToast());
        enter(dialog, gameId + "ab");
        assertEquals("Invalid Code", ShadowToast.getTextOfLatestToast());
        enter(dialog, gameId + "2");
        assertEquals("Invalid Code", ShadowToast.getTextOfLatestToast());
        // The valid code closes the dialog, finishes home, records ticket 1 as lastScannedId and
        // forwards the stored ticket text unchanged as ScanObject inside the EXTRAS bundle.
        enter(dialog, gameId + "1");
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());
        assertEquals(1L, GameState.read("MHousieDB/" + gameId + "/lastScannedId"));
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayGameActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(ticket, play.getBundleExtra("EXTRAS").getString("ScanObject"));

        // The organiser makes ticket 2 afterwards: the answered lookups stay quiet.
        shadowOf(home).clearNextStartedActivities();
        tap(organiser, R.id.ibtn_hg_right_navigation);
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals(1L, GameState.read("MHousieDB/" + gameId + "/lastScannedId"));
        // Clearing the started activities first means a null here proves that making ticket 2
        // launched nothing, even though a lookup for ticket 2 was attempted earlier.
        assertNull(shadowOf(home).getNextStartedActivity());
        organiser.finish();
    }

    @Test
    public void joiningNeedsTheNetwork() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; the join check then stops before
        // any lookup.
        shadowOf(network).setActiveNetworkInfo(null);
        enter(join(), "482131");
        assertEquals("No internet connection!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanningWithTheCameraAllowedOpensTheScannedTicket() {
        Application app = RuntimeEnvironment.getApplication();
        // With the camera granted, the scan option opens ScanQRCodeActivity directly instead of
        // the permission dialog of the next test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        join().findViewById(R.id.btn_join_game_option_scan).performClick();
        idle();
        ScanQRCodeActivity scanner = open(home, ScanQRCodeActivity.class);
        ViewGroup frame = scanner.findViewById(R.id.lr_camera_scanner);
        assertTrue(frame.getChildAt(0) instanceof ZXingScannerView);

        // A whitespace-only result is ignored and the scanner stays open; the full payload
        // finishes the scanner and is passed on as ScanObject exactly as scanned.
        scanner.handleResult(new Result("   ", null, null, BarcodeFormat.QR_CODE));
        assertFalse(scanner.isFinishing());
        scanner.handleResult(new Result(SCANNED, null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        Intent play = shadowOf(scanner).getNextStartedActivity();
        assertEquals(SCANNED, play.getBundleExtra("EXTRAS").getString("ScanObject"));
    }

    @Test
    public void aPermanentlyDeniedCameraOffersTheSettings() {
        // No camera grant here, so the scan option shows the Need Permissions dialog; its positive
        // button opens this package's app-details settings.
        join().findViewById(R.id.btn_join_game_option_scan).performClick();
        idle();
        AlertDialog need = dialog();
        assertEquals("Need Permissions", ((TextView) need.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Cancel", need.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        shadowOf(home).clearNextStartedActivities();
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.galvedex.housie", settings.getData().toString());
    }

    /**
     * Builds the play screen with the same intent shape home sends: an EXTRAS bundle holding the
     * ScanObject string.
     */
    ActivityController<PlayGameActivity> play(String scanned) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayGameActivity.class);
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("ScanObject", scanned);
        intent.putExtra("EXTRAS", extras);
        return Robolectric.buildActivity(PlayGameActivity.class, intent).setup();
    }

    @Test
    public void playersTicketFollowsTheGame() {
        // The game node must exist before the screen opens; its first value matches the scanned
        // UniqueIdentityNumber.
        GameState.write("MHousieDB/48213", new unnamed.TicketData("organiser-b", false, false, false, false, false, false, 0).toMap());
        ActivityController<PlayGameActivity> screen = play(SCANNED);
        PlayGameActivity player = screen.get();
        idle();
        assertEquals("Ticket ID 4", text(player, R.id.tv_hg_ticket_id));
        assertEquals(4L, GameState.read("MHousieDB/48213/lastScannedId"));
        assertEquals("organiser-b", HousiePreferences.getDeviceId(player));
        TableLayout table = player.findViewById(R.id.tl_hg_ticket_numbers);
        // The ticket shows as three table rows; cell (0,1) is empty, cell (1,2) holds 27 already
        // tagged Choosed, and touching a cell flips its tag between Choosed and NotChoosed.
        assertEquals(3, table.getChildCount());
        TextView first = NumberBoardTest.cellText(table, 0, 0), blank = NumberBoardTest.cellText(table, 0, 1);
        TextView marked = NumberBoardTest.cellText(table, 1, 2);
        assertEquals("", blank.getText().toString());
        assertEquals("27", marked.getText().toString());
        assertEquals("Choosed", marked.getTag());
        NumberBoardTest.touch(first);
        assertEquals("Choosed", first.getTag());
        NumberBoardTest.touch(first);
        assertEquals("NotChoosed", first.getTag());

        CheckBox earlyFive = player.findViewById(R.id.chk_hg_earlyfive_row);
        CheckBox fullHousie = player.findViewById(R.id.chk_hg_full_housie_row);
        assertFalse(earlyFive.isChecked());
        // Writing the EarlyFive flag under the game node ticks the matching checkbox after idle(),
        // while Full Housie stays unticked.
        GameState.write("MHousieDB/48213/EarlyFive", true);
        idle();
        assertTrue(earlyFive.isChecked());
        assertFalse(fullHousie.isChecked());

        // The game id is set so the back flow can be checked to keep it: confirming back opens
        // HomeActivity and leaves both the id and the organiser's node in place.
        ApplicationModel.getInstance().setGameId("48213");
        player.onBackPressed();
        idle();
        assertEquals("Do you really want to go back ?", dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        open(player, HomeActivity.class);
        assertEquals("48213", ApplicationModel.getInstance().getGameId());
        assertTrue(GameState.read("MHousieDB/48213") != null);
        // The closed screen hears no more of the game.
        screen.pause().stop().destroy();
        // After destroy, a FullHousie write no longer ticks the box, so the screen's game-state
        // listener ends with the activity.
        GameState.write("MHousieDB/48213/FullHousie", true);
        idle();
        assertFalse(fullHousie.isChecked());
    }

    @Test
    public void removingTheAppFromRecentsDeletesThisDevicesNode() {
        // Seeds a node under this device's id so its removal by onTaskRemoved can be seen,
        // followed by the service stopping itself.
        GameState.write("MHousieDB/" + GameState.DEVICE_ID + "/FullHousie", true);
        ServiceController<OnClearFromRecentService> controller = Robolectric.buildService(OnClearFromRecentService.class);
        OnClearFromRecentService service = controller.create().get();
        service.onTaskRemoved(new Intent());
        assertNull(GameState.read("MHousieDB/" + GameState.DEVICE_ID));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
