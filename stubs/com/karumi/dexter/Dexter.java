package com.karumi.dexter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Dexter permission library: checks the activity's real permission state and
 * reports it to the listener on the calling thread. A denied permission whose rationale the
 * platform wants shown goes to the listener first; continuing reports it as denied, any other
 * denial counts as permanent.
 */
public class Dexter {
    private final Activity activity;
    private String[] permissions = new String[0];
    private MultiplePermissionsListener listener;

    private Dexter(Activity activity) {
        this.activity = activity;
    }

    public static Dexter withActivity(Activity activity) {
        return new Dexter(activity);
    }

    public Dexter withPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Dexter withListener(MultiplePermissionsListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The error listener is dropped here, unlike Dexter, which keeps it to report errors.
     */
    public Dexter withErrorListener(ErrorListener errorListener) {
        return this;
    }

    public Dexter onSameThread() {
        return this;
    }

    /**
     * Only reads the current grant state and never asks the user, unlike Dexter, which requests
     * any missing permission before reporting.
     */
    public void check() {
        List<PermissionRequest> rationale = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission) && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationale.add(new PermissionRequest());
            }
        }
        if (rationale.isEmpty()) {
            report(false);
        } else {
            listener.onPermissionRationaleShouldBeShown(rationale, () -> report(true));
        }
    }

    private void report(boolean rationaleShown) {
        boolean allGranted = true;
        boolean permanentlyDenied = false;
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                allGranted = false;
                permanentlyDenied |= !rationaleShown;
            }
        }
        listener.onPermissionsChecked(new MultiplePermissionsReport(allGranted, permanentlyDenied));
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public interface ErrorListener {
        void onError(DexterError error);
    }
}
