/*
 * Shows a live camera QR scanner and hands the first non-blank code it reads to the game screen.
 * onCreate binds the views, then builds the scanner view, adds it to the container and opens the
 * camera, and decoded results come back through handleResult. A non-blank text goes in a bundle
 * under "ScanObject" to PlayGameActivity and the scanner closes, while a blank one resumes the
 * preview. The camera is stopped in onStop and onDestroy, reopened in onRestart, and its preview
 * is resumed in onResume.
 */
package com.galvedex.housie;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import unnamed.BaseActivity;
import unnamed.HousieScreenController;
import unnamed.HousiePreferences;
import com.google.zxing.Result;

public class ScanQRCodeActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    LinearLayout scannerContainer;
    ImageButton backButton;
    ZXingScannerView scanner;
    HousieScreenController uiHelper = new HousieScreenController();

    public ScanQRCodeActivity() {
        super(R.layout.activity_hg_scan_qr_code);
    }

    void bindViews() {
        backButton = findViewById(R.id.ibtn_hg_menu_back);
        scannerContainer = findViewById(R.id.lr_camera_scanner);
    }

    /**
     * Needs bindViews to have run first, since the scanner view is added to scannerContainer.
     * Registering this activity as the handler before startCamera makes every decode reach
     * handleResult.
     */
    void startScanner() {
        scanner = new ZXingScannerView(this);
        scannerContainer.addView(scanner);
        scanner.setResultHandler(this);
        scanner.startCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        try {
            if (rawResult.getText().trim().length() > 0 && (rawResult.getText() != null) && (!rawResult.getText().isEmpty())) {
                Bundle bundle = new Bundle();
                bundle.putString("ScanObject", rawResult.getText());
                HousiePreferences.startActivitySafely(ScanQRCodeActivity.this, PlayGameActivity.class, bundle, 0, HousiePreferences.NORMAL_ACTIVITY);
                // Closing here lets onDestroy stop the camera once the game screen has been
                // started.
                finish();
            } else {
                // A blank code is skipped and the preview goes on to the next one.
                scanner.resumeCameraPreview(ScanQRCodeActivity.this);
            }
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
        HousiePreferences.pauseMusic();
        View rootView = getWindow().getDecorView().getRootView();
        HousiePreferences.applyFont(this, rootView, "font/dimbo_regular.ttf");
        bindViews();
        startScanner();
        uiHelper.bindMenuClick(this, backButton);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // scanner stays null if onCreate never reached startScanner, so each lifecycle callback
        // checks it before use.
        if (scanner != null)
            scanner.stopCamera();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen frees the camera for other apps; onRestart opens it again.
        if (scanner != null)
            scanner.stopCamera();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (scanner != null)
            scanner.startCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scanner != null)
            scanner.resumeCameraPreview(ScanQRCodeActivity.this);
    }
}
