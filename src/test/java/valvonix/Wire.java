/*
 * Builds byte payloads with a DataOutputStream in the big-endian layouts the client parsers read,
 * one chained method per field type. A payload becomes either an in-memory Message for direct
 * parsing or a frame sent over a socket. serve and next give tests the server end of a loopback
 * connection opened by Session. headless installs a proxy Gdx.app so code that posts work runs
 * without a window.
 */
package valvonix;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Test helper: payloads in the client's wire formats, the server end of a loopback game socket, a headless Gdx.app. */
final class Wire {
	/** No window: Gdx.app runs posted runnables at once on the calling thread; its other calls do nothing. */
	static void headless() {
		// Installed only once, because Gdx.app is static and stays set for later tests.
		if (Gdx.app == null) Gdx.app = (Application) Proxy.newProxyInstance(Wire.class.getClassLoader(),
				new Class[] { Application.class }, (proxy, method, args) -> {
					if (method.getName().equals("postRunnable")) ((Runnable) args[0]).run();
					Class<?> r = method.getReturnType();
					// Primitive return types get their default value, 0 or false, read from a new
					// one-element array; void and object types get null.
					return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
				});
	}

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	Wire b(int... v) throws IOException {
		// writeByte keeps only the low 8 bits, so both -1 and 200 go out as one byte.
		for (int x : v) out.writeByte(x);
		return this;
	}

	Wire s(int... v) throws IOException {
		// writeShort keeps only the low 16 bits, so both 60000 and -1 go out as two bytes.
		for (int x : v) out.writeShort(x);
		return this;
	}

	Wire i(int... v) throws IOException {
		for (int x : v) out.writeInt(x);
		return this;
	}

	Wire l(long v) throws IOException {
		out.writeLong(v);
		return this;
	}

	Wire z(boolean v) throws IOException {
		out.writeBoolean(v);
		return this;
	}

	/** UTF in the 0 form. */
	Wire u(String v) throws IOException {
		// A 0 marker byte, then writeUTF's 2-byte length and modified UTF-8 text.
		out.writeByte(0);
		out.writeUTF(v);
		return this;
	}

	Wire raw(byte[] v) throws IOException {
		out.write(v);
		return this;
	}

	/** Item: short id, short index, long expiry, int amount, boolean isLock. */
	Wire item(int id, int index, long expiry, int amount) throws IOException {
		return s(id, index).l(expiry).i(amount).z(false);
	}

	/** Char.read with an empty body: UTF name, byte idChar, gioiTinh, idClass, long exp, byte 0. */
	Wire chr(String name, int idChar, int idClass, long exp) throws IOException {
		return u(name).b(idChar, 0, idClass).l(exp).b(0);
	}

	byte[] bytes() {
		return bytes.toByteArray();
	}

	/** An incoming message with these bytes. */
	Message msg(int cmd) {
		return new Message((byte) cmd, bytes());
	}

	/** Writes this payload as a frame (cmd, int length, payload) to the client. */
	void send(Socket client, int cmd) throws IOException {
		DataOutputStream o = new DataOutputStream(client.getOutputStream());
		o.writeByte(cmd);
		o.writeInt(bytes.size());
		o.write(bytes());
		o.flush();
	}

	/** Connects Session to a loopback server socket and returns the server's end of it. */
	static Socket serve() throws IOException {
		// Backlog 1 queues Session's connect until accept. Closing the listening socket afterwards
		// leaves the accepted socket open.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Session.gI().connect("127.0.0.1", server.getLocalPort());
			Socket s = server.accept();
			// Reads on this socket fail after 5 s instead of blocking a test forever.
			s.setSoTimeout(5000);
			return s;
		}
	}

	/** The next frame the client sent, as an incoming message. */
	static Message next(Socket client) throws IOException {
		DataInputStream in = new DataInputStream(client.getInputStream());
		byte cmd = in.readByte();
		// The length is a big-endian int after the command byte, the same layout send writes.
		byte[] payload = new byte[in.readInt()];
		in.readFully(payload);
		return new Message(cmd, payload);
	}

	/** Waits up to 5 s for a condition set by another thread. */
	static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 500 checks 10 ms apart; the last check after the loop reports the final state.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
		return done.getAsBoolean();
	}
}
