package valvonix;

/**
 * Tab model: id (the touch-zone id of the tab bar), b the selected tab and c the tab labels.
 */
public class LangLa_TabModel
{
	public int id;

	public int b;

	public String[] c = new String[0];

	public LangLa_TabModel(int id)
	{
		this.id = id;
	}

	public LangLa_TabModel(int id, String[] names)
	{
		this.id = id;
		this.c = names;
	}
}
