/*
 * Converts data group 3 between DER bytes and three nullable Name fields plus a random OCTET
 * STRING, with null meaning absent. The names use constructed context tags because each is itself
 * a SEQUENCE; the random value uses a primitive one. encode writes fields from [3] down to [0]
 * into a stream that fills from its end, and decode reads them back in ascending order with one
 * tag of lookahead.
 */
package by.peltelin.avid.android.avidreader.asn;

import com.beanit.asn1bean.ber.BerLength;
import com.beanit.asn1bean.ber.BerTag;
import com.beanit.asn1bean.ber.types.BerOctetString;
import com.beanit.asn1bean.ber.types.BerType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Data group 3 of the card's eID application (the holder's names in Belarusian, Russian and
 * Latin letters): the card's file EID_DG3, DER-encoded.
 * Written in the style of asn1bean's compiler output, from this module:
 * <pre>
 * EidDataGroups DEFINITIONS IMPLICIT TAGS ::= BEGIN
 * DG3 ::= SEQUENCE {
 *     be     [0] Name OPTIONAL,
 *     ru     [1] Name OPTIONAL,
 *     la     [2] Name OPTIONAL,
 *     random [3] OCTET STRING OPTIONAL
 * }
 * END
 * </pre>
 */
public class DG3 implements BerType, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * SEQUENCE tag, one byte 0x30.
     */
    public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private Name be = null;
    private Name ru = null;
    private Name la = null;
    private BerOctetString random = null;

    public void setBe(Name be) {
        this.be = be;
    }

    public Name getBe() {
        return be;
    }

    public void setRu(Name ru) {
        this.ru = ru;
    }

    public Name getRu() {
        return ru;
    }

    public void setLa(Name la) {
        this.la = la;
    }

    public Name getLa() {
        return la;
    }

    public void setRandom(BerOctetString random) {
        this.random = random;
    }

    public BerOctetString getRandom() {
        return random;
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        return encode(reverseOS, true);
    }

    /**
     * Returns bytes written. Each Name writes its fields and length without its 0x30, then a
     * context byte (0xA0 plus its number) takes that tag's place; 0xA2 marks la. A Name with 10
     * content bytes thus adds 10 + 1 + 1 = 12 here.
     */
    public int encode(OutputStream reverseOS, boolean withTag) throws IOException {

        int codeLength = 0;
        if (random != null) {
            codeLength += random.encode(reverseOS, false);
            // write tag: CONTEXT_CLASS, PRIMITIVE, 3
            reverseOS.write(0x83);
            codeLength += 1;
        }

        if (la != null) {
            // Name.encode writes its family and given names without null checks, so any Name set
            // here needs both.
            codeLength += la.encode(reverseOS, false);
            // write tag: CONTEXT_CLASS, CONSTRUCTED, 2
            reverseOS.write(0xA2);
            codeLength += 1;
        }

        if (ru != null) {
            codeLength += ru.encode(reverseOS, false);
            // write tag: CONTEXT_CLASS, CONSTRUCTED, 1
            reverseOS.write(0xA1);
            codeLength += 1;
        }

        if (be != null) {
            codeLength += be.encode(reverseOS, false);
            // write tag: CONTEXT_CLASS, CONSTRUCTED, 0
            reverseOS.write(0xA0);
            codeLength += 1;
        }

        // Counts only the contents gathered above, so the length covers exactly those.
        codeLength += BerLength.encodeLength(reverseOS, codeLength);

        if (withTag) {
            codeLength += tag.encode(reverseOS);
        }

        return codeLength;
    }

    @Override
    public int decode(InputStream is) throws IOException {
        return decode(is, true);
    }

    /**
     * Reads the names in the order be, ru, la. A ru with no be before it is accepted, but a be
     * after ru matches no branch and reaches the error below.
     */
    public int decode(InputStream is, boolean withTag) throws IOException {
        int tlByteCount = 0;
        int vByteCount = 0;
        BerTag berTag = new BerTag();

        if (withTag) {
            tlByteCount += tag.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        tlByteCount += length.decode(is);
        int lengthVal = length.val;
        // Empty SEQUENCE: no field is assigned.
        if (lengthVal == 0) {
            return tlByteCount;
        }
        vByteCount += berTag.decode(is);

        // Name.decode(is, false) reads its length and fields directly, because this [0] tag stands
        // in for its SEQUENCE tag.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
            be = new Name();
            vByteCount += be.decode(is, false);
            // Ends when the value bytes, lookahead tags included, equal a definite length.
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
            ru = new Name();
            vByteCount += ru.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 2)) {
            la = new Name();
            vByteCount += la.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 3)) {
            random = new BerOctetString();
            vByteCount += random.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        }

        // Indefinite form: expects tag 0,0,0 as the first end-of-contents byte, then readEocByte
        // reads the second.
        if (lengthVal < 0) {
            if (!berTag.equals(0, 0, 0)) {
                throw new IOException("Decoded sequence has wrong end of contents octets");
            }
            vByteCount += BerLength.readEocByte(is);
            return tlByteCount + vByteCount;
        }

        // A definite length the known components do not fill, such as after an unknown tag or a
        // primitive [0].
        throw new IOException(
                "Unexpected end of sequence, length tag: " + lengthVal + ", bytes decoded: " + vByteCount);
    }
}
