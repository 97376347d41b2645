/*
 * Covers HomeActivity's exit confirmation, its camera permission requests, its background music
 * service and the music setting, and GenerateTicketsActivity's ticket-count field. Each test
 * builds its screen directly and reads Robolectric shadows for requested permissions, started and
 * stopped services, dialogs and drawables. The music test starts BackgroundMusicService by hand
 * from the captured Intent, then follows the player through pause, resume and destroy.
 */
package com.galvedex.housie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galvedex.housie.service.BackgroundMusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;

import unnamed.ApplicationModel;
import unnamed.HousiePreferences;

public class HomeTest extends AppTest {

    @Test
    public void backAsksBeforeClosingTheApp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        idle();
        assertEquals("Are you sure you want to exit ?", dialogMessage());
        // The exit dialog cannot be cancelled, so only its buttons close it.
        assertFalse(shadowOf(dialog()).isCancelable());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // No keeps Home open; a second back press followed by Yes finishes it.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void cameraIsAskedForAndEachDenialExplains() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The first request asks for the camera alone with code 1. A denial shows the explanation,
        // and its Yes asks again with code 100 for phone state and camera.
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        home.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("Phone and Camera permission is required to continue the game ! ", dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA}, asked.requestedPermissions);
        home.onRequestPermissionsResult(100, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        // A denial of the second request raises no further dialog.
        assertNull(dialog());
    }

    @Test
    public void musicPlaysFollowsTheSettingAndStopsWithHome() {
        // Gives every media source a 100 ms duration and no preparation delay, so the shadow
        // player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        Intent started = shadowOf(home).getNextStartedService();
        assertEquals(BackgroundMusicService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a service on startService, so the test creates it from the
        // captured Intent and delivers one start command itself.
        Robolectric.buildService(BackgroundMusicService.class, started).create().startCommand(0, 1);
        MediaPlayer player = ApplicationModel.getInstance().getMediaPlayer();
        assertTrue(player.isPlaying());
        // Pausing Home stops the music and resuming restarts the same player.
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());

        // The system lists the running service; the music button stops it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(home, BackgroundMusicService.class);
        ActivityManager manager = (ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(Collections.singletonList(running));
        tap(home, R.id.ibtn_hg_music);
        assertTrue(HousiePreferences.isMusicOff(home));
        assertEquals(R.drawable.hg_volume_off, NumberBoardTest.image(home.findViewById(R.id.ibtn_hg_music)));
        assertEquals(BackgroundMusicService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
        // With the running-services list empty, the next tap starts the service instead of
        // stopping it.
        shadowOf(manager).setServices(Collections.emptyList());
        tap(home, R.id.ibtn_hg_music);
        assertFalse(HousiePreferences.isMusicOff(home));
        assertEquals(R.drawable.hg_volume_on, NumberBoardTest.image(home.findViewById(R.id.ibtn_hg_music)));
        assertEquals(BackgroundMusicService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());

        // A speech engine is placed in ApplicationModel so destroying Home can be shown to shut it
        // down; END means the player was released.
        TextToSpeech tts = new TextToSpeech(home, status -> { });
        ApplicationModel.getInstance().setTextToSpeech(tts);
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void musicSettingOffKeepsHomeQuiet() {
        // The setting is stored before Home is built, so Home starts no service and shows the off
        // icon.
        HousiePreferences.setMusicOff(RuntimeEnvironment.getApplication(), true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(home).getNextStartedService());
        assertEquals(R.drawable.hg_volume_off, NumberBoardTest.image(home.findViewById(R.id.ibtn_hg_music)));
    }

    @Test
    public void ticketCountScreenHandlesItsField() {
        GenerateTicketsActivity screen = Robolectric.buildActivity(GenerateTicketsActivity.class).setup().get();
        EditText count = screen.findViewById(R.id.edt_hg_no_tickets);
        // An empty field has the error background, and typing "4" switches it to the normal one.
        assertEquals(R.drawable.hg_rectangle_shape_edittext_error, NumberBoardTest.drawable(count));
        count.setText("4");
        assertEquals(R.drawable.hg_rectangle_shape_edittext, NumberBoardTest.drawable(count));

        InputMethodManager keyboard = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(count, 0);
        // An ACTION_DOWN on the surrounding layout hides the keyboard and the cursor, and tapping
        // the field brings the cursor back.
        screen.findViewById(R.id.rl_hg_tickets).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertFalse(count.isCursorVisible());
        tap(count);
        assertTrue(count.isCursorVisible());
        // Back on this screen finishes it without asking.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
