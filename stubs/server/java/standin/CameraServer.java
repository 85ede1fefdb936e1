package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the demo home's JPEG and MJPEG cameras (camera/camera.xml, port 8092): GET
 * /snapshot/<id>.jpg with Basic credentials admin:admin gives the camera's current still
 * (CameraJPEGView polls it about every 100 ms), each a new frame: a picture in the camera's colour
 * with a bar that moves one step per frame served. GET /mjpeg/<id>, with the same credentials,
 * streams those frames (multipart/x-mixed-replace). Wrong or no credentials: 401. The app's
 * camera code sends no pan, tilt or zoom requests, so there are none to answer.
 */
public class CameraServer {
    private static final String CREDENTIALS = "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8));
    private static final Pattern SNAPSHOT = Pattern.compile("/snapshot/(\\d+)\\.jpg"), STREAM = Pattern.compile("/mjpeg/(\\d+)");
    private static final int[] COLOURS = {0x6E5A82, 0x3C78B4, 0x4B9650, 0xB4783C};

    private final int port;
    private HttpServer server;
    /**
     * Frames served by camera id.
     */
    private final Map<Integer, Integer> frames = new HashMap<>();

    public CameraServer() {
        this(8092);
    }

    public CameraServer(int port) {
        this.port = port;
    }

    public CameraServer start() throws IOException {
        server = StandinHttp.start(port, this::handle);
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Matcher matcher = SNAPSHOT.matcher(path);
            boolean stream = !matcher.matches() && (matcher = STREAM.matcher(path)).matches();
            if (!matcher.matches() || !exchange.getRequestMethod().equals("GET")) {
                StandinHttp.reply(exchange, 404, "text/plain", "not found");
            } else if (!CREDENTIALS.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
                StandinHttp.reply(exchange, 401, "text/plain", "unauthorized");
            } else {
                int id = Integer.parseInt(matcher.group(1));
                if (stream) {
                    stream(exchange, id);
                } else {
                    StandinHttp.reply(exchange, 200, "image/jpeg", frame(id));
                }
            }
        }
    }

    private byte[] frame(int id) {
        int frame;
        synchronized (frames) {
            frame = frames.merge(id, 1, Integer::sum);
        }
        return StandinHttp.jpeg(640, 360, COLOURS[id % COLOURS.length], frame);
    }

    /**
     * The camera's frames, five a second, each a part with its Content-Type and Content-Length,
     * until the app closes the link or the server stops (the write fails).
     */
    private void stream(HttpExchange exchange, int id) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
        exchange.sendResponseHeaders(200, 0);
        OutputStream output = exchange.getResponseBody();
        try {
            while (true) {
                byte[] jpeg = frame(id);
                output.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                output.write(jpeg);
                output.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                output.flush();
                Thread.sleep(200);
            }
        } catch (InterruptedException e) {
            // the server's thread is ended
        }
    }
}
