/*
 * Runs a loopback HTTP proxy that the player fetches its streams through. parseStreamUrl decides
 * whether a URL goes through the proxy, opens the server socket and its acceptor thread on first
 * use, and returns a local URL that carries the real URL Base64-encoded in its first path segment.
 * Each accepted connection is served on a worker thread: serve decodes the real URL, fetches it
 * with the header set chosen by its extension, reports the byte count to the listeners, and for an
 * HLS playlist rewrites every URI to a local URL before it answers. The listeners, the header maps
 * and the port are shared between the caller's thread and the workers.
 */
package com.galvilor.sdk;

import android.content.Context;
import android.util.Base64;

import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.p2p.P2pStatisticsListener;
import com.galvilor.core.p2p.PlayerInteractor;
import com.galvilor.core.utils.HttpClientHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The P2P engine: a proxy on loopback that the player reads streams through. It fetches the
 * playlists and segments over HTTP with the headers set for their kind and reports what it
 * loads. Peers are exchanged over WebRTC, which this runtime does not have, so no peer is ever
 * found and everything comes over HTTP.
 */
public class P2pEngine {

    /**
     * Captures the quoted value of a URI attribute in an HLS tag line, for example URI="key.bin".
     */
    private static final Pattern URI_ATTRIBUTE = Pattern.compile("URI=\"([^\"]+)\"");
    /**
     * Each init replaces it, after stopping the engine it held before.
     */
    private static P2pEngine instance;

    private final P2pConfig config;
    /**
     * Copy-on-write, so workers can iterate over it while listeners are added or cleared.
     */
    private final List<P2pStatisticsListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService workers = Executors.newCachedThreadPool();
    /**
     * Each setter swaps in a fresh copy instead of changing the map in place, so a worker that
     * reads the volatile field always sees one whole map.
     */
    private volatile Map<String, String> hlsHeaders = new HashMap<>();
    private volatile Map<String, String> mp4Headers = new HashMap<>();
    private volatile Map<String, String> fileHeaders = new HashMap<>();
    /**
     * Null until the first proxied URL and again after stopP2p; it is only touched inside
     * synchronized methods.
     */
    private ServerSocket server;
    /**
     * Volatile because localUrl reads it on worker threads while they rewrite playlists.
     */
    private volatile int port;

    private P2pEngine(P2pConfig config) {
        this.config = config;
    }

    /**
     * context and token go unused. A second init stops the previous engine, which closes its
     * socket and drops its listeners, so callers have to register their listeners again.
     */
    public static synchronized P2pEngine init(Context context, String token, P2pConfig config) {
        if (instance != null) {
            instance.stopP2p();
        }
        instance = new P2pEngine(config);
        return instance;
    }

    public static synchronized P2pEngine getInstance() {
        return instance;
    }

    public void setPlayerInteractor(PlayerInteractor playerInteractor) {
        config.setPlayerInteractor(playerInteractor);
    }

    public void addP2pStatisticsListener(P2pStatisticsListener listener) {
        listeners.add(listener);
    }

    public void setHttpHeadersForHls(Map<String, String> headers) {
        hlsHeaders = new HashMap<>(headers);
    }

    public void setHttpHeadersForMp4(Map<String, String> headers) {
        mp4Headers = new HashMap<>(headers);
    }

    public void setHttpHeadersForFile(Map<String, String> headers) {
        fileHeaders = new HashMap<>(headers);
    }

    /**
     * The loopback URL that plays the stream through the engine; the URL itself when the engine
     * does not take that kind of stream (MP4 or DASH with local port -1, or an unknown kind).
     */
    public synchronized String parseStreamUrl(String url) {
        MimeType type = mimeTypeOf(url);
        // HLS has no switch of its own here; MP4 and DASH are left out by a -1 port. The proxy
        // still listens on a port the system picks, not on the configured value.
        if (!config.isP2pEnabled() || type == MimeType.Unknown
                || (type == MimeType.APPLICATION_MP4 && config.getLocalPortMp4() == -1)
                || (type == MimeType.APPLICATION_MPD && config.getLocalPortDash() == -1)) {
            return url;
        }
        try {
            if (server == null) {
                server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                port = server.getLocalPort();
                // Copied into a local so the acceptor keeps working on the socket it was started
                // with, even after stopP2p sets the field to null.
                ServerSocket socket = server;
                Thread acceptor = new Thread(() -> accept(socket), "p2p-proxy");
                // A daemon thread, so the accept loop does not keep the process alive.
                acceptor.setDaemon(true);
                acceptor.start();
            }
        } catch (IOException e) {
            // If the socket cannot be opened, the player gets the original URL back and plays it
            // directly.
            e.printStackTrace();
            return url;
        }
        // Every proxied URL makes each listener hear an empty peer list.
        for (P2pStatisticsListener listener : listeners) {
            listener.onPeers(Collections.emptyList());
        }
        return localUrl(url);
    }

