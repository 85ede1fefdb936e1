/*
 * Builds and holds two client TLS setups, one for the lookup service and one for notifications,
 * each backed by a KeyStoreManager. The constructor loads each store from its asset folder. It
 * then adds a private key with its certificate under the alias client and a server certificate
 * under the alias server, all read from the same folder. Failures are printed and swallowed, so a
 * manager may be null or incomplete. getSSLContextDNSBackUp returns null when its manager is
 * missing or the context fails to build, and the lookup threads check for that.
 */
package com.braverex.sync.ssl;

import com.braverex.util.FileManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.net.ssl.SSLContext;

public class SSLService {

    private KeyStoreManager keyStoreManagerDNSBackUp;
    private KeyStoreManager keyStoreManagerNotify;

    public SSLService() {
        try {
            keyStoreManagerDNSBackUp = new KeyStoreManager("private/dnsbackup/"
                    + "client.jks", "<store-password>", "<key-password>");
        } catch (GeneralSecurityException | IOException e1) {
            e1.printStackTrace();
        }

        try {
            keyStoreManagerNotify = new KeyStoreManager("private/notify/"
                    + "client.jks", "<store-password>", "<key-password>");
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }

        // Runs after both constructors, and each call skips a manager that failed to load.
        createKeyStoreManeget(keyStoreManagerDNSBackUp, "private/dnsbackup/");
        createKeyStoreManeget(keyStoreManagerNotify, "private/notify/");
    }

    public SSLContext getSSLContextDNSBackUp() {
        try {
            // A null here is what makes the lookup threads wait and retry.
            if (keyStoreManagerDNSBackUp == null) {
                return null;
            }
            return keyStoreManagerDNSBackUp.getContext();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        return null;
    }

    public SSLContext getSSLContextNotify() {
        try {
            return keyStoreManagerNotify.getContext();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void createKeyStoreManeget(KeyStoreManager keyStoreManeget, String dnsBackup) {
        if (keyStoreManeget != null) {
            InputStream keyIs;
            InputStream crIs;
            try {
                keyIs = FileManager.loadFileFromAssets(dnsBackup + "client.private.key");
                if (keyIs == null) {
                    throw new IOException("Asset not found: " + dnsBackup + "client.private.key");
                }
                byte[] keyBuffer = new byte[keyIs.available()];
                keyIs.read(keyBuffer);
                keyIs.close();

                // The key file is read as text and converted by Formatter.stringToByteArray; the
                // resulting bytes must be a PKCS#8 encoding of an RSA key.
                PKCS8EncodedKeySpec pvt = new PKCS8EncodedKeySpec(Formatter.stringToByteArray(new String(keyBuffer)));
                PrivateKey clientKey = KeyFactory.getInstance("RSA").generatePrivate(pvt);

                crIs = FileManager.loadFileFromAssets(dnsBackup + "client.crt");
                if (crIs == null) {
                    throw new IOException("Asset not found: " + dnsBackup + "client.crt");
                }
                byte[] cerBuffer = new byte[crIs.available()];
                crIs.read(cerBuffer);
                crIs.close();
                // The certificate is stored first so getCertificate can read it back as the
                // one-element chain setKey needs.
                keyStoreManeget.loadX509Certificate("client", cerBuffer);
                keyStoreManeget.setKey("client", clientKey,
                        new X509Certificate[] { (X509Certificate) keyStoreManeget
                                .getCertificate("client") });

                crIs = FileManager.loadFileFromAssets(dnsBackup + "server.crt");
                if (crIs == null) {
                    throw new IOException("Asset not found: " + dnsBackup + "server.crt");
                }
                byte[] bytes = new byte[crIs.available()];
                crIs.read(bytes);
                crIs.close();
                // Stored as a certificate entry, so the trust manager built later accepts this
                // server.
                keyStoreManeget.loadX509Certificate("server", bytes);

            } catch (IOException | GeneralSecurityException e) {
                // An error stops the remaining steps, while entries already added stay in the
                // store.
                e.printStackTrace();
            }
        }
    }
}
