package auth;

import go.Seq;

import tls.Tls;

/**
 * Entry point for the native auth library; its static block loads dependencies before native
 * setup.
 */
public abstract class Auth {
    private Auth() {
    }

    public static void touch() {
    }

    public static native void initLogger();

    private static native void _init();

    public static native Bauth3Session newBauth3Session(String regApi, String authToken, byte[] caCert, byte[] ctlCert) throws Exception;

    public static native Bauth3SignSession newBauth3SignSession(String baseUrl, String token, byte[] certDER, byte[] hsmCert) throws Exception;

    static {
        // Calling touch forces Seq and Tls to initialise before _init runs here.
        Seq.touch();
        Tls.touch();
        _init();
    }
}
