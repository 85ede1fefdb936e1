/*
 * Holds shared constants: device type codes and the lists that group them, Handler message codes,
 * asset path format strings, server addresses and ports, and default names and icons. APIOwncloud
 * builds its request URLs from CLOUD_SERVICE, and HttpsConnection checks hosts against it and
 * posts SUCCESS_GET_GROUP. Several int codes share a value, so code that tells messages apart by
 * what cannot separate those pairs.
 */
package com.braverex.authentication;

import java.util.Arrays;
import java.util.List;

public class ApplicationData {
    /******************************************/
    /*********** COMMUNICATE IDENTITY *********/
    /******************************************/

    public static final String MOTION_SERVICE_NAME = "motion";

    /**
     * Device codes are compared as exact, case-sensitive strings. A code that belongs to no list
     * below, such as C5W or C2W, matches none of the groups.
     */
    public static final String C5W = "C5W";
    public static final String C2W = "C2W";
    public static final String C2WIW = "C2WIW";
    public static final String C2WS = "C2WS";
    public static final String C2WSH = "C2WSH";
    public static final String C2WSV = "C2WSV";
    public static final String C2WR = "C2WR";
    public static final String C2WRH = "C2WRH";
    public static final String C2WRV = "C2WRV";
    public static final String C2WRFV = "C2WRFV";
    public static final String C2WRFH = "C2WRFH";
    /**
     * Where a value has a dot, the constant name uses an underscore, e.g. C2WRV_VER holds
     * "C2WRV.VER".
     */
    public static final String C2WRV_VER = "C2WRV.VER";
    public static final String C2WRH_VER = "C2WRH.VER";
    public static final String C2WSM = "C2WSM";
    public static final String CC6W = "CC6W";
    public static final String CT1WS = "CT1WS";
    public static final String CT1WR = "CT1WR";
    public static final String CT2C1WS = "CT2C1WS";
    public static final String CT2C1WSH = "CT2C1WSH";
    public static final String CT2C1WRH = "CT2C1WRH";
    public static final String CT2C1WRH_ECO = "CT2C1WRH.ECO";
    public static final String CT4WS = "CT4WS";
    public static final String CT4WR = "CT4WR";
    public static final String CT4WRV = "CT4WRV";

    public static final String CT4WS_ECO = "CT4WS.ECO";
    public static final String CT4WR_GA = "CT4WR.GA";
    public static final String CT4WS_GA = "CT4WS.GA";
    public static final String CT4WS_ME = "CT4WS.ME";
    public static final String CT4WR_WH = "CT4WR.WH";
    public static final String CT4WS_WH = "CT4WS.WH";

    public static final String CT2WS = "CT2WS";
    public static final String CT2WR = "CT2WR";

    public static final String CT3WS = "CT3WS";
    public static final String CT3WR = "CT3WR";

    public static final String CT8W = "CT8W";
    public static final String SCW = "SCW";

    public static final String IRW = "IRW";
    public static final String DM5W = "DM5W";
    public static final String DAW = "DAW";
    public static final String DSW = "DSW";
    public static final String SDW = "SDW";
    public static final String D2W = "D2W";
    public static final String D2SW = "D2SW";
    public static final String GPCW = "GPCW";
    public static final String MPW = "MPW";
    public static final String PPW = "PPW";
    public static final String MPJW = "MPJW";


    public static final String SK_S3 = "SK.S3";
    public static final String SK_S2 = "SK.S2";
    public static final String SK_IR = "SK.IR";
    public static final String SK_MPE = "SK.MPE";
    public static final String SK_SC = "SK.SC";
    public static final String SK_D = "SK.D";
    /**
     * These two names start with Sk_, but their values start with "SK.", like the SK_ constants
     * above.
     */
    public static final String Sk_C2 = "SK.C2";
    public static final String Sk_C3 = "SK.C3";


    /**
     * These are fixed-size lists from Arrays.asList: set works, but add and remove throw
     * UnsupportedOperationException. The fields are not final, so a whole list can be replaced.
     * CT4WS_WH is in this list, while CT4WR_WH, CT4WR_GA, CT4WS_GA and CT4WS_ME are in none.
     */
    public static List<String> CT4W_DEVICE_LIST = Arrays.asList(SK_S3, SK_S2, CT4WS, CT4WR, CT4WS_ECO, CT4WS_WH, CT4WRV);
    public static List<String> C2W_DEVICE_LIST = Arrays.asList(Sk_C2, Sk_C3, C2WS, C2WSH, C2WSV, C2WR, C2WRH, C2WRV, C2WSM, C2WRV_VER, C2WRH_VER, C2WRFH, C2WRFV);
    public static List<String> CT2C1_DEVICE_LIST = Arrays.asList(CT2C1WS, CT2C1WSH, CT2C1WRH, CT2C1WRH_ECO);
    public static List<String> CC6_DEVICE_LIST = Arrays.asList(CC6W);
    public static List<String> PPW_DEVICE_LIST = Arrays.asList(PPW);
    /**
     * SK_D sits in the same group as D2SW, D2W and SDW, so a contains check on this list treats
     * all four alike.
     */
    public static List<String> D2SW_DEVICE_LIST = Arrays.asList(SK_D, D2SW, D2W, SDW);

