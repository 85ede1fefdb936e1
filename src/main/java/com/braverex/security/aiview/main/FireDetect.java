/*
 * Read-only status and area; status 1 makes CameraAIAdapter show the smoke icon.
 */
package com.braverex.security.aiview.main;

public class FireDetect {
    private int status;
    private int area;

    public int getArea(){
        return area;
    }

    public int getStatus() {
        return status;
    }
}
