package by.peltelin.avid.android.avidreader.asn;

import com.beanit.asn1bean.ber.types.string.BerPrintableString;

/**
 * ASN.1 printable string; the byte constructor hands raw octets to the parent.
 */
public class ICAOSex extends BerPrintableString {
    private static final long serialVersionUID = 1;

    public ICAOSex() {
    }

    public ICAOSex(byte[] octets) {
        super(octets);
    }
}
