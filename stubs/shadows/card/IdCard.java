// Stand-in for the national ID card, a device that can't be had here. It holds a card profile
// (the holder's data files, PIN1, PIN2, PUK, CAN with their retry counters, an RSA key pair whose
// certificate is ESIGN_CERT01) and answers the APDUs of the small protocol below. CardSession (the
// io card session stand-in) speaks it to the card over IsoDep, and the emulator stand-in
// (ShadowEmulator) answers it from a card stored in the app, so a reader reads both alike.
//
// Profile: stubs/profiles/<name>.json, all strings: "serial" (hex), "name": {"be"|"ru"|"la":
// {"familyName", "givenName", "middleName"}}, "identificationNumber", "sex" (M/F), "dateOfBirth"
// (yyyyMMdd), "placeOfBirth": {"be", "ru"}, "citizenship" (ISO alpha-3), "document": {"type"
// (ID/IF/IX), "issuingState", "number", "dateOfIssuance", "dateOfExpiry", "issuanceBoard"},
// "pins": {"PIN1" (6 digits), "PIN2" (7), "PUK" (8), "CAN" (6)}, "photo" (a JPEG 2000 file beside
// it), "issuer" (profile of the document signer: "privateKey", "certificate"), "privateKey" (Base64
// PKCS#8), "certificate" (Base64 DER X.509 of that key). Retry counters start full: PIN1 3, PIN2 3,
// PUK 10, CAN 10.
//
// Protocol (CLA 00; answers end with the status word):
//   SELECT       A4 04 0C  Lc AID              select the ID application; clears verified PINs
//   GET DATA     CA 01 00  Le                  the card's serial
//   VERIFY       20 00 ref Lc PIN (ASCII)      ref 1 PIN1, 2 PIN2, 3 PUK, 4 CAN; 63Cx tries left,
//                                              6983 blocked; PIN1 with 1 try left is suspended
//                                              (63C1) until the CAN was verified
//   READ BINARY  B1 fid    Lc 54 02 offset Le  256 bytes of the file from offset; fid = 0100 +
//                                              index in FILES; PIN1 must be verified
//   CHANGE REFERENCE DATA 24 00 ref Lc old new the old value is checked as VERIFY does
//   RESET RETRY COUNTER   2C 02 ref Lc new     PIN1/PIN2 after the PUK was verified
//   PSO sign     2A 9E 9A  Lc hash Le          PKCS#1 v1.5 signature of the hash (NONEwithRSA);
//                                              PIN2 must be verified
//   PSO decipher 2A 80 86  Lc 16-byte header + RSA-OAEP(SHA-256) cryptogram Le; PIN1 verified
// Extended lengths are used for data over 255 bytes. A card without a key answers 6A81 to PSO.
package card;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import by.peltelin.avid.android.avidreader.asn.DG1;
import by.peltelin.avid.android.avidreader.asn.DG2;
import by.peltelin.avid.android.avidreader.asn.DG3;
import by.peltelin.avid.android.avidreader.asn.DG4;
import by.peltelin.avid.android.avidreader.asn.DG5;
import by.peltelin.avid.android.avidreader.asn.ICAOSex;
import by.peltelin.avid.android.avidreader.asn.Name;
import by.peltelin.avid.android.avidreader.asn.PlaceOfBirth;

import com.beanit.asn1bean.ber.ReverseByteArrayOutputStream;
import com.beanit.asn1bean.ber.types.BerOctetString;
import com.beanit.asn1bean.ber.types.BerType;
import com.beanit.asn1bean.ber.types.string.BerPrintableString;
import com.beanit.asn1bean.ber.types.string.BerUTF8String;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

public class IdCard {
    static final byte[] AID = HexFormat.of().parseHex("D1122352121111010001047101010000");
    static final List<String> FILES = List.of("CFG", "SO", "DS", "DSC", "EID_DG1", "EID_DG2", "EID_DG3",
            "EID_DG4", "EID_DG5", "ESIGN_CERT01", "ESIGN_NAME", "ESIGN_EXT", "ESIGN_SKID01", "MRTD_COM",
            "MRTD_SOD", "MRTD_DG1", "MRTD_DG2", "MRTD_DG11", "MRTD_DG12", "MRTD_DG14", "MRTD_DG15");
    static final List<String> PINS = List.of("PIN1", "PIN2", "PUK", "CAN");
    private static final int[] MAX_TRIES = {3, 3, 10, 10};
    private static final int[] PIN_LENGTH = {6, 7, 8, 6};
    static final int CHUNK = 256;

