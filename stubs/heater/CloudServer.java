// Stand-in for the app's cloud REST service (written for this project, not the maker's server).
package heater;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The cloud half of the heater stand-in: the JSON endpoints of rest/ApiServices.java on 127.0.0.1,
 * every one a POST, all state in memory. Accounts, session tokens (made at login), geyser configs
 * per account, network users per account and push tokens per MAC are kept and checked. Packets
 * sent to /geyser/packet go to the simulated heater (Heaters.handle) at once; /geyser/status then
 * answers from that heater's reply. Every answer is HTTP 200 with a JSON body; refusals carry a
 * message other than the one the app takes for success.
 */
public class CloudServer {

    private static final Gson GSON = new Gson();

    private final HttpServer server;

    /** Account e-mail (lower case) to its registration fields: name, email, password, phone. */
    private final Map<String, JsonObject> accounts = new HashMap<>();
    /** Session token to account e-mail. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Account e-mail to its configs, by MAC in upper case. */
    private final Map<String, Map<String, JsonObject>> configs = new HashMap<>();
    /** Account e-mail to the e-mails of the users added to its network. */
    private final Map<String, Set<String>> users = new HashMap<>();
    /** MAC in upper case to the push tokens registered for it. */
    private final Map<String, Set<String>> pushTokens = new HashMap<>();
    /** Packet id to {mac, reply}; reply is null when the heater gave none. */
    private final Map<String, String[]> packets = new HashMap<>();
    private int nextPacketId = 1;

