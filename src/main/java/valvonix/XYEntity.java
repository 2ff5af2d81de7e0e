/*
 * Holds a mutable integer map position, set in the constructor or through setXY.
 */
package valvonix;

/** A point in map pixels; base of everything that has a position. */
public class XYEntity {
	public int cx, cy;

	public XYEntity() {
	}

	public XYEntity(int x, int y) {
		cx = x;
		cy = y;
	}

	public void setXY(int x, int y) {
		cx = x;
		cy = y;
	}
}
