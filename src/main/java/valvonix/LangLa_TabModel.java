/*
 * Mutable state shared by a tab bar and its owner. The one-argument constructor leaves names empty
 * until a caller assigns it.
 */
package valvonix;

/**
 * Tab model: id (the touch-zone id of the tab bar), the selected tab and the tab labels (names).
 */
public class LangLa_TabModel
{
	public int id;

	public int selected;

	public String[] names = new String[0];

	public LangLa_TabModel(int id)
	{
		this.id = id;
	}

	public LangLa_TabModel(int id, String[] names)
	{
		this.id = id;
		this.names = names;
	}
}
