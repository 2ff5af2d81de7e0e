/*
 * Looks up a client icon in the cache and draws it through drawRegion, scaled by the Graphics
 * zoom.
 */
package valvonix;

/** Draws client icons from LangLa_ImageCache at their pixel size times zoom. */
public class LangLa_Images {
	/** Draws nothing when the icon is missing. */
	public static void draw(Graphics g, int id, int transform, int x, int y, int anchor) {
		mImage img = LangLa_ImageCache.get(id);
		// Example: a 16x12 icon at zoom 2 is drawn 32x24 at x, y with the given anchor.
		if (img != null) g.drawRegion(img, 0, 0, img.width, img.height, transform, x, y, img.width * g.zoom, img.height * g.zoom, anchor);
	}
}
