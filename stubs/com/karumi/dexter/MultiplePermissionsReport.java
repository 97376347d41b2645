package com.karumi.dexter;

/**
 * Stand-in for Dexter's report of a permission check (see Dexter).
 */
public class MultiplePermissionsReport {
    /**
     * Keeps only two flags, unlike Dexter's report, which also lists each granted and denied
     * response.
     */
    private final boolean allGranted;
    private final boolean anyPermanentlyDenied;

    MultiplePermissionsReport(boolean allGranted, boolean anyPermanentlyDenied) {
        this.allGranted = allGranted;
        this.anyPermanentlyDenied = anyPermanentlyDenied;
    }

    public boolean areAllPermissionsGranted() {
        return allGranted;
    }

    public boolean isAnyPermissionPermanentlyDenied() {
        return anyPermanentlyDenied;
    }
}
