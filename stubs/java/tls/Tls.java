// Stand-in for tls.Tls, the gomobile binding of the maker's native Go TLS library, which can't
// be had here. TLS with the national algorithms is out of reach, so the client it makes sends
// plain java.net requests (see Client); the PKI in the configuration is not used.
package tls;

public abstract class Tls {
    private Tls() {
    }

    /**
     * Nothing to load: calling it only makes sure this class is initialised.
     */
    public static void touch() {
    }

    /**
     * @param cfg US-ASCII JSON of the TLS parameters (root CAs, sub CAs, CRLs); ignored here.
     */
    public static Client newTLSClient(byte[] cfg) throws Exception {
        return new Client();
    }
}