    public synchronized void stopP2p() {
        try {
            if (server != null) server.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        server = null;
        listeners.clear();
    }

    static MimeType mimeTypeOf(String url) {
        String path = url.replaceAll("[?#].*$", "").toLowerCase();
        if (path.endsWith(".m3u8")) return MimeType.APPLICATION_M3U8;
        if (path.endsWith(".mpd")) return MimeType.APPLICATION_MPD;
        if (path.endsWith(".mp4") || path.endsWith(".flv")) return MimeType.APPLICATION_MP4;
        return MimeType.Unknown;
    }

    /** http://127.0.0.1:PORT/BASE64URL(url)/NAME: the name keeps the stream's extension for the player. */
    private String localUrl(String url) {
        HttpUrl parsed = HttpUrl.get(url);
        List<String> segments = parsed.pathSegments();
        return "http://127.0.0.1:" + port + "/"
                + Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)
                + "/" + segments.get(segments.size() - 1);
    }

    private void accept(ServerSocket socket) {
        // The loop ends when accept throws, which is how closing the socket in stopP2p stops this
        // thread.
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                // Each connection runs on a pooled worker; the cached pool grows when all its
                // threads are busy.
                workers.execute(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            // Only the request line is used, for example GET /<encoded>/index.m3u8 HTTP/1.1.
            String requestLine = reader.readLine();
            // Header lines are read up to the blank line that ends them, so the whole request has
            // been consumed before the answer is written.
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                // the player's own headers are replaced by the ones set for the stream
            }
            // Splitting the path /abc/index.m3u8 on '/' gives "", "abc" and "index.m3u8", so
            // parts[1] is the encoded URL and the trailing name is ignored. A missing request line
            // or a path with no segment throws, and the catch below handles it.
            String[] parts = requestLine.split(" ")[1].split("/");
            // URL_SAFE decoding accepts the unpadded text that localUrl produced.
            String url = new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
            MimeType type = mimeTypeOf(url);
            Request.Builder request = new Request.Builder().url(url);
            // Playlists get the HLS headers, MP4 and FLV get the MP4 headers, and everything else,
            // segments and DASH included, gets the file headers.
            Map<String, String> headers = type == MimeType.APPLICATION_M3U8 ? hlsHeaders : type == MimeType.APPLICATION_MP4 ? mp4Headers : fileHeaders;
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            try (Response response = HttpClientHolder.getClient().newCall(request.build()).execute()) {
                // The whole body is buffered in memory so that Content-Length can be sent; the
                // listeners get its size from before any rewrite.
                byte[] body = response.body().bytes();
                for (P2pStatisticsListener listener : listeners) {
                    listener.onHttpDownloaded(body.length);
                }
                // Only successful playlists are rewritten. The base is the final URL after
                // redirects, so relative URIs resolve against the place the playlist actually came
                // from.
                if (type == MimeType.APPLICATION_M3U8 && response.isSuccessful()) {
                    body = rewritePlaylist(response.request().url(), new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                }
                String contentType = response.header("Content-Type", "application/octet-stream");
                OutputStream out = socket.getOutputStream();
                // The reason phrase is only OK or Error, and Connection: close matches closing the
                // socket when the try block ends.
                out.write(("HTTP/1.1 " + response.code() + " " + (response.isSuccessful() ? "OK" : "Error") + "\r\nContent-Type: " + contentType
                        + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points every URI of the playlist (lines and URI="..." attributes) back at the engine.
     */
    private String rewritePlaylist(HttpUrl base, String playlist) {
        StringBuilder out = new StringBuilder();
        // Limit -1 keeps trailing empty strings, so a final newline survives: each piece gets a
        // newline back, and the one extra is cut at the end.
        for (String line : playlist.split("\n", -1)) {
            String trimmed = line.trim();
            // Blank lines are copied exactly as they were, including any \r.
            if (trimmed.isEmpty()) {
                out.append(line);
            } else if (trimmed.startsWith("#")) {
                Matcher matcher = URI_ATTRIBUTE.matcher(line);
                StringBuffer tag = new StringBuffer();
                while (matcher.find()) {
                    // quoteReplacement stops any $ or \ in the new URL from being read as a group
                    // reference.
                    matcher.appendReplacement(tag, Matcher.quoteReplacement("URI=\"" + localUrl(base.resolve(matcher.group(1)).toString()) + "\""));
                }
                matcher.appendTail(tag);
                out.append(tag);
            } else {
                // Any other line is a URI; it is trimmed, which also drops the \r of CRLF
                // playlists, then resolved against the base.
                out.append(localUrl(base.resolve(trimmed).toString()));
            }
            out.append('\n');
        }
        // Removes the one newline too many: for a playlist ending in a newline, the last piece is
        // "", so the output ends in exactly one newline again.
        return out.substring(0, out.length() - 1);
    }
}