    private static final Map<String, IdCard> TAGS = new ConcurrentHashMap<>();
    private static final AtomicInteger TAG_IDS = new AtomicInteger();

    private final byte[] serial;
    private final PrivateKey key;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> pins = new HashMap<>();
    /** Tries left of each PIN the card holds; a test may set one. */
    public final Map<String, Integer> tries = new ConcurrentHashMap<>();
    /** A removed card is out of the reader's field: IsoDep.transceive throws TagLostException. */
    public volatile boolean removed;
    /** An app holds an IsoDep connection to the card. */
    public volatile boolean connected;

    private boolean selected;
    private final Set<String> verified = new HashSet<>();

    private IdCard(byte[] serial, PrivateKey key) {
        this.serial = serial;
        this.key = key;
    }

    /** A fresh card made from stubs/profiles/<name>.json; it keeps its PIN changes while it lives. */
    public static IdCard load(String name) throws Exception {
        JSONObject p = profile(name);
        JSONObject issuer = profile(p.getString("issuer"));
        X509Certificate cert = certificate(p.getString("certificate"));
        IdCard card = new IdCard(HexFormat.of().parseHex(p.getString("serial")), privateKey(p.getString("privateKey")));
        JSONObject pins = p.getJSONObject("pins");
        for (String pin : PINS) {
            card.pins.put(pin, pins.getString(pin));
            card.tries.put(pin, MAX_TRIES[PINS.indexOf(pin)]);
        }
        JSONObject document = p.getJSONObject("document");
        Map<String, byte[]> f = card.files;
        f.put("CFG", tlv(0x30, tlv(0x04, card.serial), tlv(0x13, ascii(document.getString("type"))),
                tlv(0x13, ascii(document.getString("number")))));
        f.put("EID_DG1", encode(dg1(p, card.random(1))));
        f.put("EID_DG2", encode(dg2(p, document, card.random(2))));
        f.put("EID_DG3", encode(dg3(p.getJSONObject("name"), card.random(3))));
        DG4 dg4 = new DG4();
        dg4.setDateOfBirth(printable(p.getString("dateOfBirth")));
        dg4.setRandom(card.random(4));
        f.put("EID_DG4", encode(dg4));
        DG5 dg5 = new DG5();
        dg5.setSex(new ICAOSex(ascii(p.getString("sex"))));
        dg5.setRandom(card.random(5));
        f.put("EID_DG5", encode(dg5));
        f.put("ESIGN_CERT01", cert.getEncoded());
        byte[] skid = cert.getExtensionValue("2.5.29.14");
        f.put("ESIGN_SKID01", Arrays.copyOfRange(skid, 4, skid.length));
        f.put("MRTD_COM", tlv(0x60, tlv(0x5F01, ascii("0107")), tlv(0x5F36, ascii("040000")),
                tlv(0x5C, new byte[] {0x61, 0x75})));
        f.put("MRTD_DG1", tlv(0x61, tlv(0x5F1F, ascii(mrz(p, document)))));
        byte[] photo = Files.readAllBytes(dir().resolve(p.getString("photo")));
        f.put("MRTD_DG2", tlv(0x75, tlv(0x7F61, tlv(0x02, new byte[] {1}), tlv(0x7F60,
                tlv(0xA1, tlv(0x81, new byte[] {2}), tlv(0x87, new byte[] {1, 1}), tlv(0x88, new byte[] {0, 8})),
                tlv(0x5F2E, facialRecord(photo, p.getString("sex")))))));
        X509Certificate signer = certificate(issuer.getString("certificate"));
        PrivateKey signerKey = privateKey(issuer.getString("privateKey"));
        f.put("DS", signer.getEncoded());
        f.put("DSC", signer.getEncoded());
        f.put("SO", securityObject(signerKey, f, "EID_DG1", "EID_DG2", "EID_DG3", "EID_DG4", "EID_DG5"));
        f.put("MRTD_SOD", securityObject(signerKey, f, "MRTD_COM", "MRTD_DG1", "MRTD_DG2"));
        return card;
    }

