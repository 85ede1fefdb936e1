/*
 * Keeps a daemon TCP session to the home server and turns incoming frames into updates for the
 * services on ApplicationService. Each loop pass in run either reconnects or waits 100 ms and
 * polls for a frame. Reconnects cycle through three address sources. Frames are an ASCII length, a
 * colon, then that many bytes. Payloads are decrypted and their SHA-1 is checked in decrypt, then
 * processData dispatches the XML by root element name. Outgoing requests use the same framing
 * through writeText. The session is dropped after 5000 ms pass without a frame, or when a frame
 * body times out.
 */
package com.braverex.sync.network;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.util.Log;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;
import com.google.firebase.iid.FirebaseInstanceId;
import com.smarthome.service.RegisterServerNotifyThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.joda.time.DateTime;

public class SyncSession extends Thread {

    /**
     * Asks for every listed service at once. processData sends it after each valid frame while the
     * session is registered and loaded is still false.
     */
    private final String REQUEST_ALL_TEMPLATE =
            "<request type=\"all\">" +
            "<service name=\"home\"/>" +
            "<service name=\"device\"/>" +
            "<service name=\"security\"/>" +
            "<service name=\"notify\"/>" +
            "<service name=\"media\"/>" +
            "<service name=\"environment\"/>" +
            "<service name=\"autoparams\"/>" +
            "<service name=\"schedule\"/>" +
            "</request>";
    /**
     * Sent once per connection. run clears isEnableNotify on each new connection.
     */
    private final String REQUEST_NOTIFY = "<enableNotify/>";
    /**
     * Chooses the encrypted path in both writeText and getData.
     */
    private final boolean ENABLE_ENCRYPT = true;
    /**
     * Count of leading characters that decrypt strips from the verified content before returning
     * it.
     */
    private final int TIME_LENGHT = 25;
    /**
     * Length in bytes of a SHA-1 digest, which both encrypt and decrypt place at the front of the
     * plaintext.
     */
    private final int HASH_SIZE = 20;

    private int serverPort;
    /**
     * Connect timeout in milliseconds for every socket.connect call. It is public and static, so
     * it is shared by all sessions.
     */
    public static int connectTimeout = 2000;

    private Socket socket;
    private BufferedInputStream bufferedInputStream;
    private OutputStream output;
    /**
     * Set by run after a successful connect and cleared before each disconnect. While it is false,
     * writeText drops every message.
     */
    private boolean isConnected;
    /**
     * oldTime and timeCounter give messages that share one time string distinct sequence numbers
     * inside encrypt.
     */
    private String oldTime;
    private int timeCounter;
    /**
     * Selects the address source in connect: 0-2 uses the backup domain, 3-5 the domain, and 6-8
     * serverIP. A successful connect sets it to 9.
     */
    private int countConnect;
    /**
     * Registration attempts on this connection, capped at 5 by run. Setting it to 6 stops further
     * attempts.
     */
    private int registerCount;
    private boolean isEnableNotify;
    /**
     * Length of the frame being read and bytes received so far. Both are reset after every frame
     * and on disconnect.
     */
    private int byteTotal;
    private int byteRead;
    /**
     * Receive buffer of 4 MiB (4194304 bytes), the same limit readHeader enforces on frame
     * lengths.
     */
    private byte[] buffer;
    /**
     * Milliseconds since the last frame. run adds 100 per pass, so 50 idle passes reach the 5000
     * ms limit.
     */
    private int checkTimeout;
    /**
     * Becomes true when an update of type all arrives. connect clears it, so each new connection
     * requests everything again.
     */
    private boolean loaded;
    private AudioManager audioManager;

    public SyncSession() {
        loaded = false;
        setDaemon(true);

        // An empty externalPort selects the built-in port. A non-numeric value makes parseInt
        // throw NumberFormatException.
        if (ApplicationService.externalPort.equals("")) {
            serverPort = 27328;
        } else {
            serverPort = Integer.parseInt(ApplicationService.externalPort);
        }

        Log.e("SyncSession", " Port: " + serverPort);

        buffer = new byte[4 * 1024 * 1024];
        audioManager = (AudioManager) ApplicationService.getAppContext().
                getSystemService(Context.AUDIO_SERVICE);

        audioManager.setMicrophoneMute(false);
    }

