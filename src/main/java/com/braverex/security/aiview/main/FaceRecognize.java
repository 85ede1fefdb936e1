/*
 * Holds status, area and face ints with getters only; CameraAIAdapter shows the face icon when
 * status is 1.
 */
package com.braverex.security.aiview.main;

public class FaceRecognize {
    private int status;
    private int area;
    private int face;

    public int getArea(){
        return area;
    }

    public int getFace(){
        return face;
    }

    public int getStatus() {
        return status;
    }
}