    /**
     * The card that an emulator answers as: config is Card.createEmulator()'s JSON of Base64 files
     * (with "SERIAL"), key the JSON of the PINs it accepts. It holds no private key.
     */
    public static IdCard fromEmulator(byte[] config, byte[] key) throws Exception {
        JSONObject files = new JSONObject(new String(config, StandardCharsets.UTF_8));
        JSONObject pins = new JSONObject(new String(key, StandardCharsets.UTF_8));
        IdCard card = new IdCard(Base64.getDecoder().decode(files.getString("SERIAL")), null);
        for (String file : FILES) {
            if (files.has(file)) {
                card.files.put(file, Base64.getDecoder().decode(files.getString(file)));
            }
        }
        for (String pin : PINS) {
            if (pins.has(pin)) {
                card.pins.put(pin, pins.getString(pin));
                card.tries.put(pin, MAX_TRIES[PINS.indexOf(pin)]);
            }
        }
        return card;
    }

    /** A new NFC tag (IsoDep) through which this card answers; see forTag. */
    public Tag tag() {
        byte[] id = ByteBuffer.allocate(4).putInt(0x08000000 | TAG_IDS.incrementAndGet()).array();
        TAGS.put(HexFormat.of().formatHex(id), this);
        return Tag.createMockTag(id, new int[] {TagTechnology.ISO_DEP}, new Bundle[] {new Bundle()}, 0L);
    }

    /** The card that the tag stands for, or null. */
    public static IdCard forTag(Tag tag) {
        return tag == null ? null : TAGS.get(HexFormat.of().formatHex(tag.getId()));
    }

    /** Answers one command APDU. */
    public synchronized byte[] process(byte[] apdu) {
        try {
            int ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
            boolean extended = apdu.length > 7 && apdu[4] == 0;
            int lc = apdu.length <= 5 ? 0 : extended ? ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF) : apdu[4] & 0xFF;
            int start = extended ? 7 : 5;
            byte[] data = Arrays.copyOfRange(apdu, start, start + lc);
            if (apdu[0] != 0) {
                return sw(0x6E00);
            }
            if (ins == 0xA4) {
                selected = p1 == 0x04 && Arrays.equals(data, AID);
                verified.clear();
                return sw(selected ? 0x9000 : 0x6A82);
            }
            if (!selected) {
                return sw(0x6985);
            }
            String pin = p2 >= 1 && p2 <= PINS.size() ? PINS.get(p2 - 1) : "";
            switch (ins) {
                case 0xCA:
                    return p1 == 0x01 && p2 == 0 ? answer(serial) : sw(0x6A86);
                case 0x20:
                    return sw(pins.containsKey(pin) ? verify(pin, new String(data, StandardCharsets.US_ASCII)) : 0x6A88);
                case 0xB1:
                    return read(p1 << 8 | p2, ((data[2] & 0xFF) << 8) | (data[3] & 0xFF));
                case 0x24:
                case 0x2C:
                    return sw(manage(ins, p1, pin, data));
                case 0x2A:
                    return perform(p1 << 8 | p2, data);
                default:
                    return sw(0x6D00);
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            return sw(0x6700);
        } catch (GeneralSecurityException e) {
            return sw(0x6A80);
        }
    }

    private int verify(String pin, String value) {
        int left = tries.get(pin);
        if (left == 0) {
            return 0x6983;
        }
        if (pin.equals("PIN1") && left == 1 && !verified.contains("CAN")) {
            return 0x63C1;
        }
        if (value.equals(pins.get(pin))) {
            tries.put(pin, MAX_TRIES[PINS.indexOf(pin)]);
            verified.add(pin);
            return 0x9000;
        }
        tries.put(pin, --left);
        verified.remove(pin);
        return 0x63C0 | left;
    }

    private byte[] read(int fid, int offset) {
        if (!verified.contains("PIN1")) {
            return sw(0x6982);
        }
        byte[] file = fid >= 0x0100 && fid < 0x0100 + FILES.size() ? files.get(FILES.get(fid - 0x0100)) : null;
        if (file == null) {
            return sw(0x6A82);
        }
        if (offset > file.length) {
            return sw(0x6B00);
        }
        return answer(Arrays.copyOfRange(file, offset, Math.min(file.length, offset + CHUNK)));
    }

