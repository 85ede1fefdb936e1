package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the demo home's door station (acs/acs.xml type 1, TCP port 8093), as AcsThreadVer1
 * reads it. The app sends messages "<length>:<text>": "<Register Camera="AcsCamera"/>", then
 * "<active />". From the active message on, the station sends its camera's picture every 100 ms
 * as "FRAM", the JPEG's size (4 bytes, little-endian), the JPEG (320 x 224, a bar moving one step
 * a frame) and 4 trailer bytes, until the app closes the link.
 */
public class DoorStationServer {
    private final int port;
    private ServerSocket socket;
    private final List<Socket> links = new CopyOnWriteArrayList<>();

    public DoorStationServer() {
        this(8093);
    }

    public DoorStationServer(int port) {
        this.port = port;
    }

    public DoorStationServer start() throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName(StandinHttp.HOST));
        daemon(() -> {
            try {
                while (true) {
                    Socket link = socket.accept();
                    links.add(link);
                    daemon(() -> serve(link));
                }
            } catch (IOException e) {
                // stopped
            }
        });
        return this;
    }

    public void stop() {
        for (AutoCloseable closeable : links) {
            close(closeable);
        }
        close(socket);
    }

    private void serve(Socket link) {
        try (link) {
            InputStream input = link.getInputStream();
            String message;
            do {
                message = read(input);
            } while (message != null && !message.startsWith("<active"));
            if (message == null) {
                return;
            }
            OutputStream output = link.getOutputStream();
            for (int frame = 0; ; frame++) {
                byte[] jpeg = StandinHttp.jpeg(320, 224, 0x8C6446, frame);
                output.write(ByteBuffer.allocate(jpeg.length + 12).order(ByteOrder.LITTLE_ENDIAN)
                        .put("FRAM".getBytes(StandardCharsets.US_ASCII)).putInt(jpeg.length).put(jpeg).putInt(0).array());
                output.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // link closed
        } finally {
            links.remove(link);
        }
    }

    /**
     * One message "<length>:<text>"; null at the end of the stream.
     */
    private static String read(InputStream input) throws IOException {
        int length = 0;
        for (int c = input.read(); c != ':'; c = input.read()) {
            if (c == -1) {
                return null;
            }
            length = c >= '0' && c <= '9' ? length * 10 + c - '0' : length;
        }
        byte[] text = input.readNBytes(length);
        return text.length < length ? null : new String(text, StandardCharsets.UTF_8);
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "standin-door-station");
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            // already closed
        }
    }
}
