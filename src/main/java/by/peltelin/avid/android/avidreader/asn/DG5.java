/*
 * Converts data group 5 between DER bytes and two required fields, an ICAOSex value under
 * primitive context tag [0] and a random OCTET STRING under [1]. encode writes both
 * unconditionally in reverse order. decode requires them in the order [0], [1] and throws on any
 * other tag in either place.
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
 * Data group 5 of the card's eID application: the card's file EID_DG5, DER-encoded. sex is
 * M, F or another ICAO code. Written in the style of asn1bean's compiler output, from this module:
 * <pre>
 * EidDataGroups DEFINITIONS IMPLICIT TAGS ::= BEGIN
 * DG5 ::= SEQUENCE {
 *     sex    [0] ICAOSex,
 *     random [1] OCTET STRING
 * }
 * END
 * </pre>
 */
public class DG5 implements BerType, Serializable {

    private static final long serialVersionUID = 1L;

    public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    /**
     * Both fields must be non-null before encode, which calls them without checks.
     */
    private ICAOSex sex = null;
    private BerOctetString random = null;

    public void setSex(ICAOSex sex) {
        this.sex = sex;
    }

    public ICAOSex getSex() {
        return sex;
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
     * Returns bytes written. ICAOSex encodes without its own tag, and 0x80 (context class,
     * primitive, number 0) takes its place in front of it once the stream is read forward.
     */
    public int encode(OutputStream reverseOS, boolean withTag) throws IOException {

        int codeLength = 0;
        codeLength += random.encode(reverseOS, false);
        // write tag: CONTEXT_CLASS, PRIMITIVE, 1
        reverseOS.write(0x81);
        codeLength += 1;

        codeLength += sex.encode(reverseOS, false);
        // write tag: CONTEXT_CLASS, PRIMITIVE, 0
        reverseOS.write(0x80);
        codeLength += 1;

        // The length counts both components with their tags, but not itself or the 0x30 written
        // after it.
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
     * Returns bytes consumed, counting the header, each lookahead tag and each component.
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
        // No empty-sequence case: the first tag read must be [0].
        vByteCount += berTag.decode(is);

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
            // Only a primitive [0] reaches here; a constructed [0] is rejected by the else branch.
            sex = new ICAOSex();
            vByteCount += sex.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        } else {
            throw new IOException("Tag does not match mandatory sequence component.");
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 1)) {
            random = new BerOctetString();
            vByteCount += random.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        } else {
            throw new IOException("Tag does not match mandatory sequence component.");
        }

        // Indefinite form: after random the lookahead must be the first zero byte of the
        // end-of-contents pair, and readEocByte reads the second.
        if (lengthVal < 0) {
            if (!berTag.equals(0, 0, 0)) {
                throw new IOException("Decoded sequence has wrong end of contents octets");
            }
            vByteCount += BerLength.readEocByte(is);
            return tlByteCount + vByteCount;
        }

        // With a definite length, reached when bytes remain after random.
        throw new IOException(
                "Unexpected end of sequence, length tag: " + lengthVal + ", bytes decoded: " + vByteCount);
    }
}