    /** CHANGE REFERENCE DATA (24) and RESET RETRY COUNTER (2C). */
    private int manage(int ins, int p1, String pin, byte[] data) {
        if (!pins.containsKey(pin)) {
            return 0x6A88;
        }
        int length = PIN_LENGTH[PINS.indexOf(pin)];
        if (data.length != (ins == 0x24 ? 2 : 1) * length) {
            return 0x6700;
        }
        String value = new String(data, data.length - length, length, StandardCharsets.US_ASCII);
        if (ins == 0x24) {
            int status = verify(pin, new String(data, 0, length, StandardCharsets.US_ASCII));
            if (status != 0x9000) {
                return status;
            }
        } else if (p1 != 0x02 || !(pin.equals("PIN1") || pin.equals("PIN2"))) {
            return 0x6A86;
        } else if (!verified.contains("PUK")) {
            return 0x6982;
        }
        pins.put(pin, value);
        tries.put(pin, MAX_TRIES[PINS.indexOf(pin)]);
        return 0x9000;
    }

    /** PERFORM SECURITY OPERATION: sign a hash (9E9A) or decipher a cryptogram (8086). */
    private byte[] perform(int p1p2, byte[] data) throws GeneralSecurityException {
        if (key == null) {
            return sw(0x6A81);
        }
        if (p1p2 == 0x9E9A) {
            if (!verified.contains("PIN2")) {
                return sw(0x6982);
            }
            Signature signature = Signature.getInstance("NONEwithRSA");
            signature.initSign(key);
            signature.update(data);
            return answer(signature.sign());
        }
        if (p1p2 == 0x8086) {
            if (!verified.contains("PIN1")) {
                return sw(0x6982);
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return answer(cipher.doFinal(data, 16, data.length - 16));
        }
        return sw(0x6A86);
    }

    private static byte[] answer(byte[] data) {
        byte[] r = Arrays.copyOf(data, data.length + 2);
        r[data.length] = (byte) 0x90;
        return r;
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    private BerOctetString random(int group) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(serial);
        return new BerOctetString(Arrays.copyOf(digest.digest(new byte[] {(byte) group}), 8));
    }

    private static DG1 dg1(JSONObject p, BerOctetString random) throws Exception {
        DG1 dg = new DG1();
        dg.setPersonalNumber(printable(p.getString("identificationNumber")));
        dg.setRandom(random);
        return dg;
    }

    private static DG2 dg2(JSONObject p, JSONObject document, BerOctetString random) throws Exception {
        DG2 dg = new DG2();
        dg.setType(printable(document.getString("type")));
        dg.setIssuingState(printable(document.getString("issuingState")));
        dg.setSerialNumber(printable(document.getString("number")));
        dg.setDateOfIssuance(printable(document.getString("dateOfIssuance")));
        dg.setDateOfExpiry(printable(document.getString("dateOfExpiry")));
        dg.setIssuanceBoard(printable(document.getString("issuanceBoard")));
        dg.setCitizenship(printable(p.getString("citizenship")));
        PlaceOfBirth place = new PlaceOfBirth();
        place.setBe(new BerUTF8String(p.getJSONObject("placeOfBirth").getString("be")));
        place.setRu(new BerUTF8String(p.getJSONObject("placeOfBirth").getString("ru")));
        dg.setPlaceOfBirth(place);
        dg.setRandom(random);
        return dg;
    }

    private static DG3 dg3(JSONObject names, BerOctetString random) throws Exception {
        DG3 dg = new DG3();
        dg.setBe(name(names.getJSONObject("be")));
        dg.setRu(name(names.getJSONObject("ru")));
        dg.setLa(name(names.getJSONObject("la")));
        dg.setRandom(random);
        return dg;
    }

    private static Name name(JSONObject json) throws Exception {
        Name name = new Name();
        name.setFamilyName(new BerUTF8String(json.getString("familyName")));
        name.setGivenName(new BerUTF8String(json.getString("givenName")));
        name.setMiddleName(new BerUTF8String(json.getString("middleName")));
        return name;
    }

    /** The three lines of an ICAO 9303 TD1 machine readable zone. */
    private static String mrz(JSONObject p, JSONObject document) throws Exception {
        JSONObject la = p.getJSONObject("name").getJSONObject("la");
        String number = pad(document.getString("number"), 9);
        String line1 = pad("I<" + document.getString("issuingState") + number + check(number)
                + p.getString("identificationNumber"), 30);
        String birth = p.getString("dateOfBirth").substring(2);
        String expiry = document.getString("dateOfExpiry").substring(2);
        String line2 = birth + check(birth) + p.getString("sex") + expiry + check(expiry)
                + pad(p.getString("citizenship"), 14);
        line2 += check(line1.substring(5) + line2.substring(0, 7) + line2.substring(8, 15) + line2.substring(18, 29));
        String line3 = pad((la.getString("familyName") + "<<" + la.getString("givenName")).replace(' ', '<'), 30);
        return line1 + line2 + line3;
    }

    private static String pad(String s, int length) {
        return (s + "<".repeat(length)).substring(0, length);
    }

    private static int check(String s) {
        int sum = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int value = Character.isDigit(c) ? c - '0' : Character.isLetter(c) ? c - 'A' + 10 : 0;
            sum += value * new int[] {7, 3, 1}[i % 3];
        }
        return sum % 10;
    }

