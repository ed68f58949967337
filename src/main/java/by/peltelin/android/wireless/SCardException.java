/*
 * Checked exception that reader operations throw on power, status or APDU failures; the
 * no-argument form carries the message "Unknown exception".
 */
package by.peltelin.android.wireless;

/**
 * Exception when something went wrong during Wireless Reader operation.
 */
@SuppressWarnings("serial")
public class SCardException extends Exception {

    public SCardException() {
        this("Unknown exception");
    }

    public SCardException(String message) {
        super(message);
    }

    public SCardException(Throwable t) {
        super(t);
    }

    public SCardException(String message, Throwable t) {
        super(message, t);
    }
}
