package com.ubdata.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.weltevel.baselib.api.UBEDCryUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend, on loopback: it serves the API from the plain JSON reply files
 * of its data folder (read anew for every request), encrypted the way UBEDCryUtils decrypts, and
 * the folder's static files (playlists, segments, images, the update package). login.json may
 * name a ub_code that requests must carry (else return_code "98") and blocked_hosts that answer
 * 403. It keeps every request it gets, feedback included.
 */
public class Backend {

    /** One request: its path with the query, and its headers (names in lower case). */
    public static class Hit {
        public final String path;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Hit(String path) {
            this.path = path;
        }
    }

    public static final int PORT = 18080;
    public volatile Path dataDir;
    public final List<Hit> hits = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public Backend(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests whose path starts with the prefix. */
    public List<Hit> hits(String prefix) {
        List<Hit> found = new ArrayList<>();
        synchronized (hits) {
            for (Hit hit : hits) {
                if (hit.path.startsWith(prefix)) found.add(hit);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Hit hit = new Hit(exchange.getRequestURI().toString());
        exchange.getRequestHeaders().forEach((name, values) -> hit.headers.put(name, values.get(0)));
        hits.add(hit);
        try {
            JsonObject login = json("login.json").getAsJsonObject();
            String host = hit.headers.getOrDefault("Host", "");
            for (JsonElement blocked : login.getAsJsonArray("blocked_hosts")) {
                if (host.equals(blocked.getAsString())) {
                    send(exchange, 403, "text/plain", new byte[0]);
                    return;
                }
            }
            String ubCode = login.get("ub_code").getAsString();
            if (path.startsWith("/api/") && !ubCode.isEmpty() && !ubCode.equals(hit.headers.get("ubCode"))) {
                reply(exchange, "{\"return_code\":\"98\",\"return_txt\":\"UB code required\"}");
            } else if (path.startsWith("/api/login/")) {
                reply(exchange, login.toString());
            } else if (path.equals("/api/channel/list")) {
                reply(exchange, json("channels.json").toString());
            } else if (path.equals("/api/channel/play")) {
                reply(exchange, playReply(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if (path.equals("/api/icode")) {
                reply(exchange, json("icode.json").toString());
            } else if (path.equals("/api/feedback")) {
                reply(exchange, "{\"return_code\":\"99\",\"return_txt\":\"ok\"}");
            } else if (path.equals("/oss/hosts")) {
                reply(exchange, json("oss.json").toString());
            } else {
                Path file = dataDir.resolve(path.substring(1)).normalize();
                if (file.startsWith(dataDir) && Files.isRegularFile(file)) {
                    send(exchange, 200, contentType(file.toString()), Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The reply of play.json for the channel id inside the encrypted request. */
    private String playReply(String body) throws IOException {
        JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
        JsonObject request = JsonParser.parseString(UBEDCryUtils.aesDecrypt(envelope.get("sign").getAsString(), envelope.get("iv").getAsString())).getAsJsonObject();
        JsonElement channel = json("play.json").getAsJsonObject().get(request.get("id").getAsString());
        return channel != null ? channel.toString() : "{\"return_code\":\"-1\",\"return_txt\":\"no such channel\"}";
    }

    private JsonElement json(String name) throws IOException {
        return new Gson().fromJson(Files.readString(dataDir.resolve(name)), JsonElement.class);
    }

    private void reply(HttpExchange exchange, String json) throws Exception {
        send(exchange, 200, "application/json; charset=utf-8", UBEDCryUtils.aesEncrypt(json).getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String name) {
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".ts")) return "video/mp2t";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.close();
            return;
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the backend on its data folder (the first argument, else stubs/data) until stopped. */
    public static void main(String[] args) throws IOException {
        new Backend(Path.of(args.length > 0 ? args[0] : "stubs/data").toAbsolutePath(), PORT);
        System.out.println("backend on http://127.0.0.1:" + PORT);
    }
}
