/*
 * Wraps a native error object by refnum and exposes its error, pin, sw and tries values as strings
 * through native getters.
 */
package io;

import go.Seq;

import java.util.Arrays;

public final class APDUError implements Seq.Proxy {
    static { Io.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    APDUError(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public APDUError() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    /**
     * No fields take part, so any two APDUError objects compare equal and hashCode hashes an empty
     * array, keeping the two consistent. toString likewise always gives APDUError{}.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof APDUError)) {
            return false;
        }
        APDUError that = (APDUError)o;
        return true;
    }

    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("APDUError").append("{");
        return b.append("}").toString();
    }

    public native String error();

    public native String pin();

    public native String sw();

    public native String tries();
}
