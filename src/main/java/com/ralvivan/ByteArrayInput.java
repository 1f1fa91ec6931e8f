/*
 * Serves bytes from a slice of an existing array as a read-only ByteReader. The range from
 * position up to limit is consumed by read and advance, and write always throws. The array is held
 * by reference rather than copied, and open and close do nothing.
 */
package com.ralvivan;

public final class ByteArrayInput extends ByteReader {
	private byte[] buffer;

	private int position;

	private int limit;

	public ByteArrayInput() {
	}

	public ByteArrayInput(byte[] buffer) {
		setBuffer(buffer);
	}

	public ByteArrayInput(byte[] buffer, int position, int length) {
		setBufferRange(buffer, position, length);
	}

	@Override
	public void advance(int numBytes) {
		position += numBytes;
	}

	@Override
	public void write(byte[] buffer, int position, int length)
			throws ErrorCodeException {
		throw new UnsupportedOperationException("No writing allowed!");
	}

	@Override
	public int read(byte[] buffer, int position, int length)
			throws ErrorCodeException {
		// Clamps the request to what is left. For example, limit 10, position 7 and length 5
		// copies 3 bytes and returns 3; once the slice is exhausted it returns 0.
		int remainning = getBytesRemaining();
		if (length > remainning) {
			length = remainning;
		}
		if (length > 0) {
			System.arraycopy(this.buffer, this.position, buffer, position, length);
			advance(length);
		}
		return length;
	}

	public void setBuffer(byte[] buf) {
		setBufferRange(buf, 0, buf.length);
	}

	public void setBufferRange(byte[] buffer, int position, int length) {
		this.buffer = buffer;
		this.position = position;
		// limit is stored as an end index, so getBytesRemaining is limit minus the moving
		// position.
		this.limit = position + length;
	}

	@Override
	public byte[] getBuffer() {
		return buffer;
	}

	@Override
	public int getBufferPosition() {
		return position;
	}

	@Override
	public int getBytesRemaining() {
		return limit - position;
	}

	@Override
	public boolean isOpen() {
		return true;
	}

	@Override
	public void open() throws ErrorCodeException {

	}

	@Override
	public void close() {

	}

	public void clear() {
		buffer = null;
	}

}
