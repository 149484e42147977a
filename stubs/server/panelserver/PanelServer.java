/*
 * Stand-in for the V2Board panel the app talks to (the real one can't be had here), which also serves
 * the app's config (GET /api/v1/app/config). JDK com.sun.net.httpserver, in-memory state seeded from
 * stubs/panel-data.json: accounts (register, login, logout), tokens checked on every /api/v1/user/ call,
 * user info and subscription, notices, tickets, plans and the subscribe URL, which serves the account's
 * nodes as base64 ss:// links. Each live node gets a local endpoint answering /generate_204; dead nodes
 * point at a closed port. It also stands in for the avatar image service: GET /{email}.png (any path outside
 * /api/ ending in .png) answers a PNG of the `size` query (WxH, 160x160 when absent) in one colour from the email's hash.
 * Run: PanelServer [port [data-file]]; tests: new PanelServer(file).start(0), getPort(), stop().
 */
package panelserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Keeps every account, session, ticket and plan only in the in-memory data object, where the real
 * panel keeps them in its database, so every change is lost on reset or restart; reset also turns
 * the file's relative day counts into Unix seconds counted from the moment of the reset.
 */
public class PanelServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private final Path dataFile;
    private HttpServer server;
    private final List<HttpServer> nodeServers = new ArrayList<>();
    private final Map<String, Integer> nodePorts = new HashMap<>();
    private JsonObject data;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private long now;
    private int nextId;

    public PanelServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws IOException {
        PanelServer s = new PanelServer(Paths.get(args.length > 1 ? args[1] : "stubs/panel-data.json"));
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Panel server on " + s.baseUrl());
    }

    public synchronized void start(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "panel-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.createContext("/api/mix/choose_server", new ChooseServerHandler(this));
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        for (HttpServer s : nodeServers) s.stop(0);
        nodeServers.clear();
        nodePorts.clear();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The underlying server, for handlers of other endpoints added with createContext. */
    public HttpServer httpServer() {
        return server;
    }

    /** Seed data as read from the data file (mutated by the calls since the last reset). */
    public synchronized JsonObject data() {
        return data;
    }

    /** Reloads the seed data: accounts, sessions, notices, tickets and plans start over. */
    public synchronized void reset() throws IOException {
        try (InputStreamReader r = new InputStreamReader(Files.newInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, JsonObject.class);
        }
        sessions.clear();
        now = System.currentTimeMillis() / 1000;
        nextId = 100;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            JsonElement days = u.remove("expires_in_days");
            u.add("expired_at", days == null || days.isJsonNull() ? null : GSON.toJsonTree(now + days.getAsLong() * 86400));
            u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        }
        for (JsonElement e : data.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            n.addProperty("created_at", now - n.remove("age_days").getAsLong() * 86400);
        }
        for (JsonElement e : data.getAsJsonArray("tickets")) {
            JsonObject t = e.getAsJsonObject();
            t.addProperty("created_at", now - 3600);
            t.addProperty("updated_at", now - 3600);
            for (JsonElement m : t.getAsJsonArray("messages")) {
                m.getAsJsonObject().addProperty("id", nextId++);
                m.getAsJsonObject().addProperty("created_at", now - 3600);
            }
        }
    }

    /** Port of a node's /generate_204 endpoint: a live local server, or a closed port for a dead node. */
    public synchronized int endpointPort(JsonObject node) throws IOException {
        String name = node.get("name").getAsString();
        Integer port = nodePorts.get(name);
        if (port != null) return port;
        // On the real panel a node is a remote host; here a live node is a local server that
        // answers only /generate_204 with 204, cached by name so every caller gets the same port
        // until stop().
        if (node.has("live") && node.get("live").getAsBoolean()) {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/generate_204", ex -> {
                ex.sendResponseHeaders(204, -1);
                ex.close();
            });
            s.start();
            nodeServers.add(s);
            port = s.getAddress().getPort();
        } else {
            // A dead node gets a port that was free a moment ago and is closed at once, so a
            // connect is normally refused; nothing keeps holding it, so another process could take
            // that port later.
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        }
        nodePorts.put(name, port);
        return port;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/api/") && path.endsWith(".png")) {
            avatar(ex, path.substring(1, path.length() - 4));
            return;
        }
        try {
            Object[] reply;
            synchronized (this) {
                reply = route(ex);
            }
            byte[] body = reply[1] instanceof String ? ((String) reply[1]).getBytes(StandardCharsets.UTF_8)
                    : GSON.toJson(reply[1]).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply[1] instanceof String ? "text/plain; charset=utf-8" : "application/json");
            ex.sendResponseHeaders((Integer) reply[0], body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }

    /** The avatar image service: one solid colour from the email's hash, in the `size` query's WxH. */
    private static void avatar(HttpExchange ex, String email) throws IOException {
        try {
            String[] size = query(ex.getRequestURI().getRawQuery()).getOrDefault("size", "160x160").split("x");
            BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(email.hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream os = ex.getResponseBody()) {
                png.writeTo(os);
            }
        } finally {
            ex.close();
        }
    }

    private Object[] route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        JsonObject body = "POST".equals(ex.getRequestMethod())
                ? GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class) : null;
        if (body == null) body = new JsonObject();
        switch (path) {
            case "/api/v1/app/config": {
                JsonObject config = data.getAsJsonObject("config").deepCopy();
                // The config's API addresses are replaced with this server's own URL, so the app
                // sends all its later calls here.
                config.addProperty("api_url", baseUrl());
                config.addProperty("inner_api_url", baseUrl());
                return ok(config);
            }
            case "/api/v1/passport/auth/login": {
                JsonObject user = findUser("email", str(body, "email"));
                if (user == null || !user.get("password").getAsString().equals(str(body, "password"))) {
                    return error(400, "Incorrect email or password");
                }
                return ok(session(user));
            }
            case "/api/v1/passport/auth/register": {
                String email = str(body, "email"), password = str(body, "password"), invite = str(body, "invite_code");
                if (!email.contains("@")) return error(400, "Invalid email address");
                if (findUser("email", email) != null) return error(400, "Email already exists");
                if (password.length() < 8) return error(400, "Password must be at least 8 characters");
                if (!invite.isEmpty() && !data.getAsJsonArray("invite_codes").contains(GSON.toJsonTree(invite))) {
                    return error(400, "Invalid invite code");
                }
                JsonObject user = GSON.fromJson("{\"plan_id\":null,\"transfer_enable\":0,\"u\":0,\"d\":0,\"expired_at\":null}", JsonObject.class);
                user.addProperty("id", nextId++);
                user.addProperty("email", email);
                user.addProperty("password", password);
                user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
                data.getAsJsonArray("users").add(user);
                return ok(session(user));
            }
            case "/api/v1/client/subscribe":
                return new Object[]{200, subscription(findUser("token", query.getOrDefault("token", "")))};
            default:
                break;
        }
        if (!path.startsWith("/api/v1/user/")) return error(404, "Not found");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        JsonObject user = auth == null ? null : sessions.get(auth);
        if (user == null) return error(401, "Not logged in or session expired");
        long userId = user.get("id").getAsLong();
        switch (path.substring("/api/v1/user/".length())) {
            case "logout":
                sessions.remove(auth);
                return ok(true);
            case "info":
                return ok(pick(user, "id", "email", "transfer_enable", "expired_at", "u", "d", "plan_id"));
            case "getSubscribe": {
                JsonObject s = pick(user, "plan_id", "token", "expired_at", "u", "d", "transfer_enable", "email");
                s.addProperty("subscribe_url", baseUrl() + "/api/v1/client/subscribe?token=" + user.get("token").getAsString());
                return ok(s);
            }
            case "notice/fetch":
                return ok(data.getAsJsonArray("notices"));
            case "plan/fetch": {
                JsonArray plans = new JsonArray();
                for (JsonElement p : data.getAsJsonArray("plans")) {
                    if (p.getAsJsonObject().get("show").getAsInt() == 1) plans.add(p);
                }
                return ok(plans);
            }
            case "ticket/fetch": {
                if (query.containsKey("id")) {
                    JsonObject t = findTicket(userId, query.get("id"));
                    if (t == null) return error(400, "Ticket does not exist");
                    JsonObject detail = pick(t, "id", "subject", "level", "status", "created_at", "updated_at");
                    detail.add("message", t.get("messages"));
                    return ok(detail);
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("tickets")) {
                    JsonObject t = e.getAsJsonObject();
                    if (t.get("user_id").getAsLong() == userId) list.add(pick(t, "id", "subject", "level", "status", "created_at", "updated_at"));
                }
                return ok(list);
            }
            case "ticket/save": {
                String subject = str(body, "subject"), message = str(body, "message");
                if (subject.isEmpty() || message.isEmpty()) return error(400, "Subject and message are required");
                JsonObject t = new JsonObject();
                t.addProperty("id", nextId++);
                t.addProperty("user_id", userId);
                t.addProperty("subject", subject);
                t.addProperty("level", body.has("level") ? body.get("level").getAsInt() : 1);
                t.addProperty("status", 0);
                t.addProperty("created_at", System.currentTimeMillis() / 1000);
                t.add("messages", new JsonArray());
                addMessage(t, message);
                data.getAsJsonArray("tickets").add(t);
                return ok(true);
            }
            case "ticket/reply": {
                JsonObject t = findTicket(userId, str(body, "id"));
                if (t == null) return error(400, "Ticket does not exist");
                if (t.get("status").getAsInt() == 2) return error(400, "Ticket is closed");
                if (str(body, "message").isEmpty()) return error(400, "Message is required");
                addMessage(t, str(body, "message"));
                t.addProperty("status", 0);
                return ok(true);
            }
            case "ticket/close": {
                JsonObject t = findTicket(userId, str(body, "id"));
                if (t == null) return error(400, "Ticket does not exist");
                t.addProperty("status", 2);
                return ok(true);
            }
            default:
                return error(404, "Not found");
        }
    }

    /** Base64 of one ss:// link per node, empty unless the account has an unexpired plan with traffic left. */
    private String subscription(JsonObject user) throws IOException {
        if (user == null || user.get("plan_id").isJsonNull()) return "";
        long used = user.get("u").getAsLong() + user.get("d").getAsLong();
        JsonElement expiry = user.get("expired_at");
        if (used >= user.get("transfer_enable").getAsLong() || (!expiry.isJsonNull() && expiry.getAsLong() <= now)) return "";
        StringBuilder links = new StringBuilder();
        for (JsonElement e : data.getAsJsonArray("nodes")) {
            JsonObject n = e.getAsJsonObject();
            String userInfo = n.get("method").getAsString() + ":" + n.get("password").getAsString();
            links.append("ss://").append(Base64.getUrlEncoder().withoutPadding().encodeToString(userInfo.getBytes(StandardCharsets.UTF_8)))
                    .append("@127.0.0.1:").append(endpointPort(n)).append('#')
                    .append(URLEncoder.encode(n.get("name").getAsString(), "UTF-8").replace("+", "%20")).append('\n');
        }
        return Base64.getEncoder().encodeToString(links.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject session(JsonObject user) {
        String authData = "Bearer " + UUID.randomUUID();
        sessions.put(authData, user);
        JsonObject result = new JsonObject();
        result.addProperty("token", user.get("token").getAsString());
        result.addProperty("auth_data", authData);
        return result;
    }

    private void addMessage(JsonObject ticket, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId++);
        m.addProperty("is_me", true);
        m.addProperty("message", text);
        m.addProperty("created_at", System.currentTimeMillis() / 1000);
        ticket.getAsJsonArray("messages").add(m);
        ticket.addProperty("updated_at", System.currentTimeMillis() / 1000);
    }

    private JsonObject findUser(String field, String value) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get(field).getAsString().equalsIgnoreCase(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject findTicket(long userId, String id) {
        for (JsonElement e : data.getAsJsonArray("tickets")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("user_id").getAsLong() == userId && t.get("id").getAsString().equals(id)) return t;
        }
        return null;
    }

    private static JsonObject pick(JsonObject from, String... names) {
        JsonObject o = new JsonObject();
        for (String n : names) o.add(n, from.get(n));
        return o;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), java.net.URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static Object[] ok(Object result) {
        JsonObject o = new JsonObject();
        o.add("data", GSON.toJsonTree(result));
        return new Object[]{200, o};
    }

    private static Object[] error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return new Object[]{code, o};
    }
}
