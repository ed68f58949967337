// Stand-in for the native members of io.Io, the gomobile binding of the maker's native Go library,
// which can't be had here: a Robolectric shadow (registered in robolectric.properties) whose
// sessions are CardSession, speaking the stand-in card's protocol.
package card;

import io.IDCardInterface;
import io.Io;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Io.class)
public class ShadowIo {
    @Implementation
    protected static void _init() {
    }

    @Implementation
    protected static IDCardInterface newCardSession() {
        return new CardSession();
    }

    @Implementation
    protected static IDCardInterface newScriptSession() {
        return new CardSession();
    }
}
