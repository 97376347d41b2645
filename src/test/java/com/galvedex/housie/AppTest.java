package com.galvedex.housie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.GameState;

/**
 * Runs the app as a user would under Robolectric: time passes between taps (the screens ignore a
 * second tap within one second), ticket loaders run on a real worker thread, and each screen the
 * app starts is built from the Intent it sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceToast.class)
public abstract class AppTest {
    private ExecutorService worker;

    @Before
    public void startGame() {
        GameState.reset();
        worker = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        pass(2000);
    }

    @After
    public void stopWorker() {
        worker.shutdownNow();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the ticket loaders finish and their results reach the screen. */
    void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            worker.submit(() -> { }).get(20, TimeUnit.SECONDS);
            idle();
        }
    }

    static void tap(View view) {
        pass(1100);
        view.performClick();
        idle();
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static <T extends Activity> T open(Activity from, Class<T> screen) {
        return start(from, screen).get();
    }

    /** The screen the app started, with its lifecycle for the system's part. */
    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
