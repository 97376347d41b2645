/*
 * Drives the app's start under Robolectric: the splash screen, the speech engine handshake and the
 * home screen the splash opens. Each test begins with GameState.reset, so the shared model holds
 * no engine or readiness from an earlier test. The first test touches the splash while its thread
 * sleeps, then checks the service and activity it starts, then fires the engine's init callback by
 * hand. The second lets the wait run out and inits without adding US English.
 */
package com.galvedex.housie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.galvedex.housie.service.OnClearFromRecentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import unnamed.ApplicationModel;
import unnamed.GameState;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        GameState.reset();
    }

    @Test
    public void splashHandsOverToHomeAndReadiesSpeech() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Spinning until TIMED_WAITING makes the touch land during the splash thread's timed
        // sleep, not before that sleep begins.
        while (splash.splashThread.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(5);
        }
        long start = System.currentTimeMillis();
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The 5000 ms cap keeps a thread that ignores the touch from hanging the test.
        splash.splashThread.join(5000);
        // A touch that failed to end the wait would let the join run for up to 5000 ms, far past
        // this 500 ms bound.
        assertTrue("a touch ends the wait early", System.currentTimeMillis() - start < 500);
        // Runs what is queued on the main looper, so the starts read below are already recorded.
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(OnClearFromRecentService.class.getName(), service.getComponent().getClassName());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // The engine has US English and reports that it is ready.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        assertFalse(ApplicationModel.getInstance().isReady());
        // Readiness changes only once the init listener reports SUCCESS, and here the test calls
        // that listener itself.
        shadowOf(splash.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(ApplicationModel.getInstance().isReady());
        assertSame(splash.tts, ApplicationModel.getInstance().getTextToSpeech());
        assertTrue(splash.isFinishing());

        // Builds the home screen from the same intent the splash sent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        for (int id : new int[]{R.id.btn_hg_new_game, R.id.btn_hg_join_game, R.id.btn_hg_direct_game, R.id.ibtn_hg_music}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        Button newGame = home.findViewById(R.id.btn_hg_new_game);
        assertEquals("New Game", newGame.getText().toString());
        assertNotNull(newGame.getTypeface());
        // Compares references, so the test fails if the button still uses the stock typeface
        // object.
        assertTrue("the asset font replaces the default", newGame.getTypeface() != android.graphics.Typeface.DEFAULT);
    }

    @Test
    public void withoutUsEnglishTheSplashClosesWithSpeechOff() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.splashThread.join(5000);
        shadowOf(splash.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertFalse(ApplicationModel.getInstance().isReady());
        assertTrue(splash.isFinishing());
    }
}
