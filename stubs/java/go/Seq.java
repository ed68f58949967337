// Stand-in for the gomobile runtime class go.Seq, which can't be had here: it comes with the
// maker's native Go library. The binding classes in io/, auth/ and emulator/ call it; their
// native methods are supplied elsewhere, so this one only keeps count of the Java proxies and
// of the references handed out for each reference number.
package go;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class Seq {
    /**
     * A Java object that stands for a Go object known by its reference number.
     */
    public interface Proxy {
        int incRefnum();
    }

    private static final class Ref {
        WeakReference<Object> proxy;
        int count;
    }

    private static final Map<Integer, Ref> refs = new HashMap<>();

    private Seq() {
    }

    /**
     * Nothing to load: calling it only makes sure this class is initialised.
     */
    public static void touch() {
    }

    /**
     * Ties the proxy to its reference number, without keeping the proxy alive.
     */
    public static synchronized void trackGoRef(int refnum, Object proxy) {
        ref(refnum).proxy = new WeakReference<>(proxy);
    }

    /**
     * Counts one more reference to the object handed out under this number.
     */
    public static synchronized void incGoRef(int refnum, Object proxy) {
        Ref ref = ref(refnum);
        if (ref.proxy == null || ref.proxy.get() == null) {
            ref.proxy = new WeakReference<>(proxy);
        }
        ref.count++;
    }

    private static Ref ref(int refnum) {
        Ref ref = refs.get(refnum);
        if (ref == null) {
            ref = new Ref();
            refs.put(refnum, ref);
        }
        return ref;
    }
}
