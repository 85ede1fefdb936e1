/*
 * Downloads home.zip over HTTP in a background thread from the server described by a
 * ServerInformation, saves it under the app's data folder and reports progress and outcome to a
 * Handler as empty messages. The constructor builds the URL and the Basic auth token. run then
 * loops: connect, check the response code, pick and check the target folder, and stream the body
 * through download. Two counters, reconnect for connection failures and downloadMax for I/O
 * failures, bound the retries. byteRead and byteTotal hold progress state behind getters, and run
 * closes streams and connection through disconnect on its normal and interrupted exits.
 */
package com.smarthome.loading;

import android.os.Handler;
import android.util.Base64;
import android.util.Log;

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

public class LoadHomeThreadOld extends Thread {

    /**
     * Start value of both retry counters; the loop runs while a counter is still >= 0, so six
     * connect failures in a row (5, 4, 3, 2, 1, 0, then -1) end the thread.
     */
    public static final int MAX_RECONNECT = 5;


    public static final String URL_FORMAT = "http://%s:%d/home.zip";
    public static final String URL_FORMAT_WITH_PATH = "http://%s:%d/%s/home.zip";

    private String urlString = "";
    private String authenticate;
    public static final String USERNAME_DEFAULT = "admin";

    private HttpURLConnection urlConnection;

    private boolean isConnected = false;
    private boolean isDownloaded = false;

    private String folder = "";

    private Handler loadingHandler;
    private InputStream input;
    private long byteRead = 0;
    private long byteTotal = 0;

    private int reconnect = MAX_RECONNECT;
    private int downloadMax = MAX_RECONNECT;
    private OutputStream output;

    public LoadHomeThreadOld(String authenticate, Handler loadingHandler, ServerInformation serverInformation) {

        // The Basic token is Base64 of "admin:<password>"; NO_WRAP keeps line breaks out of the
        // header value, and getBytes uses the platform default charset.
        this.authenticate = Base64.encodeToString(String.format("%s:%s", USERNAME_DEFAULT, authenticate).getBytes(), Base64.NO_WRAP);
        this.loadingHandler = loadingHandler;

        String ip = serverInformation.getServerIP();
        int port = serverInformation.getPort();
        folder = serverInformation.getFolder();
        if ("".equalsIgnoreCase(folder)) {
            urlString = String.format(Locale.US, URL_FORMAT, ip, port);
        } else {
            urlString = String.format(Locale.US, URL_FORMAT_WITH_PATH, ip, port, folder);
        }
        // The password is also sent as a URL-encoded Password query parameter, which is why
        // connect logs only the text before '?'.
        addParamToUrl(authenticate);
    }

    @Override
    public void run() {
        try {
            // The loop ends on interrupt, on either counter dropping below zero, or by break once
            // the file is complete.
            while (true && !Thread.interrupted() && reconnect >= 0 && downloadMax >= 0) {
                // The full handshake runs only while not connected; once isConnected is true,
                // later passes go straight to the download step.
                if (!isConnected) {
                    if (connect()) {
                        // checkPassword has already posted the matching error message for any
                        // non-200 status, so the thread just closes and ends.
                        if (!checkPassword()) {
                            disconnect();
                            return;
                        }
                        // getContentLength gives -1 when the server sends no length; download then
                        // treats end of stream as completion.
                        byteTotal = urlConnection.getContentLength();
                        setByteTotal(byteTotal);
                        String dataFolder;
                        if (!"".equalsIgnoreCase(folder)) {
                            // The "/home/" segment of the default folder is swapped for the
                            // server's folder, e.g. ".../home/" with folder f gives ".../f/";
                            // isWithinDataRoot then rejects any result that canonicalizes outside
                            // the data root.
                            dataFolder = ApplicationService.homeFolderDefault.replace("/home/", "/"+ folder + "/");
                            if (!isWithinDataRoot(dataFolder)) {
                                loadingHandler.sendEmptyMessage(DownloadMultiDataFragment.NOT_CONNECT_TO_SERVER);
                                disconnect();
                                return;
                            }
                        } else {
                            dataFolder = ApplicationService.homeFolderDefault;
                        }
                        ApplicationService.addDataFolder = dataFolder;
                        File directory = new File(ApplicationService.addDataFolder);
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }
                        // The file name is joined with no separator, so this relies on
                        // addDataFolder ending with '/'.
                        File file = new File(ApplicationService.addDataFolder +"home.zip");
                        // An existing file whose size equals the reported length is taken as
                        // already downloaded; with an unknown length (-1) this never matches, so
                        // the file is fetched again.
                        if (file.exists() && file.length() == byteTotal) {
                            isDownloaded = true;
                            urlConnection.disconnect();
                            loadingHandler.sendEmptyMessage(DownloadMultiDataFragment.DOWNLOAD_COMPLETED);
                            break;
                        }
                        // After a good handshake both counters go back to the full budget, so
                        // failures are counted only since the last success.
                        isConnected = true;
                        reconnect = MAX_RECONNECT;
                        downloadMax = MAX_RECONNECT;
                    } else {
                        // Half a second between failed connect attempts; each failure uses up one
                        // unit of the reconnect budget.
                        Thread.sleep(500);
                        reconnect--;
                        continue;
                    }
                }

                try {
                    // After download marks the file complete, the next pass takes the else branch
                    // to close and leave the loop.
                    if (!isDownloaded) {
                        loadingHandler.sendEmptyMessage(DownloadMultiDataFragment.DOWNLOADING);
                        download();
                    } else {
                        disconnect();
                        break;
                    }
                } catch (IOException ex) {
                    downloadMax--;
                    disconnect();
                    byteRead = 0;
                    setByteRead(byteRead);
                    Thread.sleep(1000);
                    if (!connect()) {
                        isConnected = false;
                    }
                    ex.printStackTrace();
                }

            }
            // reconnect below zero means the server could not be reached; downloadMax below zero
            // means the transfer kept failing; otherwise the loop ended by completion or interrupt
            // and only needs closing.
            if (reconnect < 0) {
                loadingHandler.sendEmptyMessage(DownloadMultiDataFragment.CONNECTED_SERVER_FAIL);
                disconnect();
            } else if (downloadMax < 0) {
                loadingHandler.sendEmptyMessage(DownloadMultiDataFragment.FILE_NOT_FOUND);
                disconnect();
            } else {
                disconnect();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            disconnect();
        }
    }

