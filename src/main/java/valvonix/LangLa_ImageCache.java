/*
 * Loads and caches pack images from files in Binary.cachePath. Client icons are read synchronously
 * on their first request. Character images are read on a single daemon thread and decoded on the
 * GL thread through Gdx.app.postRunnable, and the placeholder stands in for them until then. Both
 * maps remember misses as null, so a missing file is read only once until a reload clears the map
 * and disposes its textures.
 */
package valvonix;

import com.badlogic.gdx.Gdx;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Images of the installed packs, read from the cache dir Binary.cachePath: client icons
 * (client_icon_<id>.valvonix) and character images (char_icon_<id>.valvonix). Maps are used on
 * the GL thread only; a null value means the file is absent or unreadable.
 */
public class LangLa_ImageCache {
	/** 1x1 blank image returned while a character image loads. */
	public static mImage placeholder = blank();
	private static final HashMap<Integer, mImage> client = new HashMap<Integer, mImage>(), chars = new HashMap<Integer, mImage>();
	/**
	 * One daemon thread reads files in request order and does not keep the application alive at
	 * exit.
	 */
	private static final ExecutorService loader = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "image-loader");
			t.setDaemon(true);
			return t;
		}
	});

	private static mImage blank() {
		mImage img = new mImage();
		img.width = img.height = 1;
		return img;
	}

	private static mImage load(byte[] png, String name) {
		try {
			return png == null ? null : mImage.createImage(png);
		} catch (Exception e) {
			Utlis.println("Bad image " + name + ": " + e);
			return null;
		}
	}

	private static byte[] read(File f) {
		try {
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** A client icon, loaded at the first call (GL thread); null when absent. */
	public static mImage get(int id) {
		Integer key = Integer.valueOf(id);
		// containsKey is used rather than a null check, so a cached null for a missing file is not
		// read again every frame.
		if (!client.containsKey(key)) {
			String name = "client_icon_" + id + ".valvonix";
			client.put(key, load(read(new File(Binary.cachePath, name)), name));
		}
		return client.get(key);
	}

	/** A character image: placeholder until the background read finishes, then the image (null if absent). */
	public static mImage reqestIconChar(int id) {
		final Integer key = Integer.valueOf(id);
		if (chars.containsKey(key)) return chars.get(key);
		// The placeholder goes in before the read is queued, so repeated calls return it without
		// queuing a second read.
		chars.put(key, placeholder);
		final String name = "char_icon_" + id + ".valvonix";
		final File f = new File(Binary.cachePath, name);
		loader.execute(new Runnable() {
			public void run() {
				// Only the file read runs off the GL thread; decoding into an image is posted back
				// to it.
				final byte[] png = read(f);
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						// A reloadChar() meanwhile removed the entry; it will be requested again.
						if (chars.get(key) == placeholder) chars.put(key, load(png, name));
					}
				});
			}
		});
		return placeholder;
	}

	/** Forgets the client icons (after a new Client pack). */
	public static void reloadClient() {
		clear(client);
	}

	/** Forgets the character images (after a new Char pack). */
	public static void reloadChar() {
		clear(chars);
	}

	private static void clear(final HashMap<Integer, mImage> map) {
		// The clear itself is posted, so it runs on the GL thread after work already queued there;
		// callers still see the old images until then.
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				for (mImage img : map.values())
					if (img != null && img.texture != null) img.texture.dispose();
				map.clear();
			}
		});
	}
}
