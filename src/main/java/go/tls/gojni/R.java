package go.tls.gojni;

/**
 * Stub class
 */
public final class R {
    private R() {} // uninstantiable
}
