/*
 * Power, status and APDU operations that report failure through SCardException; transApdu writes
 * the reply into caller-supplied response and length arrays.
 */
package by.peltelin.android.wireless.interfaces;

import by.peltelin.android.wireless.SCardException;

public interface ReaderAPI {
    int powerOn() throws SCardException;
    int powerOff() throws SCardException;
    byte[] getAtr() throws SCardException;
    int getCardStatus() throws SCardException;
    int transApdu(int apduLength, byte[] apdu, int[] responseLength, byte[] response) throws IllegalStateException, SCardException;
}
