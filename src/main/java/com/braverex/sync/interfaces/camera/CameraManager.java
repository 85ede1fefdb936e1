/*
 * Keeps the list of cameras read from camera/camera.xml and writes credential changes back to that
 * file. Construction parses every camera element into a CameraSource, then formatXml pulls the
 * user name and password out of each RTSP URL. saveData later spreads new credentials to every
 * camera sharing the chosen camera's root address. Both paths end in writeToFile, which rebuilds
 * the file from memory while carrying over its acs entries.
 */
package com.braverex.sync.interfaces.camera;

import android.util.Log;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.braverex.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class CameraManager {
    public static final String RTSP = "rtsp";
    public static final String MJPEG = "mjpeg";
    public static final String JPEG = "jpeg";
    private final String CONTEXTS_PARENT = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<cameras> \n" +
            "%s \n" +
            "</cameras>";
    private final String CAMERA_ITEM = "<camera " +
            "name=\"%s\" " +
            "id=\"%s\" " +
            "username=\"%s\" " +
            "password=\"%s\" " +
            "ptz=\"%s\" " +
            "type=\"%s\" " +
            "url=\"%s\"/>\n";
    private ArrayList<CameraSource> cameras = new ArrayList<>();
    /**
     * Stays true only if every loaded camera had a thumbnail on disk; with no cameras it remains
     * true.
     */
    private boolean isThumbnail=true;

    public CameraManager() {
        create();
    }

    /**
     * Positions outside 0 to size-1 give null instead of throwing.
     */
    public CameraSource getCamera(int listCameraPosition) {
        if (listCameraPosition >= 0 && listCameraPosition < cameras.size()) {
            return cameras.get(listCameraPosition);
        } else return null;
    }

    /**
     * Linear search. With duplicate ids the first camera in file order wins, and an unknown id
     * gives null.
     */
    public CameraSource getCameraByID(int cameraID) {
        CameraSource camera;
        for (int i = 0; i < cameras.size(); i++) {
            camera = cameras.get(i);
            if (camera.getId() == cameraID) return camera;

        }
        return null;
    }

    public ArrayList<CameraSource> getCameras() {
        return cameras;
    }

    public boolean isCamera() {
        return cameras.size() != 0;
    }

    public boolean isThumbnail() {
        return isThumbnail;
    }

    /**
     * Only the first camera with the given id serves as the pattern, and the file is rewritten
     * even when no id matches.
     */
    public void saveData(int cameraID, String userName, String password) {
        for (CameraSource cameraSource : cameras) {
            if (cameraSource.getId() == cameraID) {
                if (cameraSource.getType().equals(RTSP)) {
                    try {
                        URI uri = new URI(cameraSource.getRootUrl());
                        String authority = uri.getAuthority();
                        // lastIndexOf keeps an @ inside the password out of the host: authority
                        // "u:p@x@cam:554" gives host "cam:554", and new credentials a and b then
                        // give "a:b@cam:554".
                        int index = authority.lastIndexOf("@");
                        String host =index > 0 ? authority.substring(index + 1) : authority;
                        String userInfo = userName+":"+password + "@" + host;
                        for (CameraSource camera :cameras) {
                            if (camera.getRootIp().equals(cameraSource.getRootIp())) {
                                // Each URL is rewritten by replacing the chosen camera's old
                                // authority text. A camera on the same host with a different port
                                // or different credentials keeps its URL but still gets the new
                                // user name and password.
                                String urlRTSP = camera.getRootUrl().replace(authority, userInfo);
                                camera.setUserName(userName);
                                camera.setPassword(password);
                                camera.setUrl(urlRTSP);
                                camera.setRootUrl(urlRTSP);
                            }
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-RTSP cameras keep their URL; only the stored credentials change.
                    for (CameraSource camera :cameras) {
                        if (camera.getRootIp().equals(cameraSource.getRootIp())) {
                            camera.setUserName(userName);
                            camera.setPassword(password);
                        }
                    }
                }
                break;
            }
        }
        writeToFile();
    }

    public boolean checkFileIsExist() {
        File configFile = new File(ApplicationService.homeFolder + "camera/" + "camera.xml");
        return configFile.exists();
    }

    private void create() {
        String cameraConfigPath = ApplicationService.homeFolder + "camera/" + "camera.xml";
        Log.e("CameraManager", "" + cameraConfigPath);
        Xml root = FileManager.loadXml(cameraConfigPath);
        if (root == null) {
            return;
        }
        Xml xml = root.getChild("camera");
        while (xml != null) {
            CameraSource camera = new CameraSource(xml);
            isThumbnail = isThumbnail&&camera.isThumbnail();
            cameras.add(camera);
            xml = xml.getNext("camera");
        }
        // This runs on every construction, so credentials embedded in RTSP URLs are copied into
        // the username and password attributes of the file.
        if (checkFileIsExist()) formatXml();
    }

    /**
     * Example: authority "user:pw@cam:554" gives user name "user" and password "pw". A user part
     * without exactly one colon, or an authority with no @ at all, clears both to empty strings.
     * Other camera types keep the values read from their attributes.
     */
    private void formatXml() {
        for (CameraSource cameraSource : cameras) {
            if (cameraSource.getType().equals(RTSP)) {
                String authority = cameraSource.getAuthority();
                int index = authority.lastIndexOf("@");
                if (index > 0) {
                    String userInfo = authority.substring(0, index);
                    String host = authority.substring(index + 1);
                    String[] result = userInfo.split(":");
                    if (result.length == 2) {
                        String userName = result[0];
                        String password = result[1];
                        cameraSource.setUserName(userName);
                        cameraSource.setPassword(password);
                    } else {
                        cameraSource.setUserName("");
                        cameraSource.setPassword("");
                    }
                } else {
                    cameraSource.setUserName("");
                    cameraSource.setPassword("");
                }
            }
        }
        writeToFile();
    }

    /**
     * Replaces the file's cameras from memory, and writes nothing when the file is absent. The
     * root url is written, so the remote-address substitution from getUrl never reaches disk.
     */
    private void writeToFile() {
        try {
            if (checkFileIsExist()) {
                File file = new File(ApplicationService.homeFolder + "camera/" + "camera.xml");
                StringBuilder stringBuilder = new StringBuilder();
                // The door station's entries (acs, which AcsCameraManager reads) are kept as they are.
                Matcher acs = Pattern.compile("(?s)<acs\\b.*?</acs>").matcher(FileUtils.readFileToString(file, "UTF-8"));
                while (acs.find()) {
                    stringBuilder.append(acs.group()).append('\n');
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                OutputStreamWriter stream = new OutputStreamWriter(fileOutputStream);
                try {
                    // The acs blocks come first, then one camera element per camera in list order.
                    // Name, credentials and URL are escaped, while id, ptz and type are written as
                    // stored.
                    for (int i = 0; i < cameras.size(); i++) {
                        CameraSource cameraSource = cameras.get(i);
                        stringBuilder.append(String.format(CAMERA_ITEM, escapeXml(cameraSource.getName()), cameraSource.getId(), escapeXml(cameraSource.getUserName()), escapeXml(cameraSource.getPassword()), cameraSource.getPtz(), cameraSource.getType(), escapeXml(cameraSource.getRootUrl())));
                    }
                    stream.write(String.format(CONTEXTS_PARENT, stringBuilder.toString()));
                    stream.flush();
                    fileOutputStream.flush();
                } finally {
                    try {
                        stream.close();
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Ampersands are replaced first so the entities added afterwards are not escaped again. For
     * example, a"b becomes a&quot;b, and null passes through.
     */
    private static String escapeXml(String value) {
        if (value == null) return null;
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

}
