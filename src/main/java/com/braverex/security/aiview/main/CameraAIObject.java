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
}
