// Stand-in for the ad server the SDK talks to, which can't be had here: a small HTTP server on
// 127.0.0.1 that answers from the data file adserver-data.json beside this class.
package org.tellevo.ads.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Every JSON answer uses the envelope {"success", "msg", "data"}.
 * <ul>
 * <li>GET /app/init?app_id=…: the config of a known app, else success false.</li>
 * <li>POST /app/rtb: the bids for the request's ad unit (for in-stream, the ad tag's "iu"), else
 * success false.</li>
 * <li>POST /beesads/trace/app/h5: records the event body and acknowledges it.</li>
 * <li>GET of any other path (trackers, images, pages): recorded; a path listed under "files" is
 * answered with that file.</li>
 * </ul>
 * "{server}" in the data stands for this server's base URL.
 */
public final class AdServerStandIn {

    private static final String IN_STREAM_TYPE = "6";

    private final HttpServer server;
    private final String baseUrl;
    private final JSONObject data;
    private final List<String> bidRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean available = true;

    private AdServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            data = new JSONObject(readData().replace("{server}", baseUrl));
        } catch (JSONException e) {
            throw new IOException("adserver-data.json is not valid JSON", e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port. */
    public static AdServerStandIn start() throws IOException {
        return new AdServerStandIn(0);
    }

    /** Starts the server for a person: the port is the first argument (default 8080). */
    public static void main(String[] args) throws IOException {
        AdServerStandIn standIn = new AdServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Ad server stand-in at " + standIn.getUrl());
        System.out.println("Start the SDK with -Dwgt.bid.server=" + standIn.getUrl()
                + " -Dwgt.event.server=" + standIn.getUrl());
    }

    public String getUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** While unavailable, every request is answered 503, as in an outage. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** The bodies of the bid requests received, in order. */
    public List<String> getBidRequests() {
        return snapshot(bidRequests);
    }

    /** The bodies of the events received, in order. */
    public List<String> getEvents() {
        return snapshot(events);
    }

    /** Every other GET received, as path with query, in order. */
    public List<String> getHits() {
        return snapshot(hits);
    }

    private static List<String> snapshot(List<String> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!available) {
                send(exchange, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (!post && "/app/init".equals(path)) {
                answerInit(exchange);
            } else if (post && "/app/rtb".equals(path)) {
                bidRequests.add(body);
                answerBid(exchange, new JSONObject(body));
            } else if (post && "/beesads/trace/app/h5".equals(path)) {
                events.add(body);
                new JSONObject(body);
                sendJson(exchange, true, "ok", new JSONObject());
            } else {
                hits.add(exchange.getRequestURI().toString());
                answerFile(exchange, path);
            }
        } catch (JSONException e) {
            sendJson(exchange, false, "Bad request: " + e.getMessage(), null);
        } finally {
            exchange.close();
        }
    }

    private void answerInit(HttpExchange exchange) throws IOException, JSONException {
        String appId = query(exchange.getRequestURI(), "app_id");
        JSONObject app = appId == null ? null : data.getJSONObject("apps").optJSONObject(appId);
        if (app == null) {
            sendJson(exchange, false, "Unknown app: " + appId, null);
        } else {
            sendJson(exchange, true, "ok", app);
        }
    }

    private void answerBid(HttpExchange exchange, JSONObject request) throws IOException, JSONException {
        JSONObject ad = request.optJSONObject("ad");
        String unit = ad == null ? null : ad.optString("id", null);
        if (unit != null && IN_STREAM_TYPE.equals(ad.optString("type"))) {
            unit = query(URI.create(unit), "iu");
        }
        JSONArray bids = unit == null ? null : data.getJSONObject("bids").optJSONArray(unit);
        if (bids == null) {
            sendJson(exchange, false, "No bid for ad unit: " + unit, null);
            return;
        }
        JSONObject answer = new JSONObject();
        answer.put("id", request.optString("id"));
        answer.put("cur", "USD");
        answer.put("bids", bids);
        sendJson(exchange, true, "ok", answer);
    }

    private void answerFile(HttpExchange exchange, String path) throws IOException {
        JSONObject files = data.optJSONObject("files");
        JSONObject file = files == null ? null : files.optJSONObject(path);
        if (file == null) {
            send(exchange, 200, "text/html", "<html><body></body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, file.optString("type"), Base64.getDecoder().decode(file.optString("base64")));
        }
    }

    private static String query(URI uri, String key) {
        String rawQuery = uri.getRawQuery();
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && key.equals(pair.substring(0, eq))) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void sendJson(HttpExchange exchange, boolean success, String msg, JSONObject payload)
            throws IOException {
        JSONObject envelope = new JSONObject();
        try {
            envelope.put("success", success);
            envelope.put("msg", msg);
            envelope.put("data", payload == null ? JSONObject.NULL : payload);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readData() throws IOException {
        try (InputStream in = AdServerStandIn.class.getResourceAsStream("adserver-data.json")) {
            if (in == null) {
                throw new IOException("adserver-data.json is missing");
            }
            return read(in);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
