package com.braverex.sync.network;

import com.braverex.util.FileManager;
import com.braverex.util.Xml;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the sync frames: AES/CBC without padding, so data must be a multiple of 16 bytes.
 * Key and IV are hex attributes of the home data file sync/key.xml (<key value="..." iv="..."/>),
 * which the home server reads too.
 */
public class EncryptService {
    public static final String KEY_FILE = "sync/key.xml";
    private static final String TRANSFORMATION = "AES/CBC/NoPadding";

    private SecretKeySpec key;
    private IvParameterSpec iv;

    /**
     * Loads key and IV from the home folder, or from the demo home; without the file both stay
     * unset and encrypt/decrypt throw InvalidKeyException.
     */
    public void loadKey() {
        Xml xml = FileManager.loadXmlFromHome(KEY_FILE);
        if (xml == null) {
            key = null;
            iv = null;
            return;
        }
        key = new SecretKeySpec(hexToBytes(xml.getAttrib("value")), "AES");
        iv = new IvParameterSpec(hexToBytes(xml.getAttrib("iv")));
    }

    public byte[] encrypt(byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException, IOException {
        return crypt(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decrypt(byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        return crypt(Cipher.DECRYPT_MODE, data);
    }

    private byte[] crypt(int mode, byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException {
        if (key == null) {
            throw new InvalidKeyException("no key loaded");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key, iv);
        return cipher.doFinal(data);
    }

    /**
     * "00ff..." to bytes, keeping leading zero bytes.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] value = new BigInteger("01" + hex, 16).toByteArray();
        byte[] bytes = new byte[hex.length() / 2];
        System.arraycopy(value, value.length - bytes.length, bytes, 0, bytes.length);
        return bytes;
    }
}
