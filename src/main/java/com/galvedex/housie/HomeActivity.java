/*
 * Start screen that records a screen view with Firebase Analytics, applies a font and binds the
 * new game, join game, direct game and music buttons through HousieScreenController. It starts
 * BackgroundMusicService unless the music preference is off, in which case the music icon shows
 * muted. It then requests the camera permission with request code 1. A refusal reported to
 * onRequestPermissionsResult opens a dialog whose Allow button asks again for phone state and
 * camera under code 100. Back asks for confirmation before closing the task, and onDestroy stops
 * and releases the shared text-to-speech engine and media player.
 */
package com.galvedex.housie;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvedex.housie.service.BackgroundMusicService;

import unnamed.ApplicationModel;
import unnamed.BaseActivity;
import unnamed.HousieScreenController;
import unnamed.HousiePreferences;

public class HomeActivity extends BaseActivity {
    Button newGameButton, joinGameButton;
    ImageButton musicButton;
    HousieScreenController uiHelper = new HousieScreenController();
    private FirebaseAnalytics analytics;

    @Override
    public void onBackPressed() {
        // setCancelable(false) means tapping outside or pressing back leaves the dialog open; only
        // Yes or No closes it.
        new AlertDialog.Builder(HomeActivity.this, R.style.hg_AlertDialog)
                .setCancelable(false).setMessage("Are you sure you want to exit ?")
                .setPositiveButton("Yes", (dialog, which) -> exitApp(dialog, which))
                .setNegativeButton("No", (dialog, which) -> dismissDialog(dialog, which))
                .create().show();
    }

    public HomeActivity() {
        super(R.layout.activity_hg_home);
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void allowPermissions(DialogInterface dialog, int which) {
        // This second request uses code 100, which onRequestPermissionsResult does not check, so
        // its result opens no further dialog.
        ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA}, 100);
        dialog.cancel();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void exitApp(DialogInterface dialog, int which) {
        // finishAffinity finishes this activity and every activity below it in the same task, so
        // Yes leaves the app's screens entirely.
        finishAffinity();
    }

    void initViews() {
        newGameButton = findViewById(R.id.btn_hg_new_game);
        joinGameButton = findViewById(R.id.btn_hg_join_game);
        musicButton = findViewById(R.id.ibtn_hg_music);
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, "HomeActivity", null);
        HousiePreferences.applyFont(HomeActivity.this, getWindow().getDecorView().getRootView(), "font/dimbo_regular.ttf");
        initViews();
        uiHelper.bindMenuClick(this, newGameButton);
        uiHelper.bindMenuClick(this, joinGameButton);
        uiHelper.bindMenuClick(this, musicButton);
        uiHelper.bindMenuClick(this, findViewById(R.id.btn_hg_direct_game));
        if (!HousiePreferences.isMusicOff(HomeActivity.this)) {
            startService(new Intent(HomeActivity.this, BackgroundMusicService.class));
        } else {
            musicButton.setImageResource(R.drawable.hg_volume_off);
        }
        // Runs on every onCreate, so each new instance of the screen requests again; the result
        // comes back to onRequestPermissionsResult with code 1.
        requestCameraPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both objects are held by the ApplicationModel singleton, so they are stopped and
        // released when the home screen is destroyed. Each is checked for null first, and any
        // exception is printed and swallowed so the method completes.
        try {
            if (ApplicationModel.getInstance().getTextToSpeech() != null) {
                ApplicationModel.getInstance().getTextToSpeech().stop();
                ApplicationModel.getInstance().getTextToSpeech().shutdown();
            }
            if (ApplicationModel.getInstance().getMediaPlayer() != null) {
                ApplicationModel.getInstance().getMediaPlayer().stop();
                ApplicationModel.getInstance().getMediaPlayer().release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here and resuming in onResume ties the music to this screen being in the
        // foreground.
        HousiePreferences.pauseMusic();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Each entry is checked on its own, so every denied permission opens its own dialog;
            // with the single camera request one denial gives one dialog. An empty grantResults
            // array, as when the request is interrupted, shows nothing.
            for (int i = 0; i <= grantResults.length - 1; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("onPermissionsResult: ", "Permission granted");
                } else {
                    new AlertDialog.Builder(this, R.style.hg_AlertDialog).setTitle("Permission required")
                            .setMessage("Phone and Camera permission is required to continue the game ! ").setCancelable(false)
                            .setPositiveButton("Allow", (dialog, which) -> allowPermissions(dialog, which))
                            .setNegativeButton("Cancel", (dialog, which) -> cancelDialog(dialog, which)).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HousiePreferences.resumeMusic();
    }
}
