// Stand-in for the terminal server, the remote sign-in service behind boauth2:// links, which
// can't be had here. A small HTTP server on 127.0.0.1 with the endpoints that TerminalClient
// calls through tls.Client ({api}/register, {api}/detach/<session>, {api}/session/<session>), the
// front end that the auth session shadows talk to (/frontend/..., see ShadowBauth3Session), and
// /qr/<session>, which answers 302 to the session's link (the QR job). Each session gets a fresh
// task and challenge; the server checks the secret that the card unwrapped and the card's
// signatures against its certificate, and prints each session's outcome.
// Start on its own: main, with the settings terminal.port and terminal.qr (see there).
package terminal;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.imageio.ImageIO;

public final class TerminalServer {
    /** The path of {api} in the links. */
    public static final String API = "/api/idcard/mobile";
    static final String FRONTEND = "/frontend";
    static final String TOKEN_HEADER = "X-Session-Token";

    private static final class Session {
        final String id;
        final String op;
        final JSONObject task;
        final List<String> hashes = new ArrayList<>();   // Base64 tbs_hash of each sign request
        X509Certificate card;
        byte[] secret;
        String outcome;

        Session(String id, String op, JSONObject task) {
            this.id = id;
            this.op = op;
            this.task = task;
        }
    }

    private final HttpServer http;
    private final String base;
    private final KeyPair keys;
    private final byte[] certificate;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> apiKeys = new HashSet<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Session> frontEnds = new HashMap<>();
    private File qrPng = new File(System.getProperty("java.io.tmpdir"), "qr.png");   // of POST /sessions

