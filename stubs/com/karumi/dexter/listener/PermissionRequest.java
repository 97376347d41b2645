package com.karumi.dexter.listener;

/**
 * Stand-in for Dexter's description of one requested permission (see com.karumi.dexter.Dexter).
 */
public class PermissionRequest {
}
