/*
 * Pairs names with values by index; both arrays start empty rather than null.
 */
package valvonix;

/**
 * A list of names with one value each (no selection).
 */
public class LangLa_NameList
{
	public int id;

	public String[] names = new String[0];

	public short[] values = new short[0];

	public LangLa_NameList(int id)
	{
		this.id = id;
	}
}
