// Stand-in for the card session of the maker's native Go library (io.IDCardInterface, made by
// io.Io.newCardSession and newScriptSession), which can't be had here. It turns each operation the
// app sends (SELECT_KTA, SERIAL, AUTH, READ, MANAGE change/unblock, SIGN, UNWRAP, IMPORT_CARD) into
// the APDUs of the stand-in card's protocol (see IdCard) and the card's answers into the result.
// A failure throws Exception whose message is the JSON that CardUtils.decodeError reads:
// {"error", "pin", "sw", "tries"}.
package card;

import io.IDCardInterface;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;

public class CardSession implements IDCardInterface {
    /** Where the session's command APDUs go: a card, an emulator, an NFC link. */
    public interface Channel {
        byte[] transmit(byte[] apdu) throws Exception;
    }

    /** A card error: the message is the JSON the app decodes. */
    static final class CardException extends Exception {
        final int sw;

        CardException(String error, String pin, int sw, String tries) throws Exception {
            super(new JSONObject().put("error", error).put("pin", pin)
                    .put("sw", sw < 0 ? "" : String.format("%04X", sw)).put("tries", tries).toString());
            this.sw = sw;
        }
    }

    /** Thrown at the first command APDU whose answer has not come yet. */
    private static final class Pending extends RuntimeException {
        final byte[] apdu;

        Pending(byte[] apdu) {
            super(null, null, false, false);
            this.apdu = apdu;
        }
    }

    private String operation;
    private String parameters;
    private String credentials;
    private final List<byte[]> answers = new ArrayList<>();
    private byte[] result;

    @Override
    public void initialize(String script, byte[] kta, byte[] init) {
        operation = script;
        parameters = new String(kta, StandardCharsets.UTF_8);
        credentials = new String(init, StandardCharsets.UTF_8);
        reset();
    }

    /**
     * The operation runs again from its start on the answers got so far, which stand in for the
     * card's; it stops at the first command still unanswered, which goes out. Null once it is done.
     */
    @Override
    public byte[] getAPDUC() throws Exception {
        Iterator<byte[]> given = answers.iterator();
        try {
            result = run(operation, parameters, credentials, apdu -> {
                if (given.hasNext()) {
                    return given.next();
                }
                throw new Pending(apdu);
            });
            return null;
        } catch (Pending pending) {
            return pending.apdu;
        }
    }

    @Override
    public void processAPDUR(byte[] apdur) {
        answers.add(apdur);
    }

    @Override
    public byte[] result() {
        return result;
    }

    @Override
    public void reset() {
        answers.clear();
        result = null;
    }

    /**
     * Runs one operation against the card behind the channel and gives its result.
     *
     * @param parameters  the operation's JSON parameters, or ""
     * @param credentials the JSON of the PINs it needs, or ""
     */
    public static byte[] run(String operation, String parameters, String credentials, Channel card) throws Exception {
        JSONObject params = json(parameters), pins = json(credentials);
        switch (operation) {
            case "SELECT_KTA":
                return send(card, apdu(0xA4, 0x04, 0x0C, IdCard.AID, -1), "");
            case "SERIAL":
                return send(card, apdu(0xCA, 0x01, 0x00, null, 256), "");
            case "AUTH":
                String pin = pinOf(pins);
                return verify(card, pin, pins.getString(pin));
            case "READ":
                return read(card, params.getString("file"));
            case "MANAGE":
                if (params.getString("command").equals("unblock")) {
                    String unblocked = params.getString("pinID");
                    return send(card, apdu(0x2C, 0x02, ref(unblocked), ascii(pins.getString("New")), -1), unblocked);
                }
                String changed = pinOf(pins);
                byte[] values = (pins.getString(changed) + pins.getString("New")).getBytes(StandardCharsets.US_ASCII);
                return send(card, apdu(0x24, 0x00, ref(changed), values, -1), changed);
            case "SIGN":
                verify(card, "PIN2", pins.getString("PIN2"));
                return send(card, apdu(0x2A, 0x9E, 0x9A, hex(params.getJSONObject("hash")), 256), "");
            case "UNWRAP":
                return send(card, apdu(0x2A, 0x80, 0x86, hex(params.getJSONObject("wrapped")), 256), "");
            case "IMPORT_CARD":
                return importCard(card, pins.getString("PIN1"));
            default:
                throw new CardException("operation not supported: " + operation, "", -1, "");
        }
    }

