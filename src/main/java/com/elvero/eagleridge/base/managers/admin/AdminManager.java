package com.elvero.eagleridge.base.managers.admin;

/**
 * Process-wide holder of whether the admin tab is active. Login responses set it, and so does JS
 * when the user switches tabs; the app screen's status bar follows it.
 */
public class AdminManager {
    private static volatile AdminManager instance;

    /**
     * Kept in memory only; false until a login response or JS sets it.
     */
    private volatile boolean mIsAdminTabActive;

    private AdminManager() {
    }

    public static AdminManager getInstance() {
        if (instance == null) {
            synchronized (AdminManager.class) {
                if (instance == null) {
                    instance = new AdminManager();
                }
            }
        }

        return instance;
    }

    public void setIsAdminTabActive(boolean isAdminTabActive) {
        mIsAdminTabActive = isAdminTabActive;
    }

    public boolean isAdminTabActive() {
        return mIsAdminTabActive;
    }
}
