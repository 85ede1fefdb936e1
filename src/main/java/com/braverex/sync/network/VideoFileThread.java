/*
 * Repeatedly fetches a length-prefixed response over HTTP from port 8080 on the stored server
 * address, reading one frame per request into a 4 MiB buffer. After each attempt the stream is
 * closed, the counters are reset, and the thread waits 30 s. A failed request is retried after 10
 * s. exit() stops the loop after the current wait.
 */
package com.braverex.sync.network;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VideoFileThread extends Thread {
    /**
     * Volatile, so a call to exit() from another thread is seen by run.
     */
    private volatile boolean exit = false;
    private boolean connected = false;
    private int byteTotal = 0;
    private int byteRead = 0;
    private HttpClient httpClient;
    private URI uri;
    private HttpGet httpGet;
    private HttpResponse response;
    private HttpEntity entity = null;
    private InputStream is = null;
    private Xml xml = new Xml();
    private byte[] buffer;

    /**
     * The URL is built once from the serverIP preference, so later changes to the preference are
     * not picked up. A bad URI leaves uri null.
     */
    public VideoFileThread() {
        String local = "http://%s:8080/getList";
        String url = String.format(Locale.US, local,
                ApplicationService.preferences.getString("serverIP", "192.168.1.187"));
        httpClient = new DefaultHttpClient();
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        httpGet = new HttpGet();
        httpGet.setURI(uri);
        buffer = new byte[4 * 1024 * 1024];
    }

    @Override
    public void run() {
        while (!exit) {
            if (!connected) {
                connected = request();
            }

            if (!connected) {
                pause(10000);
                continue;
            }

            try {
                byteTotal = readHeader();
                if (byteTotal != 0) {
                    readData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing here makes every cycle start with a new request.
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            byteTotal = 0;
            byteRead = 0;
            connected = false;
            pause(30000);
        }
    }

    public void exit() {
        exit = true;
    }

    /**
     * Same parsing as SyncSession.readHeader, except an oversized length just returns 0 without
     * draining the stream.
     */
    private int readHeader() throws Exception {
        int c;
        String lengthByte = "";
        while ((c = is.read()) != -1) {
            if (!lengthByte.isEmpty() && Integer.parseInt(lengthByte) > 4194304) {
                return 0;
            }
            if (Character.valueOf((char) c).compareTo(Character.valueOf(':')) == 0) {
                break;
            }
            if ((char) c >= '0' && (char) c <= '9') {
                lengthByte += (char) c;
            }
        }
        if (lengthByte.isEmpty()) {
            return 0;
        } else {
            return Integer.parseInt(lengthByte);
        }
    }

    /**
     * Stops early at end of stream, and byteRead then holds the number of bytes actually read.
     */
    private void readData() throws Exception {
        while (byteRead < byteTotal) {
            int recv = is.read(buffer, byteRead, byteTotal - byteRead);
            if (recv == -1) {
                break;
            }
            byteRead += recv;
        }
    }

    private boolean request() {
        try {
            response = httpClient.execute(httpGet);
            entity = response.getEntity();
            is = entity.getContent();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An interrupt only ends the sleep early. Only exit() stops the loop.
     */
    private void pause(long duration) {
        try {
            sleep(duration);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
