/*
 * Converts one spelling of a name between DER bytes and three UTF8String fields, where family and
 * given names are required and the middle name may be null. encode writes middle, given, then
 * family into a stream that fills from its end, giving the forward order [0], [1], [2]. decode
 * reads that order, rejects a missing [0] or [1], and accepts a sequence that ends after the given
 * name.
 */
package by.peltelin.avid.android.avidreader.asn;

import com.beanit.asn1bean.ber.BerLength;
import com.beanit.asn1bean.ber.BerTag;
import com.beanit.asn1bean.ber.types.string.BerUTF8String;
import com.beanit.asn1bean.ber.types.BerType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * One spelling of the holder's name, a component of {@link DG3}. The Latin spelling has no
 * middle name. Written in the style of asn1bean's compiler output, from this module:
 * <pre>
 * EidDataGroups DEFINITIONS IMPLICIT TAGS ::= BEGIN
 * Name ::= SEQUENCE {
 *     familyName [0] UTF8String,
 *     givenName  [1] UTF8String,
 *     middleName [2] UTF8String OPTIONAL
 * }
 * END
 * </pre>
 */
public class Name implements BerType, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * SEQUENCE tag 0x30. Inside DG3 a constructed context tag replaces it, and encode and decode
     * run with withTag false.
     */
    public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private BerUTF8String familyName = null;
    private BerUTF8String givenName = null;
    private BerUTF8String middleName = null;

    public void setFamilyName(BerUTF8String familyName) {
        this.familyName = familyName;
    }

    public BerUTF8String getFamilyName() {
        return familyName;
    }

    public void setGivenName(BerUTF8String givenName) {
        this.givenName = givenName;
    }

    public BerUTF8String getGivenName() {
        return givenName;
    }

    public void setMiddleName(BerUTF8String middleName) {
        this.middleName = middleName;
    }

    public BerUTF8String getMiddleName() {
        return middleName;
    }

    @Override
    public int encode(OutputStream reverseOS) throws IOException {
        return encode(reverseOS, true);
    }

    /**
     * Returns bytes written. Example: a 5-byte family name, a 4-byte given name and no middle name
     * give (4+1+1) + (5+1+1) = 13 content bytes. One length byte plus 0x30 gives 15, or 14 when
     * embedded with withTag false.
     */
    public int encode(OutputStream reverseOS, boolean withTag) throws IOException {

        int codeLength = 0;
        // A null middle name leaves [2] out entirely, so only two components are written.
        if (middleName != null) {
            codeLength += middleName.encode(reverseOS, false);
            // write tag: CONTEXT_CLASS, PRIMITIVE, 2
            reverseOS.write(0x82);
            codeLength += 1;
        }

        // givenName and familyName are encoded without checks and must be set.
        codeLength += givenName.encode(reverseOS, false);
        // write tag: CONTEXT_CLASS, PRIMITIVE, 1
        reverseOS.write(0x81);
        codeLength += 1;

        codeLength += familyName.encode(reverseOS, false);
        // write tag: CONTEXT_CLASS, PRIMITIVE, 0
        reverseOS.write(0x80);
        codeLength += 1;

        // The length counts the contents only, meaning the components with their tags.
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
     * Returns bytes consumed. For the encode example: the header takes 2 and the tag 1. The family
     * name adds 6 to make 7, the next tag makes 8, and the given name adds 5 to make 13. That
     * equals the length, so it returns 15 and leaves middleName unassigned.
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
        vByteCount += berTag.decode(is);

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
            familyName = new BerUTF8String();
            vByteCount += familyName.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        } else {
            // A missing or misplaced family name is rejected here.
            throw new IOException("Tag does not match mandatory sequence component.");
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 1)) {
            givenName = new BerUTF8String();
            vByteCount += givenName.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        } else {
            throw new IOException("Tag does not match mandatory sequence component.");
        }

        // Optional: the lookahead is tested for [2] only when a definite length has not yet been
        // reached.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 2)) {
            middleName = new BerUTF8String();
            vByteCount += middleName.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        }

        // Indefinite form: expects the two zero end-of-contents bytes after the last component.
        if (lengthVal < 0) {
            if (!berTag.equals(0, 0, 0)) {
                throw new IOException("Decoded sequence has wrong end of contents octets");
            }
            vByteCount += BerLength.readEocByte(is);
            return tlByteCount + vByteCount;
        }

        // Reached when bytes remain under a definite length that no component accounts for.
        throw new IOException(
                "Unexpected end of sequence, length tag: " + lengthVal + ", bytes decoded: " + vByteCount);
    }
}
