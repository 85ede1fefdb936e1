/*
 * Holds the shared string keys, the integer codes that components put in Message.what when
 * signalling one another (MusicControllerView, for example, sends UPDATE_NOW_PLAYING,
 * UPDATE_DATA_MUSIC, UPDATE_DATA_SCHEDULE, SHOW_SCHEDULE and SHOW_SEARCH_SERVER to
 * ApplicationService handlers), and small numbered sets for repeat frequency, weekdays, list row
 * kinds and result statuses. Every member is a static final constant except the three server
 * fields SERVER_MUSIC_IP, HOST_SERVER_IP_MUSIC and PORT_SERVER_MUSIC, which are plain statics that
 * can be reassigned at run time.
 */
package com.braverex.musicv2;

/**
 * Codes are plain ints rather than an enum, so a receiver sees only the number; before adding one,
 * check it against the values already listed here.
 */
public class Constant {

    public static final String POSITION = "POSITION";
    public static final String SCHEDULE_ID = "SCHEDULE_ID";
    public static final String SCHEDULE_NAME = "SCHEDULE_NAME";
    /**
     * Not final, so the server address can be replaced at run time once one is chosen.
     */
    public static String SERVER_MUSIC_IP = "";
    /**
     * Built once, when the class is initialised, by concatenating SERVER_MUSIC_IP; assigning a new
     * SERVER_MUSIC_IP afterwards does not change this string, so it has to be reassigned as well.
     */
    public static String HOST_SERVER_IP_MUSIC = "http://" + SERVER_MUSIC_IP;
    /**
     * Kept as a String, not an int, and mutable like the address above.
     */
    public static String PORT_SERVER_MUSIC = "9080";
    public static final String KEY_SERVER_V2_IP = "serverIPV2";
    public static final String KEY_SERVER_V2_PORT = "serverPortV2";
    public static final String SONG_NAME = "SONG_NAME";
    /**
     * Matches the value MusicControllerView sends when shuffle is turned on; the off value it
     * sends is 2, not 0.
     */
    public static final int SHUFFLE_ON = 1;
    public static final String PLAYLIST_NAME = "PLAYLIST_NAME";
    public static final String TIME_PLAY_DEFAULT = "100";
    public static final String MESSAGE_POPUP = "MESSAGE_POPUP";
    public static final String MORE_SONG = "MORE_SONG";
    public static final String MORE_PLAYLIST = "MORE_PLAYLIST";

