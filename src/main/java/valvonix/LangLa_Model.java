/*
 * Plain holder; each row of parts stays null until it is assigned.
 */
package valvonix;

/** Appearance model: three lists of group indexes; parts[0] is indexed by class. */
public class LangLa_Model {
	public short[][] parts = new short[3][];
}
