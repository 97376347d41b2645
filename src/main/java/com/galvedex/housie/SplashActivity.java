package com.galvedex.housie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;

import com.galvedex.housie.service.OnClearFromRecentService;

import java.util.Locale;

import unnamed.ApplicationModel;
import unnamed.BaseActivity;
import unnamed.DisplayDensity;
import unnamed.HousiePreferences;

/**
 * Shows for up to a second, then sets up text-to-speech, starts the recents-cleanup service and
 * opens HomeActivity.
 */
public class SplashActivity extends BaseActivity {
    Thread splashThread;
    TextToSpeech tts;

    public SplashActivity() {
        super(R.layout.activity_hg_splash);
    }

    private void onTtsInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.US);
            if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                ApplicationModel.getInstance().setReady(true);
                ApplicationModel.getInstance().setTextToSpeech(tts);
            } else {
                tts.shutdown();
            }
        }
        // The splash closes whether or not speech set up. The model is marked ready, with the
        // engine, only when US English is usable; otherwise the engine is shut down.
        finish();
    }

    public void initTts() {
        try {
            Context context = getApplicationContext();
            // onTtsInit runs once the engine reports its status, and it is what finishes this
            // activity.
            tts = new TextToSpeech(context, status -> onTtsInit(status));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayDensity.logDensityAndSize(this);
        splashThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Waits up to a second; a touch on the screen wakes it early.
                try {
                    // Inside the thread, this is the thread object, so onTouchEvent must lock
                    // splashThread for notifyAll to wake this wait.
                    synchronized (this) {
                        wait(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Back during the wait has finished the splash, and then the app goes no further.
                    if (!isFinishing()) {
                        initTts();
                        startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
                        HousiePreferences.startActivitySafely(SplashActivity.this, HomeActivity.class, null, 0, HousiePreferences.NORMAL_ACTIVITY);
                    }
                }
            }
        };
        splashThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            synchronized (splashThread) {
                splashThread.notifyAll();
            }
        }
        // Every touch is consumed, but only ACTION_DOWN ends the wait.
        return true;
    }
}
