/*
 * Decodes encoded image bytes into a texture and records its pixel size.
 */
package valvonix;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

/** An image held in a texture; width and height are its pixel size. */
public class mImage {
	public int width, height;
	/** null for the placeholder, which draws nothing. */
	public Texture texture;

	/** Decodes PNG (or JPEG/BMP) bytes into a texture; GL thread only. */
	public static mImage createImage(byte[] png) {
		Pixmap p = new Pixmap(png, 0, png.length);
		mImage img = new mImage();
		img.texture = new Texture(p);
		img.width = p.getWidth();
		img.height = p.getHeight();
		// The Pixmap is only needed to upload the texture and read its size, so it is disposed
		// before returning.
		p.dispose();
		return img;
	}
}
