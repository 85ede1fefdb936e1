/*
 * Builds XML client commands (register, get list, enable/disable, push token) and writes them to
 * ApplicationService.syncSession. It also reads the server's replies. loadClient replaces the
 * active and blacklisted ClientItem lists, skips this device's own entry, sets registered and
 * hasData, and posts message 23 to appHandler. loadFromXml reacts to an authentication error by
 * setting isError and posting message 24, or to register="false" by stopping the session and
 * showing a ConfirmDialog. hasData and isError stay set until resetState clears them.
 */
package com.braverex.sync.interfaces.client;

import android.content.Intent;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.bouncycastle.util.encoders.Base64;

public class ClientService {
    /**
     * os and project are %d fields, filled from ANDROID_OS and SMARTHOME_FOR_ANDROID, and time is
     * epoch milliseconds.
     */
    public static final String CMD_REGISTER = "<client method=\"register\" name=\"%s\" phone=\"%s\" key=\"%s\" os=\"%d\" project=\"%d\" time=\"%d\"/>";
    public static final String CMD_ENABLE = "<client method=\"enable\" name=\"%s\" key=\"%s\" value=\"1\" password=\"%s\"/>";
    public static final String CMD_DISABLE = "<client method=\"disable\" name=\"%s\" key=\"%s\" value=\"0\" password=\"%s\"/>";
    public static final String CMD_GET = "<client method=\"get\"/>";
    public static final String CMD_NOTIFY = "<client method=\"notify\" key=\"%s\" token=\"%s\" />";

    public static final String REGISTER_STRING = "register_client";
    public static final String REGISTER_SUCCESS = "success_client";
    public static final String REGISTER_FAIL = "fail_client";

    public static final String CLIENT = "client";
    public static final String CLIENTS_TAG = "clients";
    public static final String CLIENTS_ACTIVE = "active";
    public static final String CLIENT_BLACK_LIST = "blacklist";

    /**
     * Fixed codes, 0 and 3, sent as os and project in the register command.
     */
    public final int ANDROID_OS;
    public final int SMARTHOME_FOR_ANDROID;
    private boolean registered;
    private boolean hasData;
    private boolean isError;

    private ArrayList<ClientItem> activeClients;
    private ArrayList<ClientItem> blackListClients;

    public ClientService() {
        hasData = false;
        isError = false;
        ANDROID_OS = 0;
        SMARTHOME_FOR_ANDROID = 3;
        activeClients = new ArrayList<ClientItem>();
        blackListClients = new ArrayList<ClientItem>();
        getDeviceKey();
    }

    public void loadClient(Xml xml) {
        // Both lists are emptied first, so each reply fully replaces the earlier content. A reply
        // without an "active" or "blacklist" child leaves that list empty.
        activeClients.clear();
        blackListClients.clear();
        boolean exist = false;
        Xml act = xml.getChild(CLIENTS_ACTIVE);
        if (act != null) {
            Xml child = act.getChild(CLIENT);
            while (child != null) {
                String name = child.getAttrib(ClientItem.NAME);
                String key = child.getAttrib(ClientItem.KEY);
                child.getAttrib("phone");
                // The raw name attribute, still Base64 as sent, is compared with the
                // Base64-encoded device name, so this device's own entry is left out of both
                // lists.
                exist = checkDuplicate(name, key);
                if (!exist) {
                    ClientItem item = new ClientItem(child);
                    activeClients.add(item);
                }
                child = child.getNext(CLIENT);
            }
        }
        Xml black = xml.getChild(CLIENT_BLACK_LIST);
        if (black != null) {
            Xml child = black.getChild(CLIENT);
            while (child != null) {
                String name = child.getAttrib(ClientItem.NAME);
                String key = child.getAttrib(ClientItem.KEY);
                child.getAttrib("phone");
                exist = checkDuplicate(name, key);
                if (!exist) {
                    ClientItem item = new ClientItem(child);
                    blackListClients.add(item);
                }
                child = child.getNext(CLIENT);
            }
        }
        // Any list reply marks the client as registered, even when both lists come back empty.
        registered = true;
        hasData = true;
        if (ApplicationService.appHandler != null) {
            ApplicationService.appHandler
                    .sendEmptyMessage(23);
        }
    }

