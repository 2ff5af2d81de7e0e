/*
 * Downloads a zip package over HTTP into a temporary file inside the cache directory, checks its
 * exact byte count, then walks its entries and writes each usable one back into the same
 * directory. Extraction starts only after the whole archive is on disk. Every chunk received also
 * feeds the counters on Session.gI(). The finally block releases the connection and the temporary
 * file whatever the outcome.
 */
package valvonix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AssetArchive {

	private AssetArchive() {
	}

	/**
	 * Downloads a zip into a temp file in cache and unpacks its .png and .valvonix entries there as
	 * "<name>.valvonix". Returns the number of bytes downloaded. Fails if the size differs from
	 * expectedLength or if no entry with data was saved.
	 */
	public static int install(String urlText, String type, int expectedLength, File cache) throws IOException {
		if (!cache.isDirectory() && !cache.mkdirs())
			throw new IOException("Khong tao duoc cache: " + cache);
		// The temp file is created inside cache, so download and extraction share one directory
		// and the finally block can remove it.
		File temp = File.createTempFile("download-", ".zip.part", cache);
		HttpURLConnection c = (HttpURLConnection) new URL(urlText).openConnection();
		// Both timeouts are in milliseconds. The read timeout limits a stall between reads, not
		// the whole transfer.
		c.setConnectTimeout(5000);
		c.setReadTimeout(15000);
		long read = 0;
		try {
			if (c.getResponseCode() != 200)
				throw new IOException("HTTP " + c.getResponseCode() + ": " + urlText);
			try (InputStream in = c.getInputStream();
					OutputStream out = new FileOutputStream(temp)) {
				int n;
				byte[] b = new byte[65536];
				while ((n = in.read(b)) != -1) {
					out.write(b, 0, n);
					read += n;
					// The session counters are bumped per chunk, so traffic is counted even when
					// the size check below then fails.
					Session.gI().countRecv += n;
					Session.gI().receivedTotal += n;
				}
			}
			// The check is exact: a short or a longer download both abort before any entry is
			// extracted.
			if (read != expectedLength)
				throw new IOException("Goi data chua du: " + read + "/" + expectedLength + " " + urlText);
			int saved = 0;
			try (ZipInputStream z = new ZipInputStream(new FileInputStream(temp))) {
				ZipEntry e;
				byte[] b = new byte[16384];
				// One buffer is reused for every entry and reset before each one.
				ByteArrayOutputStream image = new ByteArrayOutputStream();
				while ((e = z.getNextEntry()) != null) {
					if (e.isDirectory())
						continue;
					String source = e.getName();
					if (!source.endsWith(".png") && !source.endsWith(".valvonix"))
						continue;
					String name;
					// A bare name with no folder gets a prefix chosen from type, with "client"
					// tested first. For example, type "TreeIcons" with entry "oak.png" gives
					// "tree_oak". Any other type falls back to "char_icon_".
					if (source.matches("[A-Za-z0-9_-]+\\.(png|beatdz)")) {
						String prefix = type.toLowerCase().contains("client") ? "client_icon_"
								: type.toLowerCase().contains("tree") ? "tree_" : "char_icon_";
						name = prefix + source.substring(0, source.lastIndexOf('.'));
					} else {
						name = source.replace("bitmapC", "c").replace("iconTree", "tree").replace("iconChar",
								"char_icon").replace("iconClient", "client_icon").replace('/', '_').replace(".png", "")
								.replace(".valvonix", "");
					}
					// A name left with a dot, a slash or any other character aborts the whole
					// install, so no written file can land outside cache.
					if (!name.matches("[A-Za-z0-9_-]+"))
						throw new IOException("Ten file trong goi data khong hop le");
					image.reset();
					int n;
					while ((n = z.read(b)) != -1) {
						// Each entry is capped at 0x1000000 bytes (16 MiB), checked before every
						// write.
						if (image.size() + n > 0x1000000)
							throw new IOException("Anh data qua lon: " + name);
						image.write(b, 0, n);
					}
					// Empty entries are skipped and do not count toward saved.
					if (image.size() == 0)
						continue;
					// Every output gets the ".valvonix" suffix whatever the source extension, and
					// it overwrites any file of the same name.
					try (OutputStream out = new FileOutputStream(new File(cache, name + ".valvonix"))) {
						image.writeTo(out);
					}
					saved++;
				}
			}
			if (saved == 0)
				throw new IOException("Goi data khong co anh: " + urlText);
		} finally {
			c.disconnect();
			// If the delete fails, deleteOnExit is the fallback so the partial zip does not stay
			// in cache for good.
			if (temp.exists() && !temp.delete())
				temp.deleteOnExit();
		}
		// The cast cannot lose data, because read has already been shown equal to the int
		// expectedLength.
		return (int) read;
	}
}
