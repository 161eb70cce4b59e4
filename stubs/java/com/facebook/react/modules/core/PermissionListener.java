package com.facebook.react.modules.core;

/**
 * Stand-in for React Native's PermissionListener.
 */
public interface PermissionListener {
    /**
     * Returns true when the listener is done and can be dropped.
     */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
