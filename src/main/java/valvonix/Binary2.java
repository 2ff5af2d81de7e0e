/*
 * Static helpers that draw client images from LangLa_ImageCache through Graphics.drawRegion,
 * either as one stretched image or as a 3 x 3 grid of slices. A wrapper around the libGDX
 * text-input dialog is included as well.
 */
package valvonix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

/** Drawing of client icons stretched or as 9-slice panels, and the text-input dialog. */
public class Binary2 {
	/** Stretches client icon id into w x h UI units; nothing when it is missing. */
	public static void drawIcon(Graphics g, int id, int transform, int x, int y, int w, int h) {
		mImage img = LangLa_ImageCache.get(id);
		// The position is passed as given, while width and height are multiplied by g.zoom for
		// drawRegion.
		if (img != null) g.drawRegion(img, 0, 0, img.width, img.height, transform, x, y, w * g.zoom, h * g.zoom, 20);
	}

	/**
	 * 9-slice panel from client icon id: corners of cw x ch pixels (less than half the image, so a
	 * middle of at least one pixel is left to stretch; drawn at most half the panel), edges and
	 * middle stretched. A missing icon gives a dark rectangle.
	 */
	public static void drawPanel(Graphics g, int id, int transform, int x, int y, int w, int h, int cw, int ch) {
		mImage img = LangLa_ImageCache.get(id);
		if (img == null) {
			g.setColor(0xFF1E2430);
			g.fillRect(x, y, w, h);
			return;
		}
		// Example: a 30 x 30 image with cw 10 keeps source corners of 10 (the limit is 14). In a
		// panel 16 wide the drawn corners shrink to 8, which leaves a middle column of 0 that the
		// check below skips.
		int scw = Math.min(cw, (img.width - 1) / 2), sch = Math.min(ch, (img.height - 1) / 2), dcw = Math.min(scw, w / 2), dch = Math.min(sch, h / 2);
		int[] sx = { 0, scw, img.width - scw }, sw = { scw, img.width - 2 * scw, scw };
		int[] sy = { 0, sch, img.height - sch }, sh = { sch, img.height - 2 * sch, sch };
		int[] dx = { 0, dcw, w - dcw }, dw = { dcw, w - 2 * dcw, dcw };
		int[] dy = { 0, dch, h - dch }, dh = { dch, h - 2 * dch, dch };
		// Transforms 2 and -360 mirror horizontally, so the source columns are read right to left.
		boolean mirror = transform == 2 || transform == -360;
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++) {
				int s = mirror ? 2 - c : c;
				if (sw[s] > 0 && sh[r] > 0 && dw[c] > 0 && dh[r] > 0)
					g.drawRegion(img, sx[s], sy[r], sw[s], sh[r], transform, x + dx[c], y + dy[r], dw[c] * g.zoom, dh[r] * g.zoom, 20);
			}
	}

	/**
	 * Opens the text-input dialog; OK puts the text (cut to maxLen, digits only for inputType 2 =
	 * numeric) into the box on the GL thread. The last flag has no effect on desktop.
	 */
	public static void showInput(final mTextBox box, String title, String text, final int maxLen, final int inputType, boolean flag) {
		// The listener may be called off the render thread, so setText is posted to it and the box
		// changes between frames. Type 2 also asks for a number-pad keyboard.
		Gdx.input.getTextInput(new Input.TextInputListener() {
			public void input(String s) {
				if (inputType == 2) s = s.replaceAll("[^0-9]", "");
				// A maxLen of 0 or less means no limit.
				final String v = maxLen > 0 && s.length() > maxLen ? s.substring(0, maxLen) : s;
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						box.setText(v);
					}
				});
			}

			public void canceled() {
			}
		}, title, text, "", inputType == 2 ? Input.OnscreenKeyboardType.NumberPad : Input.OnscreenKeyboardType.Default);
	}
}
