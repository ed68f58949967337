// Stand-in for the native methods of auth.Auth, the gomobile binding of the maker's Go auth
// library, which can't be had here (a Robolectric shadow). The sessions it opens talk HTTP to the
// front end that the terminal named at detach (see ShadowBauth3Session).
package terminal;

import auth.Auth;
import auth.Bauth3Session;
import auth.Bauth3SignSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Auth.class)
public class ShadowAuth {
    /** Nothing native to set up. */
    @Implementation
    protected static void _init() {
    }

    @Implementation
    protected static Bauth3Session newBauth3Session(String regApi, String authToken, byte[] caCert, byte[] ctlCert) throws Exception {
        return new Bauth3Session(regApi, authToken, caCert, ctlCert);
    }

    @Implementation
    protected static Bauth3SignSession newBauth3SignSession(String baseUrl, String token, byte[] certDER, byte[] hsmCert) throws Exception {
        return new Bauth3SignSession(baseUrl, token, certDER, hsmCert);
    }
}
