package by.peltelin.android.wireless.interfaces;

/**
 * This interface mixes result codes, scopes, protocols, card states, share modes and dispositions.
 * Values repeat across the groups: 0x0001 is SCARD_SCOPE_TERMINAL, SCARD_PROTOCOL_T0,
 * SCARD_UNKNOWN, SCARD_SHARE_EXCLUSIVE and SCARD_RESET_CARD. A value is therefore only meaningful
 * alongside the call that produced it.
 */
public interface SCardState {

    /**
     * Zero means success, and WirelessReader's last error code starts at this value.
     */
    public static final long SCARD_S_SUCCESS = 0x00000000;

    /**
     * Hex int literals with the top bit set are negative ints, which are sign-extended when
     * widened to long. So SCARD_F_INTERNAL_ERROR holds -2146435071 (0xFFFFFFFF80100001), not
     * 2148532225. A code read as unsigned 32-bit into a long will not compare equal; widen it from
     * int instead.
     */
    public static final long SCARD_F_INTERNAL_ERROR = 0x80100001;

    public static final long SCARD_E_CANCELLED = 0x80100002;

    public static final long SCARD_E_INVALID_HANDLE = 0x80100003;

    public static final long SCARD_E_INVALID_PARAMETER = 0x80100004;

    public static final long SCARD_E_INVALID_TARGET = 0x80100005;

    public static final long SCARD_E_NO_MEMORY = 0x80100006;

    public static final long SCARD_F_WAITED_TOO_LONG = 0x80100007;

    public static final long SCARD_E_INSUFFICIENT_BUFFER = 0x80100008;

    public static final long SCARD_E_UNKNOWN_READER = 0x80100009;

    public static final long SCARD_E_TIMEOUT = 0x8010000A;

    public static final long SCARD_E_SHARING_VIOLATION = 0x8010000B;

    public static final long SCARD_E_NO_SMARTCARD = 0x8010000C;

    public static final long SCARD_E_UNKNOWN_CARD = 0x8010000D;

    public static final long SCARD_E_CANT_DISPOSE = 0x8010000E;

    public static final long SCARD_E_PROTO_MISMATCH = 0x8010000F;

    public static final long SCARD_E_NOT_READY = 0x80100010;

    public static final long SCARD_E_INVALID_VALUE = 0x80100011;

    public static final long SCARD_E_SYSTEM_CANCELLED = 0x80100012;

    public static final long SCARD_F_COMM_ERROR = 0x80100013;

    public static final long SCARD_F_UNKNOWN_ERROR = 0x80100014;

    public static final long SCARD_E_INVALID_ATR = 0x80100015;

    public static final long SCARD_E_NOT_TRANSACTED = 0x80100016;

    public static final long SCARD_E_READER_UNAVAILABLE = 0x80100017;

    public static final long SCARD_E_PCI_TOO_SMALL = 0x80100019;

    public static final long SCARD_E_READER_UNSUPPORTED = 0x8010001A;

    public static final long SCARD_E_DUPLICATE_READER = 0x8010001B;

    public static final long SCARD_E_CARD_UNSUPPORTED = 0x8010001C;

    public static final long SCARD_E_NO_SERVICE = 0x8010001D;

    public static final long SCARD_E_SERVICE_STOPPED = 0x8010001E;

    public static final long SCARD_E_UNEXPECTED = 0x8010001F;

    /**
     * This is an alias for SCARD_E_UNEXPECTED, so the two codes cannot be told apart.
     */
    public static final long SCARD_E_UNSUPPORTED_FEATURE = SCARD_E_UNEXPECTED;

    public static final long SCARD_E_ICC_INSTALLATION = 0x80100020;

    public static final long SCARD_E_ICC_CREATEORDER = 0x80100021;

    public static final long SCARD_E_DIR_NOT_FOUND = 0x80100023;

    public static final long SCARD_E_FILE_NOT_FOUND = 0x80100024;

    public static final long SCARD_E_NO_DIR = 0x80100025;

    public static final long SCARD_E_NO_FILE = 0x80100026;

    public static final long SCARD_E_NO_ACCESS = 0x80100027;

    public static final long SCARD_E_WRITE_TOO_MANY = 0x80100028;

    public static final long SCARD_E_BAD_SEEK = 0x80100029;

    public static final long SCARD_E_INVALID_CHV = 0x8010002A;

    public static final long SCARD_E_UNKNOWN_RES_MNG = 0x8010002B;

    public static final long SCARD_E_NO_SUCH_CERTIFICATE = 0x8010002C;

    public static final long SCARD_E_CERTIFICATE_UNAVAILABLE = 0x8010002D;

    public static final long SCARD_E_NO_READERS_AVAILABLE = 0x8010002E;

    public static final long SCARD_E_COMM_DATA_LOST = 0x8010002F;

    public static final long SCARD_E_NO_KEY_CONTAINER = 0x80100030;

    public static final long SCARD_E_SERVER_TOO_BUSY = 0x80100031;

