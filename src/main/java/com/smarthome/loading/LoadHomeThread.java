/*
 * Downloads one server's home.zip over HTTP on its own thread and reports progress and results as
 * DownloadMultiDataFragment message codes to the given handler. Each message carries the server
 * position. run() connects, and a non-200 response ends the thread. It then skips the download
 * when a local file of the same length already exists; otherwise it streams the body into
 * addDataFolder/home.zip. Failed connects and failed transfers each have their own retry counter,
 * and the ServerInformation download state is updated as the thread goes from DOWNLOADING to
 * DONE_DOWNLOAD.
 */
package com.smarthome.loading;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.braverex.findserver.ServerInformation;
import com.braverex.sync.interfaces.ApplicationService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class LoadHomeThread extends Thread {
    /**
     * Download states stored in ServerInformation: NOT_DOWNLOAD 0, DOWNLOADING 1 and DONE_DOWNLOAD
     * 2.
     */
    public static final int DONE_DOWNLOAD = 2;
    public static final String URL_FORMAT = "http://%s:%d/home.zip";
    public static final String URL_FORMAT_WITH_PATH = "http://%s:%d/%s/home.zip";
    private OutputStream output;
    private InputStream input;
    private boolean isConnected = false;
    private boolean isDownloaded = false;
    private Handler loadingHandler;
    private long byteRead = 0;
    private long byteTotal = 0;
    /**
     * Retry budgets. The loop runs while both are at least 0, so six failures in a row (5 down to
     * -1) exhaust one of them. Both reset to MAX_RECONNECT after a successful first connect.
     */
    private int reconnect = 5;
    private int downloadMax = 5;
    private HttpURLConnection urlConnection;
    private String urlString = "";
    private int currentPercent = 0;
    public static final String USERNAME_DEFAULT = "admin";
    private String authenticate;
    private ServerInformation serverInformation;
    private int position;
    private String folder = "";
    public static final int DOWNLOADING = 1;
    public static final int NOT_DOWNLOAD = 0;
    public static final int MAX_RECONNECT = 5;

    public LoadHomeThread(int position, String pass, Handler loadingHandler, ServerInformation serverInformation) {
        String text = USERNAME_DEFAULT + ":" + pass;
        // Credentials are "admin:<pass>" in Base64, encoded with NO_WRAP so that no line break
        // ends up in the Authorization header.
        this.authenticate = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
        this.loadingHandler = loadingHandler;
        this.serverInformation = serverInformation;
        this.position = position;
        String ip = this.serverInformation.getServerIP();
        int port = serverInformation.getPort();
        folder = serverInformation.getFolder();
        if ("".equalsIgnoreCase(folder) || "home".equalsIgnoreCase(folder)) {
            this.urlString = String.format(Locale.US, URL_FORMAT, ip, port);
        } else {
            this.urlString = String.format(Locale.US, URL_FORMAT_WITH_PATH, ip, port, folder);
        }
        this.addParamToUrl(pass);
    }

    @Override
    public void run() {
        try {
            // Thread.interrupted() clears the flag, so an interrupt ends the loop with neither
            // failure message sent.
            while (!Thread.interrupted() && reconnect >= 0 && downloadMax >= 0) {
                if (!isConnected) {
                    if (!connect()) {
                        Thread.sleep(500);
                        reconnect--;
                        continue;
                    }

                    // A non-200 response ends the thread without retrying; checkPassword has
                    // already sent the matching message.
                    if (!checkPassword()) {
                        disconnect();
                        return;
                    }

                    // getContentLength returns -1 when the server sends no length. A -1 never
                    // matches an existing file's length, so such a file is downloaded again.
                    byteTotal = urlConnection.getContentLength();
                    setByteTotal(byteTotal);

                    // The folder "home" also goes through the replacement here. Replacing "/home/"
                    // with "/home/" leaves homeFolderDefault unchanged, so it matches the
                    // empty-folder case.
                    if (!"".equalsIgnoreCase(this.folder)) {
                        ApplicationService.addDataFolder = ApplicationService.homeFolderDefault.replace("/home/", "/" + folder + "/");
                    } else {
                        ApplicationService.addDataFolder = ApplicationService.homeFolderDefault;
                    }

                    File fm = new File(ApplicationService.addDataFolder);
                    if (!fm.exists())
                        fm.mkdirs();

                    File file = new File(ApplicationService.addDataFolder + "home.zip");
                    // A local file of exactly the announced length counts as complete. It is
                    // reported as DOWNLOAD_COMPLETED with no transfer.
                    if (file.exists() && file.length() == byteTotal) {
                        serverInformation.setIsDownload(DONE_DOWNLOAD);
                        isDownloaded = true;
                        urlConnection.disconnect();

                        Message message = new Message();
                        message.what = DownloadMultiDataFragment.DOWNLOAD_COMPLETED;
                        message.obj = position;
                        loadingHandler.sendMessage(message);
                        return;
                    }

                    // isConnected stays true from here on, so retries after a failed transfer skip
                    // the password check and the counter reset.
                    isConnected = true;
                    reconnect = MAX_RECONNECT;
                    downloadMax = MAX_RECONNECT;
                }

                try {
                    // isDownloaded becomes true only after a complete download. The next pass then
                    // closes the streams and leaves the loop.
                    if (!isDownloaded) {
                        serverInformation.setIsDownload(DOWNLOADING);
                        Message message = new Message();
                        message.what = DownloadMultiDataFragment.START_DOWNLOAD;
                        message.obj = position;
                        loadingHandler.sendMessage(message);
                        download();
                    } else {
                        disconnect();
                        break;
                    }

                } catch (IOException e) {
                    // Covers both network errors and the incomplete-download exception. The retry
                    // reconnects after 1 s, and download() starts again at byte 0, overwriting the
                    // file.
                    downloadMax--;
                    disconnect();
                    Thread.sleep(1000);
                    connect();
                    e.printStackTrace();
                }
            }

            // The counter that fell below 0 decides the message: connect failures give
            // CONNECTED_SERVER_FAIL and transfer failures give FILE_NOT_FOUND.
            if (reconnect < 0) {
                loadingHandler.sendEmptyMessage(DownloadMultiDataFragment.CONNECTED_SERVER_FAIL);
                disconnect();
                return;
            }

            if (downloadMax < 0) {
                loadingHandler.sendEmptyMessage(DownloadMultiDataFragment.FILE_NOT_FOUND);
                disconnect();
                return;
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public long getByteRead() {
        return byteRead;
    }

    public long getByteTotal() {
        return byteTotal;
    }

    public void setByteTotal(long byteTotal) {
        this.byteTotal = byteTotal;
    }

    public void setByteRead(long byteRead) {
        this.byteRead = byteRead;
    }

    /**
     * Adds "?" when missing and appends the form-encoded Password parameter in UTF-8. For example,
     * the password "a b" becomes "Password=a+b". A null password leaves only the "?".
     */
    private void addParamToUrl(String pass) {
        String paramsStr;
        if (urlString.endsWith("?")) {
        } else {
            urlString += "?";
        }
        List<NameValuePair> params = new LinkedList<>();
        if (pass != null) {
            params.add(new BasicNameValuePair("Password", String.valueOf(pass)));
        }
        paramsStr = URLEncodedUtils.format(params, "utf-8");
        urlString += paramsStr;
    }

    /**
     * Sets only a connect timeout of 4000 ms. Basic authentication is sent on every attempt.
     */
    private boolean connect() {
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Authorization", "Basic " + authenticate);
            urlConnection.setConnectTimeout(4000);
            urlConnection.connect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Closes the file and network streams, then drops the connection. run() calls it on every exit
     * path that has a connection.
     */
    private void disconnect() {
        try {
            if (output != null) {
                output.flush();
                output.close();
            }
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (urlConnection != null)
            urlConnection.disconnect();
    }

    private void update() {
        while (!isDownloaded) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarts the counters so that each retry reports progress from zero. The streams are left
     * open here and closed by disconnect().
     */
    private void download() throws IOException {
        byteRead = 0;
        currentPercent = 0;
        input = new BufferedInputStream(urlConnection.getInputStream());
        output = new FileOutputStream(ApplicationService.addDataFolder + "home.zip");

        byte data[] = new byte[1024];

        int count;
        while ((count = input.read(data)) != -1) {
            byteRead += count;
            // A message is sent only when the whole percentage rises. For example, 512 of 2048
            // bytes gives 25, so at most about one DOWNLOADING message is sent per percent. An
            // unknown total (-1) gives negative values, so no progress messages are sent.
            int temp = (int) ((float) byteRead / (float) byteTotal * 100);
            if (temp > currentPercent) {
                currentPercent = temp;
                Message message = new Message();
                message.what = DownloadMultiDataFragment.DOWNLOADING;
                message.obj = position;
                loadingHandler.sendMessage(message);
            }
            setByteRead(byteRead);
            output.write(data, 0, count);
        }

        // An exact byte count, or an unknown total, counts as complete. A short body throws, so
        // run() handles it with its retry path.
        if (byteRead == byteTotal || byteTotal < 0) {
            serverInformation.setIsDownload(DONE_DOWNLOAD);
            isDownloaded = true;
            Message message = new Message();
            message.what = DownloadMultiDataFragment.DOWNLOAD_COMPLETED;
            message.obj = position;
            loadingHandler.sendMessage(message);
        } else {
            throw new IOException("Incomplete download: " + byteRead + " of " + byteTotal);
        }
    }

    /**
     * A 200 response passes. 401 sends AUTHENTICATION_ERROR, 404 sends FILE_NOT_FOUND, and any
     * other code or I/O error sends NOT_CONNECT_TO_SERVER; every failure returns false.
     */
    private boolean checkPassword() {
        try {
            if (urlConnection.getResponseCode() == 200) {
                return true;
            } else {
                int HTTP = urlConnection.getResponseCode();
                switch (HTTP) {
                    case 200:
                        return true;
                    case 401:
                        loadingHandler.sendEmptyMessage(DownloadMultiDataFragment.AUTHENTICATION_ERROR);
                        return false;
                    case 404:
                        loadingHandler.sendEmptyMessage(DownloadMultiDataFragment.FILE_NOT_FOUND);
                        return false;
                    default:
                        loadingHandler.sendEmptyMessage(DownloadMultiDataFragment.NOT_CONNECT_TO_SERVER);
                        return false;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            loadingHandler.sendEmptyMessage(DownloadMultiDataFragment.NOT_CONNECT_TO_SERVER);
            return false;
        }
    }

    private void checkResponse() {
        try {
            int code = urlConnection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
