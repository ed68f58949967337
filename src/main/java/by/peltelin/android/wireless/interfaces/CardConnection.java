/*
 * Card session contract both readers implement, reporting results as long codes.
 */
package by.peltelin.android.wireless.interfaces;

public interface CardConnection {
    long connect();
    long disconnect();
    long getState();
    long getProtocol();
    byte[] getAtr();
    byte[] sendApdu(byte[] apdu);
}