    private TerminalServer(int port) throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        certificate = selfSignedCertificate(keys, "Stand-in terminal");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts the server on 127.0.0.1 at this port (0: a free port). */
    public static TerminalServer start(int port) throws IOException, GeneralSecurityException {
        return new TerminalServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** A new session, "auth" or "sign", with a fresh task; answers its id. */
    public synchronized String createSession(String op) throws JSONException {
        if (!op.equals("auth") && !op.equals("sign")) {
            throw new IllegalArgumentException("op is auth or sign: " + op);
        }
        String id = UUID.randomUUID().toString();
        JSONObject task = new JSONObject()
                .put("protocol", "bauth2")
                .put("factor", "idcard")
                .put("eventID", "Event " + id.substring(0, 8))
                .put("app", "Stand-in terminal")
                .put("appAcr", "Stand-in terminal (127.0.0.1)")
                .put("redirectURL", base + "/done/" + id)
                .put("notificationURL", base + "/done/" + id)
                .put("sessionId", id)
                .put("nonce", base64(randomBytes(16)));
        Session session = new Session(id, op, task);
        if (op.equals("auth")) {
            task.put("scopes", new JSONArray().put("name").put("birthday").put("lich"))
                    .put("op", "Sign-in")
                    .put("opAcr", "Sign-in with the ID card")
                    .put("ts", System.currentTimeMillis() / 1000);
        } else {
            JSONArray reqs = new JSONArray();
            for (int i = 1; i <= 2; i++) {
                String hash = base64(randomBytes(32));
                session.hashes.add(hash);
                reqs.put(new JSONObject().put("descr", "Document " + i).put("hash", hash).put("tbs_hash", hash));
            }
            task.put("scopes", new JSONArray().put("cert"))
                    .put("op", "Signing")
                    .put("opAcr", "Signing of documents")
                    .put("sign", new JSONObject().put("reqs", reqs));
        }
        sessions.put(id, session);
        return id;
    }

    /** The boauth2 link that opens the session in the app. */
    public String link(String id) {
        Session session = session(id);
        return "boauth2://" + session.op + "?session=" + id + "&device=idcard&launch=app&server-id=stand-in&api="
                + base + API;
    }

    /** The URL to put in a QR code: it answers 302 to the session's link. */
    public String qrUrl(String id) {
        return base + "/qr/" + session(id).id;
    }

    /** Writes a PNG of the QR code of {@link #qrUrl} for the code-scanner stand-in. */
    public void writeQrPng(String id, File file) throws IOException, WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(qrUrl(id), BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        ImageIO.write(image, "png", file);
    }

    /** The session's outcome, e.g. "auth: SUCCESS"; null while nothing is settled. */
    public synchronized String outcome(String id) {
        return session(id).outcome;
    }

    private synchronized Session session(String id) {
        Session session = sessions.get(id);
        if (session == null) {
            throw new IllegalArgumentException("no session " + id);
        }
        return session;
    }

    private synchronized void settle(Session session, String outcome) {
        session.outcome = outcome;
        System.out.println("session " + session.id + " " + outcome);
    }

    // ------------------------------------ HTTP ------------------------------------------------

    /** An answer with another status than 200: a refusal, or the redirect of /qr. */
    private static final class Status extends Exception {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            reply = route(exchange, method, path, body).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Status e) {
            code = e.code;
            reply = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 400;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        if (exchange.getRequestMethod().equals("HEAD")) {
            reply = new byte[0];
        }
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private Object route(HttpExchange exchange, String method, String path, byte[] body) throws Exception {
        String[] parts = path.split("/");
        String last = parts.length > 0 ? parts[parts.length - 1] : "";
        if (method.equals("POST") && path.equals(API + "/register")) {
            JSONObject info = new JSONObject(new String(body, StandardCharsets.UTF_8));
            info.getJSONObject("deviceInfo");
            info.getJSONObject("idcardStatement");
            String key = base64(randomBytes(24));
            synchronized (this) {
                apiKeys.add(key);
            }
            System.out.println("register: API key issued to " + info.getJSONObject("deviceInfo").optString("model"));
            return new JSONObject().put("apiKey", key);
        }
        if (method.equals("POST") && path.equals(API + "/detach/" + last)) {
            String key = exchange.getRequestHeaders().getFirst("X-API-Key");
            synchronized (this) {
                if (key == null || !apiKeys.contains(key)) {
                    throw new Status(401, "unknown API key");
                }
                Session session = found(last);
                String token = base64(randomBytes(24));
                frontEnds.put(token, session);
                return new JSONObject()
                        .put("frontend_url", base + FRONTEND)
                        .put("frontend_session_id", token)
                        .put("cert_chain", new JSONArray().put(base64(certificate)));
            }
        }
        if (method.equals("DELETE") && path.equals(API + "/session/" + last)) {
            Session session = found(last);
            if (session.outcome == null) {
                settle(session, session.op + ": DELETED");
            }
            return "";
        }
        if (method.equals("GET") && path.equals("/qr/" + last)) {
            String link = link(found(last).id);
            exchange.getResponseHeaders().add("Location", link);
            throw new Status(302, link);
        }
        if (method.equals("GET") && path.equals("/done/" + last)) {
            return "session " + last + " " + found(last).outcome;
        }
        if (method.equals("POST") && path.equals("/sessions")) {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            String announced = announce(createSession(query.replaceFirst("^op=", "")), true);
            System.out.print(announced);
            return announced;
        }
        if (path.startsWith(FRONTEND + "/")) {
            Session session;
            synchronized (this) {
                session = frontEnds.get(String.valueOf(exchange.getRequestHeaders().getFirst(TOKEN_HEADER)));
            }
            if (session == null) {
                throw new Status(401, "unknown front-end session");
            }
            if (session.outcome != null) {
                throw new Status(409, "session is over: " + session.outcome);
            }
            JSONObject request = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
            return frontEnd(session, last, request);
        }
        if (path.equals("/")) {
            return "stand-in terminal server";
        }
        throw new Status(404, "no such endpoint: " + method + " " + path);
    }

    private Session found(String id) throws Status {
        synchronized (this) {
            Session session = sessions.get(id);
            if (session == null) {
                throw new Status(404, "no session " + id);
            }
            return session;
        }
    }

    /** The front end: task, cert (-> challenge), update (sign: secret -> reqs), respond. */
    private Object frontEnd(Session session, String step, JSONObject request) throws Exception {
        switch (step) {
            case "task":
                return session.task;
            case "cert": {
                if (request.isNull("cert")) {
                    throw new Status(400, "no card certificate");
                }
                X509Certificate card = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(decode(request.getString("cert"))));
                byte[] secret = randomBytes(32);
                Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, card.getPublicKey(), OAEP);
                byte[] challenge = cipher.doFinal(secret);
                synchronized (this) {
                    session.card = card;
                    session.secret = secret;
                }
                return new JSONObject().put("challenge", base64(challenge));
            }
            case "update":
                if (!session.op.equals("sign")) {
                    throw new Status(400, "not a sign session");
                }
                checkSecret(session, decode(request.getString("data")));
                return session.task;
            case "respond":
                if (session.op.equals("auth")) {
                    checkSecret(session, decode(request.getString("data")));
                    settle(session, "auth: SUCCESS");
                    return new JSONObject();
                }
                return verifySignatures(session, new JSONObject(new String(decode(request.getString("data")), StandardCharsets.UTF_8)));
            default:
                throw new Status(404, "no such front-end step: " + step);
        }
    }

