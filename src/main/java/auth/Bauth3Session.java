package auth;

import go.Seq;

import java.util.Arrays;

/**
 * Java handle to a native session object, tracked through Seq by refnum.
 */
public final class Bauth3Session implements Seq.Proxy {
    private final int refnum;

    private static native int __NewBauth3Session(String regApi, String authToken, byte[] caCert, byte[] ctlCert);

    public native void close() throws Exception;

    public native byte[] exportPin1(byte[] data) throws Exception;

    public native byte[] getTask() throws Exception;

    public native void respond(byte[] data, byte[] extra, String value) throws Exception;

    public native byte[] sendCardCert(byte[] cert, String value) throws Exception;

    /**
     * Adds a native-side reference for this refnum before returning it to the caller.
     */
    public int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    public Bauth3Session(String regApi, String authToken, byte[] caCert, byte[] ctlCert) {
        this.refnum = __NewBauth3Session(regApi, authToken, caCert, ctlCert);
        Seq.trackGoRef(this.refnum, this);
    }

    /**
     * Wraps a handle that already exists and only registers it for tracking.
     */
    Bauth3Session(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Any two Bauth3Session instances compare equal, whatever their refnum.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Bauth3Session)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Hash of an empty array, so every instance hashes to 1.
        return Arrays.hashCode(new Object[0]);
    }

    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Bauth3Session").append("{");
        b.append("}");
        return b.toString();
    }

    static {
        // Touching Auth runs its static block, so native setup precedes any session.
        Auth.touch();
    }
}
