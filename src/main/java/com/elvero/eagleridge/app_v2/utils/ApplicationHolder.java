/*
 * Keeps a single Application in a static field; setApplication must run first, since
 * getApplication asserts the field is non-null before returning it.
 */
package com.elvero.eagleridge.app_v2.utils;

import android.app.Application;

import com.facebook.infer.annotation.Assertions;

/**
 * Gives access to the application object.
 */
public class ApplicationHolder {

  private static Application sApplication;

  public static void setApplication(Application application) {
    sApplication = application;
  }

  public static Application getApplication() {
    Assertions.assertNotNull(sApplication);
    return sApplication;
  }
}
