/*
 * Holds the shared names and numbers of the voice service: the wake-word resource and model file
 * names that RecordingThread opens in the workspace, the workspace path, the config keys and
 * defaults that WorkingService reads through ConfigFile, the Message.what codes posted to handlers
 * and the local-broadcast action strings, which also serve as the extra keys.
 */
package com.braverex.voicecommandservice;

import com.braverex.sync.interfaces.ApplicationService;

public class Constants {
    public static final String ACTIVE_RES = "common.res";
    public static final String ACTIVE_UMDL_SMART_MIRROR = "smart_mirror.umdl";
    public static final String ACTIVE_UMDL_ALEXA = "alexa.umdl";
    public static final String ACTIVE_UMDL_SNOWBOY = "snowboy.umdl";
    public static final String ACTIVE_UMDL_JAVIS = "jarvis.umdl";

	static final String ASSETS_RES_DIR = "ai";
    /**
     * Computed once, when Constants is first initialised. The path ends with a slash, so
     * RecordingThread appends file names to it directly, and AppResCopy fills it with the contents
     * of the assets folder ASSETS_RES_DIR.
     */
    public static final String DEFAULT_WORK_SPACE = ApplicationService.getAppContext().getFilesDir().getAbsolutePath() + "/hahaAlexa/";

    static final int MAX_DB = 120;
    public static final int SAMPLE_RATE = 16000;

    /**
     * Kept as text because it is stored as a config attribute; WorkingService parses it with
     * Integer.parseInt, and RecordingThread compares it with its averaged dB level.
     */
    public static String DEFAULT_SILENT_LEVEL = "-75";
    public static final String CONFIG ="config";
    static String DOMAIN_KEY = "Domain";
    static String DEFAULT_DOMAIN = "http://voice-domain.example";
    static String SILENT_LEVEL_KEY = "SilentLevel";
    static String MODEL_KEY = "Model";
    static String DEFAULT_MODEL = ACTIVE_UMDL_ALEXA;

    public static final int COUNT_SAMPLE = 3;

    public final static int RECORDING_THREAD = 1;
    public final static int LEVEL_DETECTED = 1;
    public final static int PRO_VIEW = 2;
    public static final int SPEECH_RECOGNIZER_ERROR = 3;
    public static final int SPEECH_RECOGNIZER_RESULTS = 4;
    public static final int VOICE_VOLUM = 5;
    public static final int CONVERSATION_STARTER = 6;
    public static final int RECORDING_STARTER = 7;
    public static final int CANCEL_COMMAND = 8;
    public static final int NOT_FINISH = 10;
    public static final int NORMAL_STATE = 21;
    public static final int CONVERSATION_STATE = 22;


    public static final int LOG_VIEW       = 1;

    static String LOG_VIEW_INTENT = "LOG_VIEW";
    static String PRO_VIEW_INTENT = "PRO_VIEW";
    public static String MODEL_INTENT = "MODEL_INTENT";
    static String SHOW_DIALOG_INTENT = "SHOW_DIALOG";
    static String DIMISS_DIALOG_INTENT = "DIMISS_DIALOG";
}
