/*
 * Output stream wrapper that XORs every byte with a single key and passes the bytes one at a time
 * to the wrapped stream; close and flush delegate. Writing through the same key again restores the
 * original bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class XorOutputStream extends OutputStream {
    private byte key;
    private OutputStream out = null;

    public XorOutputStream(OutputStream out, byte key) {
        this.out = out;
        this.key = key;
    }

    public final void close() throws IOException {
        out.close();
    }

    public final void flush() throws IOException {
        out.flush();
    }

    public final void write(byte[] b) throws IOException {
        if (b != null) {
            for (int i = 0; i < b.length; ++i) {
                out.write(b[i] ^ key);
            }
        }
        else {
            // A null array is passed unchanged to the wrapped stream.
            out.write(b);
        }
    }

    public final void write(byte[] b, int off, int len) throws IOException {
        if (b != null) {
            for (int i = 0; i < len; ++i) {
                out.write(b[off + i] ^ key);
            }
        }
        else {
            out.write(b, off, len);
        }
    }

    public final void write(int b) throws IOException {
        // Only the low 8 bits reach the stream, so 0x41 with key 0x20 writes 0x61.
        out.write(b ^ key);
    }
}