    public void loadFromXml(Xml xml) {
        // The authentication attribute takes precedence, and the register attribute is only
        // checked when it is absent. A value other than "error" sets isError back to false.
        if (xml.getAttrib("authentication") != null) {
            isError = xml.getAttrib("authentication")
                    .equalsIgnoreCase("error");
            if (isError) {
                if (ApplicationService.appHandler != null) {
                    ApplicationService.appHandler
                            .sendEmptyMessage(24);
                }
            }
        } else if (xml.getAttrib("register") != null) {
            // Only the exact, case-sensitive value "false" starts the unregister handling.
            if (xml.getAttrib("register").equals("false")) {
                ApplicationService.syncSession.interrupt();
                ApplicationService.editor.putBoolean(
                        "isSupportAutoBlacklist", false);
                ApplicationService.editor.commit();
                if (ApplicationService.aboutFragmentHandler != null) {
                    ApplicationService.aboutFragmentHandler
                            .sendEmptyMessage(3);
                }
                Intent intent = new Intent(ApplicationService.context,
                        ConfirmDialog.class);
                intent.putExtra("MESSAGE_POPUP", 3);
                // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
                // not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ApplicationService.context.startActivity(intent);
            }
        }
    }

    public boolean isRegistered() {
        return registered;
    }

    public void clearRegister() {
        registered = false;
    }

    public ArrayList<ClientItem> getActiveClients() {
        return activeClients;
    }

    public ArrayList<ClientItem> getBlackListClients() {
        return blackListClients;
    }

    public void registerClient() {
        // The stored OTP phone gets a leading "0": "912345678" becomes "0912345678", and an empty
        // preference yields "0".
        String phone = "0"
                + ApplicationService.rulesPreferences.getString("OtpPhone", "");
        long time = System.currentTimeMillis();
        String mess = String.format(Locale.US, CMD_REGISTER, getDeviceName(),
                phone, getDeviceKey(), ANDROID_OS, SMARTHOME_FOR_ANDROID, time);
        if (ApplicationService.syncSession != null)
            ApplicationService.syncSession.writeText(mess);
    }

    public void getClientList() {
        ApplicationService.syncSession.writeText(CMD_GET);
    }

    public void enableClientName(String name, String key, String password) {
        String command = String
                .format(Locale.US, CMD_ENABLE, name, key, password);
        ApplicationService.syncSession.writeText(command);
    }

    public void disableClientName(String name, String key, String password) {
        // Builds the same enable command as enableClientName, but with value="0".
        String command = String.format(Locale.US,
                "<client method=\"enable\" name=\"%s\" key=\"%s\" value=\"0\" password=\"%s\"/>", name, key,
                password);
        ApplicationService.syncSession.writeText(command);
    }

    public void sendToken(String key, String token) {
        String command = String.format(Locale.US, CMD_NOTIFY, key, token);
        ApplicationService.syncSession.writeText(command);
    }

    /**
     * A linear, case-insensitive match on both name and key, so an empty list returns false.
     */
    public boolean checkExist(String name, String key,
                              ArrayList<ClientItem> items) {
        ClientItem item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (item.getName().equalsIgnoreCase(name)
                    && item.getKey().equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasData() {
        return hasData;
    }

    public boolean isAuthenticateError() {
        return isError;
    }

    /**
     * Only the two status flags are cleared; registered and both lists are left as they are.
     */
    public void resetState() {
        hasData = false;
        isError = false;
    }

    /**
     * If phoneName is "Kitchen" and clientName is "abc", the result is Base64 of "Kitchen (abc)".
     * When phoneName is empty, clientName alone is encoded.
     */
    private String getDeviceName() {
        if (ApplicationService.homePreferences.getString("phoneName", "")
                .equals("")) {
            return encodeBase64(ApplicationService.clientName);
        }
        return encodeBase64(ApplicationService.homePreferences.getString(
                "phoneName", "") + " (" + ApplicationService.clientName + ")");
    }

    private boolean checkDuplicate(String name, String key) {
        // The device name is re-encoded on each call, and both parts are compared ignoring case.
        if (name.equalsIgnoreCase(getDeviceName())
                && key.equalsIgnoreCase(getDeviceKey()))
            return true;
        return false;

    }

    private String getDeviceKey() {
        return ApplicationService.clientKey;
    }
    @SuppressWarnings("unused")
    private String getDevicePhone() {
        return ApplicationService.clientPhone;
    }

    private String encodeBase64(String name) {
        String res = "";
        try {
            // getBytes uses the platform default charset. The Base64 output is ASCII, so reading
            // it back as UTF-8 loses nothing.
            byte[] stringData = Base64.encode(name.getBytes());
            res = new String(stringData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }
}
