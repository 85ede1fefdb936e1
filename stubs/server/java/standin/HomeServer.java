package standin;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.network.EncryptService;
import com.braverex.util.Xml;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the home server (the controller the app finds, downloads its home from and keeps a
 * live link with), for runs and tests on this machine. Every socket is bound to 127.0.0.1:
 * UDP discovery (25252), HTTP home data, passwords and photos (8080), the encrypted sync session
 * (27328) and music v1 uploads (8989). The home itself is kept in memory by HomeState.
 * Started by main() (settings from system properties, see HomeServer()) or by a test:
 * {@code new HomeServer(...).start()} ... {@code stop()}.
 */
public class HomeServer {
    public static final String HOST = "127.0.0.1";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

    private final File home;
    private final File photos;
    private final List<String> folders;
    private final int udpPort, syncPort, uploadPort;
    private int httpPort;
    private final EncryptService encryptService = new EncryptService();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Timer timer = new Timer("standin-heartbeat", true);
    private byte[] zip;
    private DatagramSocket udp;
    private HttpServer http;
    private ServerSocket sync, upload;
    public final HomeState state;

    /**
     * Settings from system properties: standin.home (the demo home, default src/main/assets/home),
     * standin.pin (1234), standin.folders (comma-separated data folders, default home),
     * standin.photos (folder of security photos, default none), standin.udpPort (25252),
     * standin.httpPort (8080), standin.syncPort (27328), standin.uploadPort (8989).
     */
    public HomeServer() {
        this(new File(System.getProperty("standin.home", "src/main/assets/home")),
                System.getProperty("standin.pin", "1234"),
                Integer.getInteger("standin.udpPort", 25252), Integer.getInteger("standin.httpPort", 8080),
                Integer.getInteger("standin.syncPort", 27328), Integer.getInteger("standin.uploadPort", 8989),
                System.getProperty("standin.photos") == null ? null : new File(System.getProperty("standin.photos")),
                System.getProperty("standin.folders", "home").split(","));
    }

    /**
     * httpPort 0 takes a free port (announced in discovery, see getHttpPort()). photos may be null.
     */
    public HomeServer(File home, String pin, int udpPort, int httpPort, int syncPort, int uploadPort,
                      File photos, String... folders) {
        this.home = home;
        this.photos = photos;
        this.folders = Arrays.asList(folders);
        this.udpPort = udpPort;
        this.httpPort = httpPort;
        this.syncPort = syncPort;
        this.uploadPort = uploadPort;
        state = new HomeState(this, home, pin);
    }

    public static void main(String[] args) throws Exception {
        HomeServer server = new HomeServer().start();
        System.out.printf("Home server stand-in on %s: discovery udp %d, http %d, sync %d, upload %d, folders %s, PIN %s%n",
                HOST, server.udpPort, server.httpPort, server.syncPort, server.uploadPort, server.folders, server.state.pin);
        Thread.currentThread().join();
    }

