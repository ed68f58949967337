package emulator;

/**
 * Instances come from Emulator.newIDCardEmulator or newIDCardEmulatorWithParams.
 */
public interface IDCardEmulator  {
    public void close();
    public byte[] process(byte[] apdur) throws Exception;
    public void reset();
    public byte[] transmit(byte[] apdur) throws Exception;
    public void unmarshal(byte[] data, byte[] key) throws Exception;
}
