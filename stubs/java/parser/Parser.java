// Stand-in for parser.Parser, the gomobile binding of the parser in the maker's native Go library,
// which can't be had here. It reads the card's data files with the app's own ASN.1 classes
// (by.peltelin.avid.android.avidreader.asn) and the photo from the MRTD data group 2 (ICAO 9303).
package parser;

import by.peltelin.avid.android.avidreader.asn.DG1;
import by.peltelin.avid.android.avidreader.asn.DG2;
import by.peltelin.avid.android.avidreader.asn.DG3;
import by.peltelin.avid.android.avidreader.asn.DG4;
import by.peltelin.avid.android.avidreader.asn.Name;

import com.beanit.asn1bean.ber.BerLength;
import com.beanit.asn1bean.ber.BerTag;
import com.beanit.asn1bean.ber.types.BerOctetString;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

public abstract class Parser {
    private Parser() {
    }

    /**
     * Nothing to load: calling it only makes sure this class is initialised.
     */
    public static void touch() {
    }

    /**
     * @param raw UTF-8 JSON of the card's files in Base64, as IMPORT_CARD answers it:
     *            {"kta": {"serial", "cfg", "so", …, "eid": {"DG1", …, "DG5"}, "esign": {…}},
     *            "mrtd": {"cfg", "so", "DG1", "DG2", …}}; "mrtd" and "esign" may be missing.
     * @return UTF-8 JSON: {"name": {"la": {"familyName", "givenName"}, "be": {"familyName",
     *         "givenName", "middleName"}, "ru": {…}}, "identificationNumber", "picture": {"data":
     *         Base64 JPEG 2000 or null}, "passport": {"serialNumber", "expDate"}, "birthdate"}; the
     *         dates are yyyyMMdd. An absent field of a data group gives "".
     * @throws Exception when the JSON or a data group can't be read
     */
    public static byte[] parseRawIDCardData(byte[] raw) throws Exception {
        JSONObject cardData = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        JSONObject eid = cardData.getJSONObject("kta").getJSONObject("eid");

        DG1 dg1 = new DG1();
        dg1.decode(new ByteArrayInputStream(file(eid, "DG1")));
        DG2 dg2 = new DG2();
        dg2.decode(new ByteArrayInputStream(file(eid, "DG2")));
        DG3 dg3 = new DG3();
        dg3.decode(new ByteArrayInputStream(file(eid, "DG3")));
        DG4 dg4 = new DG4();
        dg4.decode(new ByteArrayInputStream(file(eid, "DG4")));

        JSONObject mrtd = cardData.optJSONObject("mrtd");
        byte[] photo = mrtd == null ? null : facialImage(file(mrtd, "DG2"));

        JSONObject info = new JSONObject()
                .put("name", new JSONObject()
                        .put("la", name(dg3.getLa(), false))
                        .put("be", name(dg3.getBe(), true))
                        .put("ru", name(dg3.getRu(), true)))
                .put("identificationNumber", text(dg1.getPersonalNumber()))
                .put("picture", new JSONObject()
                        .put("data", photo == null ? JSONObject.NULL : Base64.getEncoder().encodeToString(photo)))
                .put("passport", new JSONObject()
                        .put("serialNumber", text(dg2.getSerialNumber()))
                        .put("expDate", text(dg2.getDateOfExpiry())))
                .put("birthdate", text(dg4.getDateOfBirth()));
        return info.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] file(JSONObject files, String key) {
        return Base64.getDecoder().decode(files.optString(key, ""));
    }

    private static String text(BerOctetString value) {
        return value == null ? "" : value.toString();
    }

    private static JSONObject name(Name name, boolean withMiddleName) throws Exception {
        JSONObject json = new JSONObject()
                .put("familyName", name == null ? "" : text(name.getFamilyName()))
                .put("givenName", name == null ? "" : text(name.getGivenName()));
        if (withMiddleName) {
            json.put("middleName", name == null ? "" : text(name.getMiddleName()));
        }
        return json;
    }

    /**
     * The image of the first face in an MRTD data group 2 (ICAO 9303: tag 75 holding the biometric
     * templates; the data block, tag 5F2E or 7F2E, is an ISO/IEC 19794-5 facial record). Null when
     * the group is empty or holds no data block.
     */
    private static byte[] facialImage(byte[] dg2) throws IOException {
        byte[] record = biometricDataBlock(new ByteArrayInputStream(dg2), dg2.length);
        if (record == null) {
            return null;
        }
        // General header: "FAC\0", version, record length (4 bytes), number of faces (2 bytes).
        // Facial information: block length (4 bytes), number of feature points (2 bytes), then 14
        // bytes; 8 bytes per feature point; image information, 12 bytes; then the image.
        ByteBuffer buffer = ByteBuffer.wrap(record);
        int blockLength = buffer.getInt(14);
        int featurePoints = buffer.getShort(18) & 0xFFFF;
        int imageStart = 14 + 20 + 8 * featurePoints + 12;
        return Arrays.copyOfRange(record, imageStart, Math.min(record.length, 14 + blockLength));
    }

    private static byte[] biometricDataBlock(InputStream is, int length) throws IOException {
        int read = 0;
        while (read < length) {
            BerTag tag = new BerTag();
            BerLength valueLength = new BerLength();
            read += tag.decode(is) + valueLength.decode(is);
            byte[] value = new byte[valueLength.val];
            new DataInputStream(is).readFully(value);
            read += value.length;
            if (tag.tagClass == BerTag.APPLICATION_CLASS && tag.tagNumber == 0x2E) {
                return value;
            }
            if (tag.primitive == BerTag.CONSTRUCTED) {
                byte[] found = biometricDataBlock(new ByteArrayInputStream(value), value.length);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
