// Stand-in for the native methods of auth.Bauth3SignSession, the gomobile binding of the maker's
// Go signing session, which can't be had here (a Robolectric shadow). It speaks the front-end
// protocol of ShadowBauth3Session: task, cert -> challenge, update (the unwrapped secret -> the
// task with the requests to sign), respond (the signatures).
package terminal;

import auth.Bauth3SignSession;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Bauth3SignSession.class)
public class ShadowBauth3SignSession {
    private ShadowBauth3Session.FrontEnd frontEnd;

    @Implementation
    protected void __constructor__(String baseUrl, String token, byte[] certDER, byte[] hsmCert) throws Exception {
        frontEnd = new ShadowBauth3Session.FrontEnd(baseUrl, token, certDER);
    }

    @Implementation
    protected byte[] getTask() throws Exception {
        return frontEnd.call("task", null);
    }

    @Implementation
    protected byte[] sendCardCert(byte[] cert, String serial) throws Exception {
        return frontEnd.sendCardCert(cert, serial);
    }

    @Implementation
    protected byte[] updateTask(byte[] secret) throws Exception {
        return frontEnd.call("update", new JSONObject().put("data", ShadowBauth3Session.FrontEnd.base64(secret)));
    }

    @Implementation
    protected void respond(byte[] signs, String agent) throws Exception {
        frontEnd.call("respond", new JSONObject().put("data", ShadowBauth3Session.FrontEnd.base64(signs)).put("agent", agent));
    }

    @Implementation
    protected void close() {
        frontEnd.closed = true;
    }
}
