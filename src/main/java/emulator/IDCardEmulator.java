/*
 * Declares an emulator that answers APDU byte arrays, resets, loads data with a key, and closes.
 */
package emulator;

public interface IDCardEmulator  {
    public void close();
    public byte[] process(byte[] apdu) throws Exception;
    public void reset();
    public byte[] transmit(byte[] apdu) throws Exception;
    public void unmarshal(byte[] data, byte[] key) throws Exception;
}
