/*
 * Holds string keys for data items and operations, two-byte status words, and two native factories
 * that return IDCardInterface sessions. Loading the class runs Seq.touch and then the native
 * _init. The empty touch method exists to force that loading, and APDUError calls it before its
 * own use. The nested proxy sends every IDCardInterface call to native code under its refnum.
 */
package io;

import go.Seq;

public abstract class Io {
    static { Seq.touch(); _init(); }
    private static native void _init();

    private Io() {} // uninstantiable

    public static void touch() {}

    /**
     * Key values do not always match their constant names: KTA_DG1 is EID_DG1, KTA_CERT01 is
     * ESIGN_CERT01 and MRTD_CFG is MRTD_COM. Compare against the string value, not the constant
     * name.
     */
    public static final String KTA_CERT01 = "ESIGN_CERT01";

    public static final String KTA_CERT11 = "ESIGN_CERT11";

    public static final String KTA_CFG = "CFG";

    public static final String KTA_DG1 = "EID_DG1";

    public static final String KTA_DG2 = "EID_DG2";

    public static final String KTA_DG3 = "EID_DG3";

    public static final String KTA_DG4 = "EID_DG4";

    public static final String KTA_DG5 = "EID_DG5";

    public static final String KTA_DS = "DS";

    public static final String KTA_DSC = "DSC";

    public static final String KTA_EXT = "ESIGN_EXT";

    public static final String KTA_NAME = "ESIGN_NAME";

    public static final String KTA_SKID01 = "ESIGN_SKID01";

    public static final String KTA_SKID11 = "ESIGN_SKID11";

    public static final String KTA_SO = "SO";

    public static final String MRTD_CFG = "MRTD_COM";

    public static final String MRTD_DG1 = "MRTD_DG1";

    public static final String MRTD_DG11 = "MRTD_DG11";

    public static final String MRTD_DG12 = "MRTD_DG12";

    public static final String MRTD_DG14 = "MRTD_DG14";

    public static final String MRTD_DG15 = "MRTD_DG15";

    public static final String MRTD_DG2 = "MRTD_DG2";

    public static final String MRTD_SOD = "MRTD_SOD";

    /**
     * Operation names; each value equals its constant name without the OP_ prefix.
     */
    public static final String OP_AUTH = "AUTH";

    public static final String OP_BAUTH = "BAUTH";

    public static final String OP_IMPORT_CARD = "IMPORT_CARD";

    public static final String OP_MANAGE = "MANAGE";

    public static final String OP_PROXY = "PROXY";

    public static final String OP_READ = "READ";

    public static final String OP_SELECT_KTA = "SELECT_KTA";

    public static final String OP_SELECT_MRTD = "SELECT_MRTD";

    public static final String OP_SERIAL = "SERIAL";

    public static final String OP_SIGN = "SIGN";

    public static final String OP_SWITCH = "SWITCH";

    public static final String OP_UNWRAP = "UNWRAP";

    /**
     * Same string as OP_SERIAL, so the two compare equal.
     */
    public static final String SERIAL = "SERIAL";

    /**
     * Status words are two-byte values kept as long decimals, all between 25088 and 36864. For
     * example, SW_NO_ERROR is 36864, which is 0x9000: high byte 0x90, low byte 0x00.
     */
    public static final long SW_CLA_NOT_SUPPORTED = 28160L;

    public static final long SW_COMMAND_CHAINING_NOT_SUPPORTED = 26756L;

    public static final long SW_COMMAND_NOT_ALLOWED = 27014L;

    public static final long SW_CONDITIONS_NOT_SATISFIED = 27013L;

    public static final long SW_DATA_INVALID = 27012L;

    public static final long SW_FILE_NOT_FOUND = 27266L;

    public static final long SW_FUNC_NOT_SUPPORTED = 27265L;

    public static final long SW_INCORRECT_P1P2 = 27270L;

    public static final long SW_INS_NOT_SUPPORTED = 27904L;

    public static final long SW_INTERNAL_ERROR = 26112L;

    public static final long SW_LAST_COMMAND_EXPECTED = 26755L;

    public static final long SW_LOGICAL_CHANNEL_NOT_SUPPORTED = 26753L;

    public static final long SW_MISSING_SECURE_MESSAGING_OBJECT = 27015L;

    public static final long SW_NO_ERROR = 36864L;

    public static final long SW_RECORD_NOT_FOUND = 27267L;

    public static final long SW_SECURE_MESSAGING_NOT_SUPPORTED = 26754L;

    public static final long SW_SECURITY_STATUS_NOT_SATISFIED = 27010L;

    public static final long SW_UNKNOWN = 28416L;

    public static final long SW_WARNING_STATE_UNCHANGED = 25088L;

    public static final long SW_WRONG_DATA = 27264L;

    public static final long SW_WRONG_LENGTH = 26368L;

    public static final long SW_WRONG_P1P2 = 27392L;

    public static final long SW_WRONG_PIN = 25536L;

    public static final long SW_WRONG_SECURE_MESSAGING_OBJECT = 27016L;

    /**
     * Native factories. Both return the IDCardInterface type, and everything the session does runs
     * in native code.
     */
    public static native IDCardInterface newCardSession();

    public static native IDCardInterface newScriptSession();

    /**
     * Wraps a native session by refnum. Every IDCardInterface method here is native, and the
     * constructor registers the proxy with Seq under that refnum.
     */
    private static final class proxyIDCardInterface implements Seq.Proxy, IDCardInterface {
        private final int refnum;

        /**
         * Adds a Seq reference for refnum before handing the number back to the caller.
         */
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        proxyIDCardInterface(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native byte[] getAPDUC() throws Exception;

        public native void initialize(String script, byte[] kta, byte[] init) throws Exception;

        public native void processAPDUR(byte[] apdur) throws Exception;

        public native void reset();

        public native byte[] result() throws Exception;
    }
}
