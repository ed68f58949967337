/*
 * Converts data group 2 between DER bytes and nine nullable fields: seven PrintableStrings, a
 * nested PlaceOfBirth and a random OCTET STRING, with null meaning absent. encode walks the fields
 * from [8] down to [0] because the stream fills from its end, then adds the length and the
 * SEQUENCE tag in front. decode reads forward from [0] to [8]. Each branch consumes its component
 * only if the lookahead tag matches, then reads the next tag, so components must arrive in
 * ascending tag order.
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
 * Data group 2 of the card's eID application (the document): the card's file EID_DG2,
 * DER-encoded. Dates are yyyyMMdd; type is ID, IF or IX; issuingState and citizenship are
 * three-letter country codes. Written in the style of asn1bean's compiler output, from this module:
 * <pre>
 * EidDataGroups DEFINITIONS IMPLICIT TAGS ::= BEGIN
 * DG2 ::= SEQUENCE {
 *     type           [0] PrintableString OPTIONAL,
 *     issuingState   [1] PrintableString OPTIONAL,
 *     serialNumber   [2] PrintableString OPTIONAL,
 *     dateOfIssuance [3] PrintableString OPTIONAL,
 *     dateOfExpiry   [4] PrintableString OPTIONAL,
 *     issuanceBoard  [5] PrintableString OPTIONAL,
 *     citizenship    [6] PrintableString OPTIONAL,
 *     placeOfBirth   [7] PlaceOfBirth OPTIONAL,
 *     random         [8] OCTET STRING OPTIONAL
 * }
 * END
 * </pre>
 */
