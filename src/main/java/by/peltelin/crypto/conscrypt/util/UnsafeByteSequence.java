package by.peltelin.crypto.conscrypt.util;

import java.nio.charset.Charset;

/** An expandable byte array (a bit) like java.io.ByteArrayOutputStream. */
public class UnsafeByteSequence {

  /** The buffer holding the written bytes. */
  private byte[] bytes;

  /** The next available byte index. */
  private int count;

  /**
   * Constructs an instance of {@code UnsafeByteSequence} with the
   * specified initial capacity.
   * @param capacity initial capacity of the internal byte array.
   */
  public UnsafeByteSequence(int capacity) {
    this.bytes = new byte[capacity];
  }

  /** @return the number of bytes written. */
  public int size() {
    return this.count;
  }

  /** Set next index to "0", so the content will be overridden. */
  public void rewind() {
    // Keeps the capacity and the old bytes. Later writes overwrite them from index 0.
    this.count = 0;
  }

  /**
   * Appends the specified bytes to this buffer.
   * @param b source buffer.
   * @param offset start offset in bytes in the source buffer.
   * @param len number of bytes to append.
   */
  public void write(byte[] b, int offset, int len) {
    // Grows to twice the needed size. For example, with count 10, capacity 16 and len 8, the new
    // capacity is 36.
    int new_count = this.count + len;
    // Uses >=, so a block write that would exactly fill the array grows it instead. Only
    // write(int) can leave the array exactly full.
    if (new_count >= this.bytes.length) {
      byte[] tmp = new byte[new_count * 2];
      System.arraycopy(this.bytes, 0, tmp, 0, this.count);
      this.bytes = tmp;
    }
    System.arraycopy(b, offset, this.bytes, this.count, len);
    this.count += len;
  }

  /**
   * Appends the specified byte to this buffer.
   * @param b the byte to append.
   */
  public void write(int b) {
    // Doubles the capacity once the array is full. A zero initial capacity grows to one.
    if (this.count == this.bytes.length) {
      byte[] tmp = new byte[Math.max(this.count * 2, 1)];
      System.arraycopy(this.bytes, 0, tmp, 0, this.count);
      this.bytes = tmp;
    }
    this.bytes[this.count++] = (byte) b;
  }

  /**
   * @return a byte array with the written data. If the buffer is exactly full,
   *         the internal array itself is returned; otherwise a copy is made.
   */
  public byte[] toByteArray() {
    if (this.count == this.bytes.length)
      return this.bytes;
    byte[] tmp = new byte[this.count];
    System.arraycopy(this.bytes, 0, tmp, 0, this.count);
    return tmp;
  }

  /**
   * Decodes the written bytes as a {@link String}.
   * @return the content as a string.
   */
  public String toString(Charset charset) {
    // Decodes only the first count bytes. Bytes left over from before a rewind are ignored.
    return new String(this.bytes, 0, this.count, charset);
  }
}
