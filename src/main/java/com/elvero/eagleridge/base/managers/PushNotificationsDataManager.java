package com.elvero.eagleridge.base.managers;

/**
 * Class responsible for the stored push notifications registration values.
 */
@Deprecated
public class PushNotificationsDataManager {

    private static PushNotificationsDataManager mInstance;


    /**
     * initializes the data manager instance
     */
    public static void Initialize() {
        if (mInstance == null) {
            synchronized (PushNotificationsDataManager.class) {
                if (mInstance == null) {
                    mInstance = new PushNotificationsDataManager();
                }
            }
        }
    }


    /**
     * get instance.
     * lazy initialization is implemented inside if the instance was not previously created
     * @return instance of the data manager.
     */
    public static PushNotificationsDataManager getInstance() {
        // Creates the instance on demand, so this never returns null.
        if (mInstance == null){
            Initialize();
        }
        return mInstance;
    }



    /**
     * clear the stored push token and registration sharedPref values
     */
    public void clear() {

        // Requires PreferencesDataManager.Initialize to have run. Otherwise getInstance returns
        // null and the calls below throw NullPointerException. Only these three keys are removed.
        PreferencesDataManager preferencesDataManager = PreferencesDataManager.getInstance();
        preferencesDataManager.deleteSharedPref("lastToken");
        preferencesDataManager.deleteSharedPref("sentTokenToServer_v2");
        preferencesDataManager.deleteSharedPref("registrationComplete");
    }


}
