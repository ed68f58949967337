// Stand-in for the NFC link to an ID card (android.nfc.tech.IsoDep): a Robolectric shadow
// (registered in robolectric.properties) whose transceive goes to the stand-in card (IdCard) that
// the tag stands for; a card that is not there, or was removed, loses the tag. Like a real card,
// it takes its time to answer (ANSWER_MS an APDU).
package card;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;

@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowIsoDep {
    private static final long ANSWER_MS = 50;
    private Tag tag;

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        super.connect();
        IdCard card = IdCard.forTag(tag);
        if (card != null) {
            card.connected = true;
        }
    }

    @Implementation
    @Override
    protected void close() {
        super.close();
        IdCard card = IdCard.forTag(tag);
        if (card != null) {
            card.connected = false;
        }
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        IdCard card = IdCard.forTag(tag);
        if (card == null || card.removed) {
            throw new TagLostException("Tag was lost.");
        }
        try {
            Thread.sleep(ANSWER_MS);
        } catch (InterruptedException e) {
            throw new TagLostException("interrupted");
        }
        return card.process(data);
    }
}
