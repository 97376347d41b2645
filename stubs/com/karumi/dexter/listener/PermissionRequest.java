package com.karumi.dexter.listener;

/**
 * Stand-in for Dexter's description of one requested permission (see com.karumi.dexter.Dexter).
 */
public class PermissionRequest {
    private final String name;

    public PermissionRequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
