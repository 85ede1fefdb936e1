/*
 * Builds a client record from an Xml element: the name, key and phone attributes are read only
 * when the element is named "client" (any case), and otherwise the placeholder strings set first
 * remain. The name is Base64-decoded as UTF-8 when it has the Base64 shape, and kept as sent when
 * it does not.
 */
package com.braverex.sync.interfaces.client;

import com.braverex.util.Xml;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Base64;

public class ClientItem {
    public static final String NAME = "name";
    public static final String KEY = "key";
    public static final String CLIENT = "client";
    private String name;
    private String key;
    private String phoneNumber;

    public ClientItem(Xml xml) {
        name = "Name default";
        key = "Key default";
        phoneNumber = "Phone default";
        if (CLIENT.equalsIgnoreCase(xml.getName())) {
            name = decodeBase64(xml.getAttrib(NAME));
            key = xml.getAttrib(KEY);
            phoneNumber = xml.getAttrib("phone");
        }
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * A string without the Base64 shape comes back unchanged, for example "Bob" with three
     * characters. A plain four-letter word such as "Test" does match the shape and is decoded. An
     * empty string also matches and decodes to "".
     */
    private String decodeBase64(String s) {
        if (!checkForEncode(s)) {
            return s;
        }
        String res = "";
        try {
            byte[] stringData = Base64.decode(s);
            res = new String(stringData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }

    private String encodeBase64(String name) {
        String res = "";
        try {
            byte[] stringData = Base64.encode(name.getBytes());
            res = new String(stringData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }

    // Checks whether the string looks like valid Base64
    private boolean checkForEncode(String stringEncode) {
        // The pattern allows only whole 4-character groups plus an optional last group ending in
        // "=" or "==". Because it is anchored with ^ and $, find() acts as a whole-string match.
        Pattern p = Pattern
                .compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)?$");
        Matcher m = p.matcher(stringEncode);
        return m.find();
    }

}
