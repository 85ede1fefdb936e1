package com.braverex.util;

import android.content.Context;

import com.braverex.setting.ServerUDPItem;
import com.braverex.sync.interfaces.ApplicationService;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Files of the app: the assets, and the home data, which is ApplicationService.homeFolder or, while
 * that is "", the demo home in the assets folder "home/".
 */
public class FileManager {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        FileManager.context = context;
    }

    /**
     * null when the asset does not exist.
     */
    public static InputStream loadFileFromAssets(String path) {
        try {
            return context.getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A file path; a relative path, as built from an empty homeFolder, is read from the assets
     * "home/" folder. null when missing or not XML.
     */
    public static Xml loadXml(String path) {
        if (!path.startsWith("/")) {
            return parse(loadFileFromAssets("home/" + path));
        }
        return loadXmlFromPath(path);
    }

    /**
     * A file of the home folder, or of the demo home when the home folder does not have it.
     */
    public static Xml loadXmlFromHome(String path) {
        Xml xml = ApplicationService.homeFolder.equals("") ? null
                : loadXmlFromPath(ApplicationService.homeFolder + path);
        return xml != null ? xml : parse(loadFileFromAssets("home/" + path));
    }

    public static Xml loadXmlFromPath(String path) {
        try {
            return parse(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The downloaded homes: folders of homeFolderServer that hold a "device" folder.
     */
    public static ArrayList<ServerUDPItem> getListFileHome() {
        ArrayList<ServerUDPItem> items = new ArrayList<>();
        File[] files = new File(ApplicationService.homeFolderServer).listFiles();
        if (files != null) {
            for (File file : files) {
                if (new File(file, "device").isDirectory()) {
                    items.add(new ServerUDPItem(file.getName()));
                }
            }
        }
        return items;
    }

    private static Xml parse(InputStream input) {
        if (input == null) {
            return null;
        }
        try {
            Xml xml = new Xml(IOUtils.toString(input, "UTF-8"));
            return xml.getName() == null ? null : xml;
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(input);
        }
    }
}
