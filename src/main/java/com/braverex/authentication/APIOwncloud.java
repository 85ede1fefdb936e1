/*
 * Builds a client-certificate key store from bundled assets and sends phone-number verification
 * requests to the cloud service over HTTPS. The two request methods build a URL with encoded query
 * values and pass it to sendRequest. sendRequest rebuilds the key store on each call, keeps it in
 * the shared static field, and starts an HttpsConnection thread that later posts the outcome to
 * the given Handler.
 */
package com.braverex.authentication;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.braverex.sync.ssl.Formatter;
import com.braverex.sync.ssl.KeyStoreManager;
import com.braverex.util.FileManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.net.ssl.SSLContext;

public class APIOwncloud {
    /**
     * Set by each sendRequest call, so it holds the key store from the latest request, or null if
     * that store could not be opened.
     */
    public static KeyStoreManager cloudKeyStoreManager;

    public static final String NAME_FILE_CLOUD = "com.braverex.screen.account.FileCloud";

    /**
     * The key store file is always the fixed client.jks under external storage, and path only
     * picks the asset folder: "cert/cloud/" reads cert/cloud/client, cert/cloud/client.crt and
     * cert/cloud/server.crt. Returns null when the store cannot be opened. If a later step throws,
     * the error is logged and the store is returned with whatever entries were added before that
     * step.
     */
    public static KeyStoreManager initKeyStore(String path) {
        KeyStoreManager keyStoreManager = null;
        try {
            keyStoreManager = new KeyStoreManager(Environment
                    .getExternalStorageDirectory().getPath()
                    + "/owncloud/client.jks", "<keystore-password>", "<key-password>");
        } catch (GeneralSecurityException e) {
            Log.e("SystemManager", "SSL: GeneralSecurityException");
        } catch (IOException e) {
            Log.e("SystemManager", "SSL: IOException: " + e.toString());
        }
        // Add Cert
        if (keyStoreManager != null) {
            try {
                InputStream keyIS = FileManager
                        .loadFileFromAssets(path + "client");
                byte[] b = new byte[keyIS.available()];
                keyIS.read(b);
                keyIS.close();

                // The private key asset is text, which Formatter.stringToByteArray turns into the
                // PKCS#8 bytes that KeyFactory parses as an RSA key.
                PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(
                        Formatter.stringToByteArray(new String(b)));
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PrivateKey privateKey = keyFactory
                        .generatePrivate(encodedKeySpec);

                InputStream certIS = FileManager
                        .loadFileFromAssets(path + "client.crt");
                b = new byte[certIS.available()];
                certIS.read(b);
                certIS.close();
                // The client certificate must be stored under alias "client" first, because the
                // chain given with the private key is read back from that alias.
                keyStoreManager.loadX509Certificate("client", b);
                X509Certificate clientCertificate = (X509Certificate) keyStoreManager
                        .getCertificate("client");
                keyStoreManager.setKey("client", privateKey,
                        new X509Certificate[]{clientCertificate});

                InputStream serverIS = FileManager
                        .loadFileFromAssets(path + "server.crt");
                b = new byte[serverIS.available()];
                serverIS.read(b);
                serverIS.close();
                keyStoreManager.loadX509Certificate("server", b);
            } catch (Exception e) {
                LogManager.e(
                        "initKeyStore",
                        e.getMessage());
            }
        }
        return keyStoreManager;
    }

    public static void requestCodePhoneNumber(Activity activity,Handler handler, String phonenumber) {
        // The phone number is encoded, so its "+" reaches the server as %2B, not as a space.
        String url = ApplicationData.CLOUD_SERVICE + "verifyphonenumber?phonenumber="
                + encode(phonenumber);
        Log.e("URL", "url request code: "+url);
        sendRequest(activity, url, handler);
    }

    public static void verifyNumberCode(Activity activity,Handler handler, String phonenumber,
            String code) {
        String url = ApplicationData.CLOUD_SERVICE + "verifycodephonenumber?phonenumber="
                + encode(phonenumber) + "&code=" + encode(code);
        // The verification code is left out of the log
        Log.e("URL", "url verify code: " + ApplicationData.CLOUD_SERVICE
                + "verifycodephonenumber?phonenumber=" + phonenumber);
        sendRequest(activity, url, handler);
    }

    /**
     * A query value encoded as UTF-8, e.g. "+84 912" becomes "%2B84+912".
     */
    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java runtime must support, so the catch below only turns
            // the checked exception into an unchecked one.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void sendRequest(Activity activity, String url, Handler handler) {
        try {
            // Only the part before the query is logged, as the query may hold a verification code
            int queryStart = url != null ? url.indexOf('?') : -1;
            Log.e(APIOwncloud.class.getSimpleName(), "send: "
                    + (queryStart >= 0 ? url.substring(0, queryStart) : url));
            // The key store and its SSLContext are rebuilt from the assets on every request rather
            // than reused.
            cloudKeyStoreManager = initKeyStore("cert/cloud/");
            // A null store becomes an IOException so it ends in the same catch as connection
            // errors. In that case, and for the other caught exceptions, no message reaches the
            // handler.
            if (cloudKeyStoreManager == null) {
                throw new IOException("Key store could not be opened");
            }
            SSLContext sslContext = cloudKeyStoreManager.getContext();
            HttpsConnection httpsRequest = new HttpsConnection(sslContext,
                    url, handler, activity);
            // The request runs on its own thread, so this method returns at once and the result
            // arrives only through the handler.
            httpsRequest.start();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }
}
