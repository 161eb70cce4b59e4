package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.elvero.eagleridge.app.MainApplication;
import com.elvero.eagleridge.app_v2.logic.ReactManager;
import com.elvero.eagleridge.app_v2.modules.IndexLoadModule;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for the device that runs the app: Robolectric is the host here. It does what Android
 * and the JS bundle would do and no more: Robolectric creates the application from the manifest,
 * this starts the manifest's launcher activity, plays the bundle's first call
 * (IndexLoadModule.indexPageLoaded on the module the React context holds), creates each activity
 * that the app starts, and prints the React screen in front. Tests drive the app through the same
 * steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * The id this device reports as Settings.Secure.ANDROID_ID.
     */
    public static final String DEVICE_ID = "5e1f0c0ffee0d1ce";

    /**
     * The activities this host created and not yet ended, the one in front last.
     */
    private static List<ActivityController<?>> sActivities = new ArrayList<>();

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Activity loader = launch();
        print(loader);
        Activity splash = playIndexLoaded();
        print(splash);
        idleFor(Duration.ofSeconds(4));
        print(splash);
    }

    public static MainApplication application() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the activity that the manifest names for MAIN / LAUNCHER, as the launcher would.
     */
    public static Activity launch() {
        Application app = application();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        Activity activity = create(intent);
        idle();
        return activity;
    }

    /**
     * The JS bundle's first call once it has run, then the screen that the app opens for it.
     */
    public static Activity playIndexLoaded() {
        reactContext().getNativeModule(IndexLoadModule.class).indexPageLoaded();
        idle();
        return startNext();
    }

    /**
     * Creates, starts and resumes the activity of an intent, as Android does for startActivity:
     * the activity in front is paused first and stopped once the new one shows.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T create(Intent intent) {
        ActivityController<?> front = sActivities.isEmpty() ? null : sActivities.get(sActivities.size() - 1);
        if (front != null) {
            front.pause();
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            sActivities.add(controller);
            controller.setup();
            if (front != null) {
                front.stop();
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends the activities that finished, as Android does, and resumes the one then in front.
     */
    private static void endFinished() {
        boolean ended = false;
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = sActivities.get(i);
            if (controller.get().isFinishing()) {
                sActivities.remove(i);
                if (i == sActivities.size()) {
                    controller.pause();
                    ended = true;
                }
                controller.stop().destroy();
            }
        }
        if (ended && !sActivities.isEmpty()) {
            sActivities.get(sActivities.size() - 1).start().resume();
        }
    }

    /**
     * Recreates the activity as Android does on a rotation, and returns the new one.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : sActivities) {
            if (controller.get() == activity) {
                return (T) controller.recreate().get();
            }
        }
        throw new IllegalArgumentException(activity + " is not shown");
    }

    /**
     * The next activity the app started, created; null when it started none.
     */
    public static <T extends Activity> T startNext() {
        Intent intent = shadowOf(application()).getNextStartedActivity();
        return intent == null ? null : create(intent);
    }

    public static ReactContext reactContext() {
        return ReactManager.getInstance().getReactInstanceManager(application()).getCurrentReactContext();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        endFinished();
    }

    public static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        endFinished();
    }

    /**
     * The React root that is shown in the activity (the last one laid out), or null.
     */
    public static ReactRootView reactRoot(Activity activity) {
        return findRoot(activity.getWindow().getDecorView());
    }

    private static ReactRootView findRoot(View view) {
        ReactRootView found = null;
        if (view instanceof ReactRootView && view.isShown()) {
            found = (ReactRootView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ReactRootView child = findRoot(group.getChildAt(i));
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }

    /**
     * What the user sees: the activity in front and the React module it shows with its props.
     */
    public static void print(Activity activity) {
        ReactRootView root = reactRoot(activity);
        String screen = activity.getClass().getSimpleName();
        System.out.println(root == null ? screen
                : screen + " shows React module \"" + root.getJSModuleName() + "\" " + props(root.getAppProperties()));
    }

    private static TreeMap<String, Object> props(Bundle bundle) {
        TreeMap<String, Object> props = new TreeMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            props.put(key, value instanceof Bundle ? props((Bundle) value) : value);
        }
        return props;
    }
}
