package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;

/**
 * Stand-in for React Native's generated autolinking PackageList. No native library is
 * autolinked here, so the list starts empty; callers add their own packages to it.
 */
public class PackageList {

    public PackageList(Application application) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
