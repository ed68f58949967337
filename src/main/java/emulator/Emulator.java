/*
 * Exposes a native emulator, made by two native factories, that takes APDU byte arrays and returns
 * byte arrays. Loading the class runs Seq.touch and then the native _init before any factory can
 * run. touch has an empty body; calling it forces that loading.
 */
package emulator;

import go.Seq;

public abstract class Emulator {
    static { Seq.touch(); _init(); }
    private static native void _init();
    
    private Emulator() {} // uninstantiable

    public static void touch() {}
    
    public static native IDCardEmulator newIDCardEmulator();
    
    public static native IDCardEmulator newIDCardEmulatorWithParams(byte[] config, byte[] key) throws Exception;
    /**
     * Java face of a native object identified by refnum. The constructor registers it with Seq,
     * and incRefnum adds a reference before returning the same number.
     */
    private static final class proxyIDCardEmulator implements Seq.Proxy, IDCardEmulator {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyIDCardEmulator(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void close();
        
        public native byte[] process(byte[] apdu) throws Exception;
        
        public native void reset();
        
        public native byte[] transmit(byte[] apdu) throws Exception;
        
        public native void unmarshal(byte[] data, byte[] key) throws Exception;
    }
}
