package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * What the HTTP stand-ins of the outside devices share: the server on 127.0.0.1, parameters,
 * replies, multipart bodies and the pictures they serve.
 */
final class StandinHttp {
    static final String HOST = "127.0.0.1";
    static final String JSON = "application/json; charset=utf-8";

    private StandinHttp() {
    }

    /**
     * A started server on HOST:port, handling each request on a daemon thread of its own.
     */
    static HttpServer start(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "standin-http-" + port);
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    /**
     * "a=1&b=x+y" to {a: 1, b: "x y"}. With plusIsSpace false a "+" stays "+" (the cloud
     * service's unencoded phone numbers).
     */
    static Map<String, String> decode(String raw, boolean plusIsSpace) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            map.put(unescape(parts[0], plusIsSpace), parts.length < 2 ? "" : unescape(parts[1], plusIsSpace));
        }
        return map;
    }

    private static String unescape(String text, boolean plusIsSpace) {
        return URLDecoder.decode(plusIsSpace ? text : text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /**
     * The query's parameters, then those of a form-encoded body.
     */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> map = decode(exchange.getRequestURI().getRawQuery(), true);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            map.putAll(decode(body(exchange), true));
        }
        return map;
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One part of a multipart/form-data body: filename is null for a plain field.
     */
    static class Part {
        String name, filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /**
     * The parts of a multipart/form-data request whose body is data, in order; none for another
     * body.
     */
    static List<Part> multipart(HttpExchange exchange, byte[] data) throws IOException {
        List<Part> parts = new ArrayList<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            return parts;
        }
        // a line break in front, so that the first boundary looks like the others
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
        all.write(data);
        byte[] body = all.toByteArray();
        byte[] boundary = ("\r\n--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            start += boundary.length;
            int headersEnd = indexOf(body, blank, start);
            int end = headersEnd < 0 ? -1 : indexOf(body, boundary, headersEnd + 4);
            if (end < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = attribute(headers, "name");
            part.filename = attribute(headers, "filename");
            part.data = Arrays.copyOfRange(body, headersEnd + 4, end);
            parts.add(part);
            start = end;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        Matcher matcher = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i + pattern.length <= data.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A width x height JPEG filled with rgb and a lighter bar whose place moves with mark, so
     * that successive frames differ; its centre is never black.
     */
    static byte[] jpeg(int width, int height, int rgb, int mark) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(new Color(rgb).brighter());
        graphics.fillRect(Math.floorMod(mark * 8, width), 0, Math.max(4, width / 16), height);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
