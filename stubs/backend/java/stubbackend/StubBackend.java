package stubbackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's server, which can't be had here: a small HTTP server on this machine
 * that answers the requests the app's networking code sends (base/networking, Notify,
 * AnalyticsManager), from the users, kiosk device tokens and content objects in seed.json.
 *
 * <ul>
 * <li>POST /api/Mobile/Client/Login/ and /api/Kiosk/User/Login/ (JSON): userName+password, or a
 * token/loginToken this server issued; kiosk logins also need a known deviceToken. Answers the
 * login shape JsonHandler.ParseLoginResponse reads, with fresh tokens; otherwise HTTP 401. An app
 * "version" below the one requireVersion sets gets {code: 426} instead.</li>
 * <li>POST /api/Mobile/Client/GetObject/ and /api/Mobile/Admin/GetObject/ (form, token):
 * {objectId, infoPage{content, name, settings}}, or {error} for an unknown objectId.</li>
 * <li>POST /api/Mobile/Client/SetObject/ (form, token): records a completion, or answers {error}
 * for an object the seed marks "closed".</li>
 * <li>GET /api/Mobile/Client/UserBecameActive/?token=, POST /api/Mobile/Client/Notify/ (JSON,
 * push tokens), POST /bi/api/Mobile/CreateSession/ and /bi/api/Mobile/ReportHit/ (JSON): stored.</li>
 * <li>GET /logo/&lt;name&gt;.png: the logo a seed theme names, drawn in its primary colour.</li>
 * </ul>
 * Requests with an unknown token get HTTP 401; any other path gets 404. In seed.json "{base}"
 * stands for this server's base URL. Tests read what was stored through the accessors below.
 */
public class StubBackend {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Type MAP = new TypeToken<Map<String, Object>>() {}.getType();

    private static final Reply UNAUTHORIZED = Reply.json(401, Collections.emptyMap());
    private static final Reply OK = Reply.json(200, Collections.emptyMap());

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path seedFile;
    private final String baseUrl;

    // Seed data, reloaded by reset()
    private Map<String, Object> companyInfo;
    private List<Object> kioskDeviceTokens;
    private List<Map<String, Object>> users;
    private final Map<Long, Map<String, Object>> objects = new HashMap<>();

    // What the server keeps; every access holds the lock of this object
    private final Map<String, List<Map<String, Object>>> requests = new HashMap<>();
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private final List<Map<String, Object>> completions = new ArrayList<>();
    private final Map<String, Map<String, Object>> pushTokens = new HashMap<>();
    private final List<String> activeUserIds = new ArrayList<>();
    private final Map<String, Map<String, Object>> sessions = new LinkedHashMap<>();
    private final List<Map<String, Object>> hits = new ArrayList<>();
    private String minimumVersion;