public class DG2 implements BerType, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * SEQUENCE tag, one byte 0x30. The components carry context tags in place of their own
     * universal tags.
     */
    public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    /**
     * Each field stays null until set or decoded; encode skips null fields and decode assigns only
     * the ones present.
     */
    private BerPrintableString type = null;
    private BerPrintableString issuingState = null;
    private BerPrintableString serialNumber = null;
    private BerPrintableString dateOfIssuance = null;
    private BerPrintableString dateOfExpiry = null;
    private BerPrintableString issuanceBoard = null;
    private BerPrintableString citizenship = null;
    private PlaceOfBirth placeOfBirth = null;
    private BerOctetString random = null;

    public void setType(BerPrintableString type) {
        this.type = type;
    }

    public BerPrintableString getType() {
        return type;
    }

    public void setIssuingState(BerPrintableString issuingState) {
        this.issuingState = issuingState;
    }

    public BerPrintableString getIssuingState() {
        return issuingState;
    }

    public void setSerialNumber(BerPrintableString serialNumber) {
        this.serialNumber = serialNumber;
    }

    public BerPrintableString getSerialNumber() {
        return serialNumber;
    }

    public void setDateOfIssuance(BerPrintableString dateOfIssuance) {
        this.dateOfIssuance = dateOfIssuance;
    }

    public BerPrintableString getDateOfIssuance() {
        return dateOfIssuance;
    }

    public void setDateOfExpiry(BerPrintableString dateOfExpiry) {
        this.dateOfExpiry = dateOfExpiry;
    }

    public BerPrintableString getDateOfExpiry() {
        return dateOfExpiry;
    }

    public void setIssuanceBoard(BerPrintableString issuanceBoard) {
        this.issuanceBoard = issuanceBoard;
    }

    public BerPrintableString getIssuanceBoard() {
        return issuanceBoard;
    }

    public void setCitizenship(BerPrintableString citizenship) {
        this.citizenship = citizenship;
    }

    public BerPrintableString getCitizenship() {
        return citizenship;
    }

    public void setPlaceOfBirth(PlaceOfBirth placeOfBirth) {
        this.placeOfBirth = placeOfBirth;
    }

    public PlaceOfBirth getPlaceOfBirth() {
        return placeOfBirth;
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
     * Returns the number of bytes written. Example: a 2-character type and a 3-character
     * issuingState. issuingState gives 3 content + 1 length + 1 tag = 5, and type gives 2 + 1 + 1
     * = 4, so the contents are 9. One length byte and 0x30 make 11, or 10 when withTag is false
     * because an enclosing implicit tag replaces 0x30.
     */
    public int encode(OutputStream reverseOS, boolean withTag) throws IOException {

        int codeLength = 0;
        if (random != null) {
            // false omits the universal OCTET STRING tag. The context byte 0x88 (context class
            // 0x80 plus tag number 8) is written next and so ends up in front of it.
            codeLength += random.encode(reverseOS, false);
            // write tag: CONTEXT_CLASS, PRIMITIVE, 8
            reverseOS.write(0x88);
            codeLength += 1;
        }

        if (placeOfBirth != null) {
            // PlaceOfBirth writes its contents and length without its own tag. 0xA7 is context
            // class 0x80 plus constructed bit 0x20 plus number 7.
            codeLength += placeOfBirth.encode(reverseOS, false);
            // write tag: CONTEXT_CLASS, CONSTRUCTED, 7
            reverseOS.write(0xA7);
            codeLength += 1;
        }

        if (citizenship != null) {
            codeLength += citizenship.encode(reverseOS, false);
            // write tag: CONTEXT_CLASS, PRIMITIVE, 6
            reverseOS.write(0x86);
            codeLength += 1;
        }

        if (issuanceBoard != null) {
            codeLength += issuanceBoard.encode(reverseOS, false);
            // write tag: CONTEXT_CLASS, PRIMITIVE, 5
            reverseOS.write(0x85);
            codeLength += 1;
        }

        if (dateOfExpiry != null) {
            codeLength += dateOfExpiry.encode(reverseOS, false);
            // write tag: CONTEXT_CLASS, PRIMITIVE, 4
            reverseOS.write(0x84);
            codeLength += 1;
        }

        if (dateOfIssuance != null) {
            codeLength += dateOfIssuance.encode(reverseOS, false);
            // write tag: CONTEXT_CLASS, PRIMITIVE, 3
            reverseOS.write(0x83);
            codeLength += 1;
        }

        if (serialNumber != null) {
            codeLength += serialNumber.encode(reverseOS, false);
            // write tag: CONTEXT_CLASS, PRIMITIVE, 2
            reverseOS.write(0x82);
            codeLength += 1;
        }

        if (issuingState != null) {
            codeLength += issuingState.encode(reverseOS, false);
            // write tag: CONTEXT_CLASS, PRIMITIVE, 1
            reverseOS.write(0x81);
            codeLength += 1;
        }

        if (type != null) {
            codeLength += type.encode(reverseOS, false);
            // write tag: CONTEXT_CLASS, PRIMITIVE, 0
            reverseOS.write(0x80);
            codeLength += 1;
        }

        // The length is written only after all contents, since only then is codeLength their
        // total; in the reversed stream it lands before them.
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
     * Returns the bytes consumed. The encode example reads back as follows: tag and length take 2
     * bytes. The lookahead tag counts 1, and type adds 3 (length byte and 2 characters) to make 4.
     * The next tag makes 5, and issuingState adds 4 to make 9. That equals the length, so it
     * returns 11 without reading past the sequence.
     */
    public int decode(InputStream is, boolean withTag) throws IOException {
        int tlByteCount = 0;
        int vByteCount = 0;
        BerTag berTag = new BerTag();

        // With withTag false the caller has already consumed an implicit tag in place of 0x30;
        // decodeAndCheck throws on any tag other than 0x30.
        if (withTag) {
            tlByteCount += tag.decodeAndCheck(is);
        }

        BerLength length = new BerLength();
        tlByteCount += length.decode(is);
        int lengthVal = length.val;
        // An empty SEQUENCE returns at once and leaves every field as it was.
        if (lengthVal == 0) {
            return tlByteCount;
        }
        // This is the lookahead tag each branch below tests; vByteCount includes it and every
        // later lookahead tag.
        vByteCount += berTag.decode(is);

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
            type = new BerPrintableString();
            vByteCount += type.decode(is, false);
            // Stops once the value bytes reach a definite length, so no byte after the sequence is
            // read.
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 1)) {
            issuingState = new BerPrintableString();
            vByteCount += issuingState.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 2)) {
            serialNumber = new BerPrintableString();
            vByteCount += serialNumber.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 3)) {
            dateOfIssuance = new BerPrintableString();
            vByteCount += dateOfIssuance.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 4)) {
            dateOfExpiry = new BerPrintableString();
            vByteCount += dateOfExpiry.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 5)) {
            issuanceBoard = new BerPrintableString();
            vByteCount += issuanceBoard.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 6)) {
            citizenship = new BerPrintableString();
            vByteCount += citizenship.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        }

        // Must be constructed: a primitive [7] matches no branch and ends in the error below.
        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 7)) {
            placeOfBirth = new PlaceOfBirth();
            vByteCount += placeOfBirth.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        }

        if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 8)) {
            random = new BerOctetString();
            vByteCount += random.decode(is, false);
            if (lengthVal >= 0 && vByteCount == lengthVal) {
                return tlByteCount + vByteCount;
            }
            vByteCount += berTag.decode(is);
        }

        // A negative length means the indefinite form, ended by two zero bytes. The lookahead must
        // be the first one, read as tag 0,0,0, and readEocByte takes the second.
        if (lengthVal < 0) {
            if (!berTag.equals(0, 0, 0)) {
                throw new IOException("Decoded sequence has wrong end of contents octets");
            }
            vByteCount += BerLength.readEocByte(is);
            return tlByteCount + vByteCount;
        }

        // Hit with a definite length when the lookahead matches no later branch: an unknown tag, a
        // component out of ascending order, or a repeated one.
        throw new IOException(
                "Unexpected end of sequence, length tag: " + lengthVal + ", bytes decoded: " + vByteCount);
    }
}