    public HomeServer start() throws IOException {
        loadKey();
        zip = zip(home);
        InetAddress host = InetAddress.getByName(HOST);
        udp = new DatagramSocket(new InetSocketAddress(host, udpPort));
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        http.createContext("/", this::http);
        http.start();
        httpPort = http.getAddress().getPort();
        sync = new ServerSocket(syncPort, 50, host);
        upload = new ServerSocket(uploadPort, 50, host);
        loop("standin-discovery", this::discovery);
        loop("standin-sync", () -> {
            Session session = new Session(sync.accept());
            sessions.add(session);
            session.start();
        });
        loop("standin-upload", () -> {
            Socket socket = upload.accept();
            daemon("standin-song", () -> receiveSong(socket));
        });
        // The app drops a link that is silent for 5 s; it ignores "<update/>"
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                broadcast("<update/>");
            }
        }, 2000, 2000);
        return this;
    }

    public void stop() {
        timer.cancel();
        if (http != null) {
            http.stop(0);
        }
        for (AutoCloseable closeable : new AutoCloseable[]{udp, sync, upload}) {
            close(closeable);
        }
        for (Session session : sessions) {
            close(session.socket);
        }
    }

    public int getHttpPort() {
        return httpPort;
    }

    /**
     * Sends a frame to every connected app.
     */
    void broadcast(String xml) {
        for (Session session : sessions) {
            session.send(xml);
        }
    }

    /**
     * Sends a frame to the apps registered with this client key.
     */
    void sendTo(String clientKey, String xml) {
        for (Session session : sessions) {
            if (clientKey.equals(session.clientKey)) {
                session.send(xml);
            }
        }
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /**
     * The app's EncryptService reads sync/key.xml of ApplicationService.homeFolder, so that folder
     * points at the demo home for the moment of loading.
     */
    private void loadKey() throws IOException {
        String homeFolder = ApplicationService.homeFolder;
        ApplicationService.homeFolder = home.getAbsolutePath() + "/";
        try {
            encryptService.loadKey();
            encryptService.encrypt(new byte[16]);
        } catch (Exception e) {
            throw new IOException("no usable " + EncryptService.KEY_FILE + " in " + home, e);
        } finally {
            ApplicationService.homeFolder = homeFolder;
        }
    }

    /**
     * Answers ServerFinder's request with one reply per data folder, as ReceiveThread reads it.
     */
    private void discovery() throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[512], 512);
        udp.receive(packet);
        if (!new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).contains("get:devices")) {
            return;
        }
        for (String folder : folders) {
            byte[] reply = String.format(Locale.US, "{\"device\":\"smh\",\"ip\":\"%s\",\"port\":%d,\"protocol\":\"http\",\"folder\":\"%s\"}",
                    HOST, httpPort, folder).getBytes(StandardCharsets.UTF_8);
            udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
        }
    }

    /**
     * /home.zip (folder "home") and /folder/home.zip: 404 for an unknown folder, 401 unless both
     * the Basic credentials admin:PIN and the Password parameter (when given) carry the PIN.
     * /checkpassword and /changepassword: 200 or 401. /photo/photo.xml and /photo/name.
     */
    private void http(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length < 2 ? "" : URLDecoder.decode(parts[1], "UTF-8"));
        }
        int code = 404;
        byte[] body = new byte[0];
        if (path.endsWith("/home.zip")) {
            String folder = path.length() > 10 ? path.substring(1, path.length() - 9) : "home";
            String credentials = "Basic " + Base64.getEncoder().encodeToString(("admin:" + state.pin).getBytes(StandardCharsets.UTF_8));
            if (!folders.contains(folder)) {
                code = 404;
            } else if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    || (query.containsKey("Password") && !query.get("Password").equals(state.pin))) {
                code = 401;
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"home\"");
            } else {
                code = 200;
                body = zip;
            }
        } else if (path.equals("/checkpassword")) {
            code = state.checkPin(query.get("oldPassword")) ? 200 : 401;
        } else if (path.equals("/changepassword")) {
            code = state.changePin(query.get("oldPassword"), query.get("newPassword")) ? 200 : 401;
        } else if (path.equals("/photo/photo.xml")) {
            StringBuilder xml = new StringBuilder("<photos>");
            for (String name : photoNames()) {
                xml.append("<item name=\"").append(HomeState.escape(name)).append("\"/>");
            }
            code = 200;
            body = xml.append("</photos>").toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/photo/") && photoNames().contains(path.substring(7))) {
            code = 200;
            body = Files.readAllBytes(new File(photos, path.substring(7)).toPath());
        }
        if (code != 200) {
            body = ("HTTP " + code).getBytes(StandardCharsets.UTF_8);
        }
        // A fixed length, so the app gets Content-Length (LoadHomeThread needs it)
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    private List<String> photoNames() {
        String[] names = photos == null ? null : photos.list();
        List<String> list = new ArrayList<>(Arrays.asList(names == null ? new String[0] : names));
        list.sort(null);
        return list;
    }

    /**
     * Music v1 upload (music/UploadAsyncTask): a line "/Media/<file name>", then the file's bytes
     * until the app closes the socket. The song joins the media list; the bytes are not kept.
     */
    private void receiveSong(Socket socket) {
        try (InputStream input = new BufferedInputStream(socket.getInputStream())) {
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            int c;
            while ((c = input.read()) != -1 && c != '\n') {
                header.write(c);
            }
            long size = 0;
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = input.read(buffer)) != -1; ) {
                size += n;
            }
            String path = header.toString("UTF-8");
            if (c == '\n' && size > 0) {
                state.addSong(path.substring(path.lastIndexOf('/') + 1), path);
            }
        } catch (IOException e) {
            // upload broken off
        } finally {
            close(socket);
        }
    }

    private interface Step {
        void run() throws IOException;
    }

    /**
     * Runs step again and again on a daemon thread until it throws (its socket closed).
     */
    private static void loop(String name, Step step) {
        daemon(name, () -> {
            try {
                while (true) {
                    step.run();
                }
            } catch (IOException e) {
                // socket closed
            }
        });
    }

    private static void daemon(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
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

    /**
     * The demo home as the app unpacks it: paths relative to the home folder, each folder's entry
     * before its files.
     */
    private static byte[] zip(File home) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream output = new ZipOutputStream(bytes)) {
            addToZip(output, home, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream output, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IOException("no home folder " + folder);
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = prefix + file.getName();
            output.putNextEntry(new ZipEntry(file.isDirectory() ? name + "/" : name));
            if (file.isFile()) {
                Files.copy(file.toPath(), output);
            }
            output.closeEntry();
            if (file.isDirectory()) {
                addToZip(output, file, name + "/");
            }
        }
    }

    /**
     * One app's sync link: frames "<length>:<bytes>" both ways, each frame encrypted as SyncSession
     * does it: AES of SHA1(content) + content, content = 25-character time prefix + XML + zero
     * padding to a multiple of 16.
     */
    class Session extends Thread {
        final Socket socket;
        private final OutputStream output;
        private String lastTime = "";
        private int counter;
        /**
         * The key of the client registered on this link.
         */
        String clientKey;

        Session(Socket socket) throws IOException {
            super("standin-session");
            setDaemon(true);
            this.socket = socket;
            output = socket.getOutputStream();
        }

        @Override
        public void run() {
            try (InputStream input = new BufferedInputStream(socket.getInputStream())) {
                while (true) {
                    String length = "";
                    int c;
                    while ((c = input.read()) != ':') {
                        if (c == -1) {
                            return;
                        }
                        if (c >= '0' && c <= '9') {
                            length += (char) c;
                        }
                    }
                    byte[] data = input.readNBytes(length.isEmpty() ? 0 : Integer.parseInt(length));
                    String text = decrypt(data);
                    if (text != null) {
                        for (String reply : state.handle(new Xml(text), this)) {
                            send(reply);
                        }
                    }
                }
            } catch (IOException | NumberFormatException e) {
                // link closed
            } finally {
                sessions.remove(this);
                close(socket);
            }
        }

        synchronized void send(String xml) {
            String time = now();
            counter = time.equals(lastTime) ? counter + 1 : 0;
            lastTime = time;
            byte[] text = String.format(Locale.US, "%s-%05d%s", time, counter, xml).getBytes(StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOf(text, text.length + (16 - (text.length + 20) % 16) % 16);
            try {
                byte[] plain = Arrays.copyOf(sha1(content), 20 + content.length);
                System.arraycopy(content, 0, plain, 20, content.length);
                byte[] data = encryptService.encrypt(plain);
                output.write((data.length + ":").getBytes(StandardCharsets.US_ASCII));
                output.write(data);
                output.flush();
            } catch (Exception e) {
                close(socket);
            }
        }

        /**
         * null for a frame that does not decrypt or whose hash does not match.
         */
        private String decrypt(byte[] data) {
            try {
                byte[] plain = encryptService.decrypt(data);
                byte[] content = Arrays.copyOfRange(plain, 20, plain.length);
                if (plain.length < 20 + 25 || !MessageDigest.isEqual(sha1(content), Arrays.copyOf(plain, 20))) {
                    return null;
                }
                return new String(content, StandardCharsets.UTF_8).substring(25);
            } catch (Exception e) {
                return null;
            }
        }

        private byte[] sha1(byte[] content) throws IOException {
            try {
                return MessageDigest.getInstance("SHA1").digest(content);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }
}
