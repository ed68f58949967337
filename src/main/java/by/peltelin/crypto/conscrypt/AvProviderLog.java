/*
 * Holds one process-wide logger that passes each debug message and optional throwable to the
 * registered listeners in registration order. Messages logged while no listener is registered are
 * dropped.
 */
package by.peltelin.crypto.conscrypt;

public final class AvProviderLog {

	public interface LogListener {

		void onLog(String message, Throwable t);
	}

	private static AvProviderLog instance;

	private LogListener[] logList = null;

	public static AvProviderLog getInstance() {

		if (instance == null) {
			instance = new AvProviderLog();
		}
		return instance;
	}

	private AvProviderLog() {
	}

	public synchronized void addListener(LogListener listener) {

		// Each add copies into an array one slot longer and then swaps the field, so the array
		// that debug iterates is replaced rather than changed in place.
		LogListener[] newArray = increase(logList);
		int index = newArray.length - 1;
		newArray[index] = listener;
		logList = newArray;
	}

	public synchronized void debug(String message, Throwable t) {

		if (logList == null) {
			return;
		}

		for (LogListener listener : logList) {
			listener.onLog(message, t);
		}
	}

	public void debug(String message) {

		debug(message, null);
	}

	private LogListener[] increase(LogListener[] src) {

		if (src == null) {
			return new LogListener[1];
		}
		LogListener[] dest = new LogListener[src.length + 1];
		for (int i = 0; i < src.length; ++i) {
			dest[i] = src[i];
		}
		return dest;
	}
}
