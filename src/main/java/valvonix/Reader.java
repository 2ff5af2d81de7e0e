/*
 * Wraps a DataInputStream to read length-prefixed byte blocks, unsigned bytes, raw spans, and
 * strings. A string is either standard UTF or a count of indexes into a character table.
 */
package valvonix;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class Reader {
	
	public DataInputStream dis = null;
	
	public Reader(DataInputStream dis){
		this.dis = dis;
	}
	
	public Reader(InputStream is){
		this.dis = new DataInputStream(is);
	}
	
	public Reader(byte[] bytes){
		this.dis = new DataInputStream(new ByteArrayInputStream(bytes));
	}
	
	public short readUnsignedByte() throws IOException {
		return (short)this.dis.readUnsignedByte();
	}
	
	public byte[] read() throws IOException {
		// A negative length is rejected before any allocation.
		int length = this.dis.readInt();
		if (length < 0) {
			throw new IOException("Invalid length: " + length);
		}
		return readBytes(length);
	}

	/**
	 * Starts at most 64 KiB and doubles, capped at length, only as data arrives, so the result is
	 * exactly length bytes; a 200000-byte block grows 65536, 131072, 200000.
	 */
	private byte[] readBytes(int length) throws IOException {
		byte[] buffer = new byte[Math.min(length, 65536)];
		int filled = 0;
		while (filled < length) {
			if (filled == buffer.length) {
				buffer = Arrays.copyOf(buffer, (int) Math.min(length, (long) buffer.length * 2));
			}
			int n = this.dis.read(buffer, filled, buffer.length - filled);
			if (n < 0) {
				throw new EOFException();
			}
			filled += n;
		}
		return buffer;
	}
	
	public byte[] read(byte[] b, int off, int Len) throws IOException{
		this.dis.readFully(b, off, Len);
		return b;
	}
	
	public byte[] readFully() throws IOException {
		// Reads as many bytes as available() reports at this moment, which for a byte-array source
		// is everything remaining.
		byte[] newb = new byte[this.dis.available()];
		this.dis.readFully(newb);
		return newb;
	}
	
	/**
	 * A leading 0 byte means a DataInput UTF string follows; otherwise it is a char count, and
	 * each next byte indexes mFont.charTable.
	 */
	public String readUTF() throws IOException {
		String s = "";
		short nhieuKitu = (short)this.dis.readUnsignedByte();
		if (nhieuKitu == 0){
			s = this.dis.readUTF();
		}else {
			for (int i=0;i<nhieuKitu;i++){
				char c = mFont.charTable.charAt(this.dis.readUnsignedByte());
				s += c; 
			}
		}
		return s;
	}

	public void close(){
		// Errors while closing are ignored.
		try {
			if (dis != null){
				dis.close();
			}						
		} catch (Exception e) {}
	}
}
