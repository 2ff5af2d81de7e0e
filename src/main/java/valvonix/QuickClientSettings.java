/*
 * Static actions that resize the desktop window, set the frame rate or zoom, or wipe local data
 * and exit. FPS and zoom are persisted through Binary, and results are reported on the current
 * screen.
 */
package valvonix;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

/** Quick client settings: screen mode, FPS, zoom and game reset. */
public final class QuickClientSettings {
    private QuickClientSettings() {}

    public static void setScreenMode(int width, int height) {
        try {
            // Only desktop windows can be resized; other platforms get a hint message and nothing
            // changes.
            if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                message("Trên điện thoại, hãy xoay thiết bị để đổi chiều màn hình.");
                return;
            }
            Gdx.graphics.setWindowedMode(width, height);
        } catch (Exception error) {
            message("Không thể đổi chế độ màn hình.");
        }
    }

    public static void setFps(int fps) {
        Canvas.setTargetFps(fps);
        // FPS is persisted as a single byte under its own key.
        Binary.write("arr_client_fps", new byte[]{(byte) fps});
        message("Đã đổi FPS: " + fps);
    }

    public static void setZoom(int level) {
        // Levels outside 1..4 are ignored silently; both zoom fields are set before the canvas is
        // rebuilt so the new canvas uses them.
        if (level < 1 || level > 4) return;
        Binary.write("arr_client_zoom", new byte[]{(byte) level});
        DataCenter.gI().zoomLevel = level;
        DataCenter.gI().zoomLevelScreen = level;
        message("Đã đổi Zoom Level: " + level);
        AppListener.gI().createCanvas();
    }

    public static void resetGame() {
        // Close failures are swallowed so the data wipe and exit still happen.
        try { Session.gI().close(); } catch (Exception ignored) {}
        Binary.deleteAll();
        AppListener.exit();
    }

    private static void message(String text) {
        // Messages are dropped when no screen is active.
        if (DataCenter.gI().currentScreen != null) DataCenter.gI().currentScreen.showMessage(text, -2560);
    }
}
