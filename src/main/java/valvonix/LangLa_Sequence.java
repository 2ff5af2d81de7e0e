/*
 * A plain data holder with one public array of LangLa_SequenceEvent and no behaviour.
 */
package valvonix;

/** Effect sequence (DataCenter.L). */
public class LangLa_Sequence {
	public LangLa_SequenceEvent[] b;
}
