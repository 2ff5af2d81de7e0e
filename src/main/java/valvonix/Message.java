/*
 * Builds outgoing messages into an in-memory payload and reads incoming ones from a received
 * payload, then frames and queues outgoing bytes for the session's send thread. An outgoing
 * message has only a writer and an incoming one only a reader, so a read call on an outgoing
 * message, or a write call on an incoming one, hits a null field. send() wraps the payload in a
 * five-byte header and appends it to Session.vMessage under lockSendMessage.
 */
package valvonix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * One game message. Outgoing: new Message(cmd), write..., send(). Incoming: new Message(cmd,
 * payload), read... through reader, whose dis.available() is the bytes left.
 * Frame on the socket: byte cmd, int length, payload.
 */
public class Message {
	public byte command;
	public Reader reader;
	private ByteArrayOutputStream payload;
	private Writer writer;

	public Message(byte command) {
		this.command = command;
		payload = new ByteArrayOutputStream();
		writer = new Writer(payload);
	}

	public Message(byte command, byte[] data) {
		this.command = command;
		reader = new Reader(data);
	}

	public byte readByte() throws IOException {
		return reader.dis.readByte();
	}

	public short readShort() throws IOException {
		return reader.dis.readShort();
	}

	public int readUnsignedShort() throws IOException {
		return reader.dis.readUnsignedShort();
	}

	public int readInt() throws IOException {
		return reader.dis.readInt();
	}

	public long readLong() throws IOException {
		return reader.dis.readLong();
	}

	public boolean readBoolean() throws IOException {
		return reader.dis.readBoolean();
	}

	public String readUTF() throws IOException {
		return reader.readUTF();
	}

	public void writeByte(int v) throws IOException {
		writer.dos.writeByte(v);
	}

	public void writeShort(int v) throws IOException {
		writer.dos.writeShort(v);
	}

	public void writeInt(int v) throws IOException {
		writer.dos.writeInt(v);
	}

	public void writeBoolean(boolean v) throws IOException {
		writer.dos.writeBoolean(v);
	}

	public void writeUTF(String s) throws IOException {
		writer.writeUTF(s);
	}

	/** The framed bytes: cmd, int length, payload. */
	private byte[] toFrame() {
		byte[] data = payload.toByteArray();
		// Five header bytes: one for the command and four for the payload length.
		byte[] frame = new byte[5 + data.length];
		frame[0] = command;
		// The length is big-endian, high byte first, matching DataInputStream.readInt on the
		// reading side: a 300-byte payload gives 0, 0, 1, 44.
		frame[1] = (byte) (data.length >>> 24);
		frame[2] = (byte) (data.length >>> 16);
		frame[3] = (byte) (data.length >>> 8);
		frame[4] = (byte) data.length;
		System.arraycopy(data, 0, frame, 5, data.length);
		return frame;
	}

	/** Queues the frame for RSendMessage; dropped (and logged) while not connected. */
	public void send() {
		Session session = Session.gI();
		// Checked before queueing, so no frame piles up in vMessage after close(), which clears
		// it.
		if (!session.isConnected) {
			Utlis.println("Message " + command + " dropped: not connected");
			return;
		}
		// Adding and notifying under the same lock wakes a thread waiting on lockSendMessage once
		// the frame is queued.
		synchronized (session.lockSendMessage) {
			session.vMessage.addElement(toFrame());
			session.lockSendMessage.notifyAll();
		}
	}

	public void close() {
		// Only one side exists, depending on the constructor used, so each is closed only if
		// present.
		if (reader != null) reader.close();
		if (writer != null) writer.close();
	}
}