    public static final long SCARD_W_UNSUPPORTED_CARD = 0x80100065;

    public static final long SCARD_W_UNRESPONSIVE_CARD = 0x80100066;

    public static final long SCARD_W_UNPOWERED_CARD = 0x80100067;

    public static final long SCARD_W_RESET_CARD = 0x80100068;

    public static final long SCARD_W_REMOVED_CARD = 0x80100069;

    public static final long SCARD_W_INSERTED_CARD = 0x8010006A;

    public static final long SCARD_W_SECURITY_VIOLATION = 0x8010006A;

    public static final long SCARD_W_WRONG_CHV = 0x8010006B;

    public static final long SCARD_W_CHV_BLOCKED = 0x8010006C;

    public static final long SCARD_W_EOF = 0x8010006D;

    public static final long SCARD_W_CANCELLED_BY_USER = 0x8010006E;

    public static final long SCARD_W_CARD_NOT_AUTHENTICATED = 0x8010006F;


    public static final long SCARD_SCOPE_USER = 0x0000; // The context is a
                                                        // user context, and any
                                                        // database operations
                                                        // are within the
                                                        // domain of that user.

    public static final long SCARD_SCOPE_TERMINAL = 0x0001; // The context is
                                                            // that of the
                                                            // current
                                                            // terminal, and any
                                                            // database
                                                            // operations are
                                                            // within the domain
                                                            // of that terminal.
                                                            // (Not available)

    public static final long SCARD_SCOPE_SYSTEM = 0x0002; // The context is the
                                                          // system context, and
                                                          // any database
                                                          // operations are
                                                          // within the domain
                                                          // of the system.
    // ================ SCARD_PROTOCOL ===========================
    public static final long SCARD_PROTOCOL_UNDEFINED = 0x0000;

    /**
     * Protocol values are bit flags and may be OR-ed. SCARD_PROTOCOL_ANY = T0 | T1 = 0x0003, which
     * excludes RAW (0x0004) and T15 (0x0008).
     */
    public static final long SCARD_PROTOCOL_T0 = 0x0001; // T=0 is the active
                                                         // protocol.

    public static final long SCARD_PROTOCOL_T1 = 0x0002; // T=1 is the active
                                                         // protocol.

    public static final long SCARD_PROTOCOL_T15 = 0x0008; // T=15 is the active
                                                          // protocol.

    public static final long SCARD_PROTOCOL_ANY = SCARD_PROTOCOL_T0
            | SCARD_PROTOCOL_T1;

    public static final long SCARD_PROTOCOL_RAW = 0x0004;

    // ============================ CARD STATE ====================================
    public static final long SCARD_UNKNOWN = 0x0001; // This meaning is unknown

    /**
     * Card states are single bits from 0x0001 to 0x0040, but readers return exactly one of them,
     * e.g. SCARD_ABSENT (2) or SCARD_PRESENT (4). SCARD_PRESENT here is not
     * SCardReaderState.SCARD_STATE_PRESENT; that value, 0x20, equals SCARD_NEGOTIABLE in this
     * interface.
     */
    public static final long SCARD_ABSENT = 0x0002; // There is no card in the
                                                    // reader.

    public static final long SCARD_PRESENT = 0x0004; // There is a card in the
                                                     // reader, but it has not
                                                     // been moved into position
                                                     // for use.

    public static final long SCARD_SWALLOWED = 0x0008; // There is a card in the
                                                       // reader in position for
                                                       // use. The card is not
                                                       // powered.

    public static final long SCARD_POWERED = 0x0010; // Power is being provided
                                                     // to the card, but the
                                                     // reader driver is unaware
                                                     // of the mode of the
                                                     // card.

    public static final long SCARD_NEGOTIABLE = 0x0020; // The card has been
                                                        // reset and is awaiting
                                                        // PTS negotiation.

    public static final long SCARD_SPECIFIC = 0x0040; // The card has been
                                                      // reset and specific
                                                      // communication
                                                      // protocols have been
                                                      // established.

    // ================ Either Shared or else exclusive =================
    public static final long SCARD_SHARE_EXCLUSIVE = 0x0001;

    /**
     * Share modes are enumerated values, not flags. SCARD_SHARE_DIRECT (3) equals EXCLUSIVE |
     * SHARED, so compare them with ==, not &.
     */
    public static final long SCARD_SHARE_SHARED = 0x0002;

    public static final long SCARD_SHARE_DIRECT = 0x0003;

    // ================ Card disposition =================
    public static final long SCARD_LEAVE_CARD = 0x0000;

    /**
     * Dispositions are enumerated from 0 to 3. SCARD_LEAVE_CARD is 0, the same value as
     * SCARD_S_SUCCESS and SCARD_PROTOCOL_UNDEFINED.
     */
    public static final long SCARD_RESET_CARD = 0x0001;

    public static final long SCARD_UNPOWER_CARD = 0x0002;

    public static final long SCARD_EJECT_CARD = 0x0003;

}
