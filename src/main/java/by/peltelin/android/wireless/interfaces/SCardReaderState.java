/*
 * Reader state flags, each a single distinct bit, so several can be OR-ed into one mask and tested
 * with a bitwise AND.
 */
package by.peltelin.android.wireless.interfaces;

public interface SCardReaderState {


    /**
     * UNAWARE is zero, so it means no bits are set and cannot be detected with a mask test.
     */
    public static final long SCARD_STATE_UNAWARE = 0x00000000;

    public static final long SCARD_STATE_IGNORE = 0x00000001;

    public static final long SCARD_STATE_CHANGED = 0x00000002;

    public static final long SCARD_STATE_UNKNOWN = 0x00000004;

    public static final long SCARD_STATE_UNAVAILABLE = 0x00000008;

    public static final long SCARD_STATE_EMPTY = 0x00000010;

    public static final long SCARD_STATE_PRESENT = 0x00000020;

    public static final long SCARD_STATE_ATRMATCH = 0x00000040;

    public static final long SCARD_STATE_EXCLUSIVE = 0x00000080;

    public static final long SCARD_STATE_INUSE = 0x00000100;

    public static final long SCARD_STATE_MUTE = 0x00000200;

    public static final long SCARD_STATE_UNPOWERED = 0x00000400;


}
