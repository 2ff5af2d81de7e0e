/*
 * Draws rectangles, texture regions and text in a y-down UI space scaled by zoom, all through one
 * SpriteBatch. begin and end bracket each frame; setColor sets the fill colour that fillRect and
 * drawRect use. translate offsets later calls, and setClip/clearClip push and pop one scissor
 * rectangle. Fonts are shared static objects, cached by their final pixel size.
 */
package valvonix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;

/**
 * Drawing surface over a SpriteBatch. y grows downwards (the camera is flipped, fonts are generated
 * flipped). Coordinates are UI units; they are multiplied by zoom (DataCenter.zoomLevel) here.
 */
public class Graphics {
	/**
	 * Keyed by the pixel size after zoom, so font(12) at zoom 2 and font(24) at zoom 1 share one
	 * BitmapFont.
	 */
	private static final HashMap<Integer, BitmapFont> fonts = new HashMap<Integer, BitmapFont>();
	/**
	 * Created on the first font request and reused for every size until clearFonts.
	 */
	private static FreeTypeFontGenerator generator;

	final SpriteBatch batch = new SpriteBatch();
	private final OrthographicCamera camera = new OrthographicCamera();
	/**
	 * A 1×1 white texture that fillRect stretches and tints with the batch colour.
	 */
	private final Texture white;
	/**
	 * color is the current fill colour; text uses tmp so that drawing text does not change it.
	 */
	private final Color color = new Color(Color.WHITE), tmp = new Color();
	/** Scale from UI units to window pixels. */
	int zoom = 1;
	/**
	 * Needed because scissor rectangles are in y-up window coordinates while this camera is
	 * y-down.
	 */
	private int screenHeight;
	/** 0 no clip, 1 a scissor is pushed, -1 the clip is empty (nothing is drawn). */
	private int clip;
	public int translateX, translateY;

	public Graphics() {
		Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		p.setColor(Color.WHITE);
		p.fill();
		white = new Texture(p);
		p.dispose();
	}

	/** FreeType font of resource/font3.ttf, size in pixels at zoom 1; generated at size*zoom, cached. */
	public static BitmapFont font(float size) {
		// zoomLevel is floored at 1 here too, so size 12 at zoom 2 gives 24 px and a zoom of 0
		// still gives 12 px.
		int px = Math.max(1, Math.round(size * Math.max(1, DataCenter.gI().zoomLevel)));
		BitmapFont f = fonts.get(px);
		if (f == null) {
			if (generator == null) generator = new FreeTypeFontGenerator(AppListener.resource("font3.ttf"));
			FreeTypeFontGenerator.FreeTypeFontParameter p = new FreeTypeFontGenerator.FreeTypeFontParameter();
			p.size = px;
			p.flip = true;
			// Glyphs outside the preloaded set (Vietnamese letters, arrows) are added on first use.
			p.incremental = true;
			p.characters = FreeTypeFontGenerator.DEFAULT_CHARS + mFont.charTable;
			f = generator.generateFont(p);
			fonts.put(px, f);
		}
		return f;
	}

	/** Disposes every cached font (GL thread); the next font(size) generates them again. */
	static void clearFonts() {
		for (BitmapFont f : fonts.values()) f.dispose();
		fonts.clear();
		if (generator != null) generator.dispose();
		generator = null;
	}

	/** Window size in pixels and the zoom; called by AppListener.createCanvas. */
	void resize(int width, int height, int zoom) {
		this.zoom = Math.max(1, zoom);
		screenHeight = height;
		// The true argument makes y grow downwards, which is why fonts are generated flipped.
		camera.setToOrtho(true, width, height);
	}

	void begin() {
		// The translation is reset every frame, so a paint that leaves an offset behind does not
		// affect the next frame.
		translateX = translateY = 0;
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
	}

	void end() {
		// The clip is popped before end, so no scissor stays on the stack across frames.
		clearClip();
		batch.end();
	}

	void dispose() {
		batch.dispose();
		white.dispose();
	}

