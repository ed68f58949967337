/*
 * Converts data group 1 between DER bytes and two nullable fields, where null means the component
 * is absent. encode writes backwards into a stream that fills from its end, so components go out
 * last-first and the length can follow the contents it measures. decode reads forward with one tag
 * of lookahead and fills fields only in declared order.
 */
package by.peltelin.avid.android.avidreader.asn;

import com.beanit.asn1bean.ber.BerLength;
import com.beanit.asn1bean.ber.BerTag;
import com.beanit.asn1bean.ber.types.BerOctetString;
import com.beanit.asn1bean.ber.types.string.BerPrintableString;
import com.beanit.asn1bean.ber.types.BerType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Data group 1 of the card's eID application: the card's file EID_DG1, DER-encoded.
 * Written in the style of asn1bean's compiler output, from this module:
 * <pre>
 * EidDataGroups DEFINITIONS IMPLICIT TAGS ::= BEGIN
 * DG1 ::= SEQUENCE {
 *     personalNumber [0] PrintableString OPTIONAL,
 *     random         [1] OCTET STRING OPTIONAL
 * }
 * END
 * </pre>
 */
public class DG1 implements BerType, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * UNIVERSAL, CONSTRUCTED, 16 is SEQUENCE, written as the single byte 0x30; decode checks it
     * only when withTag is true.
     */
    public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private BerPrintableString personalNumber = null;
    private BerOctetString random = null;

    public void setPersonalNumber(BerPrintableString personalNumber) {
        this.personalNumber = personalNumber;
    }

    public BerPrintableString getPersonalNumber() {
        return personalNumber;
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
     * Returns the bytes written. Example: a two-character personalNumber and no random give 2
     * content bytes plus 1 length byte, then tag 0x80, so 4. The length 0x04 makes 5 and the
     * SEQUENCE tag 6, read forward as 30 04 80 02 followed by the two characters.
     */
    public int encode(OutputStream reverseOS, boolean withTag) throws IOException {

        int codeLength = 0;
        if (random != null) {
            // false writes content and length only, because the implicit [1] tag byte written next
            // stands in for the universal tag.
            codeLength += random.encode(reverseOS, false);
            // write tag: CONTEXT_CLASS, PRIMITIVE, 1
            reverseOS.write(0x81);
            codeLength += 1;
        }

        if (personalNumber != null) {
            codeLength += personalNumber.encode(reverseOS, false);
            // write tag: CONTEXT_CLASS, PRIMITIVE, 0
            reverseOS.write(0x80);
            codeLength += 1;
        }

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
        // An empty SEQUENCE leaves both fields as they were and reads nothing more.
        if (lengthVal == 0) {
            return tlByteCount;
        }
        vByteCount += berTag.decode(is);

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
            personalNumber = new BerPrintableString();
            vByteCount += personalNumber.decode(is, false);
            // A definite length ends the sequence once the value bytes, lookahead tags included,
            // add up to it; otherwise the next tag is read for the following branch.
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 1)) {
            random = new BerOctetString();
            vByteCount += random.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        }

        // A negative length is the indefinite form. The lookahead tag must be the first zero byte
        // of the end-of-contents marker, and readEocByte consumes the second.
        if (lengthVal < 0) {
            if (!berTag.equals(0, 0, 0)) {
                throw new IOException("Decoded sequence has wrong end of contents octets");
            }
            vByteCount += BerLength.readEocByte(is);
            return tlByteCount + vByteCount;
        }

        // Reached with a definite length when a tag matches no remaining component, including one
        // out of declared order, as when [0] follows [1].
        throw new IOException(
                "Unexpected end of sequence, length tag: " + lengthVal + ", bytes decoded: " + vByteCount);
    }
}
