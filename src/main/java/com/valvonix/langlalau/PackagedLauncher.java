/*
 * Entry point for the packaged game. It checks the install folder, fixes the data URL, then either
 * runs a headless self-test or starts the game with output sent to a log. The folder comes from
 * launch4j.exedir, or the current directory if that is unset. The running JVM must be that
 * folder's jre, and the listed files must exist. With --verify-package it loads key classes, runs
 * PetFollowMotion 100 times on flat ground, writes package-verification.json and exits 0. Any
 * Throwable is printed, shown in a dialog unless verifying, and exits 1.
 */
package com.valvonix.langlalau;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.swing.JOptionPane;

public final class PackagedLauncher {
	public static void main(String[] args) {
		boolean verification = args.length > 0 && "--verify-package".equals(args[0]);
		// This is set before any AWT use, so the self-test needs no display. The error dialog is
		// also skipped in this mode.
		if (verification) System.setProperty("java.awt.headless", "true");
		try {
			File root = new File(System.getProperty("launch4j.exedir", ".")).getCanonicalFile();
			File expectedJre = new File(root, "jre").getCanonicalFile();
			// Canonical paths make links and relative forms compare equal. Any Java other than the
			// bundled jre is rejected.
			if (!expectedJre.equals(new File(System.getProperty("java.home")).getCanonicalFile())) {
				throw new IOException("Hay giu thu muc jre di kem LangLa.exe. Khong dung Java khac cua may.");
			}
			for (String required : new String[]{"lib/client.jar", "lib/gdx.jar", "lib/gson.jar", "resource/4.png", "resource/font3.ttf"}) {
				if (!new File(root, required).isFile()) throw new IOException("Thieu tep trong bo game: " + required);
			}
			Properties properties = new Properties();
			File config = new File(root, "server.properties");
			if (config.isFile()) {
				try (InputStream input = new FileInputStream(config)) {
					properties.load(input);
				}
			}
			// Unlike ClientStartup.configure, there is no system-property fallback here, only the
			// file value or this default.
			String dataUrl = properties.getProperty("dataUrl", "http://127.0.0.1:2908/static/").trim();
			java.net.URL parsed = new java.net.URL(dataUrl);
			if (!"http".equals(parsed.getProtocol()) && !"https".equals(parsed.getProtocol())) {
				throw new IOException("dataUrl phai la dia chi http hoac https.");
			}
			if (!dataUrl.endsWith("/")) dataUrl += "/";
			System.setProperty("langla.data.url", dataUrl);

			if (verification) {
				// Passing false loads each class without running its static initializers, so a
				// missing jar fails here without starting anything.
				for (String className : new String[]{
						"valvonix.Char",
						"valvonix.LangLa_kl",
						"valvonix.ServerTemplates",
						"valvonix.ServerAppearance",
						"valvonix.ServerGameData",
						"org.lwjgl.opengl.Display",
						"com.badlogic.gdx.backends.lwjgl.LwjglApplication",
						"com.google.gson.Gson"
				}) Class.forName(className, false, PackagedLauncher.class.getClassLoader());
				// Chay thuat toan Pet follow 100 lan, khong mo game UI.
				valvonix.PetFollowMotion motion = new valvonix.PetFollowMotion();
				for (int moment = 0; moment < 100; moment++) {
					motion.update(200 + moment, 240.0, 1, 43, moment, 1200, false, new valvonix.PetFollowMotion.Ground() {
						@Override
						public double floor(double x, double y) {
							return 240.0;
						}
					});
				}
				// The test passes only if x ends between 230 and 299 and y equals the 240.0 floor
				// that Ground returns.
				if (motion.x < 230.0 || motion.x > 299.0 || motion.y != 240.0) {
					throw new IOException("Kiem tra Pet follow that bai.");
				}
				String report = "{\"passed\":true,\"javaVersion\":\"" + System.getProperty("java.version")
						+ "\",\"runtimeBits\":\"" + System.getProperty("sun.arch.data.model")
						+ "\",\"bundledRuntime\":true,\"classesLinked\":true"
						+ ",\"petFollow\":true,\"gameUiStarted\":false}";
				try (OutputStream output = new FileOutputStream(new File(root, "package-verification.json"))) {
					output.write(report.getBytes(StandardCharsets.UTF_8));
				}
				// The test exits before the log redirect and before the game starts.
				System.exit(0);
			}

			File logs = new File(root, "logs");
			if (logs.isDirectory() || logs.mkdirs()) {
				// The log opens in append mode with autoflush. If logs cannot be created, output
				// stays on the console.
				PrintStream log = new PrintStream(new FileOutputStream(new File(logs, "client.log"), true), true, "UTF-8");
				System.setOut(log);
				System.setErr(log);
			}
			DesktopLauncher.main(args);
		} catch (Throwable error) {
			error.printStackTrace();
			if (!verification) {
				// getMessage may be null, in which case the dialog has no specific text.
				JOptionPane.showMessageDialog(
						null,
						error.getMessage(),
						"Làng Lá",
						JOptionPane.ERROR_MESSAGE
				);
			}
			System.exit(1);
		}
	}
}
