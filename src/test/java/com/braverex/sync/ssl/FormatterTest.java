/*
 * Checks that Formatter.stringToByteArray turns the text of a PEM private key into PKCS#8 DER
 * bytes, for each of the two client key folders in the assets. The bytes must parse as an RSA key
 * whose modulus equals the public modulus of the certificate beside it, and the MIME Base64 of
 * those bytes must convert back to the same array.
 */
package com.braverex.sync.ssl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.braverex.util.FileManager;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyFactory;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class FormatterTest {

    @Test
    public void keyFileTextToPkcs8() throws Exception {
        for (String folder : new String[]{"private/dnsbackup/", "private/notify/"}) {
            String pem = IOUtils.toString(FileManager.loadFileFromAssets(folder + "client.private.key"), "UTF-8");
            byte[] der = Formatter.stringToByteArray(pem);
            // PKCS8EncodedKeySpec accepts only DER PKCS#8 bytes, and the cast to RSAPrivateCrtKey
            // exposes the modulus for the comparison below.
            RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(FileManager.loadFileFromAssets(folder + "client.crt"));
            // The key belongs to the client certificate shipped beside it
            assertEquals(((RSAPublicKey) certificate.getPublicKey()).getModulus(), key.getModulus());
            // Bare Base64 without the PEM lines gives the same bytes
            assertArrayEquals(der, Formatter.stringToByteArray(Base64.getMimeEncoder().encodeToString(der)));
        }
    }
}
