package com.braverex.sync.ssl;

import android.util.Base64;

/**
 * Turns the text of a key file into its DER bytes.
 */
public class Formatter {

    /**
     * The Base64 body of a PEM file ("-----BEGIN PRIVATE KEY-----" ... "-----END ...-----"), or bare
     * Base64; for a private key this gives the PKCS#8 bytes.
     */
    public static byte[] stringToByteArray(String text) {
        return Base64.decode(text.replaceAll("-----[^-]*-----", "").trim(), Base64.DEFAULT);
    }
}
