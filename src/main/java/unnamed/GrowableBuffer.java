/*
 * Collects encoded messages in a byte array that grows on demand, then writes them all out in one
 * call and empties itself. Appends, reset and flush are synchronized, so they don't interleave
 * across threads.
 */
package unnamed;

import java.io.OutputStream;

public final class GrowableBuffer {
	private int capacity = 512;
	public int length = 0;
	private byte[] buffer = null;

	public GrowableBuffer() {
		buffer = new byte[capacity];
		length = 0;
	}

	private void grow(int newLength) {
		byte[] newBuffer = new byte[newLength];
		System.arraycopy(buffer, 0, newBuffer, 0, this.length);
		this.buffer = newBuffer;
		this.capacity = newLength;
	}

	private synchronized void appendBytes(byte[] data) {
		if (length + data.length > capacity) {
			// Grows to the exact need plus 64 spare bytes. For example, 500 bytes used plus a
			// 20-byte message gives 520, which is more than 512, so capacity becomes 584.
			grow(length + data.length + 64);
		}
		System.arraycopy(data, 0, buffer, length, data.length);
		length += data.length;
	}

	public final void appendMessage(Message m) {
		appendBytes(m.encode());
	}

	public final synchronized void reset() {
		length = 0;
	}

	public final synchronized void flushTo(OutputStream out) throws Exception {
		out.write(buffer, 0, length);
		reset();
	}
}
