// Stand-in for an outside NFC reader (a device) that reads the ID card a phone presents by HCE:
// it runs the card session (CardSession) against any APDU channel, e.g. the app's HCE service,
// reached the way Android's NFC service reaches it (messages to the bound HostApduService).
package card;

import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.IMessenger;
import android.os.Message;
import android.os.Messenger;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CardReader {
    private CardReader() {
    }

    /**
     * Selects the ID application, reads the serial, verifies PIN1 and reads the files.
     *
     * @return "SERIAL" and each file name with its bytes
     */
    public static Map<String, byte[]> read(CardSession.Channel card, String pin1, String... files) throws Exception {
        Map<String, byte[]> read = new LinkedHashMap<>();
        CardSession.run("SELECT_KTA", "", "", card);
        read.put("SERIAL", CardSession.run("SERIAL", "", "", card));
        CardSession.run("AUTH", "", "{\"PIN1\": \"" + pin1 + "\"}", card);
        for (String file : files) {
            read.put(file, CardSession.run("READ", "{\"file\": \"" + file + "\"}", "", card));
        }
        return read;
    }

    /**
     * Reads as above from the card that the HCE service presents, then leaves the field (the
     * service is deactivated). Call it on the main thread: it runs the main looper while it waits.
     */
    public static Map<String, byte[]> readOverHce(HostApduService service, String pin1, String... files) throws Exception {
        Messenger host = new Messenger(service.onBind(new Intent(HostApduService.SERVICE_INTERFACE)));
        byte[][] answer = new byte[1][];
        // The NFC service's end of the link, in another process on Android: it takes the service's
        // message as it comes instead of queueing it (the service passes on a message in use).
        Messenger reader = new Messenger(new IMessenger.Stub() {
            @Override
            public void send(Message message) {
                answer[0] = message.getData().getByteArray("data");
            }
        });
        try {
            return read(apdu -> {
                Message command = Message.obtain(null, HostApduService.MSG_COMMAND_APDU);
                Bundle data = new Bundle();
                data.putByteArray("data", apdu);
                command.setData(data);
                command.replyTo = reader;
                answer[0] = null;
                host.send(command);
                for (long end = System.currentTimeMillis() + 10_000; answer[0] == null; Thread.sleep(1)) {
                    if (System.currentTimeMillis() > end) {
                        throw new IOException("the HCE service gave no answer");
                    }
                    ShadowLooper.idleMainLooper();
                }
                return answer[0];
            }, pin1, files);
        } finally {
            host.send(Message.obtain(null, HostApduService.MSG_DEACTIVATED, HostApduService.DEACTIVATION_LINK_LOSS, 0));
            ShadowLooper.idleMainLooper();
        }
    }
}
