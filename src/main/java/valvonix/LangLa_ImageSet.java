/*
 * Holds the frames of one image set as an array.
 */
package valvonix;

/** Image set (DataCenter.J). */
public class LangLa_ImageSet {
	public LangLa_ImageFrame[] b;
}