    /** An answer: HTTP status, content type and body. */
    private record Reply(int status, String type, byte[] body) {
        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String message) {
            return json(status, Collections.singletonMap("error", message));
        }
    }

    private StubBackend(int port, Path seedFile) throws IOException {
        this.seedFile = seedFile;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        baseUrl = "http://localhost:" + server.getAddress().getPort();
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        try {
            reset();
        } catch (RuntimeException e) {
            stop();
            throw e;
        }
    }

    /** Starts on the port (0: any free one) with the seed file in property stubbackend.seed, or
     *  stubs/backend/seed.json (relative to the working directory). */
    public static StubBackend start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stubbackend.seed", "stubs/backend/seed.json")));
    }

    public static StubBackend start(int port, Path seedFile) throws IOException {
        StubBackend backend = new StubBackend(port, seedFile);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** e.g. "http://localhost:8765", without a trailing "/". */
    public String baseUrl() {
        return baseUrl;
    }

    /** Reloads the seed file and forgets every request, token and stored record. */
    @SuppressWarnings("unchecked")
    public synchronized void reset() {
        Map<String, Object> seed;
        try {
            String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
            seed = GSON.fromJson(text.replace("{base}", baseUrl), MAP);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedFile.toAbsolutePath(), e);
        }
        companyInfo = (Map<String, Object>) seed.get("companyInfo");
        kioskDeviceTokens = (List<Object>) seed.get("kioskDeviceTokens");
        users = (List<Map<String, Object>>) seed.get("users");
        objects.clear();
        for (Map<String, Object> object : (List<Map<String, Object>>) seed.get("objects")) {
            objects.put((Long) object.get("id"), object);
        }
        requests.clear();
        tokens.clear();
        completions.clear();
        pushTokens.clear();
        activeUserIds.clear();
        sessions.clear();
        hits.clear();
        minimumVersion = null;
    }

    /** From now on a login from an app whose "version" is below this one is answered with code 426
     *  (update required); reset() lifts it. Versions compare part by part, e.g. 1.9 < 1.10. */
    public synchronized void requireVersion(String version) {
        minimumVersion = version;
    }

    // Read accessors for tests

    /** Parsed query + body (form or JSON) of each request to the path (trailing "/" optional). */
    public synchronized List<Map<String, Object>> requests(String path) {
        return new ArrayList<>(requests.getOrDefault(norm(path), Collections.emptyList()));
    }

    /** One entry per SetObject: userId, objectId and the request's params. */
    public synchronized List<Map<String, Object>> completions() {
        return new ArrayList<>(completions);
    }

    /** The last metadata.pushNotification (deviceToken, firebaseToken, ...) Notify gave, or null. */
    public synchronized Map<String, Object> pushTokens(String userId) {
        return pushTokens.get(userId);
    }

    /** User ids in the order UserBecameActive reported them. */
    public synchronized List<String> activeUserIds() {
        return new ArrayList<>(activeUserIds);
    }

    /** CreateSession bodies by sessionId. */
    public synchronized Map<String, Map<String, Object>> sessions() {
        return new LinkedHashMap<>(sessions);
    }

    /** ReportHit bodies (sessionId, type, hit{...}) in arrival order. */
    public synchronized List<Map<String, Object>> hits() {
        return new ArrayList<>(hits);
    }

    /** The id of the user a token or loginToken was issued to, or null. */
    public synchronized String userIdForToken(String token) {
        Map<String, Object> user = tokens.get(token);
        return user == null ? null : (String) user.get("userId");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = norm(exchange.getRequestURI().getPath());
            Map<String, Object> params = parseForm(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (!body.isEmpty()) {
                if (contentType != null && contentType.contains("json")) {
                    params.putAll(GSON.<Map<String, Object>>fromJson(body, MAP));
                } else {
                    params.putAll(parseForm(body));
                }
            }
            synchronized (this) {
                requests.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
                reply = route(exchange.getRequestMethod() + " " + path, params);
            }
        } catch (RuntimeException e) {
            reply = Reply.error(400, String.valueOf(e.getMessage()));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    @SuppressWarnings("unchecked")
    private Reply route(String route, Map<String, Object> params) {
        switch (route) {
            case "POST /api/Mobile/Client/Login":
                return login(params, false);
            case "POST /api/Kiosk/User/Login":
                return login(params, true);
            case "POST /api/Mobile/Client/GetObject":
            case "POST /api/Mobile/Admin/GetObject":
                return getObject(params);
            case "POST /api/Mobile/Client/SetObject":
                return setObject(params);
            case "GET /api/Mobile/Client/UserBecameActive":
                if (userFor(params) == null) {
                    return UNAUTHORIZED;
                }
                activeUserIds.add((String) userFor(params).get("userId"));
                return OK;
            case "POST /api/Mobile/Client/Notify":
                if (userFor(params) == null) {
                    return UNAUTHORIZED;
                }
                Object metadata = params.get("metadata");
                Object push = metadata instanceof Map ? ((Map<String, Object>) metadata).get("pushNotification") : null;
                if (!(push instanceof Map)) {
                    return Reply.error(400, "metadata.pushNotification missing");
                }
                pushTokens.put((String) userFor(params).get("userId"), (Map<String, Object>) push);
                return OK;
            case "POST /bi/api/Mobile/CreateSession":
                sessions.put(str(params.get("sessionId")), params);
                return OK;
            case "POST /bi/api/Mobile/ReportHit":
                hits.add(params);
                return OK;
            default:
                return route.startsWith("GET /logo/") ? logo(route.substring(4)) : Reply.error(404, "not found");
        }
    }

    private Reply login(Map<String, Object> params, boolean kiosk) {
        if (kiosk && !kioskDeviceTokens.contains(str(params.get("deviceToken")))) {
            return UNAUTHORIZED;
        }
        Map<String, Object> user = null;
        String userName = str(params.get("userName"));
        if (userName.isEmpty()) {
            user = userFor(params);
        } else {
            for (Map<String, Object> candidate : users) {
                if (userName.equals(candidate.get("userName")) && str(params.get("password")).equals(candidate.get("password"))) {
                    user = candidate;
                }
            }
        }
        if (user == null) {
            return UNAUTHORIZED;
        }
        if (minimumVersion != null && compareVersions(str(params.get("version")), minimumVersion) < 0) {
            return Reply.json(200, map("code", 426, "error", "update required"));
        }
        String token = UUID.randomUUID().toString();
        String loginToken = UUID.randomUUID().toString();
        tokens.put(token, user);
        tokens.put(loginToken, user);
        return Reply.json(200, map("code", 200, "token", token, "loginToken", loginToken,
                "userId", user.get("userId"), "fullname", user.get("fullname"),
                "userInfo", map("phoneNumber", user.get("phoneNumber")), "adminTab", map("isActive", user.get("admin")),
                "userType", user.get("userType"), "theme", user.get("theme"), "companyInfo", companyInfo));
    }

    private Reply getObject(Map<String, Object> params) {
        if (userFor(params) == null) {
            return UNAUTHORIZED;
        }
        Map<String, Object> object = objectFor(params);
        if (object == null) {
            return Reply.error(200, "no object " + params.get("objectId"));
        }
        return Reply.json(200, map("objectId", object.get("id"), "infoPage",
                map("content", object.get("content"), "name", object.get("name"), "settings", object.get("settings"))));
    }

    private Reply setObject(Map<String, Object> params) {
        Map<String, Object> user = userFor(params);
        if (user == null) {
            return UNAUTHORIZED;
        }
        Map<String, Object> object = objectFor(params);
        if (object == null) {
            return Reply.error(200, "no object " + params.get("objectId"));
        }
        if (Boolean.TRUE.equals(object.get("closed"))) {
            return Reply.error(200, object.get("name") + " is closed");
        }
        completions.add(map("userId", user.get("userId"), "objectId", object.get("id"), "params", params));
        return Reply.json(200, map("objectId", object.get("id")));
    }

    /** The PNG of a logo URL a seed theme names, filled with that theme's primary colour. */
    @SuppressWarnings("unchecked")
    private Reply logo(String path) {
        for (Map<String, Object> user : users) {
            Map<String, Object> theme = (Map<String, Object>) user.get("theme");
            if ((baseUrl + path).equals(theme.get("logo"))) {
                BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.decode(str(theme.get("primary_color"))));
                g.fillRect(0, 0, 96, 96);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                try {
                    ImageIO.write(image, "png", png);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return new Reply(200, "image/png", png.toByteArray());
            }
        }
        return Reply.error(404, "no logo " + path);
    }

    /** The user of the request's token (query or body), else of its loginToken, or null. */
    private Map<String, Object> userFor(Map<String, Object> params) {
        Map<String, Object> user = tokens.get(str(params.get("token")));
        return user != null ? user : tokens.get(str(params.get("loginToken")));
    }

    private Map<String, Object> objectFor(Map<String, Object> params) {
        try {
            return objects.get(Long.parseLong(str(params.get("objectId")).trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** An ordered map of the key, value pairs. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static String norm(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static Map<String, Object> parseForm(String encoded) {
        Map<String, Object> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Runs on port args[0] (default 8765) until killed; args[1] may name another seed file. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubBackend backend = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Stub backend at " + backend.baseUrl());
        synchronized (backend) {
            for (Map<String, Object> user : backend.users) {
                System.out.println("  user " + user.get("userName") + " / " + user.get("password")
                        + "  (userId " + user.get("userId") + ", admin " + user.get("admin") + ")");
            }
            System.out.println("  kiosk device tokens " + backend.kioskDeviceTokens);
            System.out.println("  content object ids " + backend.objects.keySet());
        }
    }
}