	/** An alpha of 0 counts as opaque, so 0xRRGGBB values work too. */
	static Color toColor(Color c, int argb) {
		Color.argb8888ToColor(c, argb);
		// Because of this, a truly transparent colour cannot be set; a translucent one needs an
		// alpha from 1 to 255.
		if ((argb >>> 24) == 0) c.a = 1;
		return c;
	}

	public void setColor(int argb) {
		toColor(color, argb);
	}

	public void fillRect(int x, int y, int w, int h) {
		// Sizes of zero or less and an empty clip draw nothing.
		if (w <= 0 || h <= 0 || clip < 0) return;
		batch.setColor(color);
		batch.draw(white, (x + translateX) * zoom, (y + translateY) * zoom, w * zoom, h * zoom);
		// The batch colour goes back to white so textures drawn afterwards are not tinted.
		batch.setColor(Color.WHITE);
	}

	/** Outline covering w+1 by h+1 units, as in J2ME. */
	public void drawRect(int x, int y, int w, int h) {
		// For w = 10 and h = 5 the four strips cover an 11×6 area, including the far corner.
		fillRect(x, y, w, 1);
		fillRect(x, y + h, w + 1, 1);
		fillRect(x, y, 1, h);
		fillRect(x + w, y, 1, h);
	}

	public void translate(int dx, int dy) {
		translateX += dx;
		translateY += dy;
	}

	/** Replaces the clip with this rectangle (translated UI units). */
	public void setClip(int x, int y, int w, int h) {
		clearClip();
		// Flushes first so sprites already queued are drawn under the old clip, not the new one.
		batch.flush();
		// Converts to y-up window pixels: with screenHeight 600, y 100, h 50 and zoom 1, the
		// bottom edge lands at 450.
		Rectangle r = new Rectangle((x + translateX) * zoom, screenHeight - (y + translateY + h) * zoom, w * zoom, h * zoom);
		// pushScissors fails when the area is empty; -1 then makes every draw call a no-op until
		// clearClip.
		clip = w > 0 && h > 0 && ScissorStack.pushScissors(r) ? 1 : -1;
	}

	public void clearClip() {
		if (clip > 0) {
			// Queued sprites must be drawn before the scissor is removed, or they would escape the
			// clip.
			batch.flush();
			ScissorStack.popScissors();
		}
		clip = 0;
	}

	/**
	 * Source rectangle in image pixels; x,y in UI units; w,h in window pixels. Transform 0 none,
	 * 2 or -360 mirrored horizontally, 1 flipped vertically, 3 both. Anchors are J2ME flags.
	 */
	public void drawRegion(mImage img, int sx, int sy, int sw, int sh, int transform, int x, int y, int w, int h, int anchor) {
		if (img == null || img.texture == null || clip < 0) return;
		// Only the position is zoomed. w and h are already window pixels and are used as given.
		int px = (x + translateX) * zoom, py = (y + translateY) * zoom;
		// Anchor bit 1 centres horizontally and bit 8 right-aligns; bit 2 centres vertically and
		// bit 32 bottom-aligns. With no bit set, the point is the top-left corner.
		if ((anchor & 1) != 0) px -= w / 2; else if ((anchor & 8) != 0) px -= w;
		if ((anchor & 2) != 0) py -= h / 2; else if ((anchor & 32) != 0) py -= h;
		boolean mirror = transform == 2 || transform == -360 || transform == 3;
		// The camera is flipped, so an unflipped texture needs flipY to stand upright.
		batch.draw(img.texture, px, py, w, h, sx, sy, sw, sh, mirror, transform != 1 && transform != 3);
	}

	/** Text at window pixels px,py (top of the line); halign is a libGDX Align value. */
	void text(BitmapFont f, String s, float px, float py, int argb, int halign) {
		if (f == null || s == null || clip < 0) return;
		f.setColor(toColor(tmp, argb));
		// A target width of 0 with wrapping off draws the string on one line, aligned around px by
		// halign.
		f.draw(batch, s, px, py, 0, halign, false);
	}
}
