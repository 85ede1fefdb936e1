/*
 * Holds one door-station camera entry parsed from an acs element: the source device and register
 * watched through a StateMonitor, the camera id, and an optional control target. enableUpdate
 * polls the monitor and caches the answer that isUpdate returns later.
 */
package com.braverex.sync.interfaces.acs.camera;

import com.braverex.app.items.StateMonitor;
import com.braverex.util.Xml;

public class AcsCameraItem {
    private String name;
    private Source source;
    private Camera camera;
    private Control control;
    private StateMonitor stateMonitor;
    private boolean isUpdate;

    /**
     * Expects source and camera children with integer register and id attributes. Integer.valueOf
     * throws NumberFormatException otherwise, and a missing child fails on the null element.
     * control stays null when there is no control element.
     */
    public AcsCameraItem(Xml xml) {
        name = xml.getAttrib("name");
        Xml child = xml.getChild("source");
        source = new Source(child);
        child = xml.getChild("camera");
        camera = new Camera(child);
        child = xml.getChild("control");
        if (child != null) {
            control = new Control(child);
        }
        stateMonitor = new StateMonitor(source.device(), source.register());
    }

    public boolean enableUpdate() {
        // True only when the monitor reports a change and its value is above zero, so a change to
        // 0 reads as no signal.
        isUpdate = stateMonitor.updated() && stateMonitor.getValue() > 0;
        return isUpdate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Camera getCamera() {
        return camera;
    }

    public Source getSource() {
        return source;
    }

    public Control getControl() {
        return control;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    /**
     * The inner classes are not static, so each instance belongs to its enclosing item.
     */
    public class Source {

        private String device;
        private int register;

        public Source(Xml xml) {
            this.device = xml.getAttrib("device");
            this.register = Integer.valueOf(xml.getAttrib("register"));
        }

        public String device() {
            return device;
        }

        public int register() {
            return register;
        }
    }

    public class Camera {
        private int cameraID;

        public Camera(Xml xml) {
            cameraID = Integer.valueOf(xml.getAttrib("id"));
        }

        public int cameraID() {
            return cameraID;
        }
    }

    public class Control {
        private String device;
        private int register;
        /**
         * Never set to false, so every Control that exists reports true.
         */
        private boolean exists = true;

        public Control(Xml xml) {
            this.device = xml.getAttrib("device");
            this.register = Integer.valueOf(xml.getAttrib("register"));
        }

        public String device() {
            return device;
        }

        public int register() {
            return register;
        }

        public boolean isExists() {
            return exists;
        }
    }
}