    /**
     * GET_ALL_SONG_CODE and ERROR_UNKNOWN share 500, so a switch on Message.what cannot hold both
     * as separate cases; the same applies to 528, 529, 530, 556, 565, 566 and 571, each of which
     * is used by two names below.
     */
    public static final int GET_ALL_SONG_CODE = 500;
    public static final int ERROR_INTERNET = 499;
    public static final int ERROR_UNKNOWN = 500;
    public static final int ADD_PLAYLIST_SCHEDULE = 703;
    public static final int ADD_SCHEDULE = 541;
    public static final int PLAY_STOP_PLAYLIST_CODE = 510;
    public static final int GET_ALL_PLAYLIST_SOURCE_CODE = 560;
    public static final int COMPLETE_SEARCH_SERVER = 547;
    public static final int MAX_LOAD = 10;
    public static final int MIN_LOAD = 0;
    public static final int NOTIFICATION_PASS_SERVER_FAIL = 579;
    public static final int NOTIFICATION_PASS_SERVER = 580;
    public static final int CHANGE_FAILED = 997;
    public static final int COPY_MUSIC = 542;
    public static final int HIDE_ADD_SCHEDULE = 702;
    public static final int ACTIVE_SCHEDULE_CODE = 515;
    public static final int BACK_MAIN_MUSIC = 543;
    public static final int CANCEL_MUSIC_SOURCE_VIEW = 558;
    public static final int CHANGE_DATA_CONFIRM = 568;
    /**
     * The values from 300 to 307 and SUCCESSFUL (200) form a separate range of result statuses,
     * apart from the 500 to 700 range of message codes.
     */
    public static final int FILE_IS_EXISTS = 307;
    public static final int PLAY_NOWPLAYING_SONG_CODE = 803;
    public static final int DELETE_LOCK = 998;
    public static final int DELETE_FAILED = 999;
    public static final int DELETE_SONG_CODE = 505;
    public static final int CLEAR_DATA_MUSIC_SOURCE_VIEW = 561;
    public static final int CREATE_PLAYLIST_CODE = 509;
    public static final int DATA_SELECTED = 570;
    public static final int DELETE_DATA_CONFIRM = 569;
    public static final int ERROR_METHOD_URL = 300;
    public static final int FILE_NOT_EXISTS = 304;
    public static final int FOLDER_IS_EXISTS = 303;
    public static final int FOLDER_NOT_EXISTS = 302;
    /**
     * FOLDER_POSITION, FOLDER_TYPE and TYPE_ITEM are all 1 and SONG_TYPE is 0, so folder and song
     * kinds are told apart by 1 versus 0.
     */
    public static final int FOLDER_POSITION = 1;
    public static final int FOLDER_TYPE = 1;
    public static final int GET_ALL_PLAYLIST_CODE = 501;
    public static final int GET_ALL_SONG_SOURCE_CODE = 559;
    public static final int GET_SONG_IN_PLAYLIST_UPLOAD_CODE = 552;
    public static final int GET_OUT_HOME = 554;
    public static final int SHOW_UPLOAD = 549;
    public static final int GET_ALL_SCHEDULE_CODE = 512;
    public static final int GET_NOW_PLAYING_CODE = 516;
    public static final int GET_SEARCH_SONG_CODE = 506;
    public static final int HIDE_SCHEDULE = 567;
    public static final int IMPORTANT_CONTEXT = 566;
    public static final int LOAD_MORE = 530;
    public static final int NO_SONG_IN_FOLDER = 305;
    public static final int RELOAD_DATA = 548;
    public static final int SHOW_MORE_MUSIC_SOURCE = 700;
    public static final int SHOW_ADD_SCHEDULE = 701;
    public static final int IMPORTANT_FUNCTION = 565;
    /**
     * Row kinds for a list; 1 and 2 are distinct from each other, but 1 also equals FOLDER_TYPE,
     * so keep the two groups out of the same comparison.
     */
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_HEADER = 2;
    public static final int SONG_TYPE = 0;
    public static final int CREATE_SCHEDULE_CODE = 514;
    public static final int DELETE_SCHEDULE_CODE = 513;
    public static final int DELETE_PLAYLIST_CODE = 508;
    public static final int CHANGE_SERVER = 556;
    public static final int COPY_SONG_CODE = 529;
    public static final int DELETE_PLAYLIST = 530;
    public static final int DELETE_SCHEDULE = 539;
    public static final int GET_ALL_SONG_CONTEXT = 599;
    public static final int GET_ALL_PLAY_LIST_CONTEXT = 598;
    public static final int SHOW_WEEKLY_DETAIL = 538;
    public static final String FUNCTION_NAME = "FUNCTION_NAME";
    public static final int GET_ALL_SONG_IN_PLAYLIST_CODE = 502;
    public static final int CLICK_FOLDER = 528;
    public static final int MOVE_MUSIC = 544;
    public static final int MOVE_SONG_CODE = 511;
    public static final int NO_CAMERA_SECURITY = 562;
    public static final int NO_WARNING_LOG = 563;
    public static final int PAUSE = 557;
    public static final int PLAY_FOLDER_CODE = 521;
    public static final int PLAY_FOLDER_POPUP = 529;
    public static final int PLAY_SONG_CODE = 503;
    public static final int RENAME_SONG_CODE = 504;
    public static final int SET_DURATION_CODE = 519;
    public static final int SET_VOLUME_CODE = 518;
    public static final int SET_NEXT_PREVIOUS_CODE = 520;
    public static final int EDIT_SCHEDULE = 528;
    public static final int SEND_ACTION_PLAY_PAUSE_STOP_CODE = 517;
    public static final int UPDATE_DATA_MUSIC = 522;
    public static final int UPDATE_DATA_SCHEDULE = 523;
    public static final int EDIT_PLAYLIST_CODE = 507;
    public static final int RENAME_PLAYLIST = 527;
    public static final int SET_SHUFFLE = 524;
    public static final int SET_REPEAT = 525;
    public static final int UPDATE_NOW_PLAYING = 526;
    public static final int SET_MUTE = 571;
    /**
     * Repeat frequencies numbered 0 to 4 in increasing period, from a single run to yearly.
     */
    public static final int ONCE = 0;
    public static final int DAILY = 1;
    public static final int WEEKLY = 2;
    public static final int MONTHLY = 3;
    public static final int YEARLY = 4;
    public static final String COUNT_SONG_IN_PLAYLIST = "COUNT_SONG_IN_PLAYLIST";
    public static final int ALL_SONG_POSITION = 0;
    public static final int SET_SCHEDULE_NAME = 536;
    public static final int SET_SCHEDULE_TIME = 537;
    public static final int SHOW_EDIT_SCHEDULE = 540;
    public static final int SHOW_MORE_PLAYLIST = 531;
    public static final int SHOW_MORE_SONG = 532;
    public static final int SHOW_SCHEDULE = 534;
    public static final int SHOW_SEARCH_SERVER = 546;
    public static final int SHOW_STOP_TIME = 535;
    public static final int DELETE_SONG = 533;
    public static final int DISABLE_UPLOAD = 553;
    /**
     * Days count from Sunday as 0 to Saturday as 6; java.util.Calendar numbers SUNDAY as 1, so a
     * Calendar day value needs one subtracted before it is compared with these.
     */
    public static final int SUNDAY = 0;
    public static final int MONDAY = 1;
    public static final int TUESDAY = 2;
    public static final int WEDNESDAY = 3;
    public static final int THURSDAY = 4;
    public static final int FRIDAY = 5;
    public static final int SATURDAY = 6;
    public static final int UPLOAD_FROM_EMPTY_FOLDER = 550;
    public static final int UPLOAD_MUSIC = 545;
    public static final int WAITING_DOWNLOAD_DATA = 571;
    public static final int GET_NOW_PLAYING_LIST_CODE = 572;
    public static final int ERROR_CONNECT_SERVER = 551;
    public static final int CONFIRM_VOICE_SERVICE = 556;
    public static final int CONFIRM_ENABLE_RULES = 574;
    public static final int CONFIRM_GRANT_EDIT_PERMISSION_SYSTEM = 575;
    public static final int CONFIRM_EDIT_SYSTEM_VOLUME = 576;
    public static final int CONFIRM_TURN_OFF_WARNING = 582;
    public static final int CONFIRM_ENABLE_NOTIFY = 555;
    public static final int CONFIRM_CANCEL_LOCKSCREEN = 564;
    public static final int SHOW_MUSICS_SCHEDULE_NAME = 566;
    public static final int SHOW_MUSICS_SCHEDULE_TIME = 565;
    public static final int ERROR_DATA_URL = 301;
    public static final int ERROR_DELETE_DATA_SCHEDULED = 306;
    public static final int DELETE_CONTEXT_CONFIRM = 573;
    public static final int CONFIRM_SOURCE_MUSIC = 704;
    /**
     * Status for a successful result; the error statuses sit in the 300s above.
     */
    public static final int SUCCESSFUL = 200;
    public static final int WARNING_DEACTIVE_DOMAIN = 581;
    public static final int CONFIRM_TURN_OFF_SIREN = 705;

}
