/*
 * Attribute identifiers held as long constants, most built from a group number shifted into the
 * upper 16 bits and OR-ed with a tag in the lower 16. The shift and OR are evaluated as int and
 * then widened to long, and every resulting value stays positive, the largest being 0x7FFF0007.
 * Entries in one group therefore share their upper half and differ only in the tag.
 */
package by.peltelin.android.wireless.interfaces;

public interface SCardAttribute {

    /*
     * BASE.
     */
    public static final long SCARD_ATTR_VENDOR_NAME = (0x0001
            << 16) | 0x0100;

    /**
     * Worked example: (0x0001 << 16) | 0x0101 = 0x00010000 | 0x0101 = 0x00010101, and the other
     * group 1 entries differ only in the last tag byte.
     */
    public static final long SCARD_ATTR_VENDOR_IFD_TYPE = (0x0001
            << 16) | 0x0101;

    public static final long SCARD_ATTR_VENDOR_IFD_VERSION = (0x0001
            << 16) | 0x0102;

    public static final long SCARD_ATTR_VENDOR_IFD_SERIAL_NO = (0x0001
            << 16) | 0x0103;

    /**
     * Group 2 has this single entry, 0x00020110.
     */
    public static final long SCARD_ATTR_CHANNEL_ID = (0x0002
            << 16) | 0x0110;

    /**
     * Group 3 entries share the upper half 0x0003, with tags running from 0x0120 to 0x0126.
     */
    public static final long SCARD_ATTR_ASYNC_PROTOCOL_TYPES = (0x0003
            << 16) | 0x0120;

    public static final long SCARD_ATTR_DEFAULT_CLK = (0x0003
            << 16) | 0x0121;

    public static final long SCARD_ATTR_MAX_CLK = (0x0003
            << 16) | 0x0122;

    public static final long SCARD_ATTR_DEFAULT_DATA_RATE = (0x0003
            << 16) | 0x0123;

    public static final long SCARD_ATTR_MAX_DATA_RATE = (0x0003
            << 16) | 0x0124;

    public static final long SCARD_ATTR_MAX_IFSD = (0x0003
            << 16) | 0x0125;

    public static final long SCARD_ATTR_SYNC_PROTOCOL_TYPES = (0x0003
            << 16) | 0x0126;

    public static final long SCARD_ATTR_POWER_MGMT_SUPPORT = (0x0004
            << 16) | 0x0131;

    public static final long SCARD_ATTR_USER_TO_CARD_AUTH_DEVICE = (0x0005
            << 16) | 0x0140;

    public static final long SCARD_ATTR_USER_AUTH_INPUT_DEVICE = (0x0005
            << 16) | 0x0142;

    public static final long SCARD_ATTR_CHARACTERISTICS = (0x0006
            << 16) | 0x0150;

    /*
     * Protocol and Power Parameters.
     */
    public static final long SCARD_ATTR_CURRENT_PROTOCOL_TYPE = (0x0008
            << 16) | 0x0201;

    /**
     * Group 8 tags run from 0x0201 to 0x020c, so for example CURRENT_CLK is 0x00080202 and
     * EXTENDED_BWT is 0x0008020c.
     */
    public static final long SCARD_ATTR_CURRENT_CLK = (0x0008
            << 16) | 0x0202;

    public static final long SCARD_ATTR_CURRENT_F = (0x0008
            << 16) | 0x0203;

    public static final long SCARD_ATTR_CURRENT_D = (0x0008
            << 16) | 0x0204;

    public static final long SCARD_ATTR_CURRENT_N = (0x0008
            << 16) | 0x0205;

    public static final long SCARD_ATTR_CURRENT_W = (0x0008
            << 16) | 0x0206;

    public static final long SCARD_ATTR_CURRENT_IFSC = (0x0008
            << 16) | 0x0207;

    public static final long SCARD_ATTR_CURRENT_IFSD = (0x0008
            << 16) | 0x0208;

    public static final long SCARD_ATTR_CURRENT_BWT = (0x0008
            << 16) | 0x0209;

    public static final long SCARD_ATTR_CURRENT_CWT = (0x0008
            << 16) | 0x020a;

    public static final long SCARD_ATTR_CURRENT_EBC_ENCODING = (0x0008
            << 16) | 0x020b;

    public static final long SCARD_ATTR_EXTENDED_BWT = (0x0008
            << 16) | 0x020c;

    /*
     * ICC State.
     */
    public static final long SCARD_ATTR_ICC_PRESENCE = (0x0009
            << 16) | 0x0300;

    /**
     * Group 9 uses tags 0x0300 to 0x0304, such as ATR_STRING = 0x00090303.
     */
    public static final long SCARD_ATTR_ICC_INTERFACE_STATUS = (0x0009
            << 16) | 0x0301;

    public static final long SCARD_ATTR_CURRENT_IO_STATE = (0x0009
            << 16) | 0x0302;

    public static final long SCARD_ATTR_ATR_STRING = (0x0009
            << 16) | 0x0303;

    public static final long SCARD_ATTR_ICC_TYPE_PER_ATR = (0x0009
            << 16) | 0x0304;

    /*
     * Vendor Specific Tags.
     */
    public static final long SCARD_ATTR_ESC_RESET = (0x0007
            << 16) | 0xA000;

    /**
     * Tag 0xA003 has its top bit set within the low half, but the OR keeps it below bit 16, giving
     * 0x0007A003 with no carry into the group number.
     */
    public static final long SCARD_ATTR_ESC_CANCEL = (0x0007
            << 16) | 0xA003;

    public static final long SCARD_ATTR_ESC_AUTHREQUEST = (0x0007
            << 16) | 0xA005;

    public static final long SCARD_ATTR_MAXINPUT = (0x0007
            << 16) | 0xA007;

    /*
     * Device Information
     */
    public static final long SCARD_ATTR_DEVICE_UNIT = 0x7FFF0001;

    /**
     * Device entries are written directly as 0x7FFF0000 plus an index from 1 to 7 instead of being
     * built by shift.
     */
    public static final long SCARD_ATTR_DEVICE_IN_USE = 0x7FFF0002;

    public static final long SCARD_ATTR_DEVICE_FRIENDLY_NAME_A = 0x7FFF0003;

    public static final long SCARD_ATTR_DEVICE_SYSTEM_NAME_A = 0x7FFF0004;

    public static final long SCARD_ATTR_DEVICE_FRIENDLY_NAME_W = 0x7FFF0005;

    public static final long SCARD_ATTR_DEVICE_SYSTEM_NAME_W = 0x7FFF0006;

    /**
     * FRIENDLY_NAME has the same value as FRIENDLY_NAME_A, 0x7FFF0003, and SYSTEM_NAME equals
     * SYSTEM_NAME_A, so the aliases cannot be told apart and a switch with both labels of a pair
     * would not compile.
     */
    public static final long SCARD_ATTR_DEVICE_FRIENDLY_NAME = SCARD_ATTR_DEVICE_FRIENDLY_NAME_A;

    public static final long SCARD_ATTR_DEVICE_SYSTEM_NAME = SCARD_ATTR_DEVICE_SYSTEM_NAME_A;

    public static final long SCARD_ATTR_SUPRESS_T1_IFS_REQUEST = 0x7FFF0007;


}
