package com.braverex.security.aiview.main;

/**
 * One camera source with its three feature settings. Field names match the JSON keys that Gson
 * fills.
 */
public class CameraAIObject {
    private int ai_source_id;
    private FaceRecognize facerecognize;
    private FireDetect firedetect;
    private PersonCount personcount;
    /**
     * Address of the box the source came from; not in the box's JSON, set when its list is read.
     */
    private String host;

    public int getAISourceID(){
        return ai_source_id;
    }

    public FaceRecognize getFaceRecognize() {
        return facerecognize;
    }

    public FireDetect getFireDetect() {
        return firedetect;
    }

    public PersonCount getPersonCount() {
        return personcount;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