    private void checkSecret(Session session, byte[] secret) throws Status {
        if (session.secret == null) {
            throw new Status(409, "no challenge was made: send the card certificate first");
        }
        if (!MessageDigest.isEqual(session.secret, secret)) {
            settle(session, session.op + ": FAILED: wrong secret");
            throw new Status(403, "wrong secret");
        }
    }

    /** Each request of the task must come back signed (NONEwithRSA over tbs_hash) by the card. */
    private Object verifySignatures(Session session, JSONObject signs) throws Exception {
        if (session.card == null) {
            throw new Status(409, "no card certificate was sent");
        }
        Set<String> verified = new HashSet<>();
        int bad = 0;
        JSONArray reqs = signs.getJSONArray("reqs");
        for (int i = 0; i < reqs.length(); i++) {
            JSONObject req = reqs.getJSONObject(i);
            String hash = req.optString("tbs_hash");
            if (session.hashes.contains(hash) && !req.isNull("sign")
                    && verify(session.card.getPublicKey(), decode(hash), decode(req.getString("sign")))) {
                verified.add(hash);
            } else {
                bad++;
            }
        }
        String outcome = "sign: " + verified.size() + " of " + session.hashes.size() + " signatures verified";
        settle(session, bad == 0 ? outcome : outcome + ", " + bad + " bad");
        if (bad > 0 || verified.size() < session.hashes.size()) {
            throw new Status(403, outcome);
        }
        return new JSONObject();
    }

    private static boolean verify(PublicKey key, byte[] hash, byte[] signature) throws GeneralSecurityException {
        Signature verifier = Signature.getInstance("NONEwithRSA");
        verifier.initVerify(key);
        verifier.update(hash);
        return verifier.verify(signature);
    }

    /** OAEP with SHA-256 for the digest and MGF1 alike, whichever provider comes first. */
    static final OAEPParameterSpec OAEP =
            new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);

    // ------------------------------------ helpers ---------------------------------------------

    private byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }

    /** A self-signed X.509 (v1) certificate of the key pair, SHA256withRSA, valid for a year. */
    static byte[] selfSignedCertificate(KeyPair keys, String commonName) throws GeneralSecurityException {
        byte[] algorithm = der(0x30, der(0x06, new byte[]{0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 0x0b}), der(0x05));
        byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, new byte[]{0x55, 4, 3}),
                der(0x0c, commonName.getBytes(StandardCharsets.UTF_8)))));
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30, der(0x17, utc.format(new Date(now - 86_400_000L)).getBytes(StandardCharsets.US_ASCII)),
                der(0x17, utc.format(new Date(now + 365 * 86_400_000L)).getBytes(StandardCharsets.US_ASCII)));
        byte[] tbs = der(0x30, der(0x02, new BigInteger(63, new SecureRandom()).toByteArray()), algorithm, name, validity, name,
                keys.getPublic().getEncoded());
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(tbs);
        byte[] signature = signer.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        return der(0x30, tbs, algorithm, der(0x03, bits));
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.writeBytes(part);
        }
        int n = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n < 0x80) {
            out.write(n);
        } else {
            out.write(0x82);
            out.write(n >> 8);
            out.write(n);
        }
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }

    // ------------------------------------ start on its own ------------------------------------

    private String announce(String id, boolean qr) throws IOException, WriterException {
        String text = id + " " + session(id).op + " link: " + link(id) + "\n";
        if (qr) {
            writeQrPng(id, qrPng);
            text += id + " QR URL: " + qrUrl(id) + "\n" + id + " QR PNG: " + qrPng.getAbsolutePath() + "\n";
        }
        return text;
    }

    /**
     * The settings: terminal.port (default 8484) and terminal.qr (the PNG of the QR code, default
     * qr.png in the temp dir). Prints an auth link, a sign link and the QR URL and PNG of one more
     * auth session; POST /sessions?op=auth|sign makes another session and writes its QR code to
     * the same PNG.
     */
    public static void main(String[] args) throws Exception {
        TerminalServer server = start(Integer.getInteger("terminal.port", 8484));
        server.qrPng = new File(System.getProperty("terminal.qr", server.qrPng.getPath()));
        System.out.println("stand-in terminal server on " + server.base + API);
        System.out.print(server.announce(server.createSession("auth"), false));
        System.out.print(server.announce(server.createSession("sign"), false));
        System.out.print(server.announce(server.createSession("auth"), true));
        System.out.println("more: curl -X POST '" + server.base + "/sessions?op=auth' (or op=sign)");
        Thread.currentThread().join();
    }
}
