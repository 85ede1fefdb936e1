package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the vendor's cloud service (ApplicationData.CLOUD_SERVICE, port 12351; the app
 * reaches it with -Dsmarthome.cloudService=https://127.0.0.1:12351/): HTTPS with the certificate
 * the app trusts (assets cert/cloud/server.crt, its key in stubs/server/resources/cloud/server.key)
 * and the app's client certificate (assets cert/cloud/client.crt), the paths relative to the
 * project folder (the working directory). Bodies are bare numbers, as APIOwncloud's callers read:
 * verifyphonenumber?phonenumber=+84... sends a code (100; 101 for a malformed number; instead of an
 * SMS the code is printed: six random digits, or the system property standin.smsCode), and
 * verifycodephonenumber?phonenumber=...&code=... checks it (100, once; 303 for a wrong code).
 * Without the client certificate: 403. The installation check checkactive?domain=...&key=... is
 * always refused (&lt;construction active="0"/&gt;).
 */
public class CloudServer {
    static final String KEY = "stubs/server/resources/cloud/server.key";
    static final String CERTIFICATE = "src/main/assets/cert/cloud/server.crt";
    static final String CLIENT_CERTIFICATE = "src/main/assets/cert/cloud/client.crt";

    private final int port;
    private HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    /**
     * Phone number to the code last sent to it.
     */
    private final Map<String, String> codes = new HashMap<>();

    public CloudServer() {
        this(12351);
    }

    public CloudServer(int port) {
        this.port = port;
    }

    public CloudServer start() throws IOException, GeneralSecurityException {
        char[] password = "standin".toCharArray();
        CertificateFactory certificates = CertificateFactory.getInstance("X.509");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        String pem = new String(Files.readAllBytes(Paths.get(KEY)), "US-ASCII").replaceAll("-----[^-]*-----", "");
        keys.setKeyEntry("server", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem))),
                password, new Certificate[]{certificates.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(Paths.get(CERTIFICATE))))});
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("client", certificates.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(Paths.get(CLIENT_CERTIFICATE)))));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(StandinHttp.HOST), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = context.getDefaultSSLParameters();
                // asked for, so that the installation check is answered without one
                parameters.setWantClientAuth(true);
                params.setSSLParameters(parameters);
            }
        });
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            // form-encoded values: "+" is a space, %2B a plus
            Map<String, String> query = StandinHttp.decode(exchange.getRequestURI().getRawQuery(), true);
            String phone = query.getOrDefault("phonenumber", "");
            String body;
            if (path.endsWith("/checkactive")) {
                body = "<construction active=\"0\"/>";
            } else if (!signed(exchange)) {
                StandinHttp.reply(exchange, 403, "text/plain", "client certificate needed");
                return;
            } else if (path.endsWith("/verifyphonenumber")) {
                body = "101";
                if (phone.matches("\\+[0-9]{6,15}")) {
                    String code = System.getProperty("standin.smsCode", String.format(Locale.US, "%06d", random.nextInt(1000000)));
                    codes.put(phone, code);
                    System.out.println("Cloud service stand-in: SMS to " + phone + ": " + code);
                    body = "100";
                }
            } else if (path.endsWith("/verifycodephonenumber")) {
                body = codes.containsKey(phone) && codes.get(phone).equals(query.get("code")) && codes.remove(phone) != null ? "100" : "303";
            } else {
                StandinHttp.reply(exchange, 404, "text/plain", "not found");
                return;
            }
            StandinHttp.reply(exchange, 200, "text/plain", body);
        }
    }

    private static boolean signed(HttpExchange exchange) {
        try {
            return ((HttpsExchange) exchange).getSSLSession().getPeerCertificates().length > 0;
        } catch (SSLPeerUnverifiedException e) {
            return false;
        }
    }
}
