/*
 * Owns the single game socket. connect() opens it and starts two daemon threads: a sender running
 * RSendMessage and a reader that reads frames and dispatches each as a Message. close() may run on
 * any thread; it clears the socket, wakes waiting senders and closes the stream. The reader
 * decides whether a loss is reported: only when its socket is still current, or when the sender
 * thread closed it, does it call LangLa_kl.disconnected().
 */
package valvonix;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * The game socket. RSendMessage writes the queued frames; a reader thread reads frames
 * (byte cmd, int length, payload) and hands each to LangLa_kl.dispatch.
 */
public class Session {
	private static final Session instance = new Session();
	/**
	 * Frame lengths above 0x2000000 bytes (32 MiB) are rejected before any payload buffer is
	 * allocated.
	 */
	private static final int MAX_FRAME = 0x2000000;

	public volatile boolean isConnected;
	public boolean waitThreadSend;
	public final Vector vMessage = new Vector();
	public Writer writer;
	public final Object lockSendMessage = new Object();
	public long countSend, countRecv, receivedTotal;

	private volatile Socket socket;
	private Thread sender;
	/** Socket whose sender failed; its reader reports the loss. */
	private Socket lostSocket;

	public static Session gI() {
		return instance;
	}

	public void connect(String host, int port) throws IOException {
		// Closing first ends any previous connection, so the old read loop stops because its
		// socket is no longer current.
		close();
		Thread old = sender;
		// Waits up to one second for the old sender to finish, but not when connect() runs on that
		// sender, which would wait on its own thread.
		if (old != null && old != Thread.currentThread()) {
			try {
				old.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), 5000);
			s.setTcpNoDelay(true);
		} catch (IOException e) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
		final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		Thread send = new Thread(new RSendMessage(this), "session-send");
		send.setDaemon(true);
		// The new socket, writer and sender are published together under the monitor, so close()
		// sees either the old set or the new one.
		synchronized (this) {
			socket = s;
			writer = new Writer(new BufferedOutputStream(s.getOutputStream()));
			vMessage.clear();
			isConnected = true;
			sender = send;
		}
		send.start();
		Thread reader = new Thread(() -> readLoop(s, in), "session-read");
		reader.setDaemon(true);
		reader.start();
	}

	private void readLoop(Socket s, DataInputStream in) {
		try {
			// The loop ends once this socket is no longer current, even if a newer connection has
			// set isConnected again.
			while (isConnected && socket == s) {
				byte cmd = in.readByte();
				int len = in.readInt();
				// A negative or oversized length ends the connection instead of allocating the
				// buffer.
				if (len < 0 || len > MAX_FRAME) throw new IOException("Invalid frame length: " + len);
				byte[] payload = new byte[len];
				in.readFully(payload);
				// Each frame counts its header plus payload, e.g. 5 + 300 = 305 for a 300-byte
				// payload.
				countRecv += 5 + len;
				receivedTotal += 5 + len;
				LangLa_kl.dispatch(new Message(cmd, payload));
			}
		} catch (Exception e) {
			if (socket == s) Utlis.println(e instanceof EOFException ? "Connection closed by the server" : e);
		}
		boolean lost;
		synchronized (this) {
			// A close() from elsewhere (logout, reset) is not a lost connection.
			lost = socket == s || lostSocket == s;
			if (lostSocket == s) lostSocket = null;
		}
		if (lost) {
			close();
			LangLa_kl.disconnected();
		}
	}

	/** Never throws. */
	public void close() {
		Socket s;
		synchronized (this) {
			s = socket;
			// When the sender thread closes, the socket is remembered so its reader still reports
			// the loss after socket has become null.
			if (s != null && Thread.currentThread() == sender) lostSocket = s;
			socket = null;
			isConnected = false;
		}
		synchronized (lockSendMessage) {
			lockSendMessage.notifyAll();
		}
		// Queued frames are dropped; a later connect() also clears the queue.
		vMessage.clear();
		if (s != null) {
			try {
				s.close();
			} catch (Exception ignored) {
			}
		}
	}
}
