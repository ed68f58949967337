// Stand-in for the native members of emulator.Emulator, the gomobile binding of the card emulator
// in the maker's native Go library, which can't be had here: a Robolectric shadow (registered in
// robolectric.properties) whose emulator answers the stand-in card's protocol (IdCard) as the card
// stored in the app; it holds no private key.
package card;

import emulator.Emulator;
import emulator.IDCardEmulator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Emulator.class)
public class ShadowEmulator {
    @Implementation
    protected static void _init() {
    }

    /**
     * @param config Card.createEmulator()'s JSON of the card's files
     * @param key    JSON of the PINs the emulated card takes, e.g. {"CAN": …, "PIN1": …}
     */
    @Implementation
    protected static IDCardEmulator newIDCardEmulatorWithParams(byte[] config, byte[] key) throws Exception {
        if (config == null) {
            throw new Exception("no card to emulate");
        }
        IdCard card = IdCard.fromEmulator(config, key);
        return new IDCardEmulator() {
            @Override
            public byte[] process(byte[] apdu) {
                return card.process(apdu);
            }

            @Override
            public byte[] transmit(byte[] apdu) {
                throw new UnsupportedOperationException("transmit");
            }

            @Override
            public void unmarshal(byte[] data, byte[] key) {
                throw new UnsupportedOperationException("unmarshal");
            }

            @Override
            public void reset() {
            }

            @Override
            public void close() {
            }
        };
    }
}
