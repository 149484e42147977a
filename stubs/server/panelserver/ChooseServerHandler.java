// Replacement for the app's own server API endpoint /mix/choose_server (the real service can't be had here), served
// by the replacement panel server: picks a free server for the app from the data file's "free_servers" (a normal one and,
// when there is one, a high-speed one), each pointing at its live /generate_204 endpoint (or a closed port when dead).
// Countries listed in "free_blocked_countries" get code 2 (no free servers in that region) and no servers.
package panelserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChooseServerHandler implements HttpHandler {
    private final PanelServer panel;
    private final Random random = new Random();

    public ChooseServerHandler(PanelServer panel) {
        this.panel = panel;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject request = PanelServer.GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        JsonElement country = request == null ? null : request.get("country");
        JsonObject data = panel.data();
        JsonObject answer = new JsonObject();
        if (country != null && data.getAsJsonArray("free_blocked_countries").contains(country)) {
            answer.addProperty("code", 2);
            answer.addProperty("msg", "no free servers in this region");
        } else {
            List<JsonObject> normal = new ArrayList<>();
            List<JsonObject> fast = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("free_servers")) {
                JsonObject s = e.getAsJsonObject();
                (s.get("high_speed").getAsBoolean() ? fast : normal).add(s);
            }
            JsonArray servers = new JsonArray();
            if (!normal.isEmpty()) {
                servers.add(server(normal.get(random.nextInt(normal.size()))));
                if (!fast.isEmpty()) servers.add(server(fast.get(random.nextInt(fast.size()))));
            }
            answer.addProperty("code", servers.size() > 0 ? 0 : 1);
            JsonObject result = new JsonObject();
            result.add("servers", servers);
            answer.add("data", result);
        }
        byte[] body = PanelServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private JsonObject server(JsonObject s) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("remarks", s.get("name").getAsString());
        o.addProperty("server", "127.0.0.1");
        o.addProperty("server_port", panel.endpointPort(s));
        o.addProperty("password", s.get("password").getAsString());
        o.addProperty("method", s.get("method").getAsString());
        return o;
    }
}