    /**
     * Progress counters, written by run and download on this thread.
     */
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
     * Makes sure the URL ends with '?', then appends the form-encoded parameter in UTF-8, e.g.
     * password "a b&c" gives "Password=a+b%26c"; with a null password only the '?' is added.
     */
    private void addParamToUrl(String password) {
        if (!urlString.endsWith("?")) {
            urlString += "?";
        }
        List<NameValuePair> params = new LinkedList<>();
        if (password != null) {
            params.add(new BasicNameValuePair("Password", String.valueOf(password)));
        }
        String paramString = URLEncodedUtils.format(params, "utf-8");
        urlString += paramString;
    }


    /**
     * Builds a GET with the Basic header and 4 s connect and read timeouts; getResponseCode sends
     * the request and reads the status, so network failures surface here as IOException and give
     * false, and the later connect call has nothing left to do.
     */
    private boolean connect() {
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Authorization", "Basic " + authenticate);
            urlConnection.setConnectTimeout(4000);
            urlConnection.setReadTimeout(4000);
            // the query string carries the password, so only the part before it is logged
            Log.e("xxx", urlString.split("\\?")[0]);
            Log.e("xxx", urlConnection.getResponseCode() +" re");
            urlConnection.connect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Flushes and closes the file stream, then the network stream, then drops the connection.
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
        if (urlConnection != null) urlConnection.disconnect();
    }

    /**
     * Each call opens the response stream and a new, truncated home.zip, then copies 1 KB chunks,
     * adding each chunk to byteRead and posting DOWNLOADING. Example: a length of 3000 reads 1024
     * + 1024 + 952 = 3000, which equals byteTotal and marks completion; a read error goes up to
     * run's catch.
     */
    private void download() throws IOException {
        // download the file
        input = new BufferedInputStream(urlConnection.getInputStream());
        output = new FileOutputStream(ApplicationService.addDataFolder+ "home.zip");

        byte data[] = new byte[1024];
        int count;
        while ((count = input.read(data)) != -1) {
            byteRead += count;
            loadingHandler.sendEmptyMessage(DownloadMultiDataFragment.DOWNLOADING);
            setByteRead(byteRead);
            output.write(data, 0, count);
        }
        if (byteTotal < 0 || byteRead == byteTotal) {
            isDownloaded = true;
            loadingHandler.sendEmptyMessage(DownloadMultiDataFragment.DOWNLOAD_COMPLETED);
        }
    }

    /**
     * Maps the status code to a result: 200 passes; 401 posts AUTHENTICATION_ERROR, 404 posts
     * FILE_NOT_FOUND, and any other code or an IOException posts NOT_CONNECT_TO_SERVER and fails.
     */
    private boolean checkPassword() {
        try {
            if (urlConnection.getResponseCode() == 200) {
                return true;
            }
            switch (urlConnection.getResponseCode()) {
                case 200:
                    break;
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
        } catch (IOException e) {
            e.printStackTrace();
            loadingHandler.sendEmptyMessage(DownloadMultiDataFragment.NOT_CONNECT_TO_SERVER);
            return false;
        }
        return true;
    }

    /**
     * The root is the default folder up to and including the '/' before "home/", or the whole path
     * if there is no "/home/". Both paths are canonicalized, which resolves "..", and the folder
     * must lie strictly below the root. Example: default "/d/app/home/" gives root "/d/app/";
     * folder x gives "/d/app/x", which passes, while "../x" canonicalizes to "/d/x" and fails.
     */
    private static boolean isWithinDataRoot(String dataFolder) {
        String defaultFolder = ApplicationService.homeFolderDefault;
        int index = defaultFolder.indexOf("/home/");
        String root = index >= 0 ? defaultFolder.substring(0, index + 1) : defaultFolder;
        try {
            String rootPath = new File(root).getCanonicalPath();
            if (!rootPath.endsWith(File.separator)) {
                rootPath += File.separator;
            }
            String folderPath = new File(dataFolder).getCanonicalPath();
            return folderPath.startsWith(rootPath) && folderPath.length() > rootPath.length();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void checkResponse() {
        try {
            urlConnection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