    public static final String MENU_SCREEN = "MENU_SCREEN";
    public static final int APP_FINDER_PORT = 25252;
    public static final int SECURITY = 1;
    public static final int NOTIFY_UPDATE = 3;
    public static final int VALUE_CHANGE_TRIAC = 10;

    /**
     * Request code -------------------------------------
     */
    public static final int SELECT_FUNCTION_SERVICE = 325;
    /**
     * End request code ---------------------
     */

    /**
     * Result code ==========================================
     */
    public static final int SEND_FAIL = 4;
    /**
     * HttpsConnection puts an all-digit response body into what as that number. A body of "9"
     * therefore arrives equal to SEND_TRUE, "4" equal to SEND_FAIL, and "1994" equal to
     * SUCCESS_GET_GROUP.
     */
    public static final int SEND_TRUE = 9;
    public static final int UPDATE_DEVICE_TAB = 324;
    /**
     * HttpsConnection posts this for any non-numeric response body.
     */
    public static final int SUCCESS_GET_GROUP = 1994;
    /**
     * End result code ======================
     */


    // Update
    public static final int UPDATE_START = 5;
    public static final int UPDATE_COMPLETE = 6;
    public static final int UPDATE_FAIL = 7;
    public static final int UPDATE_PROGRESS_CHANGE = 8;
    /**
     * This shares 10 with VALUE_CHANGE_TRIAC, and WAIT_FOR_UPDATE below shares 12 with
     * UPDATE_UI_FROM_DEVICE_FALSE, so a switch on what cannot list both of a pair as cases.
     */
    public static final int SYNCHRONIZE_CLOUD = 10;
    public static final int UPDATE_UI_FROM_DEVICE = 11;
    public static final int UPDATE_UI_FROM_DEVICE_FALSE = 12;
    public static final int UPDATE_UI_FROM_DEVICE_TRUE = 13;
    public static final int UPDATE_UI_FROM_SCRIPT = 14;
    public static final int SYNCHRONIZE_CLOUD_UPDATE_UI = 15;
    public static final int SHOW_VALUE_DIALOG = 16;
    public static final int SHOW_TEMPERATURE_AIRCONDITION_DIALOG = 17;
    public static final int SET_TITLE = 18;
    public static final int WAIT_FOR_UPDATE = 12;

    // Class model select icon
    public static final String SCRIPT_ICON_FORMAT = "images/script/%s.png";
    /**
     * Each format takes one name, e.g. String.format(SCRIPT_ICON_NON_TAP_FORMAT, "dingu") gives
     * "images/script/dingu_tap.png", and ROOM_ICON_BLUE_FORMAT with "bedroom" gives
     * "images/room/bedroom.png".
     */
    public static final String SCRIPT_ICON_NON_TAP_FORMAT = "images/script/%s_tap.png";
    public static final String ROOM_ICON_BLUE_FORMAT = "images/room/%s.png";
    public static final String ROOM_ICON_GRAY_FORMAT = "images/room/%s_tap.png";
    /**
     * This yields a name, not a path: "bedroom" becomes "bedroom_thumbnail".
     */
    public static final String ROOM_BACKGROUND_THUMB_FORMAT = "%s_thumbnail";

    public static final int PROJECT_ID = 4;

    // plus protocol
    public static final String DOMAIN_SERVER = "wifi.vendor.example";
    /**
     * String.format inserts the location exactly as given, so a caller must encode it first. With
     * "Hanoi" the query ends in location=Hanoi.
     */
    public static final String WEATHER_SERVER = "http://wifi.vendor.example:12358/getweather?location=%s";
    public static final String OWNCLOUD_SERVER = "http://cloud.vendor.example/owncloud";
    /**
     * The trailing "/" is needed because APIOwncloud appends endpoint names directly.
     * HttpsConnection's host name check accepts only this address's host. The system property
     * smarthome.cloudService points it elsewhere, e.g. at this machine for runs and tests.
     */
    public static final String CLOUD_SERVICE = System.getProperty("smarthome.cloudService", "https://cloud.vendor.example:12351/");
    public static final String NOTIFY_SERVICE = "https://pushnotify.vendor.example:12352";

    // icon name
    public static final String ROOM_ICON_DEFAULT = "livingroom";
    /**
     * The default and living-room names hold the same value, as do MODE_ICON_DEFAULT and
     * ICON_SCRIPT_DEFAULT. These bare names fill the %s of the icon formats above.
     */
    public static final String ROOM_ICON_LIVINGROOM = "livingroom";
    public static final String ROOM_ICON_DININGROOM = "dinner";
    public static final String ROOM_ICON_BEDROOM = "bedroom";
    public static final String MODE_ICON_DEFAULT = "dingu";
    public static final String ICON_SCRIPT_DEFAULT = "dingu";
    /**
     * This is already a full asset path, unlike the bare icon names, so it is used without a
     * format.
     */
    public static final String NOT_SUPPORT_ICON = "images/device/notsupport.png";

    // default room name
    public static final String ROOM_NAME_DEFAULT = "Phòng chung";

    // default room
    public static final String ROOM_DEFAULT = "1";


    public static final int PORT_FOWARD_INTERNET = 1298;
    public static final String IP_FOWARD_INTERNET = "203.0.113.10";

    /**
     * This is 1, the same value as SECURITY.
     */
    public final static int WEATHER_UPDATE = 1;

    public static final int PORT_EXPORT_DATA = 48795;
}
