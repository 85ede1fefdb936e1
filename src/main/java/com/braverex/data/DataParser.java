package com.braverex.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a discovery reply such as "{device:smh,ip:192.168.1.2,port:8080,protocol:http,folder:home}":
 * JSON whose keys and values need no quotation marks, followed by NUL padding.
 */
public class DataParser {

    /**
     * Text that does not parse gives a Data without fields.
     */
    public static Data parse(String text) {
        try {
            return new Data(new JSONObject(text.trim()));
        } catch (JSONException e) {
            return new Data(new JSONObject());
        }
    }
}
