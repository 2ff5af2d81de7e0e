/*
 * Finds and checks the data-server address the client loads game data from. configure first
 * confirms that the Gson and ServerGameData classes load. It then takes dataUrl from
 * server.properties under root, requires http or https, adds a trailing slash and publishes the
 * result as langla.data.url. checkData appends file names to that URL, so it expects the
 * slash-ended value configure returns.
 */
package com.valvonix.langlalau;

import valvonix.DataServerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public final class ClientStartup {
	private ClientStartup() {}

	public static String configure(File root) throws Exception {
		try {
			// Loading both classes here turns a missing jar into a readable IOException rather
			// than a later failure during startup.
			Class.forName("com.google.gson.Gson");
			Class.forName("valvonix.ServerGameData");
		} catch (ClassNotFoundException | LinkageError missingLibrary) {
			throw new IOException(
					"Thieu thu vien lib/gson.jar. Hay build lai client; NetBeans can ca gdx.jar va gson.jar.",
					missingLibrary
			);
		}

		Properties properties = new Properties();
		File config = new File(root, "server.properties");
		if (config.isFile()) {
			try (InputStream input = new FileInputStream(config)) {
				properties.load(input);
			}
		}
		// Precedence: dataUrl in the file, then the langla.data.url system property, then the
		// local default.
		String url = properties.getProperty(
				"dataUrl",
				System.getProperty("langla.data.url", "http://127.0.0.1:2908/static/")
		).trim();

		URL parsed = new URL(url);
		if (!"http".equals(parsed.getProtocol()) && !"https".equals(parsed.getProtocol())) {
			throw new IOException("dataUrl phai la dia chi http hoac https.");
		}
		if (!url.endsWith("/")) url += "/";
		System.setProperty("langla.data.url", url);
		return url;
	}

	public static void checkData(String url) throws IOException {
		try {
			String checksum = DataServerConnection.readText(url + "checkpc.txt", 0);
			// The text before the first ';' or line break must parse as an integer, for example
			// "123;...". Otherwise NumberFormatException reaches the catch.
			Integer.parseInt(checksum.split("[;\\r\\n]", 2)[0].trim());
			if (!checksum.contains("arr_data_game")) {
				throw new IOException("checkpc.txt thieu du lieu game.");
			}
			String serverList = DataServerConnection.readText(url + "serverlist.txt", 0);
			if (!serverList.contains("id")) throw new IOException("serverlist.txt khong hop le.");
		} catch (Exception failure) {
			throw new IOException(
					"Khong tai duoc du lieu tu " + url + "\n"
					+ "May nay: chay KHOI_DONG_SERVER.bat truoc khi mo game.\n"
					+ "May khac: sua dataUrl trong server.properties thanh IP/domain server.\n"
					+ "Chi tiet: " + failure.getMessage(),
					failure
			);
		}
	}
}
