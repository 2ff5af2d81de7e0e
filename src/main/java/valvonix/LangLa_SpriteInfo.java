/*
 * A plain holder of five public shorts, set by the constructor in parameter order with no checks.
 */
package valvonix;

/** Sprite table entry of ServerAppearance: five shorts in wire order. */
public class LangLa_SpriteInfo {
	public short imageId, x, y, width, height;

	public LangLa_SpriteInfo(short imageId, short x, short y, short width, short height) {
		this.imageId = imageId;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
