/*
 * Base for the Bluetooth and NFC readers that holds the context value, reader type and last error
 * code. Subclasses set the error code on failure, and a later success does not reset it, so read
 * it right after the failing call.
 */
package by.peltelin.android.wireless.readers;

import by.peltelin.android.wireless.ReaderType;
import by.peltelin.android.wireless.interfaces.CardConnection;

public abstract class WirelessReader  implements CardConnection{

    protected long context;
    protected ReaderType readerType;
    /**
     * Starts at 0, the same value as SCARD_S_SUCCESS.
     */
    private long lastErrorCode;

    public WirelessReader(long context, ReaderType readerType) {
        this.context = context;
        this.readerType = readerType;
    }

    public long getContext() {
        return context;
    }

    public void setContext(long context) {
        this.context = context;
    }

    public ReaderType getReaderType() {
        return readerType;
    }

    public void setReaderType(ReaderType readerType) {
        this.readerType = readerType;
    }

    public long getLastErrorCode() {
        return lastErrorCode;
    }

    public void setLastErrorCode(long lastErrorCode) {
        this.lastErrorCode = lastErrorCode;
    }
}
