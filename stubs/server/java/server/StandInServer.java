/*
 * Stand-in for the app's servers (its API host, the multiplay host at a fixed IP, the ROM mirrors,
 * the image host, the FAQ and ad pages, and a public-IP echo service), which cannot be reached from
 * here. One HTTP server on 127.0.0.1; the app reaches it through the standard HTTP proxy setting,
 * so it sees each request's absolute URL and answers by its path from the files in
 * stubs/server/data and from what it was told during the run. Nothing is kept after the run.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Requests are routed in handle: first the public-IP echo host, then API calls through api by the
 * file name of a .php path, then static files mapped by fileFor. Unknown API names and missing
 * files give 404, and JSON errors give 500. Counters and registrations live in the public fields,
 * which the caller can read, or add to through registerDevice, while the run goes on.
 */
public class StandInServer {
    public static final String DATA_DIR = "stubs/server/data";
    private static final String IP_ECHO_HOST = "api.ipify.org";

    private final HttpServer http;
    private final File data;

    /**
     * settings.json: the version check's answer, the public address this machine is seen under, and
     * whether the public-IP echo service is down (ipEchoDown).
     */
    public final JSONObject settings;
    /** Plays counted per game id, on top of each game's game_cnt. */
    public final Map<Integer, Integer> playCounts = new ConcurrentHashMap<>();
    public final Map<String, Long> lastLogins = new ConcurrentHashMap<>();
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    public final List<String> reportedRoms = Collections.synchronizedList(new ArrayList<>());
    /** Registered devices by uuid: their local and public addresses. */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    public final List<Map<String, String>> multiplayMessages = Collections.synchronizedList(new ArrayList<>());
    /** Every request seen, as host + path. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StandInServer(File data) throws IOException, JSONException {
        this.data = data;
        settings = new JSONObject(read("settings.json"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static StandInServer start() throws IOException, JSONException {
        return new StandInServer(new File(DATA_DIR));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a device as app.multiplay.info.php does, e.g. a friend's phone. */
    public void registerDevice(String uuid, String publicIp, String localIp) throws JSONException {
        devices.put(uuid, new JSONObject().put("public_ip", publicIp).put("local_ip", localIp));
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        requests.add(uri.getHost() + path);
        try {
            Map<String, String> form = parseForm(exchange);
            if (IP_ECHO_HOST.equals(uri.getHost())) {
                if (settings.optBoolean("ipEchoDown")) {
                    send(exchange, 503, "text/plain", new byte[0]);
                    return;
                }
                send(exchange, 200, "text/plain; charset=utf-8", settings.getString("publicIp").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".php")) {
                JSONObject answer = api(path.substring(path.lastIndexOf('/') + 1), form);
                if (answer == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                File file = fileFor(path);
                if (file != null && file.isFile()) {
                    send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(String name, Map<String, String> form) throws JSONException, IOException {
        JSONObject ok = new JSONObject().put("result_code", "0000");
        switch (name) {
            case "app.version.check.zoom.php":
                for (String key : new String[]{"isCheck", "nowVersionCode", "packageName", "adFullCnt",
                        "adFullCoinCnt", "adBannerUse", "gameListVersion"}) {
                    ok.put(key, settings.get(key));
                }
                return ok;
            case "app.gamelist.romlength.php":
                JSONArray games = games(false);
                return ok.put("all_total", String.valueOf(games.length())).put("list", games);
            case "app.adlist.zoom.php":
                return ok.put("list", games(true));
            case "app.game.count.update.zoom.php":
                playCounts.merge(Integer.parseInt(form.get("game_id")), 1, Integer::sum);
                return ok;
            case "app.last.login.update.php":
                lastLogins.put(form.get("uuid"), System.currentTimeMillis());
                return ok;
            case "app.pushToken.php":
                pushTokens.put(form.get("push_uuid"), form.get("push_token_id"));
                return ok;
            case "app.romfile.save.php":
                reportedRoms.add(form.get("game_rom"));
                return ok;
            case "app.multiplay.info.php":
                String seen = settings.getString("publicIp");
                registerDevice(form.get("multi_uuid"), seen, form.get("multi_local_ip"));
                return ok.put("multi_public_ip", seen);
            case "app.multiplay.request.php":
                for (Map.Entry<String, JSONObject> device : devices.entrySet()) {
                    if (!device.getKey().equals(form.get("uuid"))
                            && device.getValue().getString("public_ip").equals(form.get("public_ip"))) {
                        return ok.put("friend_uuid", device.getKey());
                    }
                }
                return new JSONObject().put("result_code", "1001").put("friend_uuid", "");
            case "app.multiplay.doing.message.php":
                multiplayMessages.add(form);
                return ok;
            default:
                return null;
        }
    }

    /** The games of games.json, either the house ads or the rest, with game_cnt as counted. */
    private JSONArray games(boolean ads) throws JSONException, IOException {
        JSONArray all = new JSONArray(read("games.json"));
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject game = all.getJSONObject(i);
            if (game.getString("game_rom").contains("oldgame_ad") != ads) continue;
            game.put("game_cnt", game.getLong("game_cnt") + playCounts.getOrDefault(game.getInt("game_id"), 0));
            result.put(game);
        }
        return result;
    }

    /** ROMs on every mirror host, game images, the FAQ page and the ad pages, from the data folder. */
    private File fileFor(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.isEmpty() || name.startsWith(".")) return null;
        if (path.contains("/zips_m/")) return new File(data, "roms/" + name);
        if (path.startsWith("/img/")) return new File(data, "img/" + name);
        if (path.startsWith("/ad/")) return new File(data, "ad/" + name);
        if (path.equals("/app_faq.html")) return new File(data, name);
        return null;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        for (String text : new String[]{body, query}) {
            if (text == null || text.isEmpty()) continue;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
