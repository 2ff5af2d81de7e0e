/*
 * Stores small values as one file per key in a cache folder. Read, write and bulk delete are
 * synchronized, so threads never interleave file access. The string and int helpers encode on top
 * of the raw byte form.
 */
package valvonix;

import com.badlogic.gdx.Input;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Key/value storage: one file "<key>.rms" per key in the cache dir cachePath (system property
 * langla.cache.dir, or ~/.langla/cache). Downloaded images (*.valvonix) live there too.
 */
public final class Binary {
	/**
	 * Resolved once, when the class loads; the directory is created then if it is absent.
	 */
	public static String cachePath = cacheDir();

	private Binary() {
	}

	private static String cacheDir() {
		String dir = System.getProperty("langla.cache.dir");
		if (dir == null || dir.trim().isEmpty()) dir = System.getProperty("user.home") + File.separator + ".langla" + File.separator + "cache";
		File f = new File(dir);
		// A creation failure is only logged: later reads return null and writes log their
		// IOException.
		if (!f.isDirectory() && !f.mkdirs()) Utlis.println("Cannot create cache dir " + f);
		return f.getAbsolutePath();
	}

	private static File file(String key) {
		// Characters other than letters, digits, '_' and '-' become '_', so "a.b" and "a b" both
		// map to a_b.rms.
		return new File(cachePath, key.replaceAll("[^A-Za-z0-9_-]", "_") + ".rms");
	}

	/** Null when absent or unreadable. */
	public static synchronized byte[] read(String key) {
		File f = file(key);
		// A missing file gives null rather than an exception.
		if (!f.isFile()) return null;
		try {
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			Utlis.println(e);
			return null;
		}
	}

	/** Replaces the value through a temp file; errors are logged. */
	public static synchronized void write(String key, byte[] data) {
		File f = file(key);
		try {
			File dir = f.getParentFile();
			if (!dir.isDirectory()) dir.mkdirs();
			File tmp = new File(dir, f.getName() + ".tmp");
			// The data goes to the temp file first, and the value file is replaced only after that
			// write completes, so a failed write leaves the old value in place.
			Files.write(tmp.toPath(), data);
			Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Utlis.println(e);
		}
	}

	public static String readUTF(String key) {
		byte[] data = read(key);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public static void writeUTF(String key, String value) {
		write(key, value.getBytes(StandardCharsets.UTF_8));
	}

	/** -1 when absent or not 4 bytes. */
	public static int readInt(String key) {
		byte[] d = read(key);
		if (d == null || d.length != 4) return -1;
		// Big-endian: bytes 0, 0, 1, 0 give 256. A stored -1 reads the same as an absent value.
		return (d[0] & 255) << 24 | (d[1] & 255) << 16 | (d[2] & 255) << 8 | d[3] & 255;
	}

	public static void writeInt(String key, int v) {
		write(key, new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v });
	}

	/** Deletes every stored value and downloaded image of the cache dir. */
	public static synchronized void deleteAll() {
		File[] files = new File(cachePath).listFiles();
		// listFiles gives null when the folder is missing or unreadable.
		if (files == null) return;
		for (File f : files) {
			String n = f.getName();
			// Only the client's own file kinds are removed and other files in the folder stay; a
			// file that cannot be deleted now is scheduled for deletion at exit.
			if (f.isFile() && (n.endsWith(".rms") || n.endsWith(".tmp") || n.endsWith(".valvonix") || n.endsWith(".zip.part")))
				if (!f.delete()) f.deleteOnExit();
		}
	}

	/** gdx key codes of hotbar slots 1..5: the keys 1 to 5. */
	public static short[] loadSkillKeys() {
		// A new array is built on each call, so callers may change it.
		return new short[] { Input.Keys.NUM_1, Input.Keys.NUM_2, Input.Keys.NUM_3, Input.Keys.NUM_4, Input.Keys.NUM_5 };
	}
}
