/*
 * Holds one char image id for an entry of an image set.
 */
package valvonix;

public class LangLa_ImageFrame {
	/** Char image id; 0 = none. */
	public short a;
}
