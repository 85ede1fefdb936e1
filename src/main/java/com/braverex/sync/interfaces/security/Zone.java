/*
 * Parses one zone element into an id, a layout box, a name, a button value, a default flag, linked
 * cameras and an optional detail id. Camera numbers are resolved against the shared camera manager
 * at construction, so the list holds only cameras known then.
 */
package com.braverex.sync.interfaces.security;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.camera.CameraSource;
import com.braverex.util.Xml;

import java.util.ArrayList;

public class Zone {
    private int id;
    private int width;
    private int height;
    private int x;
    private int y;
    private String name;
    private String button;
    private boolean isDefault;
    private int detail;
    private ArrayList<CameraSource> cameraSources;
    /**
     * Throws NumberFormatException when id, width, height, fX or fY isn't integer text, or when
     * default is present but not numeric; camera and detail problems don't abort construction.
     */
    public Zone(Xml xml) throws NumberFormatException{
        id = Integer.parseInt(xml.getAttrib("id"));
        width = Integer.valueOf(xml.getAttrib("width"));
        height = Integer.valueOf(xml.getAttrib("height"));
        x = Integer.valueOf(xml.getAttrib("fX"));
        y = Integer.valueOf(xml.getAttrib("fY"));
        name = xml.getAttrib("name");
        button = xml.getAttrib("button");
        String value = xml.getAttrib("default");
        // Without a default attribute isDefault stays false; default="2" counts as true like any
        // non-zero value.
        if (value != null){
            isDefault = Integer.valueOf(value) != 0;
        }
        cameraSources = new ArrayList<>();
        for (Xml c = xml.getChild("camera"); c != null; c = c.getNext("camera")){
            // -1 is looked up when the number attribute doesn't parse; a null result, as for any
            // unknown number, is skipped.
            int number = -1;
            try {
                number = Integer.parseInt(c.getAttrib("number"));
            } catch (NumberFormatException ignored){
            }
            CameraSource source = ApplicationService.cameraManager.getCameraByID(number);
            if (source != null){
                cameraSources.add(source);
            }
        }
        // -1 means no usable detail: it stays when the detail child is absent or its id doesn't
        // parse.
        detail = -1;
        Xml detailElement = xml.getChild("detail");
        if (detailElement != null){
            try {
                detail = Integer.parseInt(detailElement.getAttrib("id"));
            } catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
    }

    public int getId(){
        return id;
    }

    public String getName() {
        return name;
    }

    public String getButton() {
        return button;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getfX() {
        return x;
    }

    public int getfY() {
        return y;
    }

    /**
     * True once at least one camera number resolved to a known source.
     */
    public boolean isCamera() {
        return cameraSources.size() != 0;
    }

    public int getDetail(){
        return detail;
    }

    public ArrayList<CameraSource> getCameraSources(){
        return cameraSources;
    }
}
