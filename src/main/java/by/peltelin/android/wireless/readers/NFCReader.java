/*
 * Adapts an NFC IsoDep tag to CardConnection through a SmartCard wrapper: connect, disconnect and
 * sendApdu act on the wrapped tag, which ensureConnection reconnects on demand. getAtr picks a
 * fixed byte array by matching the tag's NfcA ATQA or NfcB application data against known tokens,
 * and returns an empty array when nothing matches. Public methods catch IOExceptions and pass them
 * to setError, so callers read failures through getLastErrorCode. The protocol is always reported
 * as T=1.
 */
package by.peltelin.android.wireless.readers;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.util.Log;

import by.peltelin.android.nfc.SmartCard;
import by.peltelin.android.nfc.SmartCardException;
import by.peltelin.android.wireless.ReaderType;
import by.peltelin.android.wireless.interfaces.SCardState;

import java.io.IOException;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;

public class NFCReader extends WirelessReader {
    private static final String TAG = "NFCReader";
    /**
     * Stays null when the SmartCard constructor fails; getState then reports SCARD_UNKNOWN, and
     * ensureConnection throws IllegalStateException.
     */
    private SmartCard smartCard;
    /**
     * Each token is compared whole against the bytes from getATQB, and Arrays.equals needs equal
     * length. A two-byte NfcA value can therefore only match TOKEN_BY_A or the {0x42, 0} pattern.
     */
    private static final byte[] TOKEN_RSA = { 'k', 'h', 5, 1 };
    private static final byte[] TOKEN_DSTU = { 'k', 'h', 3, 1 };
    private static final byte[] TOKEN_BY_A = { 2, 0 };
    private static final byte[] TOKEN_BY_B = { 'k', 'h', 1, 1 };
    private static final byte[] TOKEN_BY_B_T0 = { 'k', 'h', 2, 1 };

    public NFCReader(IsoDep tag, long context, ReaderType readerType) {
        super(context, readerType);
        try {
            smartCard = new SmartCard(tag);
        } catch (SmartCardException e) {
            e.printStackTrace();
            setError(e);
        }
    }

    /**
     * Connects only when the tag is not already connected, so repeated calls do no extra I/O. An
     * IOException from connect propagates for the caller to record.
     */
    private void ensureConnection() throws IllegalStateException, IOException {
        if(smartCard == null)
            throw new IllegalStateException("null == smartCard");

        if(!smartCard.getCardTag().isConnected())
            smartCard.getCardTag().connect();
    }

    @Override
    public long connect() {
        try {
            // An IOException is recorded, but the state is still returned. The
            // IllegalStateException for a null smartCard is not caught here.
            ensureConnection();
        } catch (IOException e) {
            e.printStackTrace();
            setError(e);
        }

        return getState();
    }

    @Override
    public long disconnect() {
        try {
            smartCard.getCardTag().close();
        } catch (IOException e) {
            e.printStackTrace();
            setError(e);
        }
        // Returns 0 even when close failed; that failure shows only in the last error code.
        return 0;
    }

    @Override
    public long getState() {
        // Presence comes purely from whether the tag is currently connected, with no exchange with
        // the card.
        if(smartCard == null)
            return SCardState.SCARD_UNKNOWN;
        if(!smartCard.getCardTag().isConnected())
            return SCardState.SCARD_ABSENT;
        return SCardState.SCARD_PRESENT;
    }

    @Override
    public long getProtocol() {
        return SCardState.SCARD_PROTOCOL_T1;
    }

