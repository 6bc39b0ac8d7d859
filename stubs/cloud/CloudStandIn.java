/*
 * Stand-in for the cloud service that the app signs in to. The real service signs users in and
 * commands their cameras, so it is not rebuilt: this is a small HTTP server on this machine
 * (api_url_host_name points at it) that answers the endpoints the app's tasks call, parses what
 * they send as they build it, answers as they parse it, and keeps what it is sent in memory, so
 * that a later read returns it. It knows one account: USERNAME / PASSWORD.
 * Run alone: java -cp <classes> cloud.CloudStandIn [port]
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CloudStandIn {
    /** 18089, or CLOUD_PORT when set (the build then points api_url_host_name at that port). */
    public static final int PORT = System.getenv("CLOUD_PORT") != null ? Integer.parseInt(System.getenv("CLOUD_PORT")) : 18089;
    public static final String USERNAME = "demo";
    public static final String PASSWORD = "demo-password";

    /** Answer 426 (app upgrade required) to every call while set. */
    public volatile boolean upgradeRequired = false;

    /** username → password; sign-up adds to it, a password reset changes it. */
    public final Map<String, String> accounts = new LinkedHashMap<>();
    /** username → e-mail address */
    public final Map<String, String> accountEmails = new LinkedHashMap<>();
    public final Set<String> tokens = new HashSet<>();
    /** The sessions signed in here outlive one stand-in in the process, as a service's do a restart (until signed out). */
    static final Set<String> issued = java.util.concurrent.ConcurrentHashMap.newKeySet();
    public final JSONObject user = new JSONObject();
    public final List<String> emails = new ArrayList<>();
    public final Map<String, JSONObject> labels = new LinkedHashMap<>();
    public final List<JSONObject> nas = new ArrayList<>();
    public final Map<String, JSONObject> cameras = new LinkedHashMap<>();
    /** What the app asked, in order; tests read it while the server adds to it. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The endpoints of the later jobs, one class a group (each answers its own paths). */
    public interface Endpoints {
        boolean handle(CloudStandIn cloud, HttpExchange exchange, String method, String path,
                Map<String, String> query, String body) throws Exception;

        /** Whether these paths are answered without a session (sign-up, reminders, resets). */
        default boolean open() {
            return false;
        }
    }

    /** Endpoints answered without a session (static definition files, sign-up and resets). */
    public interface OpenEndpoints extends Endpoints {
        @Override
        default boolean open() {
            return true;
        }
    }

    public final List<Endpoints> endpoints = new ArrayList<>();
    private final HttpServer server;
    int nextId = 1;

    public CloudStandIn(int port) throws Exception {
        user.put("name", "Demo User").put("username", USERNAME).put("email", "demo@example.com")
                .put("system_status", "ENABLED").put("media_recycle", "1").put("media_retention", "RETENTION_7DAY")
                .put("sharded_user", "0").put("storage_buffer", "CIRCULAR").put("timezone", "UTC")
                .put("email_opt_in", "0").put("camera_limit", "16").put("support_email", "support@localhost")
                .put("subuser_type", "OWNER").put("camera_labels_supported", "1")
                .put("live_stream_descriptors", new JSONObject())
                .put("cr_live_stream_descriptors", new JSONObject());
        emails.add("demo@example.com");
        accounts.put(USERNAME, PASSWORD);
        accountEmails.put(USERNAME, "demo@example.com");
        server = bind(port);
        server.createContext("/", this::handle);
        endpoints.add(new SettingsEndpoints());
        endpoints.add(new SettingsEndpoints.Forms());
        endpoints.add(new ListEndpoints());
        endpoints.add(new DrawerEndpoints(user));
        endpoints.add(new CoreEndpoints());
        endpoints.add(new TimelineEndpoints());
        endpoints.add(new WifiedgeEndpoints(user));
        endpoints.add(new WifiedgeEndpoints.Definitions());
        endpoints.add(new AddcamEndpoints(this, server));
        endpoints.add(new UpgradeEndpoints(user));
    }

    /** Waits (up to ten minutes) while another run on this machine holds the port. */
    private static HttpServer bind(int port) throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (java.net.BindException e) {
                if (tries >= 600) throw e;
                Thread.sleep(1000);
            }
        }
    }

    public CloudStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new CloudStandIn(args.length > 0 ? Integer.parseInt(args[0]) : PORT).start();
        System.out.println("cloud stand-in on localhost:" + (args.length > 0 ? args[0] : PORT)
                + ", account " + USERNAME + " / " + PASSWORD);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(method + " " + exchange.getRequestURI());
        try {
            if (upgradeRequired) {
                send(exchange, 426, "");
            } else if (path.equals("/api/login/")) {
                login(exchange, query);
            } else if (path.equals("/api/login_update/")) {
                send(exchange, valid(query.get("auth_token")) ? 200 : 401, "{}");
            } else if (path.equals("/api/xml/version.xml")) {
                send(exchange, 200, "<versions><file><name>timezones.xml</name><version>1</version></file></versions>");
            } else if (path.equals("/api/xml/timezones.xml")) {
                send(exchange, 200, "<timezones><timezone><name>UTC</name><value>UTC</value><map><HANWHATECHWIN>(GMT) Coordinated Universal Time</HANWHATECHWIN></map></timezone>"
                        + "<timezone><name>Central European Time</name><value>Europe/Berlin</value></timezone>"
                        + "<timezone><name>Eastern Time (US)</name><value>America/New_York</value></timezone></timezones>");
            } else if (extra(exchange, method, path, query, body, true)) {
                // answered by an endpoint that needs no session
            } else if (!authorized(exchange)) {
                send(exchange, 401, "");
            } else if (path.equals("/api/logout/") && method.equals("DELETE")) {
                tokens.remove(exchange.getRequestHeaders().getFirst("Authorization"));
                issued.remove(exchange.getRequestHeaders().getFirst("Authorization"));
                send(exchange, 200, "{}");
            } else if (path.equals("/api/users/")) {
                users(exchange, method, body);
            } else if (path.equals("/api/user_emails/")) {
                emails(exchange, method, body, query);
            } else if (path.startsWith("/api/camera_labels/")) {
                labels(exchange, method, body, path.substring("/api/camera_labels/".length()));
            } else if (path.equals("/api/nas/")) {
                send(exchange, 200, new JSONObject().put("nas", new JSONArray(nas)).toString());
            } else if (path.equals("/api/cameras/") && method.equals("GET")) {
                // Every camera plays live from the media host (TimelineEndpoints), the live host the service names on each camera.
                for (Endpoints e : endpoints) {
                    if (!(e instanceof TimelineEndpoints)) continue;
                    String live = "http://" + ((TimelineEndpoints) e).mediaHost(this);
                    for (JSONObject camera : cameras.values()) camera.put("live_hostname", live);
                }
                send(exchange, 200, new JSONArray(cameras.values()).toString());
            } else if (!extra(exchange, method, path, query, body, false)) {
                send(exchange, 404, "");
            }
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    private boolean extra(HttpExchange exchange, String method, String path, Map<String, String> query,
            String body, boolean open) throws Exception {
        for (Endpoints e : endpoints) {
            if (e.open() == open && e.handle(this, exchange, method, path, query, body)) return true;
        }
        return false;
    }

    private void login(HttpExchange exchange, Map<String, String> query) throws Exception {
        String password = accounts.get(query.get("username"));
        if (password == null || !password.equals(query.get("password"))) {
            send(exchange, 401, "");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        issued.add(token);
        send(exchange, 200, new JSONObject().put("token", token).put("logo_url", JSONObject.NULL)
                .put("app_theme", JSONObject.NULL).put("accepted_gdpr", true).toString());
    }

    private void users(HttpExchange exchange, String method, String body) throws Exception {
        if (method.equals("PUT")) {
            JSONObject changes = new JSONObject(body);
            for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                user.put(key, changes.get(key));
            }
        }
        send(exchange, 200, user.toString());
    }

    private void emails(HttpExchange exchange, String method, String body, Map<String, String> query) throws Exception {
        if (method.equals("POST")) emails.add(new JSONObject(body).getString("email_address"));
        else if (method.equals("DELETE")) emails.remove(query.get("email_address"));
        send(exchange, 200, new JSONArray(emails).toString());
    }

    private void labels(HttpExchange exchange, String method, String body, String id) throws Exception {
        switch (method) {
            case "POST": {
                JSONObject label = new JSONObject().put("label_id", String.valueOf(nextId++))
                        .put("label", new JSONObject(body).getString("label")).put("cameras", new JSONArray());
                labels.put(label.getString("label_id"), label);
                send(exchange, 200, label.toString());
                return;
            }
            case "PUT": {
                JSONObject changes = new JSONObject(body);
                JSONObject label = labels.get(changes.optString("label_id", id));
                if (label == null) { send(exchange, 404, ""); return; }
                for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    label.put(key, changes.get(key));
                }
                if (changes.has("cameras")) {
                    // Each camera carries its labels as "camera_labels", ids joined by commas.
                    String labelId = label.getString("label_id");
                    for (JSONObject camera : cameras.values()) {
                        java.util.List<String> ids = new java.util.ArrayList<>();
                        for (String one : camera.optString("camera_labels").split(",")) if (!one.isEmpty() && !one.equals(labelId)) ids.add(one);
                        if (changes.getJSONArray("cameras").toList().contains(camera.optString("camera_hash"))) ids.add(labelId);
                        camera.put("camera_labels", String.join(",", ids));
                    }
                }
                send(exchange, 200, label.toString());
                return;
            }
            case "DELETE": {
                boolean found = labels.remove(id) != null;
                // Its cameras no longer carry it.
                for (JSONObject camera : cameras.values()) {
                    java.util.List<String> ids = new java.util.ArrayList<>();
                    for (String one : camera.optString("camera_labels").split(",")) if (!one.isEmpty() && !one.equals(id)) ids.add(one);
                    if (camera.has("camera_labels")) camera.put("camera_labels", String.join(",", ids));
                }
                send(exchange, found ? 200 : 404, "{}");
                return;
            }
            default:
                send(exchange, 200, new JSONArray(labels.values()).toString());
        }
    }

    private boolean authorized(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        return valid(token) && exchange.getRequestHeaders().getFirst("X-Device-ID") != null;
    }

    private boolean valid(String token) {
        return token != null && (tokens.contains(token) || issued.contains(token));
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return query;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/xml" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
