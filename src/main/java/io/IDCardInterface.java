/*
 * Declares a card session set up from a script and byte inputs that yields command bytes, accepts
 * response bytes and returns a result.
 */
package io;

public interface IDCardInterface  {
    public byte[] getAPDUC() throws Exception;
    public void initialize(String script, byte[] kta, byte[] init) throws Exception;
    public void processAPDUR(byte[] apdur) throws Exception;
    public void reset();
    public byte[] result() throws Exception;
}
