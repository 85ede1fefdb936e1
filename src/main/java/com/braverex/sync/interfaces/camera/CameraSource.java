/*
 * Describes one camera from a camera XML element: its id, type, name, URL with the host and
 * authority parsed out of it, credentials and PTZ command strings. It also holds a frame buffer
 * with its size and count, plus a thumbnail kept in memory and as a PNG named after the camera.
 * getIp and getUrl substitute the sync session's connected address when off the LAN. The root
 * accessors return the stored values that CameraManager edits and writes back.
 */
package com.braverex.sync.interfaces.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class CameraSource implements Serializable {
    private static final int JPEG_VIDEO_BUFFER_SIZE = 409600;
    private Bitmap thumbnail;
    private byte[] imageData;
    private String type;
    private String name;
    private String ip;
    private String url;
    private String authority;
    private String userName;
    private String password;
    private String ptz;
    private String up;
    private String down;
    private String left;
    private String right;
    private String zoomIn;
    private String zoomOut;
    private String stop;
    private String reset;
    private int id;
    private int imageSize;
    public int frameCount;

    public CameraSource(Xml xml) {
        // A missing or non-numeric id throws NumberFormatException, and the object is not built.
        id = Integer.parseInt(xml.getAttrib("id"));
        type = xml.getAttrib("type");
        name = xml.getAttrib("name");
        // ip is preset so that an unparseable URL leaves it empty and authority null. A URL
        // without a host makes URI.getHost return null instead.
        ip = "";
        url = xml.getAttrib("url");
        try {
            URI uri = new URI(url);
            ip = uri.getHost();
            authority = uri.getAuthority();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        userName = xml.getAttrib("username");
        password = xml.getAttrib("password");
        ptz = xml.getAttrib("ptz");
        up = xml.getAttrib("up");
        down = xml.getAttrib("down");
        left = xml.getAttrib("left");
        right = xml.getAttrib("right");
        zoomIn = xml.getAttrib("zoom_in");
        zoomOut = xml.getAttrib("zoom_out");
        stop = xml.getAttrib("stop");
        reset = xml.getAttrib("reset");

        // 409600 bytes is 400 × 1024, allocated for each camera whether or not frames arrive.
        this.imageData = new byte[JPEG_VIDEO_BUFFER_SIZE];
        this.imageSize = 0;
        frameCount = 0;
        // The thumbnail file name is the camera name, so cameras that share a name share one file.
        String path = String.format(Locale.getDefault(), "%s%s.png", ApplicationService.cameraThumbnailFolder, name);
        File file = new File(path);
        if (file.exists()) {
            thumbnail = BitmapFactory.decodeFile(path);
        }
    }

    public String getIp() {
        // Unlike getUrl, this reads syncSession without a null check.
        if (ApplicationService.syncSession.isLanConnect()) return ip;
        else return ApplicationService.syncSession.getIpConnected();
    }

    public String getRootIp() {
        return ip;
    }
    /**
     * True when the caller's count differs from the stored one; for example, a stored 5 against a
     * passed 4 reports a new frame.
     */
    public boolean checkFrame(int frameCount) {
        return this.frameCount != frameCount;
    }

    public String getUrl() {
        String url = this.url;
        if (ApplicationService.syncSession != null) {
            if (!ApplicationService.syncSession.isLanConnect()) {
                if (this.ip != null && !"".equalsIgnoreCase(this.ip))
                    url = this.url.replace(this.ip, ApplicationService.syncSession.getIpConnected());
            }
        }
        return url;
    }

    public String getRootUrl() {
        return url;
    }

    /**
     * setRootUrl and setUrl write the same field, and neither re-derives ip or authority.
     */
    public void setRootUrl(String rootUrl) {
        this.url = rootUrl;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getPtz() {
        return ptz;
    }

    public String getUp() {
        return up;
    }

    public String getDown() {
        return down;
    }

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }

    public String getZoomIn() {
        return zoomIn;
    }

    public String getZoomOut() {
        return zoomOut;
    }

    public String getStop() {
        return stop;
    }

    public String getReset() {
        return reset;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public int getImageSize() {
        return imageSize;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public boolean isThumbnail() {
        return thumbnail != null;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Fixed at construction, so after saveData changes the URL this still returns the authority
     * read from the file.
     */
    public String getAuthority() {
        return authority;
    }

    /**
     * The in-memory thumbnail is replaced even if writing the file then fails. PNG is lossless, so
     * the quality argument of 100 has no effect.
     */
    public void saveThumbnail(Bitmap bitmap) {
        if (bitmap == null) return;
        thumbnail =  bitmap;
        String path = String.format(Locale.getDefault(), "%s%s.png", ApplicationService.cameraThumbnailFolder, name);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
