/*
 * Reads the launch configuration beside the executable and verifies the data server. Only after
 * both succeed does it start the LWJGL window that runs AppListener at 800 x 480.
 */
package com.valvonix.langlalau;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import valvonix.AppListener;

import java.io.File;

/** Checks the data server, then opens the game window. */
public final class DesktopLauncher {
	/** Kept so that Canvas.setTargetFps can change foregroundFPS while the game runs. */
	public static LwjglApplicationConfiguration cfg;

	public static void main(String[] args) throws Exception {
		// The exe folder comes from the launch4j.exedir property, falling back to the working
		// directory.
		String url = ClientStartup.configure(new File(System.getProperty("launch4j.exedir", ".")));
		// Its IOException reaches PackagedLauncher's dialog before any window opens.
		ClientStartup.checkData(url);
		LwjglApplicationConfiguration.disableAudio = true;
		cfg = new LwjglApplicationConfiguration();
		cfg.title = "Lang La";
		cfg.width = 800;
		cfg.height = 480;
		// The chosen FPS (Display.sync) limits the frame rate, not the monitor's vsync.
		cfg.vSyncEnabled = false;
		// The singleton is passed here, so other code reaches the same instance through
		// AppListener.gI().
		new LwjglApplication(AppListener.gI(), cfg);
	}
}
