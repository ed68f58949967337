/*
 * Carries card-reader request and response frames over a Bluetooth stream pair. Writes go straight
 * to the output stream, while a ReadThread started by the constructor fills the shared DATA
 * buffer. deviceRead sets isRecvApdu so ReadThread appends incoming chunks to DATA and notifies
 * once a whole frame, as sized by its header, has arrived. blueToothRead then copies the frame out
 * through getPipeByte and waitForDataComing. Card insert and removal messages starting with 0x50
 * go to the Handler given through deviceIctl, whether or not a response is awaited.
 */
package by.peltelin.android.feitian;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class BluetoothDeviceConnect implements IDeviceConnect {
    private static final String TAG = BluetoothDeviceConnect.class.getSimpleName();

    private ReadThread mreadThread;

    private OutputStream outputStream;
    private Handler handler = null;

    private int[] mRecvLen=new int[1];
    private int[] mSendLen=new int[1];
    /**
     * Static, so these buffers are shared by every instance; mRecvBuf holds the current frame at
     * the same offsets as DATA.
     */
    private static byte[] mRecvBuf=new byte[8192];
    private static byte[] mSendBuf=new byte[8192];

    /**
     * Set while a response is awaited, telling ReadThread to append chunks to DATA instead of
     * reading them as status messages; both threads write it.
     */
    private boolean isRecvApdu= false;

    private boolean isDataComing=false;
    private static byte[] DATA=new byte[8192];
    /**
     * Count of valid bytes in DATA; the reading side resets it to 0 after each frame so the next
     * frame starts at DATA[0].
     */
    private int TOTALLEN=0;

	public BluetoothDeviceConnect(InputStream mmInStream, OutputStream mmOutStream) {
	    outputStream = mmOutStream;
		mreadThread = new ReadThread(mmInStream);
		mreadThread.start();
	}

    /**
     * 等待直到有PIPE子线程通知
     *
     * @param timeout maximum wait in milliseconds
     * @return 0 when data has arrived, 61444 on timeout
     */
    synchronized int waitForDataComing(long timeout) {
        if (!isDataComing) {
            // The remaining time shrinks after each wakeup without the flag, so an early notify
            // doesn't restart the full wait: with 50000 ms and a wakeup after 20000 ms, the next
            // wait is 30000 ms.
            long waitStart = System.currentTimeMillis();
            while (true) {
                try {
                    wait(timeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isDataComing) {
                    break;
                }
                long now = System.currentTimeMillis();
                long elapsed = now - waitStart;
                if (elapsed >= timeout) {
                    return 61444;
                }
                timeout -= elapsed;
                waitStart = now;
            }
        }
        return 0;
    }

    /**
     * notify wait data from pipe
     */
    synchronized void notifyDataComing() {
        isDataComing = true;
        notify();
    }

    private int getPipeByte(byte[] data, int offset, int len) {
        int timeout = 50000;
        try {
            while (TOTALLEN < offset + len) {
                // The flag is cleared before each wait so only a later notify ends it; if TOTALLEN
                // already covers the range, no wait happens at all.
                isDataComing = false;
                if (waitForDataComing(timeout) != 0) {
                    return 61444;
                }
            }
            // Copying to the same offsets keeps data laid out like DATA.
            System.arraycopy(DATA, offset, data, offset, len);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 612;
    }

	private int blueToothRead(byte[] recvBuf, int[] recvLen){
		int retVal=0;

		isRecvApdu = true; // send APDU wait recv APDU
		while(true){
			retVal=getPipeByte(mRecvBuf, 0, 1);
			if(retVal!=0){
				retVal=612;
				break;
			}

			// A first byte with its high bit set starts a 10-byte header, so bytes 1 to 9 are
			// fetched next.
			if( ( mRecvBuf[0] & (byte)0x80)== (byte)0x80){// apdu data
				retVal=getPipeByte(mRecvBuf, 1, 9);
				if(retVal!=0){
					break;
				}
				// When bit 0x40 of header byte 8 is set, only the 10-byte header is returned, with
				// code 61441.
				if( (mRecvBuf[8] & 0x40)!=0){
					// DR clear
					isRecvApdu = false;
					System.arraycopy(mRecvBuf, 0, recvBuf, 0, 10);
					recvLen[0]=10;
					return 61441;
                }else {
                    // Bit 0x80 of header byte 7 drops this frame and reading goes on with the next
                    // one.
                    if((mRecvBuf[7]&0x80)!=0){
					    // chain out over
					    // The next frame must start again at DATA[0], and ReadThread must collect it.
					    TOTALLEN = 0;
					    isRecvApdu = true;
					    continue;
                    }
					// Frame size is the value read from index 1 plus the 10 header bytes: 8182
					// gives 8192 and fits, 8183 gives 8193 and fails with 612, as does any result
					// below 10.
					int totalLen=Tool.dw2i(mRecvBuf, 1)+10;
                    if(totalLen<10 || totalLen>mRecvBuf.length || totalLen>recvBuf.length){
                        retVal=612;
                        break;
                    }
                    if(totalLen>10){
                		retVal = getPipeByte(mRecvBuf, 10, totalLen-10);
                    }
					System.arraycopy(mRecvBuf, 0, recvBuf, 0, totalLen);
					recvLen[0]=totalLen;
					break;	// recv apdu over ...
				}
            }else if(mRecvBuf[0] == (byte)0x50){
                    retVal = getPipeByte(mRecvBuf, 1, 1);
                    if( retVal != 0 ) {
                        break;
                    }

                    //如果可以直接获取到2个字节的数据
                    if(handler!=null){
                        if( (mRecvBuf[1] == (byte)0x02) ){   //如果卡拔出了的
                            handler.obtainMessage(57345, 3, -1).sendToTarget();
                        }else if( (mRecvBuf[1] == (byte)0x03) ){  //如果卡插入了
                            handler.obtainMessage(57345, 1, -1).sendToTarget();
                        }else {
                            Log.d(TAG, "<=blueToothRead ");
                        }
                    }
                }
            else {
                Log.d(TAG, "<=blueToothRead ");
            }
            // The consumed frame is dropped and the next one is awaited from DATA[0].
            TOTALLEN = 0;
            isRecvApdu = true;
        }

		isRecvApdu = false;

		return retVal;
	}

	@Override
	public int deviceWrite(byte[] sendBuf, int sendLen) {
		try {
			// On IOException no response will come, so isRecvApdu is cleared and ReadThread goes
			// back to treating input as status messages.
			outputStream.write(sendBuf, 0, sendLen);
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			isRecvApdu = false;
			return 612;
		}
		return 0;
	}

	@Override
	public int deviceRead(byte[] recvBuf, int[] recvLen) {
		int retval = blueToothRead(recvBuf, recvLen);
	    // Clearing TOTALLEN after every read, even a failed one, keeps leftover bytes from being
	    // taken as the start of the next response.
	    TOTALLEN = 0;
		return retval;
	}

	@Override
	public int deviceTransmit(byte[] sendBuf, int sendLen, byte[] recvBuf,
			int[] recvLen) {
		return 0;
	}

	@Override
	public int deviceIctl(String ctlCode, Object in) {
		// ctlCode is ignored; in must be a Handler or the cast throws, and null stops card status
		// messages.
		handler = (Handler) in;
        return 0;
	}

	@Override
	public void releaseReource() {
		// Only clears the loop flag; the thread ends after its current blocking read returns.
		mreadThread.cancel();
	}
	
	private class ReadThread extends Thread {
		private InputStream inputStream;
        private boolean isCanRead = true;
		public ReadThread(InputStream mmInStream) {
			inputStream = mmInStream;
			
		}
		@Override
		public void run() {
			int len = 0;
			byte[] buffer = new byte[1024];
			// Runs until end of stream, an IOException or cancel; each read takes at most 1024
			// bytes and may hold only part of a frame.
			while ( isCanRead ) {
			    try {
                    Log.d("logba", "run : buffer="+Arrays.asList(buffer)+" buffer.length="+buffer.length);
				    len = inputStream.read(buffer, 0, buffer.length);
                    if ( len < 0 ) {
                        // end of stream
                        isCanRead = false;
                        break;
                    }
                    Log.d("logba", "run : len="+len+" data:"+Tool.byte2HexStr(buffer,len));
                    // With no response awaited, only chunks starting with 0x50 are used, as card
                    // status; anything else is logged and dropped.
                    if ( isRecvApdu == false ) {
                        if ( buffer[0] == 0x50 ) {
                            if(handler!=null){
                                if( (buffer[1] == (byte)0x02) ){   //如果卡拔出了
                                    Log.d("logba", "run : send card absent");
                                    handler.obtainMessage(57345, 3, -1).sendToTarget();
                                }else if( (buffer[1] == (byte)0x03) ){  //如果卡插入了
                                    Log.d("logba", "run : send card presend");
                                    handler.obtainMessage(57345, 1, -1).sendToTarget();
                                }
                            }
                            continue;
                        }else{
                        //当没有转数到APDU体时
                            Log.d("logba", "run len="+len+"dirty data: " + Tool.byte2HexStr(buffer, len));
                            continue;
                        }
                    }

                    Log.d("logba", Tool.byte2HexStr(buffer,len));
                    // During a response wait, a chunk of exactly the two bytes 0x50 0x02 or 0x50
                    // 0x03 is card status and is kept out of DATA.
                    if (buffer[0] ==0x50&&(buffer[1]==(byte)0x02||buffer[1]==(byte)0x03) &&len==2) {
                        if(handler!=null){
                            if( (buffer[1] == (byte)0x02) ){   //如果卡拔出了
                                Log.d("logba", "run : send card absent");
                                handler.obtainMessage(57345, 3, -1).sendToTarget();
                            }else if( (buffer[1] == (byte)0x03) ){  //如果卡插入了
                                Log.d("logba", "run : send card present");
                                handler.obtainMessage(57345, 1, -1).sendToTarget();
                            }
                        }
                        continue;
                    }

                    //只是收到正确的单完整数据
                    if ( TOTALLEN < 0 || len > DATA.length - TOTALLEN ) {
                        Log.d("logba", "run len="+len+"dirty data: " + Tool.byte2HexStr(buffer, len));
                        continue;
                    }
					System.arraycopy(buffer, 0, DATA, TOTALLEN, len);
					// The expected size is recomputed from DATA[1] after each append; with a
					// header value of 5 the frame is 15 bytes, so chunks of 10 and 5 bring
					// TOTALLEN to 15 and trigger notifyDataComing. It fires only on an exact
					// match.
					int length=Tool.dw2i(DATA, 1)+10;

                    TOTALLEN += len;
                    if(length==TOTALLEN) {
                        isRecvApdu = false;
                        notifyDataComing();
                    }
                } catch (IOException e) {
		            e.printStackTrace();
		            isCanRead = false;
                }
			}
		}
		
		public void cancel(){
			isCanRead = false;
		}
	}

}
