/*
 * Wraps an output stream in a DataOutputStream for message fields; writeUTF writes a zero marker
 * byte first and writes null as an empty string.
 */
package valvonix;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Mirror of Reader. */
public class Writer {

	public DataOutputStream dos;

	public Writer(OutputStream os) {
		this.dos = new DataOutputStream(os);
	}

	/** Always the 0 form: a 0 byte, then DataOutput UTF. */
	public void writeUTF(String s) throws IOException {
		dos.writeByte(0);
		dos.writeUTF(s == null ? "" : s);
	}

	public void close() {
		try {
			dos.close();
		} catch (Exception e) {
		}
	}
}
