/*
 * Fetches a URL's body as UTF-8 text with a blocking HTTP GET. The body is read only after a 200
 * status; any other status becomes an IOException that carries the status and the URL.
 */
package valvonix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class DataServerConnection {
	private DataServerConnection() {
	}

	/**
	 * HTTP GET of url as UTF-8 text, 5 s connect and read timeouts. A status other than 200 is an
	 * IOException. The int is unused (every caller passes 0).
	 */
	public static String readText(String url, int unused) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		try {
			int code = c.getResponseCode();
			if (code != 200) throw new IOException("HTTP " + code + ": " + url);
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] b = new byte[8192];
				// Copies the stream in 8 KB chunks until end of stream, so a body of any length is
				// read in full before it is decoded.
				for (int n; (n = in.read(b)) != -1;) out.write(b, 0, n);
				// Decoding happens once on the whole byte array, so a multi-byte UTF-8 character
				// split across two chunks still decodes correctly.
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			}
		} finally {
			// Runs on success, on a non-200 status and on read failures alike, so the connection
			// is always released.
			c.disconnect();
		}
	}
}
