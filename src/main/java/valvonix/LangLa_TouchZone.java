/*
 * A plain hit rectangle that getControls builds and MainScreen's find tests. Its fields are public
 * and are set only by the constructors.
 */
package valvonix;

/**
 * A tappable rectangle (corners relative to the container) with its id, the list it belongs to
 * (list, may be null: list.selectedIndex is the tapped item), the listener and optional data.
 */
public class LangLa_TouchZone
{
	public int id, x1, y1, x2, y2;

	public LangLa_ListView list;

	public LangLa_Listener listener;

	public Object data;

	/**
	 * Leaves data null.
	 */
	public LangLa_TouchZone(int id, int x1, int y1, int x2, int y2, LangLa_ListView list, LangLa_Listener listener)
	{
		this(id, x1, y1, x2, y2, list, listener, null);
	}

	public LangLa_TouchZone(int id, int x1, int y1, int x2, int y2, LangLa_ListView list, LangLa_Listener listener, Object data)
	{
		this.id = id;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.list = list;
		this.listener = listener;
		this.data = data;
	}

	public boolean contains(int x, int y)
	{
		// Half-open: x2 and y2 are outside the zone. A zone from 0 to 10 hits at 9 but not at 10,
		// so two zones that touch never both match.
		return x >= x1 && y >= y1 && x < x2 && y < y2;
	}
}