    @Override
    public byte[] getAtr() {
        byte[] atq = getATQB();
        if(atq == null || atq.length == 0)
            return new byte[0];

        // The first equal token returns its fixed array. No two patterns are equal, so the order
        // of checks does not change the result.
        if(Arrays.equals(atq, TOKEN_RSA))   // ('k', 'h', 0x05, 0x01)
           return new byte[]{(byte)0x3B, (byte)0x88, (byte)0x80, (byte)0x01, (byte)0x6B,
                             (byte)0x68, (byte)0x05, (byte)0x01, (byte)0x33, (byte)0x81,
                             (byte)0xD1, (byte)0x00, (byte)0x6D};

        if(Arrays.equals(atq, TOKEN_DSTU))  //('k', 'h', 0x03, 0x01)
           return new byte[]{(byte)0x3B, (byte)0x88, (byte)0x80, (byte)0x01, (byte)0x6B,
                             (byte)0x68, (byte)0x03, (byte)0x01, (byte)0x33, (byte)0x81,
                             (byte)0xD1, (byte)0x00, (byte)0x6B};

        if(Arrays.equals(atq, TOKEN_BY_A))  //(2, 0)
            return new byte[]{(byte)0x3B, (byte)0x84, (byte)0x80, (byte)0x01, (byte)0x6B,
                              (byte)0x68, (byte)0x01, (byte)0x01, (byte)0x05};

        if(Arrays.equals(atq, TOKEN_BY_B))  //('k', 'h', 0x01, 0x01)
           return new byte[]{(byte)0x3B, (byte)0x8C, (byte)0x80, (byte)0x01, (byte)0x50,
                             (byte)0xF3, (byte)0x78, (byte)0x42, (byte)0xB2, (byte)0x6B,
                             (byte)0x68, (byte)0x01, (byte)0x01, (byte)0x33, (byte)0x81,
                             (byte)0xD1, (byte)0x46};

        if(Arrays.equals(atq, TOKEN_BY_B_T0))   //('k', 'h', 0x02, 0x01)
           return new byte[]{(byte)0x3B, (byte)0x8C, (byte)0x80, (byte)0x01, (byte)0x50,
                             (byte)0x48, (byte)0x45, (byte)0x4C, (byte)0x50, (byte)0x6B,
                             (byte)0x68, (byte)0x02, (byte)0x01, (byte)0x33, (byte)0x81,
                             (byte)0xD1, (byte)0x00};

        if(Arrays.equals(atq, new byte[]{(byte)0x42, (byte)0x0}))
            return new byte[]{(byte)0x3B, (byte)0x84, (byte)0x80, (byte)0x01, (byte)0x6B,
                              (byte)0x68, (byte)0x0B, (byte)0x01, (byte)0x0C};

        // Unmatched data yields the same empty array as missing data.
        return new byte[0];
    }

    private byte[] getATQB() {
        Log.d("logba","NFCReader->getATQB : ");
        // Returns an empty array when the connection fails or IsoDep is not connected. It returns
        // null when the tag lists neither NfcA nor NfcB, or when the tech object is null, so
        // getAtr checks for both cases.
        byte[] array = new byte[0];
        try {
            ensureConnection();
        } catch (IOException e) {
            e.printStackTrace();
            setError(e);
            return array;
        }
        IsoDep isoDep = smartCard.getIsoDep();
        if((isoDep != null) && (isoDep.isConnected())){
            Tag tag = isoDep.getTag();
            List<String> techList = Arrays.asList(tag.getTechList());
            byte[] atq = null;
            // NfcA is checked first, so a tag listing both technologies supplies its ATQA.
            if(techList.contains("android.nfc.tech.NfcA")){
                NfcA nfcA = NfcA.get(tag);
                if(nfcA != null){
                    atq = nfcA.getAtqa();
                }
            }else if(techList.contains("android.nfc.tech.NfcB")){
                NfcB nfcB = NfcB.get(tag);
                if(nfcB != null){
                    atq = nfcB.getApplicationData();
                }
            }
            if(atq == null)
                return atq;

            // Hex dump for the log, with two lowercase digits per byte: {2, 0} logs as 0200.
            Formatter formatter = new Formatter();
            int length = atq.length;
            for(int i = 0; i < length; ++i) {
                formatter.format("%02x", atq[i]);
            }
            Log.d("logba","NFCReader->getATQB : atq=" + formatter.toString());
            return atq;
        }
        return array;
    }

    @Override
    public byte[] sendApdu(byte[] command) {
        try {
            // Any IOException, including a lost tag, is recorded through setError, and an empty
            // array is returned instead of a reply.
            return smartCard.getCardTag().execute(command).getBytes();
        } catch (IOException e) {
            e.printStackTrace();
            setError(e);
        }
        return new byte[0];
    }

    private void clearError() {
        setLastErrorCode(0);
    }

    /**
     * TagLostException is an IOException subclass, so it must be tested before IOException or it
     * would map to SCARD_E_NOT_TRANSACTED. The stored codes are int literals such as 0x80100016
     * widened to negative longs, so compare them with the SCardState constants.
     */
    private void setError(Exception e) {
        if (e == null)
            setLastErrorCode(0);
        else if (e instanceof IllegalStateException)
            setLastErrorCode(SCardState.SCARD_E_UNKNOWN_CARD);
        else if (e instanceof TagLostException)
            setLastErrorCode(SCardState.SCARD_E_COMM_DATA_LOST);
        else if (e instanceof IOException)
            setLastErrorCode(SCardState.SCARD_E_NOT_TRANSACTED);
        else
            setLastErrorCode(SCardState.SCARD_F_UNKNOWN_ERROR);
    }
}
