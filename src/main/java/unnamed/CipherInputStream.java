/*
 * Wraps a stream and XORs every byte it returns with one fixed key, so applying the same key again
 * restores the data. skip, available, close, mark and reset go straight to the source. Because the
 * transform depends neither on position nor on earlier bytes, skipping or resetting still leaves
 * later bytes decoded correctly.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} wrapper that applies a simple XOR
 * transformation to every byte read from the underlying stream.
 *
 * <p>This stream does not perform any intermediate buffering.
 * Every read operation delegates directly to the source stream
 * and then processes the returned data in memory.
 */
public final class CipherInputStream extends InputStream {

	/** Original stream being wrapped */
	private InputStream source = null;

	/** XOR decryption key */
	private byte key;

	/**
	 * Creates a cipher stream using the provided key.
	 *
	 * @param source source stream
	 * @param key XOR decryption key
	 */
	public CipherInputStream(InputStream source, byte key) {
		this.source = source;
		this.key = key;
	}

	/**
	 * Reads a single byte and applies the decryption XOR.
	 *
	 * <p>Returns {@code -1} only when the underlying stream
	 * reached the end.
	 */
	public final int read() throws IOException {

		int b;

		// End of stream is passed through as -1 without applying the key.
		if ((b = source.read()) != -1) {
			b ^= key;
		} else {
			b = -1;
		}
		return b;
	}

	/**
	 * Reads bytes into the provided array and decrypts them
	 * in place.
	 */
	public final int read(byte[] data) throws IOException {

		int count, i = 0;
		count = source.read(data);

		// Only the count bytes from index 0 are transformed, and a -1 result skips the loop and is
		// returned as is.
		while (i < count) {
			data[i++] ^= key;
		}
		return count;
	}

	/**
	 * Reads a range of bytes and decrypts them in place.
	 */
	public final int read(byte[] data, int off, int len) throws IOException {

		int count;
		// Only the bytes actually read, from off up to off+count-1, are transformed, and a -1 or 0
		// result is returned untouched.
		if ((count = source.read(data, off, len)) > 0) {

			for (int i = off; i < (off + count); i++) {
				data[i] ^= key;
			}
		}
		return count;
	}

	public final long skip(long bytes) throws IOException {
		return source.skip(bytes);
	}

	public final int available() throws IOException {
		return source.available();
	}

	public final void close() throws IOException {
		source.close();
	}

	public final void mark(int limit) {
		source.mark(limit);
	}

	public final void reset() throws IOException {
		source.reset();
	}

	public final boolean markSupported() {
		return source.markSupported();
	}
}
