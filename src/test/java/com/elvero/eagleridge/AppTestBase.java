package com.elvero.eagleridge;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvero.eagleridge.app.MainApplication;
import com.android.volley.RequestQueue;
import com.elvero.eagleridge.app_v2.modules.SignupModule;
import com.elvero.eagleridge.base.networking.ConnectionHandler;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import host.AppStart;
import stubbackend.StubBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test on a fresh app, against the stub backend on the port that the app's server_url
 * names. The app keeps its state in singletons, which outlive a Robolectric test in the same
 * sandbox, so they are cleared after each test, before the next application is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static StubBackend sBackend;

    protected StubBackend backend;
    protected MainApplication app;

    @Before
    public void startBackend() throws Exception {
        if (sBackend == null) {
            sBackend = StubBackend.start(8765);
        }
        backend = sBackend;
        backend.reset();
        app = AppStart.application();
        // Tests work out today and tomorrow apart from the app: none starts in a day's last minute.
        LocalTime now = LocalTime.now();
        if (now.getHour() == 23 && now.getMinute() == 59) {
            Thread.sleep(Duration.between(now, LocalTime.MAX).toMillis() + 1000);
        }
    }

    /**
     * Takes the server down for this test; the next test starts it again.
     */
    protected void stopBackend() {
        sBackend.stop();
        sBackend = null;
    }

    @After
    public void clearSingletons() throws Exception {
        // Answers still on their way would reach the next test's app: Volley drops cancelled ones.
        Field handler = ConnectionHandler.class.getDeclaredField("mInstance");
        handler.setAccessible(true);
        if (handler.get(null) != null) {
            Field queue = ConnectionHandler.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            ((RequestQueue) queue.get(handler.get(null))).cancelAll(request -> true);
        }
        for (String name : appClassNames()) {
            clearStatics(Class.forName(name));
        }
        clearStatics(LocalBroadcastManager.class);
        clearStatics(AppStart.class);
    }

    private static List<String> appClassNames() throws Exception {
        Path root = Paths.get(System.getProperty("app.classes"));
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve("com/elvero/eagleridge"))) {
            files.filter(f -> f.toString().endsWith(".class")).forEach(f -> {
                String name = root.relativize(f).toString();
                names.add(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'));
            });
        }
        return names;
    }

    private static void clearStatics(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                // A collection set where it is declared is emptied: its initializer runs only once.
                if (field.get(null) instanceof Collection) {
                    ((Collection<?>) field.get(null)).clear();
                } else {
                    field.set(null, null);
                }
            }
        }
    }

    protected static ReactContext react() {
        return AppStart.reactContext();
    }

    /**
     * The module object that the React context holds, as JS reaches it.
     */
    protected static <T extends NativeModule> T module(Class<T> type) {
        T module = react().getNativeModule(type);
        assertNotNull(type.getSimpleName(), module);
        return module;
    }

    /**
     * Idles the main looper until the condition holds, letting Volley's network thread answer.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            AppStart.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the theme logo file is complete: it decodes in the theme colour. While it is
     * missing the decode gives null, and while it is half written it throws under Robolectric.
     */
    protected void waitForLogo(String name, String colour) {
        String logo = new File(app.getFilesDir(), name).getPath();
        waitFor(() -> {
            try {
                return BitmapFactory.decodeFile(logo).getPixel(0, 0) == Color.parseColor(colour);
            } catch (RuntimeException notYet) {
                return false;
            }
        });
    }

    /**
     * The events JS received with that name, oldest first.
     */
    protected static List<Object> events(String name) {
        List<Object> data = new ArrayList<>();
        for (Object[] event : react().getEmittedEvents()) {
            if (name.equals(event[0])) {
                data.add(event[1]);
            }
        }
        return data;
    }

    /**
     * Launches the app and waits past the splash to the login screen, as a logged-out user sees it.
     */
    protected static Activity openLoginScreen() {
        AppStart.launch();
        Activity splash = AppStart.playIndexLoaded();
        AppStart.idleFor(Duration.ofSeconds(4));
        return splash;
    }

    /**
     * What the JS login screen does: posts the credentials to the server and answers with the
     * server's reply and the typed credentials.
     */
    @SuppressWarnings("unchecked")
    protected WritableNativeMap jsLogin(String userName, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "/api/Mobile/Client/Login/").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        Map<String, Object> body = new HashMap<>();
        body.put("userName", userName);
        body.put("password", password);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        Map<String, Object> answer;
        try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            answer = new Gson().fromJson(in, Map.class);
        }
        answer.put("username", userName);
        answer.put("password", password);
        return Arguments.makeNativeMap(answer);
    }

    /**
     * Logs in from the login screen and returns the main screen that the app opens.
     */
    protected <T extends Activity> T login(String userName, String password) throws Exception {
        openLoginScreen();
        module(SignupModule.class).transitTo(SignupModule.SIGNUP_CONTINUE, jsLogin(userName, password));
        return startNextWhenStarted();
    }

    /**
     * Waits until the app starts an activity (often after a server answer) and creates it.
     */
    protected <T extends Activity> T startNextWhenStarted() {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return AppStart.startNext();
    }

    /**
     * A promise as JS holds it: keeps what it was resolved or rejected with.
     */
    protected static class TestPromise implements Promise {
        public Object value;
        public String code;
        public String message;
        public boolean resolved;
        public boolean rejected;

        public TestPromise() {
        }

        @Override
        public void resolve(Object value) {
            this.value = value;
            resolved = true;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
            this.message = message;
            rejected = true;
        }

        @Override
        public void reject(String code, Throwable throwable) {
            reject(code, throwable.getMessage());
        }

        @Override
        public void reject(String code, String message, Throwable throwable) {
            reject(code, message);
        }
    }
}