    /** An ISO/IEC 19794-5 facial record holding one JPEG 2000 image, as MRTD DG2 carries it. */
    private static byte[] facialRecord(byte[] jp2, String sex) {
        int ihdr = 0;
        while (!new String(jp2, ihdr, 4, StandardCharsets.US_ASCII).equals("ihdr")) {
            ihdr++;
        }
        ByteBuffer image = ByteBuffer.wrap(jp2, ihdr + 4, 8);
        int height = image.getInt(), width = image.getInt();
        return ByteBuffer.allocate(46 + jp2.length)
                .put(ascii("FAC\0" + "010\0")).putInt(46 + jp2.length).putShort((short) 1)
                .putInt(32 + jp2.length).putShort((short) 0)
                .put((byte) (sex.equals("M") ? 1 : sex.equals("F") ? 2 : 0)).put(new byte[13])
                .put((byte) 1).put((byte) 1).putShort((short) width).putShort((short) height)
                .put((byte) 1).put((byte) 2).put(new byte[4])
                .put(jp2).array();
    }

    /** SEQUENCE { SEQUENCE OF OCTET STRING (SHA-256 of each file), OCTET STRING signature }. */
    private static byte[] securityObject(PrivateKey signer, Map<String, byte[]> files, String... names)
            throws Exception {
        ByteArrayOutputStream hashes = new ByteArrayOutputStream();
        for (String name : names) {
            hashes.write(tlv(0x04, MessageDigest.getInstance("SHA-256").digest(files.get(name))));
        }
        byte[] list = tlv(0x30, hashes.toByteArray());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(signer);
        signature.update(list);
        return tlv(0x30, list, tlv(0x04, signature.sign()));
    }

    private static byte[] tlv(int tag, byte[]... values) throws IOException {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte[] v : values) {
            value.write(v);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag);
        int length = value.size();
        if (length > 0xFF) {
            out.write(new byte[] {(byte) 0x82, (byte) (length >> 8), (byte) length});
        } else if (length > 0x7F) {
            out.write(new byte[] {(byte) 0x81, (byte) length});
        } else {
            out.write(length);
        }
        value.writeTo(out);
        return out.toByteArray();
    }

    private static byte[] encode(BerType type) throws IOException {
        ReverseByteArrayOutputStream out = new ReverseByteArrayOutputStream(256, true);
        type.encode(out);
        return out.getArray();
    }

    private static BerPrintableString printable(String s) {
        return new BerPrintableString(ascii(s));
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static Path dir() {
        return Paths.get("stubs", "profiles");
    }

    private static JSONObject profile(String name) throws Exception {
        return new JSONObject(Files.readString(dir().resolve(name + ".json")));
    }

    private static X509Certificate certificate(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    private static PrivateKey privateKey(String base64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }
}
