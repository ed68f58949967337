// Stand-in for the native methods of auth.Bauth3Session, the gomobile binding of the maker's Go
// auth session, which can't be had here (a Robolectric shadow). It talks HTTP to the front end
// of the terminal (frontend_url, frontend_session_id from detach; TerminalServer is the stand-in
// on this machine): GET task, POST cert {"cert","serial"} -> {"challenge"}, POST respond
// {"data","extra","agent"}, POST update {"data"} (sign sessions). A refusal throws Exception with
// the server's message.
package terminal;

import auth.Bauth3Session;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.crypto.Cipher;

@Implements(Bauth3Session.class)
public class ShadowBauth3Session {
    private FrontEnd frontEnd;

    @Implementation
    protected void __constructor__(String regApi, String authToken, byte[] caCert, byte[] ctlCert) throws Exception {
        frontEnd = new FrontEnd(regApi, authToken, caCert);
    }

    @Implementation
    protected byte[] getTask() throws Exception {
        return frontEnd.call("task", null);
    }

    @Implementation
    protected byte[] sendCardCert(byte[] cert, String serial) throws Exception {
        return frontEnd.sendCardCert(cert, serial);
    }

    @Implementation
    protected void respond(byte[] secret, byte[] cardInfo, String agent) throws Exception {
        frontEnd.call("respond", new JSONObject().put("data", FrontEnd.base64(secret))
                .put("extra", FrontEnd.base64(cardInfo)).put("agent", agent));
    }

    /** PIN1 encrypted for the terminal (its certificate's key), to hand on to it later. */
    @Implementation
    protected byte[] exportPin1(byte[] pin1) throws Exception {
        frontEnd.checkOpen();
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, frontEnd.terminal.getPublicKey(), TerminalServer.OAEP);
        return cipher.doFinal(pin1);
    }

    @Implementation
    protected void close() {
        frontEnd.closed = true;
    }

    /** The session's side of the front-end protocol, shared with the sign session. */
    static final class FrontEnd {
        private final String url;
        private final String token;
        final X509Certificate terminal;
        boolean closed;

        FrontEnd(String url, String token, byte[] terminalCert) throws Exception {
            this.url = url;
            this.token = token;
            terminal = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(terminalCert));
        }

        void checkOpen() throws Exception {
            if (closed) {
                throw new Exception("session closed");
            }
        }

        byte[] sendCardCert(byte[] cert, String serial) throws Exception {
            return call("cert", new JSONObject().put("cert", cert == null ? JSONObject.NULL : base64(cert)).put("serial", serial));
        }

        /** POST the body (GET without one) to the step; answers the reply body. */
        byte[] call(String step, JSONObject body) throws Exception {
            checkOpen();
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + step).openConnection();
            try {
                connection.setRequestProperty(TerminalServer.TOKEN_HEADER, token);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                byte[] reply = in == null ? new byte[0] : in.readAllBytes();
                if (code != 200) {
                    throw new Exception(step + ": " + code + " " + new String(reply, StandardCharsets.UTF_8));
                }
                return reply;
            } finally {
                connection.disconnect();
            }
        }

        static String base64(byte[] bytes) {
            return Base64.getEncoder().encodeToString(bytes);
        }
    }
}