    /**
     * Resets the counters before the thread begins, so every run starts with a fresh connect cycle
     * and registration budget.
     */
    @Override
    public synchronized void start() {
        checkTimeout = 0;
        countConnect = 0;
        registerCount = 0;
        byteTotal = 0;
        byteRead = 0;
        super.start();
    }

    @Override
    public void run() {
        try {
            // interrupted() also clears the flag. Interruption is normally noticed as
            // InterruptedException from one of the sleeps below, which is the only way out of the
            // loop.
            while (!interrupted()) {
                if (!isConnected) {
                    if (!connect()) {
                        // A failed connect is retried after 500 ms, and each try advances
                        // countConnect.
                        Thread.sleep(500);
                        continue;
                    }
                    isEnableNotify = false;
                    isConnected = true;
                    sendConnectState();
                }

                // No frame for 5000 ms drops the connection. The next pass reconnects because
                // isConnected is now false.
                if (checkTimeout >= 5000) {
                    isConnected = false;
                    disconnect();
                    byteRead = 0;
                    byteTotal = 0;
                }

                // Registration is tried at most 5 times per connection, with 1 s between tries.
                if (!ApplicationService.clientService.isRegistered() && registerCount < 5) {
                    ApplicationService.clientService.registerClient();
                    registerCount++;
                    Thread.sleep(1000);
                }
                // readHeader returns 0 when nothing is buffered, so this pass does not block
                // waiting for the server.
                byteTotal = readHeader();
                if (byteTotal != 0) {
                    getData();
                    checkTimeout = 0;
                }
                checkTimeout += 100;
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            isConnected = false;
            byteRead = 0;
            byteTotal = 0;
            disconnect();
        }
    }

    /**
     * Checks whether the microphone can be used by trying to start a recording into the cache
     * directory. Any exception from prepare or start means it is unavailable. The recorder is
     * released in both cases.
     */
    public static boolean getMicrophoneAvailable(Context context) {
        MediaRecorder mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

        File output = new File(context.getCacheDir(), "MediaUtil#micAvailTestFile");
        mediaRecorder.setOutputFile(output.getAbsolutePath());

        boolean available = true;
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            available = false;
        }
        mediaRecorder.release();
        return available;
    }

