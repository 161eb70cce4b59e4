package com.google.firebase.iid;

/**
 * Stand-in for the result of FirebaseInstanceId.getInstanceId(): the registration token of this
 * install.
 */
public interface InstanceIdResult {

    String getToken();
}