    private CloudServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the service on 127.0.0.1; port 0 picks a free one. */
    public static CloudServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            final CloudServer cloud = new CloudServer(http);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    cloud.serve(exchange);
                }
            });
            http.start();
            return cloud;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject reply;
        int code = 200;
        try {
            JsonObject body = GSON.fromJson(read(exchange.getRequestBody()), JsonObject.class);
            if (!"POST".equals(exchange.getRequestMethod()) || body == null) {
                code = 400;
                reply = message("Bad request");
            } else {
                reply = answer(exchange.getRequestURI().getPath(), body,
                        exchange.getRequestHeaders().getFirst("token"));
                if (reply == null) {
                    code = 404;
                    reply = message("Not found");
                }
            }
        } catch (RuntimeException e) {
            code = 400;
            reply = message("Bad request");
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The reply for one endpoint, or null for an unknown path. */
    private synchronized JsonObject answer(String path, JsonObject body, String headerToken) {
        switch (path) {
            case "/registeration":
                return register(body);
            case "/login":
                return login(body);
            case "/logout":
                return logout(body);
            case "/fgp":
                return forgotPassword(body);
            case "/saveGeyserConfig":
                return saveConfig(body);
            case "/getGeyserConfig":
                return getConfig(body);
            case "/deleteGeyserConfig":
                return deleteConfig(body);
            case "/addNewGeyserUser":
                return addUser(body);
            case "/removeUser":
                return removeUser(body);
            case "/getusers":
                return getUsers(body);
            case "/geyser/addMacAndToken":
                return addPushToken(body);
            case "/geyser/deleteToken":
                return deletePushToken(body);
            case "/geyser/packet":
                return packet(body, headerToken);
            case "/geyser/status":
                return status(body, headerToken);
            default:
                return null;
        }
    }

    private JsonObject register(JsonObject body) {
        String email = string(body, "email");
        String password = string(body, "password");
        if (email.isEmpty() || password.isEmpty()) {
            return message("Email and password are required");
        }
        if (accounts.containsKey(email.toLowerCase())) {
            return message("Account already exists");
        }
        JsonObject account = new JsonObject();
        account.addProperty("name", string(body, "name"));
        account.addProperty("email", email);
        account.addProperty("password", password);
        account.addProperty("phone", string(body, "phone"));
        accounts.put(email.toLowerCase(), account);
        return message("Account successfully created");
    }

    private JsonObject login(JsonObject body) {
        JsonObject account = accounts.get(string(body, "email").toLowerCase());
        if (account == null || !account.get("password").getAsString().equals(string(body, "password"))) {
            return message("Invalid email or password");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account.get("email").getAsString().toLowerCase());
        JsonObject reply = message("Login successful");
        reply.addProperty("name", account.get("name").getAsString());
        reply.addProperty("email", account.get("email").getAsString());
        reply.addProperty("token", token);
        return reply;
    }

    private JsonObject logout(JsonObject body) {
        if (sessions.remove(string(body, "token")) == null) {
            return message("Invalid token");
        }
        return message("User logged out!!");
    }

    private JsonObject forgotPassword(JsonObject body) {
        if (!accounts.containsKey(string(body, "email").toLowerCase())) {
            return message("No account with this email");
        }
        return message("Password reset mail sent");
    }

    private JsonObject saveConfig(JsonObject body) {
        String account = sessions.get(string(body, "token"));
        if (account == null) {
            return message("Invalid token");
        }
        JsonArray list = array(body, "config");
        if (list.size() == 0) {
            return message("No config given");
        }
        Map<String, JsonObject> saved = configsOf(account);
        boolean existed = false;
        for (JsonElement element : list) {
            JsonObject config = element.getAsJsonObject();
            String mac = string(config, "macId").toUpperCase();
            if (mac.isEmpty()) {
                return message("macId is required");
            }
            // A known geyser's config is replaced with the new one (its SSID may have changed).
            existed |= saved.put(mac, config) != null;
        }
        return message(existed ? "Geyser already exists" : "success");
    }

    private JsonObject getConfig(JsonObject body) {
        String token = string(body, "token");
        String account = sessions.get(token);
        if (account == null) {
            return message("Invalid token");
        }
        JsonArray list = new JsonArray();
        for (JsonObject config : configsOf(account).values()) {
            list.add(config);
        }
        JsonObject reply = message("success");
        reply.addProperty("token", token);
        reply.add("config", list);
        reply.addProperty("ver", string(body, "ver"));
        return reply;
    }

    private JsonObject deleteConfig(JsonObject body) {
        String account = sessions.get(string(body, "token"));
        if (account == null) {
            return message("Invalid token");
        }
        boolean removed = false;
        for (JsonElement element : array(body, "config")) {
            removed |= configsOf(account).remove(string(element.getAsJsonObject(), "macId").toUpperCase()) != null;
        }
        return message(removed ? "success" : "Geyser not found");
    }

    private JsonObject addUser(JsonObject body) {
        String account = sessions.get(string(body, "token"));
        if (account == null) {
            return message("Invalid token");
        }
        String user = string(body, "clientEmailId").toLowerCase();
        if (!accounts.containsKey(user)) {
            return message("User is not registered");
        }
        if (user.equals(account)) {
            return message("You cannot add yourself");
        }
        if (!usersOf(account).add(user)) {
            return message("User already added");
        }
        return message("success");
    }

    private JsonObject removeUser(JsonObject body) {
        String account = sessions.get(string(body, "token"));
        if (account == null) {
            return message("Invalid token");
        }
        if (!usersOf(account).remove(string(body, "clientEmailId").toLowerCase())) {
            return message("User not found");
        }
        return message("success");
    }

    private JsonObject getUsers(JsonObject body) {
        String account = sessions.get(string(body, "token"));
        if (account == null) {
            return message("Invalid token");
        }
        JsonArray list = new JsonArray();
        for (String user : usersOf(account)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", accounts.get(user).get("email").getAsString());
            list.add(entry);
        }
        JsonObject reply = message("success");
        reply.add("users", list);
        return reply;
    }

    private JsonObject addPushToken(JsonObject body) {
        String mac = string(body, "macId").toUpperCase();
        String token = string(body, "tokenAdd");
        if (mac.isEmpty() || token.isEmpty()) {
            return message("macId and tokenAdd are required");
        }
        Set<String> tokens = pushTokens.get(mac);
        if (tokens == null) {
            tokens = new HashSet<>();
            pushTokens.put(mac, tokens);
        }
        return message(tokens.add(token) ? "success" : "Token already exists");
    }

    private JsonObject deletePushToken(JsonObject body) {
        Set<String> tokens = pushTokens.get(string(body, "macId").toUpperCase());
        if (tokens == null || !tokens.remove(string(body, "tokenAdd"))) {
            return message("Token not found");
        }
        return message("success");
    }

    /**
     * Hands the frame to the heater now and keeps its reply under a new id; a heater out of reach
     * is refused. The app sends no session token with packets; one that is sent must be valid.
     */
    private JsonObject packet(JsonObject body, String headerToken) {
        if (!tokenAccepted(headerToken)) {
            return message("Invalid token");
        }
        String packet = string(body, "packet");
        if (!packet.toUpperCase().startsWith("7E") || packet.length() < 30) {
            return message("Invalid packet");
        }
        if (Heaters.get(packet.substring(6, 18)).offline) {
            return message("Geyser offline");
        }
        String id = String.valueOf(nextPacketId++);
        packets.put(id, new String[]{packet.substring(6, 18), Heaters.handle(packet)});
        JsonObject reply = message("success");
        reply.addProperty("id", id);
        return reply;
    }

    /**
     * {mac, pktStatus, response}: pktStatus is the reply's status byte ("00" or "01"), or "" when
     * the heater gave no reply or no such packet was sent for this MAC. response holds one entry
     * for a 2000 status reply, one per slot for a 2001 schedules reply and one holding the clock for
     * a 1002 get-time reply, else none.
     */
    private JsonObject status(JsonObject body, String headerToken) {
        String mac = string(body, "macAddress");
        JsonObject reply = new JsonObject();
        reply.addProperty("mac", mac);
        JsonArray entries = new JsonArray();
        String[] sent = packets.get(string(body, "id"));
        if (!tokenAccepted(headerToken)) {
            reply.addProperty("message", "Invalid token");
            reply.addProperty("pktStatus", "");
        } else if (sent == null || !sent[0].equalsIgnoreCase(mac)) {
            reply.addProperty("message", "Packet not found");
            reply.addProperty("pktStatus", "");
        } else if (sent[1] == null) {
            reply.addProperty("message", "No reply from geyser");
            reply.addProperty("pktStatus", "");
        } else {
            String frame = sent[1];
            String type = frame.substring(26, 30);
            String pktStatus = frame.substring(30, 32);
            String payload = frame.substring(32);
            reply.addProperty("message", "success");
            reply.addProperty("pktStatus", pktStatus);
            if (pktStatus.equals("00") && type.equals("2000")) {
                JsonObject entry = new JsonObject();
                entry.addProperty("duration", payload.substring(0, 2));
                entry.addProperty("desired_temperature", payload.substring(2, 4));
                entry.addProperty("remaining_duration", payload.substring(4, 6));
                entry.addProperty("current_temperature", payload.substring(6, 8));
                entry.addProperty("error_status", payload.substring(8, 10));
                entries.add(entry);
            } else if (pktStatus.equals("00") && type.equals("2001")) {
                for (int i = 0; i + 14 <= payload.length(); i += 14) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", String.format("%02X", i / 14 + 1));
                    entry.addProperty("day", payload.substring(i, i + 2));
                    entry.addProperty("startTime", payload.substring(i + 2, i + 10));
                    entry.addProperty("duration", payload.substring(i + 10, i + 12));
                    entry.addProperty("temperature", payload.substring(i + 12, i + 14));
                    entries.add(entry);
                }
            } else if (pktStatus.equals("00") && type.equals("1002") && !payload.isEmpty()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("time", Heaters.text(payload));
                entries.add(entry);
            }
        }
        reply.add("response", entries);
        return reply;
    }

    /** No token (the app's case) or a live session token. */
    private boolean tokenAccepted(String headerToken) {
        return headerToken == null || headerToken.isEmpty() || sessions.containsKey(headerToken);
    }

    private Map<String, JsonObject> configsOf(String account) {
        Map<String, JsonObject> map = configs.get(account);
        if (map == null) {
            map = new LinkedHashMap<>();
            configs.put(account, map);
        }
        return map;
    }

    private Set<String> usersOf(String account) {
        Set<String> set = users.get(account);
        if (set == null) {
            set = new LinkedHashSet<>();
            users.put(account, set);
        }
        return set;
    }

    private static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", text);
        return reply;
    }

    /** The member as a string, "" when it is missing or null. */
    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonArray array(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || !value.isJsonArray() ? new JsonArray() : value.getAsJsonArray();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