    /**
     * Sends text as one frame, the decimal byte length, a colon, then the payload. For example, an
     * 80-byte payload goes out as "80:" followed by 80 bytes, 83 bytes in all. If encrypt fails
     * the message is dropped silently, and a write error is only printed.
     */
    public void writeText(String text) {
        if (!isConnected) {
            return;
        }

        try {
            if (output != null) {
                byte[] data;
                if (ENABLE_ENCRYPT) {
                    data = encrypt(text);
                } else {
                    data = text.getBytes(Charset.forName("UTF-8"));
                }
                if (data == null) {
                    return;
                }

                byte[] lengthText = (data.length + ":").getBytes(Charset.forName("UTF-8"));
                byte[] lengthBuffer = new byte[data.length + lengthText.length];
                System.arraycopy(lengthText, 0, lengthBuffer, 0, lengthText.length);
                System.arraycopy(data, 0, lengthBuffer, lengthText.length, data.length);
                output.write(lengthBuffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Before the first connect the socket is null. The resulting NullPointerException is caught
     * and serverIP is returned instead.
     */
    public String getIpConnected() {
        try {
            return socket.getInetAddress().getHostAddress();
        } catch (NullPointerException exp) {
            return ApplicationService.serverIP;
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * True when the connected peer is serverIP. It is also true before any socket exists, because
     * getIpConnected then falls back to serverIP.
     */
    public boolean isLanConnect() {
        if (ApplicationService.serverIP.equals(getIpConnected())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the plaintext as time string, "-", a five-digit counter, the data and NUL padding. It
     * prepends the SHA-1 of that string and passes the result to encryptService. Any failure
     * returns null.
     */
    private byte[] encrypt(String data) {
        String curTimeString = Conversion.dateToString(new DateTime());
        if (curTimeString.equalsIgnoreCase(oldTime)) {
            timeCounter++;
        } else {
            oldTime = curTimeString;
            timeCounter = 0;
        }

        String timeString = String.format(Locale.ENGLISH, "%s-%05d", curTimeString, timeCounter);
        StringBuilder text = new StringBuilder();
        text.append(timeString);
        text.append(data);
        int contentSize = text.toString().getBytes(Charset.forName("UTF-8")).length;
        int calculateSize = contentSize + HASH_SIZE;
        int padSize = 0;
        // Pads so that content plus the 20-byte hash is a multiple of 16. For example, 45 content
        // bytes give 65, so 15 pad bytes are added and the total is 80.
        while (calculateSize % 16 != 0) {
            padSize++;
            calculateSize = contentSize + HASH_SIZE + padSize;
        }
        byte[] pad = new byte[padSize];
        StringBuilder content = new StringBuilder();
        content.append(text.toString());
        content.append(new String(pad));
        byte[] message = new byte[text.toString().getBytes().length + padSize];
        System.arraycopy(text.toString().getBytes(Charset.forName("UTF-8")),
                0, message, 0, text.toString().getBytes(Charset.forName("UTF-8")).length);
        System.arraycopy(pad,
                0, message, text.toString().getBytes(Charset.forName("UTF-8")).length, pad.length);

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(content.toString().getBytes(), 0, content.toString().getBytes().length);
            byte[] digest = md.digest();
            byte[] base = new byte[content.toString().getBytes().length + digest.length];
            System.arraycopy(digest, 0, base, 0, digest.length);
            System.arraycopy(
                    content.toString().getBytes(), 0, base, digest.length, content.toString().getBytes().length);
            return ApplicationService.encryptService.encrypt(base);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | NoSuchProviderException |
                InvalidKeyException | InvalidAlgorithmParameterException |
                IllegalBlockSizeException | BadPaddingException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts, then splits off the first HASH_SIZE bytes as the expected SHA-1 of the rest.
     * MessageDigest.isEqual compares the two. A null result, a message that is too short or a hash
     * mismatch gives null, which processData ignores. Any NUL padding stays at the end of the
     * returned string.
     */
    private String decrypt(byte[] data) {
        try {
            byte[] message = ApplicationService.encryptService.decrypt(data);
            if (message == null || message.length < HASH_SIZE) {
                return null;
            }
            byte[] hashBuffer = new byte[HASH_SIZE];
            System.arraycopy(message, 0, hashBuffer, 0, HASH_SIZE);
            byte[] contentBuffer = new byte[message.length - HASH_SIZE];
            System.arraycopy(message, HASH_SIZE, contentBuffer, 0, message.length - HASH_SIZE);
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(contentBuffer, 0, contentBuffer.length);
            byte[] digest = md.digest();
            if (!MessageDigest.isEqual(digest, hashBuffer)) {
                return null;
            }
            String content = new String(contentBuffer, Charset.forName("UTF-8"));
            return content.substring(TIME_LENGHT);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | NoSuchProviderException |
                InvalidKeyException | InvalidAlgorithmParameterException |
                IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tries each source three times before moving on. For example, at countConnect 0 with an empty
     * backup address, getIPFromDomainBackup jumps it to 3. If the domain address is also empty,
     * getIPFromDomain jumps it to 6 and returns serverIP, and the increment then leaves it at 7.
     */
    private boolean connect() {
        String ip = "";
        if (countConnect < 3) {
            ip = getIPFromDomainBackup();
            Log.e("SyncSession", "Trường hợp 1: " + ip);
        } else if (countConnect < 6) {
            ip = getIPFromDomain();
            Log.e("SyncSession", "Trường hợp 2: " + ip);
        } else if (countConnect < 9) {
            ip = ApplicationService.serverIP;
            Log.e("SyncSession", "Trường hợp 3: " + ip);
        }

        // After a success the counter is 9, so the next call takes no branch, keeps the empty ip,
        // and wraps the counter from 10 back to 0.
        countConnect++;
        if (countConnect > 8) {
            countConnect = 0;
        }
        // Cleared so processData requests all services again on this connection.
        loaded = false;
        return connectToIP(ip);
    }

    private boolean connectToIP(String ip) {
        try {
            // A new Socket is made for every attempt. On success countConnect is set to 9 and both
            // streams are opened.
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, serverPort), connectTimeout);
            Log.e("SyncSession", "Da ket noi!!!!: "+ip);
            countConnect = 9;
            output = socket.getOutputStream();
            bufferedInputStream = new BufferedInputStream(socket.getInputStream());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private String getIPFromDomain() {
        String ip = ApplicationService.getIPThread.getIp();
        // An empty result moves the cycle straight to the serverIP window.
        if ("".equals(ip)) {
            countConnect = 6;
            ip = ApplicationService.serverIP;
        }
        return ip;
    }

    private String getIPFromDomainBackup() {
        String ip = ApplicationService.getIPThread.getIpBackup();
        // An empty result moves the cycle to the domain window and tries that source immediately.
        if ("".equals(ip)) {
            countConnect = 3;
            ip = getIPFromDomain();
        }
        return ip;
    }

    private void disconnect() {
        // Posts the same message as a successful connect, so listeners re-check isConnected().
        // Callers clear that flag before calling this method.
        sendConnectState();
        // Resetting registerCount and clearing the registration gives the next connection a fresh
        // set of 5 registration tries. A NullPointerException is caught when the streams were
        // never opened.
        checkTimeout = 0;
        registerCount = 0;
        try {
            ApplicationService.clientService.clearRegister();
            bufferedInputStream.close();
            output.close();
            socket.close();
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }


    private int readHeader() {
        int c;
        String lengthByte = "";
        try {
            // Nothing waiting yet: don't block on the header
            if (bufferedInputStream != null && bufferedInputStream.available() == 0) {
                return 0;
            }
            // Collects digits up to the colon and ignores any other bytes. For example, "152:"
            // returns 152. The size check runs before each new byte is added, so no more than 8
            // digits are ever parsed. A length above 4194304 makes skipData drain the stream, and
            // 0 is returned.
            while ((c = bufferedInputStream.read()) != -1) {
                if (!lengthByte.isEmpty() && Integer.parseInt(lengthByte) > 4194304) {
                    skipData();
                    return 0;
                }
                if (Character.valueOf((char) c).compareTo(Character.valueOf(':')) == 0) {
                    break;
                }
                if ((char) c >= '0' && (char) c <= '9') {
                    lengthByte += (char) c;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (lengthByte.isEmpty()) {
            return 0;
        } else {
            return Integer.parseInt(lengthByte);
        }
    }

    /**
     * Reads the body with a 5 s socket timeout, then sets the timeout back to 0 so later reads can
     * block with no limit. A body cut short by end of stream is discarded. A timeout drops the
     * connection. The frame is copied out of the shared buffer before it is decoded.
     */
    private void getData() {
        try {
            socket.setSoTimeout(5000);
            while (byteRead < byteTotal) {
                int recv = bufferedInputStream.read(buffer, byteRead, byteTotal - byteRead);
                if (recv == -1) {
                    break;
                }
                byteRead += recv;
            }
            socket.setSoTimeout(0);

            if (byteRead == byteTotal) {
                byte[] data = new byte[byteTotal];
                System.arraycopy(buffer, 0, data, 0, byteTotal);
                if (ENABLE_ENCRYPT) {
                    String xmlData = decrypt(data);
                    processData(xmlData);
                } else {
                    String text = new String(data, Charset.forName("UTF-8"));
                    processData(text);
                }
            }
        } catch (SocketTimeoutException e) {
            isConnected = false;
            disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byteTotal = 0;
        byteRead = 0;
    }

    private void processData(String data) {
        // Null comes from a failed decrypt or hash check, and that frame is ignored.
        if (data == null) {
            return;
        }

        Xml xml = new Xml(data);
        String name = xml.getName();
        // Every valid frame repeats the full request until an update of type all sets loaded.
        if (!loaded && ApplicationService.clientService.isRegistered()) {
            requestAll();
        }
        if (!isEnableNotify) {
            requestNotify();
            isEnableNotify = true;
        }

        // Frames that begin with an empty update element are skipped after the requests above have
        // been sent.
        if (name != null && !data.startsWith("<update/>")) {
            if (name.equalsIgnoreCase("update")) {
                final String updateType = xml.getAttrib("type");
                if (updateType != null && updateType.equalsIgnoreCase("all")) {
                    loaded = true;
                    // A value of 6 exceeds the cap of 5 in run, so registration attempts stop.
                    registerCount = 6;

                    if (!ApplicationService.photoService.isData()) {
                        ApplicationService.photoService.startGetDataThread();
                    }

                    if (!ApplicationService.notifyService.isLoaded()) {
                        ApplicationService.startRequestNotify();
                    }
                }

                // The Firebase token is sent on one update after the flag is raised, and the flag
                // is then cleared.
                if (RegisterServerNotifyThread.isRegister) {
                    RegisterServerNotifyThread.isRegister = false;
                    String token = FirebaseInstanceId.getInstance().getToken();
                    ApplicationService.clientService.sendToken(ApplicationService.clientKey, token);
                }

                processUpdateData(xml);
                Log.e("SyncSession ", "processData update content: " + data);
            } else if (name.equalsIgnoreCase("notify")) {
                ApplicationService.notifyService.loadNotify(xml);
            } else if (name.equalsIgnoreCase("notifies")) {
                ApplicationService.notifyService.loadNotifies(xml);
            } else if (name.equalsIgnoreCase("password")) {
                ApplicationService.passwordService.loadFromXml(xml);
            } else if (name.equalsIgnoreCase("clients")) {
                registerCount = 6;
                ApplicationService.clientService.loadClient(xml);
                Log.e("clientService", "clients");
            } else if (name.equalsIgnoreCase("client")) {
                ApplicationService.clientService.loadFromXml(xml);
                Log.e("clientService", "client");
            } else if (name.equalsIgnoreCase("method") && xml.getAttrib("type") != null &&
                    "media".equals(xml.getAttrib("type"))) {
                ApplicationService.mediaScheduleService.processRemoveSchedule(xml);
            } else if (name.equalsIgnoreCase("method") && xml.getAttrib("type") != null &&
                    "alarm".equals(xml.getAttrib("type"))) {
                if (xml.getAttrib("method") != null &&
                        "Edit".equals(xml.getAttrib("method"))) {
                    ApplicationService.alarmService.processEditSchedule(xml);
                    Log.e("Sync AlarmService", "Sửa");
                } else {
                    ApplicationService.alarmService.processRemoveSchedule(xml);
                    Log.e("Sync AlarmService", "Xóa");
                }
            } else if (name.equalsIgnoreCase("method") &&
                    "schedule".equalsIgnoreCase(xml.getAttrib("service"))) {
                ApplicationService.deviceScheduleService.processRemoveSchedule(xml);
            } else if (name.equalsIgnoreCase("savemode")) {
                ApplicationService.homeService.saveMode(xml);
            }
        }
    }

    /**
     * Hands the same parsed update to each service in a fixed order.
     */
    private void processUpdateData(Xml xml) {
        ApplicationService.securityManager.loadFromXml(xml);
        ApplicationService.homeService.loadFromXml(xml);
        ApplicationService.deviceService.loadFromXml(xml);
        ApplicationService.mediaService.loadFromXml(xml);
        ApplicationService.acsManager.loadFromXml(xml);
        ApplicationService.serverCamera.loadFromXml(xml);
        ApplicationService.notifyService.loadFromXml(xml);
        ApplicationService.airConditionerService.loadFromXml(xml);
        ApplicationService.autoActionService.loadFromXml(xml);
        ApplicationService.deviceScheduleService.loadFromXml(xml);
        ApplicationService.mediaScheduleService.loadFromXml(xml);
        ApplicationService.alarmService.loadFromXml(xml);
    }

    /**
     * Reads until end of stream, which means it blocks until the server closes the connection.
     */
    private void skipData() throws IOException {
        byteRead = 0;
        byteTotal = 0;

        int c = 0;
        while (c != -1) {
            c = bufferedInputStream.read();
        }
    }

    private void requestAll() {
        writeText(REQUEST_ALL_TEMPLATE);
    }

    private void requestNotify() {
        writeText(REQUEST_NOTIFY);
    }

    /**
     * Does nothing when no handler is set. Otherwise it posts message 1001 with no payload.
     */
    private void sendConnectState() {
        if (ApplicationService.appHandler == null) {
            return;
        }

        ApplicationService.appHandler.sendEmptyMessage(1001);
    }
}
