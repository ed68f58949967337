package auth;

import go.Seq;

import java.util.Arrays;

/**
 * Java handle to a native signing session, tracked through Seq by refnum.
 */
public final class Bauth3SignSession implements Seq.Proxy {
    private final int refnum;

    private static native int __NewBauth3SignSession(String baseUrl, String token, byte[] certDER, byte[] hsmCert);

    public native void close() throws Exception;

    public native byte[] getTask() throws Exception;

    public native byte[] importPin1(byte[] data) throws Exception;

    public native void respond(byte[] data, String value) throws Exception;

    public native byte[] sendCardCert(byte[] cert, String value) throws Exception;

    public native byte[] updateTask(byte[] data) throws Exception;

    /**
     * Adds a native-side reference for this refnum before returning it to the caller.
     */
    public int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    public Bauth3SignSession(String baseUrl, String token, byte[] certDER, byte[] hsmCert) {
        this.refnum = __NewBauth3SignSession(baseUrl, token, certDER, hsmCert);
        Seq.trackGoRef(this.refnum, this);
    }

    /**
     * Wraps a handle that already exists and only registers it for tracking.
     */
    Bauth3SignSession(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Any two Bauth3SignSession instances compare equal, whatever their refnum.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Bauth3SignSession)) {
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
        b.append("Bauth3SignSession").append("{");
        b.append("}");
        return b.toString();
    }

    static {
        // Touching Auth runs its static block, so native setup precedes any session.
        Auth.touch();
    }
}
