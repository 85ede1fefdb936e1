/*
 * Daemon thread that downloads photo.xml from the server and passes each item's name attribute to
 * the shared PhotoService. Failed downloads are retried one second apart up to five times. After a
 * successful download the thread processes the list, sleeps one second and interrupts itself. The
 * loop body then runs once more before the next sleep throws and ends run, so the list is fetched
 * a second time; addPhoto skips names it already holds.
 */
package com.braverex.sync.interfaces.photo;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class SecurityXmlPhotoThread extends Thread {

    /**
     * Host and port are both filled through %s.
     */
    private static final String PATH_XML_PHOTO = "http://%s:%s/photo/photo.xml";

    /**
     * Remaining failed attempts. Only a null download decrements it.
     */
    private int count;

    public SecurityXmlPhotoThread() {
        setDaemon(true);
        count = 5;
    }

    @Override
    public void run() {
        try {
            while (count > 0) {
                Xml xml = downloadFile();
                if (xml != null) {
                    processData(xml);
                    Thread.sleep(1000);
                    interrupt();
                } else {
                    Thread.sleep(1000);
                    count--;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks sibling item elements in order and skips any without a name attribute.
     */
    private void processData(Xml xml) {
        Xml item = xml.getChild("item");
        while (item != null) {
            String fileName = item.getAttrib("name");

            if (fileName != null) {
                ApplicationService.photoService.addPhoto(fileName);
            }

            item = item.getNext("item");
        }

    }

    /**
     * Reads the body the same way as the photo thread: an unknown length is streamed to the end,
     * and a known length is accepted only when fully read. The bytes are decoded with the platform
     * default charset. An IOException is swallowed and null is returned, which counts as a failed
     * attempt. The finally block disconnects the connection on every path.
     */
    private Xml downloadFile() {
        Locale locale = Locale.US;

        String urlStr = String.format(locale, PATH_XML_PHOTO, getIp(),
                ApplicationService.serverHttpPort);
        URL url;
        HttpURLConnection connect = null;
        try {
            url = new URL(urlStr);
            connect = (HttpURLConnection) url.openConnection();
            InputStream input = connect.getInputStream();

            int file_length = connect.getContentLength();
            if (file_length < 0) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new Xml(new String(out.toByteArray()));
            }
            byte[] bytes = new byte[file_length];
            int i = 0;
            int readSize = 0;

            while (i < bytes.length) {
                readSize = input.read(bytes, i, bytes.length - i);
                if (readSize == -1) {
                    break;
                }
                i += readSize;
            }

            if (i == file_length) {
                return new Xml(new String(bytes));
            }
        } catch (IOException e) {
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }

        return null;
    }

    /**
     * Takes the session's connected IP and falls back to ApplicationService.serverIP when there is
     * no session or the IP is an empty string.
     */
    private String getIp() {
        String ip = "";
        if (ApplicationService.syncSession != null) {
            ip = ApplicationService.syncSession.getIpConnected();
        }

        if ("".equalsIgnoreCase(ip)) {
            ip = ApplicationService.serverIP;
        }

        return ip;
    }
}
