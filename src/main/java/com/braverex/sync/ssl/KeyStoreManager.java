/*
 * Wraps a default-type KeyStore loaded from an app asset and lazily builds a key manager factory,
 * a trust manager factory and a TLS SSLContext from it. All three are cached. setKey and
 * setCertificate, and loadX509Certificate through setCertificate, call reset, so the next
 * getContext rebuilds them from the current entries. Callers should add all entries before asking
 * for a context. The store password opens the file, and the key password protects and unlocks
 * private key entries.
 */
package com.braverex.sync.ssl;

import com.braverex.util.FileManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class KeyStoreManager {
    private String path;
    private KeyStore keystore = null;
    private String storePass;
    private String keyPass;
    private SSLContext context = null;
    private KeyManagerFactory kmf = null;
    private TrustManagerFactory tmf = null;

    public KeyStoreManager(String filename, String storePass, String keyPass) throws GeneralSecurityException, IOException {
        this.path = filename;
        this.storePass = storePass;
        this.keyPass = keyPass;
        keystore = KeyStore.getInstance(KeyStore.getDefaultType());

        InputStream inputStream = FileManager.loadFileFromAssets(path);
        // A missing asset yields an empty in-memory store instead of an error; load(null, null)
        // initialises the store so entries can be added.
        if (inputStream != null) {
            try {
                keystore.load(inputStream, this.storePass.toCharArray());
            } finally {
                inputStream.close();
            }
        } else {
            keystore.load(null, null);
        }
    }

    public void reset() {
        // Only later getters see new entries; a context already returned to a caller is not
        // touched by this class.
        context = null;
        kmf = null;
        tmf = null;
    }

    public KeyManagerFactory getKeyManagerFactory() throws GeneralSecurityException {
        if (kmf == null) {
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // Every key entry is unlocked with the same keyPass, which is also the password setKey
            // stores keys under.
            kmf.init(keystore, keyPass.toCharArray());
        }

        return kmf;
    }

    public TrustManagerFactory getTrustManagerFactory() throws GeneralSecurityException {
        if (tmf == null) {
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust is taken from the certificate entries of this same store.
            tmf.init(keystore);
        }

        return tmf;
    }

    public SSLContext getContext() throws GeneralSecurityException {
        if (context == null) {
            context = SSLContext.getInstance("TLS");

            // A null SecureRandom lets the platform pick its default randomness source.
            context.init(this.getKeyManagerFactory().getKeyManagers(), this.getTrustManagerFactory().getTrustManagers(), null);
        }

        return context;
    }

    public boolean contains(String name) throws GeneralSecurityException {
        return keystore.containsAlias(name);
    }

    public void setKey(String name, Key pvtKey, Certificate[] crtChain) throws GeneralSecurityException {
        // Replaces any existing entry under the same alias.
        keystore.setKeyEntry(name, pvtKey, keyPass.toCharArray(), crtChain);
        this.reset();
    }

    public void setCertificate(String name, Certificate crt) throws GeneralSecurityException {
        keystore.setCertificateEntry(name, crt);
        this.reset();
    }

    public Certificate getCertificate(String name) throws GeneralSecurityException {
        return keystore.getCertificate(name);
    }

    public void loadX509Certificate(String name, byte[] data) throws GeneralSecurityException, IOException {
        // The bytes may be PEM or DER; for example, a certificate stored under "server" becomes a
        // trusted certificate entry.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream in = new ByteArrayInputStream(data);

        try {
            this.setCertificate(name, cf.generateCertificate(in));
        } finally {
            in.close();
        }
    }
}
