/*
 * Reports the UI size stored in DataCenter and changes the launcher's frame-rate cap.
 */
package valvonix;

import com.valvonix.langlalau.DesktopLauncher;

/** The drawing area, in UI units. */
public class Canvas {
	public int getWidth() {
		return DataCenter.gI().widthScreen;
	}

	public int getHeight() {
		return DataCenter.gI().heightScreen;
	}

	/** The LWJGL loop reads foregroundFPS every frame, so the change applies at once. */
	public static void setTargetFps(int fps) {
		// Zero or negative values are ignored, as are calls made before the launcher has built its
		// configuration.
		if (DesktopLauncher.cfg != null && fps > 0) DesktopLauncher.cfg.foregroundFPS = fps;
	}
}
