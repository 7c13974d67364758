// Stands in for the app's backend (not served): a small HTTP server on 127.0.0.1 that answers the
// REST API the app's NetworkService calls (under /v1/), from the data set in stubs/data, and serves
// the pictures (/images/) and media files (/media/) that data names. Used in-process by the
// device and the tests, or run alone with main().
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The stand-in API server. Every API answer is HTTP 200 with the envelope
 * {@code {code, loadmore, data}}; state lives in memory, so a fresh server has
 * fresh state (no tokens, no users).
 */
public final class ApiServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final HttpServer http;
    private final ExecutorService executor;
    private final String origin;
    private final Catalog catalog;
    private final Backend backend;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** While true the media host refuses its files (403), as one that denies them for a while. */
    private volatile boolean mediaRefused;
    /** While true every API call fails (HTTP 503), as a server or network that is down for a while. */
    private volatile boolean apiDown;

    private ApiServer(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        catalog = Catalog.load(Catalog.findDataDir(), System.currentTimeMillis());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        origin = "http://127.0.0.1:" + http.getAddress().getPort();
        backend = new Backend(catalog, origin);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "api-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    /** The app's base URL for this server, e.g. {@code http://127.0.0.1:8080/v1/}. */
    public String baseUrl() {
        return origin + "/v1/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Every media URL this server hands out (absolute, as in videos/stream), with the duration in
     * milliseconds a phone's decoder would report for it: the video's duration in the data.
     */
    public Map<String, Integer> mediaDurationsMs() {
        Map<String, Integer> durations = new LinkedHashMap<>();
        for (Catalog.Video v : catalog.videos) {
            for (String quality : v.qualities()) {
                durations.put(backend.media(v, quality), v.sec * 1000);
            }
        }
        return Collections.unmodifiableMap(durations);
    }

    /** The API paths asked for so far, oldest first (e.g. {@code home/indexv2}). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Publishes a release of the app (the data's latest version), e.g. {@code 1.1}. */
    public void release(String version) {
        backend.release(version);
    }

    /** Publishes a new ads popup, shown again to every device: its action code and link (see app.json). */
    public void popup(String action, String link) {
        backend.popup(action, link);
    }

    /** The media host refuses its files (HTTP 403 Forbidden) from now on, or serves them again. */
    public void refuseMedia(boolean refuse) {
        mediaRefused = refuse;
    }

    /** The API fails every call from now on (HTTP 503 Service Unavailable), or answers again. */
    public void apiDown(boolean down) {
        apiDown = down;
    }

    /** Runs the server alone: {@code java server.ApiServer [port]} (default: a free port). */
    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in API server: " + server.baseUrl());
    }

    //--- dispatch --------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/v1/")) {
                requests.add(path.substring(4));
                if (apiDown) {
                    send(exchange, 503, "text/plain", new byte[0]);
                } else {
                    api(exchange, path.substring(4), body);
                }
            } else if (path.startsWith("/images/")) {
                image(exchange, path.substring(8));
            } else if (path.startsWith("/media/")) {
                media(exchange, path.substring(7));
            } else {
                notFound(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String rawPath, byte[] body) throws IOException {
        List<String> path = new ArrayList<>();
        for (String segment : rawPath.split("/", -1)) {
            path.add(decode(segment.replace("+", "%2B")));
        }
        Map<String, String> form = "POST".equals(exchange.getRequestMethod())
                ? params(new String(body, StandardCharsets.UTF_8)) : Collections.emptyMap();
        Backend.Request request = new Backend.Request(exchange.getRequestMethod(), path,
                params(exchange.getRequestURI().getRawQuery()), form);
        JsonObject envelope;
        try {
            envelope = backend.handle(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope = new JsonObject();
            envelope.addProperty("code", 105); // SYSTEM_ERROR
            envelope.addProperty("loadmore", false);
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    /** x-www-form-urlencoded pairs (query or body); the first of a repeated name wins. */
    private static Map<String, String> params(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                result.putIfAbsent(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return result;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    //--- files -----------------------------------------------------------------------------------

    /**
     * /images/&lt;name&gt;.png, where name may end in _150, _460 or _750 (the app's size suffixes):
     * the same picture, a small PNG of one colour derived from the base name.
     */
    private void image(HttpExchange exchange, String file) throws IOException {
        String base = file.endsWith(".png") ? file.substring(0, file.length() - 4).replaceFirst("_(150|460|750)$", "") : "";
        if (!catalog.imageNames.contains(base)) {
            notFound(exchange);
            return;
        }
        send(exchange, 200, "image/png", images.computeIfAbsent(base, ApiServer::png));
    }

    private static byte[] png(String base) {
        int hash = base.hashCode();
        int rgb = Color.HSBtoRGB(((hash >>> 8) & 0xffff) / 65536f, 0.35f + (hash & 0x3f) / 128f,
                0.55f + ((hash >>> 24) & 0x3f) / 192f);
        boolean square = base.startsWith("a_") || base.startsWith("app_");
        int width = square ? 96 : 160, height = square ? 96 : 90;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * /media/&lt;videoId&gt;_&lt;quality&gt;.mp4: a few KB of deterministic bytes behind an MP4
     * header (nothing plays them); a range from a byte on (206) continues a download.
     */
    private void media(HttpExchange exchange, String file) throws IOException {
        int sep = file.lastIndexOf('_');
        Catalog.Video video = sep > 0 && file.endsWith(".mp4") ? catalog.videoById.get(file.substring(0, sep)) : null;
        String quality = sep > 0 && file.endsWith(".mp4") ? file.substring(sep + 1, file.length() - 4) : "";
        if (video == null || !video.qualities().contains(quality)) {
            notFound(exchange);
            return;
        }
        if (mediaRefused) {
            send(exchange, 403, "text/plain; charset=utf-8", "Forbidden".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = mediaBytes(file, 1024 * Integer.parseInt(quality.replace("p", "")) / 120, video.sec * 1000);
        int length = body.length, start = 0, status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            start = (int) Math.min(length, Long.parseLong(m.group(1)));
            if (start == length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(exchange, 416, "video/mp4", new byte[0]);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        send(exchange, status, "video/mp4", Arrays.copyOfRange(body, start, length));
    }

    /**
     * An ftyp box, a moov box whose mvhd gives the duration (timescale 1000, so milliseconds; a
     * decoder reads it there), then an mdat box of pseudo-random bytes seeded by the file name.
     */
    private static byte[] mediaBytes(String name, int size, int durationMs) {
        byte[] body = new byte[size];
        new Random(name.hashCode()).nextBytes(body);
        ByteBuffer head = ByteBuffer.wrap(body);
        head.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        head.putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII)).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII));
        head.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs).putInt(0x10000).putShort((short) 0x100);
        head.put(new byte[10]).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x40000000);
        head.put(new byte[24]).putInt(2);
        head.putInt(size - head.position()).put("mdat".getBytes(StandardCharsets.US_ASCII));
        return body;
    }
}
