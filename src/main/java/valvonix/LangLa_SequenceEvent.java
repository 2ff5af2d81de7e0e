/*
 * A plain data holder with a single public int field and no behaviour.
 */
package valvonix;

public class LangLa_SequenceEvent {
	/** Index in DataCenter.J. */
	public int a;
}
