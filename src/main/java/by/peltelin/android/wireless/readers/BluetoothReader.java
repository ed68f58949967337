/*
 * Adapts a Bluetooth-attached reader to CardConnection and ReaderAPI by opening a socket through
 * BluetoothConnector and wrapping its streams in a Card that performs the card operations. The
 * constructor only resolves the device and builds the connector, and card stays null until
 * connect() runs, so connect must come first. isPowerOn gates getAtr, getProtocol and transApdu,
 * which throw IllegalStateException while it is false. Failures are stored in the inherited
 * last-error code, and a handler registered for monitoring also gets a removal message from
 * transApdu.
 */
package by.peltelin.android.wireless.readers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import by.peltelin.android.feitian.Card;
import by.peltelin.android.wireless.BluetoothConnector;
import by.peltelin.android.wireless.ReaderType;
import by.peltelin.android.wireless.SCardException;
import by.peltelin.android.wireless.interfaces.ReaderAPI;
import by.peltelin.android.wireless.interfaces.SCardState;

import java.io.IOException;

public class BluetoothReader extends WirelessReader implements ReaderAPI {
    private static final String TAG = "BluetoothReader";
    private BluetoothAdapter btAdapter;
    private BluetoothDevice btDevice;
    private BluetoothConnector.BluetoothSocketWrapper btSocket;
    private Card card;
    private BluetoothConnector connector;
    /**
     * Set true only after powerOn gets 0 from the Card, and false only after powerOff gets 0.
     */
    private boolean isPowerOn = false;
    /**
     * Stored by registerCardStatusMonitoring; while it is null, transApdu skips the removal
     * message.
     */
    private Handler handler;

    public BluetoothReader(String deviceName, long context, ReaderType readerType) {
        super(context, readerType);
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        // The constructor argument is used as a hardware address; getRemoteDevice throws
        // IllegalArgumentException for a malformed one.
        btDevice = btAdapter.getRemoteDevice(deviceName);
        connector = new BluetoothConnector(btDevice, false, btAdapter, null);
        Log.d("logba", "BluetoothReader : name=" + btDevice.getName() + " address=" + btDevice.getAddress());
    }

    @Override
    public long connect() {
        Log.d("logba","BluetoothReader connect : bluetooth reader");
        try {
                // An IOException anywhere in this block is recorded and returned as
                // SCARD_E_NOT_TRANSACTED instead of a Card status.
                btSocket = connector.connect();
                card = new Card(btSocket.getInputStream(), btSocket.getOutputStream());
                if(!isPowerOn)
                    card.PowerOn();
        } catch (IOException e) {
            e.printStackTrace();
            setLastErrorCode(SCardState.SCARD_E_NOT_TRANSACTED);
            return SCardState.SCARD_E_NOT_TRANSACTED;
        }
        return card.getcardStatus();
    }

    @Override
    public long disconnect() {
        Log.d("logba","BluetoothReader  disconnect : bluetooth reader");
        // Powers the card off before closing it, and returns the Card's close result as the
        // disconnect code.
        card.PowerOff();
        card.cardClose();
        return card.close();
    }

    @Override
    public long getState() {
        try {
            // Card status 0, 1 and 2 map to SCARD_PRESENT, SCARD_UNKNOWN and SCARD_ABSENT, and the
            // last two are also stored as the last error; any other status, or an SCardException,
            // yields 0.
            int state = getCardStatus();
            if(state == 0){
                return SCardState.SCARD_PRESENT;
            }else if (state == 1){
                setLastErrorCode(SCardState.SCARD_UNKNOWN);
                return SCardState.SCARD_UNKNOWN;
            }else if (state == 2){
                setLastErrorCode(SCardState.SCARD_ABSENT);
                return SCardState.SCARD_ABSENT;
            }
        } catch (SCardException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public long getProtocol() {
        if(!isPowerOn)
            throw new IllegalStateException("Power Off already");

        return card.getProtocol();
    }

    @Override
    public int powerOn() throws SCardException {
        int result = card.PowerOn();
        if(result != 0)
            throw new SCardException("Power On Failed result: " + result);
        isPowerOn = true;
        return result;
    }

    @Override
    public int powerOff() throws SCardException {
        int result = card.PowerOff();
        if(result != 0 )
            throw new SCardException("Power Off Failed result: " + result);
        isPowerOn = false;
        return result;
    }

    @Override
    public byte[] getAtr() {
        if(!isPowerOn)
            throw new IllegalStateException("Power Off already");

        return card.getAtr();
    }

    @Override
    public int getCardStatus() throws SCardException {
        return card.getcardStatus();
    }

    @Override
    public int transApdu(int APDULength, byte[] command, int[] RecvLength, byte[] response)
            throws IllegalStateException, SCardException {
        if(!isPowerOn)
            throw new IllegalStateException("Power Off already");
        int result = card.transApdu(APDULength, command, RecvLength, response);
        // A nonzero result becomes an SCardException. Result 3 notifies the handler and sets
        // SCARD_ABSENT, 0xF002 sets SCARD_E_INSUFFICIENT_BUFFER, and any other result leaves the
        // last error unchanged.
        if(result != 0) {
            // 3: the reader reports the card as removed
            if(result == 3) {
                if(handler != null)
                    handler.obtainMessage(57345, 3, -1).sendToTarget();
                setLastErrorCode(SCardState.SCARD_ABSENT);
                throw new SCardException("Card is absent");
            }
            // 0xF002: the response buffer is too small
            else if(result == 0xF002) {
                setLastErrorCode(SCardState.SCARD_E_INSUFFICIENT_BUFFER);
                throw new SCardException("Receive buffer not enough");
            }
            else {
                throw new SCardException("Trans apdu error");
            }
        }
        else
            return result;
    }

    @Override
    public byte[] sendApdu(byte[] command) {
        // The reply lands in a fixed 1024-byte buffer, which is returned at full length. An
        // SCardException is printed and swallowed, while an IllegalStateException from a
        // powered-off reader reaches the caller.
        byte[] response = new byte[1024];
        int[] recvLength = new int[2];

        try {
            transApdu(command.length, command, recvLength, response);
        } catch (SCardException e) {
            e.printStackTrace();
        }
        return response;
    }

    public void registerCardStatusMonitoring(Handler handler) throws SCardException {
        this.handler = handler;
        // The handler stays stored even when the Card rejects registration with a nonzero result.
        if( card.registerCardStatusMonitoring(handler) != 0)
            throw new SCardException("Not support cardStatusMonitoring");
    }
}
