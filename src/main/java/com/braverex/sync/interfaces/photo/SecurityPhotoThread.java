/*
 * Daemon worker that takes photo names from a blocking queue and gets each image's bytes from the
 * local photo folder or, if absent, by HTTP from the connected server. New downloads are saved,
 * and the bytes are offered as an ImageItem to ApplicationService.arrayImages. Message 19 then
 * goes to the app handler. Every path goes through getPhotoFile, which accepts only names
 * resolving inside the photo folder. A download that fails with an IOException is put back on the
 * queue, and the loop pauses 100 ms after each name that passes the path check.
 */
package com.braverex.sync.interfaces.photo;

import com.braverex.security.ImageItem;
import com.braverex.sync.interfaces.ApplicationService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SecurityPhotoThread extends Thread {

    private BlockingQueue<String> imageQueue;
    private File photoFolder;

    public SecurityPhotoThread() {
        setDaemon(true);
        imageQueue = new LinkedBlockingQueue<String>();
        photoFolder = new File(ApplicationService.PATH_FOLDER_PHOTO);
        if (!photoFolder.exists()) {
            photoFolder.mkdirs();
        }
    }

    @Override
    public void run() {
        try {
            String fileName;
            byte[] bytes;
            // Thread.interrupted clears the flag as it tests it. An interrupt during take or sleep
            // throws InterruptedException instead, which ends run through the catch below.
            while (!Thread.interrupted()) {
                fileName = imageQueue.take();
                // A name resolving outside the folder is skipped with no pause.
                if (getPhotoFile(fileName) == null) {
                    continue;
                }
                // A file already on disk is read back instead of fetched, so a name is downloaded
                // again only while its file is absent.
                if (checkExist(fileName)) {
                    bytes = openFile(fileName);
                } else {
                    bytes = downloadFile(fileName);
                    if (bytes != null) {
                        savePhoto(fileName, bytes);
                    }
                }

                // When bytes is null, downloadFile may have re-queued the name, and this pause
                // spaces out the repeated attempts.
                if (bytes == null) {
                    Thread.sleep(100);
                } else {
                    addPhotoSecurity(fileName, bytes);
                    if (ApplicationService.appHandler != null) {
                        ApplicationService.appHandler.sendEmptyMessage(19);
                    }
                    Thread.sleep(100);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The queue was built with no capacity argument (Integer.MAX_VALUE), so offer never blocks and
     * returns false only when the queue holds that many names.
     */
    public boolean addQueue(String fileName) {
        return imageQueue.offer(fileName);
    }

    /**
     * Builds the path and compares canonical forms, requiring the folder path plus a separator as
     * a prefix. A name such as "../x", or one resolving to the folder itself, yields null, and so
     * does an IOException while canonicalizing.
     */
    private File getPhotoFile(String fileName) {
        File file = new File(ApplicationService.PATH_FOLDER_PHOTO + "/" + fileName);
        try {
            String base = new File(ApplicationService.PATH_FOLDER_PHOTO).getCanonicalPath();
            if (file.getCanonicalPath().startsWith(base + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean checkExist(String fileName) {
        File file = getPhotoFile(fileName);
        return file != null && file.exists();
    }

    private byte[] openFile(String fileName) {
        File file = getPhotoFile(fileName);
        if (file == null) {
            return null;
        }
        // The array is sized from the file's length at this moment, cast to int.
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buffer = new BufferedInputStream(
                    new FileInputStream(file));
            buffer.read(bytes, 0, bytes.length);
            buffer.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private byte[] downloadFile(String fileName) {
        URL url;
        HttpURLConnection connect = null;
        try {
            url = new URL(getPath(fileName));

            connect = (HttpURLConnection) url.openConnection();
            InputStream input = connect.getInputStream();

            byte[] bytes = null;

            // An unknown length (-1) is read in 4 KB chunks until end of stream. A known length
            // fills a fixed array.
            int file_length = connect.getContentLength();
            if (file_length < 0) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
            bytes = new byte[file_length];
            int i = 0;
            int readSize = 0;

            while (i < bytes.length) {
                readSize = input.read(bytes, i, bytes.length - i);
                if (readSize == -1) {
                    break;
                }
                i += readSize;
            }

            // For example, a Content-Length of 1000 with a stream that ends after 600 bytes leaves
            // i at 600, and the method returns null without re-queueing the name.
            if (i == file_length) {
                return bytes;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Retry the download later
            imageQueue.offer(fileName);
            if (connect != null) {
                connect.disconnect();
            }
        }

        return null;
    }

    /**
     * Uses the session's connected IP and falls back to ApplicationService.serverIP when there is
     * no session or it reports an empty string. In the finished URL only spaces are encoded, each
     * becoming %20.
     */
    private String getPath(String fileName) {
        String ip = "";
        if (ApplicationService.syncSession != null) {
            ip = ApplicationService.syncSession.getIpConnected();
        }

        if ("".equalsIgnoreCase(ip)) {
            ip = ApplicationService.serverIP;
        }

        String url_path_str = "http://%s:%d/photo/%s";

        String path = String.format(Locale.US, url_path_str, ip,
                ApplicationService.serverHttpPort, fileName);
        return path.replace(" ", "%20");
    }

    /**
     * Wraps the name and bytes in an ImageItem and offers it to the shared arrayImages queue.
     */
    private void updateUI(String name, byte[] bytes) {

        ImageItem imageItem = new ImageItem(name, bytes);
        ApplicationService.arrayImages.offer(imageItem);

    }

    private void addPhotoSecurity(String name, byte[] bytes) {
        updateUI(name, bytes);
    }

    /**
     * Replaces any existing file with the downloaded bytes. Write errors are only logged, and run
     * still passes the bytes on.
     */
    private void savePhoto(String fileName, byte[] bytes) {
        File fileText = getPhotoFile(fileName);
        if (fileText == null) {
            return;
        }
        if (fileText.exists()) {
            fileText.delete();
        }

        FileOutputStream out;
        try {
            out = new FileOutputStream(fileText.getPath());
            out.write(bytes);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
