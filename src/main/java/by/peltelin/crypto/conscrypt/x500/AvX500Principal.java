/*
 * Parses a DER-encoded X.500 name into an ordered list of attribute OID and string value pairs,
 * and formats them as comma-separated text such as "CN=Test, O=Org". The constructor runs
 * parseDer, which walks the outer SEQUENCE, each SET inside it and each attribute SEQUENCE inside
 * those SETs, handing each attribute to parseRdn for its OID and value. getName and
 * getReversedName build their strings from that list on first call and cache them. Malformed input
 * stops parsing without an exception, and the pairs read before the error are kept.
 */
package by.peltelin.crypto.conscrypt.x500;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AvX500Principal {
    /**
     * Cached output of prepareRevName; it stays null until getReversedName first runs.
     */
    private String reversedName;
    /**
     * Holds one entry per AttributeTypeAndValue in encoding order, even when several share one
     * SET; only the constructor fills it.
     */
    private final List<RDN> pairs = new ArrayList<>();
    private String name;

    private static class RDN {
        String oid;
        String value;

        public RDN(String oid, String value) {
            super();
            this.oid = oid;
            this.value = value;
        }

        @Override
        public String toString() {
            return "RDN [oid=" + oid + ", value=" + value + "]";
        }
    }

    /**
     * nextPos is the index of the first content byte after a length field, and length is the
     * number of content bytes.
     */
    private static class StructResult {
        int nextPos;
        int length;
        @Override
        public String toString() {
            return "StructResult [nextPos=" + nextPos + ", length=" + length + "]";
        }
    }

    public AvX500Principal(byte[] encoded) {
        parseDer(encoded);
    }

    public String getName() {
        // The cache never goes stale because pairs is only filled during construction.
        if (this.name == null) {
            this.name = prepareName();
        }
        return this.name;
    }

    public String getReversedName() {
        if (this.reversedName == null) {
            this.reversedName = prepareRevName();
        }
        return this.reversedName;
    }


    /**
     * Format string representation of name with components in encoding order.
     */
    private String prepareName() {
        StringBuilder sb = new StringBuilder();
        for (RDN rdn : pairs) {
            // A separator goes before every item except the first, so an empty pairs list gives
            // "".
            if (sb.length()>0) {
                sb.append(", ");
            }
            String rdnCoded = encode(rdn);
            sb.append(rdnCoded);
        }
        return sb.toString();
    }

    /**
     * Format string representation of name with components in reverse order.
     */
    private String prepareRevName() {
        StringBuilder sb = new StringBuilder();
        // Walks from the last parsed pair to the first; input parsed as C, O, CN yields "CN=...,
        // O=..., C=...".
        for (int i=pairs.size()-1; i>=0; i--) {
            RDN rdn = pairs.get(i);
            if (sb.length()>0) {
                sb.append(", ");
            }
            String rdnCoded = encode(rdn);
            sb.append(rdnCoded);
        }
        return sb.toString();
    }

    private String encode(RDN rdn) {
        return getNameFor(rdn.oid) + "=" + getValueFor(rdn.value);
    }

    private String getValueFor(String s) {
        // A value that needs quoting is wrapped in double quotes, and any quote inside it is
        // preceded by a backslash.
        if (hasSpecialChar(s)) {
            return "\"" + s.replace("\"", "\\\"") + "\"";
        }
        return s;
    }

    private static boolean hasSpecialChar(String s) {
        // An empty value never needs quoting.
        if (s.length()==0) {
            return false;
        }
        boolean prevIsSpace = false;
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            // Space, tab and carriage return count as spaces; one at either end or two in a row
            // force quoting, so " a" and "a  b" are quoted while "a b" is not.
            if (isSpace(c)) {
                boolean firstOrLast = (i==0)  || (i==s.length()-1);
                if (prevIsSpace || firstOrLast) {
                    return true;
                }
                prevIsSpace = true;
            } else {
                prevIsSpace = false;
            }
            // These delimiter characters force quoting wherever they appear in the value.
            if (c==',' || c=='+' || c =='=' || c=='\"' || c=='\r' || c=='<' || c=='>' || c=='#' || c==';' ) {
                return true;
            }
        }
        return false;
    }

    private boolean isStructured(byte b) {
        // The 0x20 bit of the identifier byte marks a constructed encoding; 0x30 has it set.
        int genre = (b & 0x20)>>5;
        return genre == 1;   /* Structured */
    }

    private int getTag(byte b) {
        // The low five bits hold the tag number: 0x30 gives 16 (SEQUENCE) and 0x31 gives 17 (SET).
        return (b & 0x1F);
    }

    private int getObjClass(byte b) {
        // The top two bits hold the tag class, where 0 means universal.
        return (b & 0xC0)>>6;
    }

    private String getNameFor(String oid) {
        // Known attribute OIDs map to short keywords; any other OID appears as "OID." plus its
        // dotted form, for example "OID.1.2.3".
        switch (oid) {
            case "2.5.4.3":
                return "CN";
            case "2.5.4.5":
                return "SERIALNUMBER";
            case "2.5.4.7":
                return "L";
            case "2.5.4.8":
                return "ST";
            case "2.5.4.10":
                return "O";
            case "2.5.4.11":
                return "OU";
            case "1.2.840.113549.1.9.1":
                return "EMAILADDRESS";
            case "2.5.4.9":
                return "STREET";
            case "2.5.4.6":
                return "C";
            case "0.9.2342.19200300.100.1.25":
                return "DC";
            case "0.9.2342.19200300.100.1.1":
                return "UID";
            case "2.5.4.4":
                return "SURNAME";
            case "2.5.4.42":
                return "GIVENNAME";
            case "2.5.4.43":
                return "INITIALS";
            case "2.5.4.12":
                return "T";
            case "2.5.4.46":
                return "DNQ";
            case "2.5.4.44":
                return "GENERATION";
            default:
                return "OID."+oid;
        }
    }

    /* RDNSeq ::= SEQUENCE OF RDN
    RDN ::= SET OF AttributeTypeAndValue
    AttributeTypeAndValue ::= SEQUENCE {
            type     AttributeType,
            value    AttributeValue }
            */
    private void parseDer(byte[] encoded) {
        try {
            // The whole name must start with a SEQUENCE, and total marks where its content ends.
            StructResult strRslt = testIfSequence(encoded, 0);
            int pos = strRslt.nextPos;
            int total = pos + strRslt.length;
            while (pos < total) {
                // Each SET needs at least a tag byte and a length byte.
                if (encoded.length <= pos+1) {
                    throw new IOException("Not a sequence (Too small)");
                }
                // Every AttributeTypeAndValue in the SET is read, each as its own RDN, so pos then
                // moves past the whole SET.
                strRslt = testIfSet(encoded, pos);
                pos = strRslt.nextPos;
                int setEnd = pos + strRslt.length;
                while (pos < setEnd) {
                    strRslt = testIfSequence(encoded, pos);
                    pos = strRslt.nextPos;
                    // An empty attribute SEQUENCE is skipped without adding a pair.
                    if (strRslt.length>0) {
                        parseRdn(encoded, pos, strRslt.length);
                    }
                    // pos advances by the declared length, not by what parseRdn read, so it lands
                    // on the next element's tag.
                    pos += strRslt.length;
                }
            }
        } catch (IOException e) {
            // Parsing ends at the first error; pairs added before it remain and appear in the
            // formatted names.
            return;
        }
    }

    private void parseRdn(byte[] encoded, int pos, int length) throws IOException {
        if (encoded.length <= pos) {
            throw new IOException("Not a OBJECT IDENTIFIER (Too small)");
        }
        // An attribute must start with an OBJECT IDENTIFIER, which has tag 0x06.
        if (encoded[pos]!=(byte)0x06) {
            throw new IOException("Not a OBJECT IDENTIFIER (bad tag)");
        }
        StructResult strRslt = getLength(encoded, pos+1);
        pos = strRslt.nextPos;
        if (strRslt.length<=0) {
            throw new IOException("Not a OBJECT IDENTIFIER (bad length)");
        }
        String oidStr = parseOid(encoded, pos, strRslt.length);
        // The value is read from the byte right after the OID's content.
        String value = parseAnyString(encoded, pos+strRslt.length);
        pairs.add(new RDN(oidStr, value));
    }

    private String parseAnyString(byte[] encoded, int pos) throws IOException {
        String result = null;
        if (encoded.length <= pos) {
            throw new IOException("Not a ANY STRING (Too small)");
        }
        final byte tag = encoded[pos++];
        // The tag selects the decoder; any other tag ends parsing at this attribute.
        switch (tag)  {
            case 0x0C: // UTF8_STRING
                result = parseUtfString(encoded, pos);
                break;
            case 0x13: // PRINTABLE_STRING
                result = parsePrintableString(encoded, pos);
                break;
            case 0x12: // NUMERIC_STRING
                result = parseNumericString(encoded, pos);
                break;
            case 0x1A: // VISIBLE_STRING
                result = parseVisibleString(encoded, pos);
                break;
            case 0x16: // IA5_STRING
                result = parseIa5String(encoded, pos);
                break;
            case 0x1E: // BMP_STRING
                result = parseBmpString(encoded, pos);
                break;
            default:
                throw new IOException("Not a ANY STRING (bad tag)");
        }
        return result;
    }

    private String parseVisibleString(byte[] encoded, int pos) throws IOException {
        // Visible and numeric strings are decoded as UTF-8, which gives the same characters for
        // ASCII-range bytes.
        return parseUtfString(encoded, pos);
    }

    private String parseNumericString(byte[] encoded, int pos) throws IOException {
        return parseUtfString(encoded, pos);
    }

    private String parseBmpString(byte[] encoded, int pos) throws IOException {
        StructResult strRslt = getLength(encoded, pos);
        byte[] data = Arrays.copyOfRange(encoded, strRslt.nextPos, strRslt.nextPos+strRslt.length);
        // BMP strings use two bytes per character, big-endian, and are decoded with no byte-order
        // mark.
        return new String(data, "UnicodeBigUnmarked");
    }

    private String parseUtfString(byte[] encoded, int pos) throws IOException {
        StructResult strRslt = getLength(encoded, pos);
        // getLength has already checked that this many bytes remain, so the copy stays inside
        // encoded.
        byte[] data = Arrays.copyOfRange(encoded, strRslt.nextPos, strRslt.nextPos+strRslt.length);
        return new String(data, "UTF8");
    }

    private String parseIa5String(byte[] encoded, int pos) throws IOException {
        return parsePrintableString(encoded, pos);
    }

    private String parsePrintableString(byte[] encoded, int pos) throws IOException {
        StructResult strRslt = getLength(encoded, pos);
        int len = strRslt.length;
        StringBuilder value = new StringBuilder();
        pos = strRslt.nextPos;
        // Unknown character set
        while (len-->0) {
            byte b = encoded[pos++];
            value.append((char)b);
        }
        return value.toString();
    }

    /**
     * OID is an upper bounded numeric string of the form [0..]+\.[0..]+
     * @param encoded
     * @param pos
     * @param oidLen - length of subject OID
     */
    private String parseOid(byte[] encoded, int pos, int oidLen) throws IOException {
        // The OID needs its combined first byte plus at least one more byte.
        if (oidLen<2) {
            throw new IOException("Not OID (Too small)");
        }
        // This checks that the last content byte, at pos+oidLen-1, exists.
        if (encoded.length<=pos+oidLen-1) {
            throw new IOException("Not OID (Too small)");
        }
        byte b = encoded[pos];
        // The first byte packs two arcs as 40*first+second, so 0x55 (85) gives 2 and 5.
        int first = b & 0xFF;
        int firstLevel =  first/40;
        int secondLevel = first % 40;
        StringBuilder sb = new StringBuilder();
        sb.append(Integer.toString(firstLevel));
        sb.append(".");
        sb.append(Integer.toString(secondLevel));
        int subId = 0;
        // The remaining bytes are base-128 digits, with the high bit set on every byte of an arc
        // except its last: 0x86 0x48 gives 6*128+72 = 840, and 0x04 alone gives 4.
        for (int i=oidLen-1; i>0; i--) {
            int oldSubId = subId;
            subId = subId<<7;
            /* Value transformation below would have caused overflow */
            if (subId>>7 != oldSubId) {
                throw new IOException("Not OID (Buf too small)");
            }
            b = encoded[++pos];
            subId = subId + (b & 0x7F);
            if ((b & 0x80) == 0) {
                sb.append(".");
                sb.append(Integer.toString(subId));
                // The reset starts the next arc from zero.
                subId = 0;
            }
        }
        return sb.toString();
    }

    private static boolean isSpace(char c) {
        return (c==' ') || c=='\r' || c=='\t';
    }

    private StructResult testIfStructure(byte[] encoded, int pos,
                                         final int expected, String name) throws IOException
    {
        if (encoded.length <= pos) {
            throw new IOException("Not a "+name+" (Too small)");
        }
        // The identifier byte must be universal class, constructed, and carry the expected tag
        // number, so only 0x30 passes for SEQUENCE and only 0x31 for SET.
        int genre = getObjClass(encoded[pos]);
        if (genre!=0) {
            throw new IOException("Not a "+name+" (Simple type instead)");
        }
        if (!isStructured(encoded[pos])) {
            throw new IOException("Not a "+name+" (Not a structured)");
        }
        if (getTag(encoded[pos])!=expected) {
            throw new IOException("Not a "+name+" (Incorrect tag)");
        }
        pos++;
        // At least one length byte must follow the identifier.
        if (encoded.length<=pos) {
            throw new IOException("Not a "+name+" (No length)");
        }
        return getLength(encoded, pos);
    }

    private StructResult testIfSequence(byte[] encoded, int pos) throws IOException {
        // 16 is the universal SEQUENCE tag.
        return testIfStructure(encoded, pos, 16, "SEQUENCE");
    }

    private StructResult testIfSet(byte[] encoded, int pos) throws IOException {
        // 17 is the universal SET tag.
        return testIfStructure(encoded, pos, 17, "SET");
    }

    private StructResult getLength(byte[] encoded, int pos) throws IOException
    {
        StructResult rslt = new StructResult();
        long len = 0;
        if (encoded.length<=pos) {
            throw new IOException("Not a sequence (No length)");
        }
        int unsignedByte = encoded[pos++] & 0xFF;
        // In short form, a byte below 0x80 is the length itself; for example, 0x05 gives 5.
        if (unsignedByte<0x80) {
            len = unsignedByte;
        } else if (unsignedByte==0x80) {
            // 0x80 selects the indefinite-length form, which DER does not use.
            throw new IOException("Undefined length unsupported");
        } else {
            // In long form, the low seven bits count the length bytes that follow, here at most
            // four; 0x82 0x01 0x00 gives 256, with nextPos just past those three bytes.
            unsignedByte = unsignedByte & 0x7F;
            if (unsignedByte>4) {
                throw new IOException("Not a sequence (Length too large)");
            }
            for (int i=0; i<unsignedByte; i++) {
                if (encoded.length<=pos+i) {
                    throw new IOException("Not a sequence (No length bytes)");
                }
                len = (len<<8) + (encoded[pos+i]&0xFF);
            }
            pos +=unsignedByte;
        }
        // A length larger than the bytes remaining after the length field is rejected, which also
        // keeps the int cast below in range.
        if (len > encoded.length - pos) {
            throw new IOException("Not a sequence (Length exceeds data)");
        }
        rslt.length = (int) len;
        rslt.nextPos = pos;
        return rslt;
    }
}