    /** All the card's files, as the CardData JSON (Base64 values; "" for a file it lacks). */
    private static byte[] importCard(Channel card, String pin1) throws Exception {
        run("SELECT_KTA", "", "", card);
        byte[] serial = run("SERIAL", "", "", card);
        verify(card, "PIN1", pin1);
        JSONObject kta = new JSONObject().put("serial", Base64.getEncoder().encodeToString(serial))
                .put("cfg", file(card, "CFG")).put("so", file(card, "SO"))
                .put("so_sign_cert", file(card, "DS")).put("so_sign_cert_chain", file(card, "DSC"))
                .put("eid", new JSONObject().put("DG1", file(card, "EID_DG1")).put("DG2", file(card, "EID_DG2"))
                        .put("DG3", file(card, "EID_DG3")).put("DG4", file(card, "EID_DG4"))
                        .put("DG5", file(card, "EID_DG5")))
                .put("esign", new JSONObject().put("cert01", file(card, "ESIGN_CERT01"))
                        .put("ext", file(card, "ESIGN_EXT")).put("name", file(card, "ESIGN_NAME"))
                        .put("skid01", file(card, "ESIGN_SKID01")));
        JSONObject mrtd = new JSONObject().put("cfg", file(card, "MRTD_COM")).put("so", file(card, "MRTD_SOD"))
                .put("DG1", file(card, "MRTD_DG1")).put("DG2", file(card, "MRTD_DG2"))
                .put("DG11", file(card, "MRTD_DG11")).put("DG12", file(card, "MRTD_DG12"))
                .put("DG14", file(card, "MRTD_DG14")).put("DG15", file(card, "MRTD_DG15"));
        return new JSONObject().put("kta", kta).put("mrtd", mrtd).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String file(Channel card, String name) throws Exception {
        try {
            return Base64.getEncoder().encodeToString(read(card, name));
        } catch (CardException e) {
            if (e.sw != 0x6A82) {
                throw e;
            }
            return "";
        }
    }

    private static byte[] read(Channel card, String name) throws Exception {
        int fid = 0x0100 + IdCard.FILES.indexOf(name);
        if (fid < 0x0100) {
            throw new CardException("file not found: " + name, "", 0x6A82, "");
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        byte[] chunk;
        do {
            int offset = file.size();
            byte[] at = {0x54, 0x02, (byte) (offset >> 8), (byte) offset};
            chunk = send(card, apdu(0xB1, fid >> 8, fid & 0xFF, at, IdCard.CHUNK), "");
            file.write(chunk);
        } while (chunk.length == IdCard.CHUNK);
        return file.toByteArray();
    }

    private static byte[] verify(Channel card, String pin, String value) throws Exception {
        return send(card, apdu(0x20, 0x00, ref(pin), ascii(value), -1), pin);
    }

    /** The answer's data; a status word other than 9000 throws. pin: the PIN the command checks. */
    private static byte[] send(Channel card, byte[] apdu, String pin) throws Exception {
        byte[] r = card.transmit(apdu);
        int sw = (r[r.length - 2] & 0xFF) << 8 | r[r.length - 1] & 0xFF;
        if (sw == 0x9000) {
            return Arrays.copyOf(r, r.length - 2);
        }
        if ((sw & 0xFFF0) == 0x63C0 || sw == 0x6983) {
            String tries = String.valueOf(sw == 0x6983 ? 0 : sw & 0x0F);
            throw new CardException(tries.equals("0") ? "PIN blocked" : "wrong PIN", pin, sw, tries);
        }
        throw new CardException("card error", "", sw, "");
    }

    private static byte[] apdu(int ins, int p1, int p2, byte[] data, int le) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {0, (byte) ins, (byte) p1, (byte) p2});
        boolean extended = data != null && data.length > 255;
        if (data != null) {
            out.writeBytes(extended ? new byte[] {0, (byte) (data.length >> 8), (byte) data.length} : new byte[] {(byte) data.length});
            out.writeBytes(data);
        }
        if (le >= 0) {
            out.writeBytes(extended ? new byte[] {(byte) (le >> 8), (byte) le} : new byte[] {(byte) le});
        }
        return out.toByteArray();
    }

    /** The PIN named in the credentials: the key that is not "New". */
    private static String pinOf(JSONObject pins) {
        Iterator<String> names = pins.keys();
        String name = names.next();
        return name.equals("New") ? names.next() : name;
    }

    private static int ref(String pin) {
        return IdCard.PINS.indexOf(pin) + 1;
    }

    private static byte[] hex(JSONObject value) throws Exception {
        return HexFormat.of().parseHex(value.getString("hex"));
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static JSONObject json(String s) throws Exception {
        return s.isBlank() ? new JSONObject() : new JSONObject(s);
    }
}
