/*
 * Holds one image id with its offset, flip and rotation for a single frame of a layer.
 */
package valvonix;

/** One frame of an appearance layer (LangLa_Layer.frames). */
public class LangLa_Frame {
	/** Char image id; 0 ends the frame list of a self-animating layer. */
	public short imageId;
	public byte dx, dy, flip, rotate;

	public LangLa_Frame(short imageId) {
		this.imageId = imageId;
	}
}
