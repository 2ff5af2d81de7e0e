/*
 * Draws and scrolls a strip of tabs over a LangLa_ListView that is sized from the model's names.
 * The bar and its owner share the LangLa_TabModel: select writes the selected tab into it, and
 * paint reads it back. The list supplies the scroll offset and the pressed tab, and update keeps
 * its item count in step with the names.
 */
package valvonix;

/**
 * Tab bar over a LangLa_TabModel: a vertical bar of tabs (first constructor) or a horizontal one.
 * Its touchZone() has the model id, and list.selectedIndex of the zone is the tapped tab.
 */
public class LangLa_TabBar
{
	public LangLa_TabModel model;

	private final LangLa_ListView list;

	private final LangLa_Listener listener;

	/**
	 * The first constructor sets this to the panel width; otherwise it defaults to x + w.
	 */
	private int panelWidth;

	/** Vertical bar at (x, y) of size w x h, tabs tabH high; panelW is the owning panel's width. */
	public LangLa_TabBar(LangLa_TabModel model, int panelW, int x, int y, int w, int h, int tabH, LangLa_Listener l)
	{
		this(model, x, y, w, h, tabH, l, true);
		panelWidth = panelW;
	}

	/** Bar at (x, y) of size w x h; each tab is tabW long along the bar. */
	public LangLa_TabBar(LangLa_TabModel model, int x, int y, int w, int h, int tabW, LangLa_Listener l, boolean vertical)
	{
		this.model = model;
		listener = l;
		panelWidth = x + w;
		// Direction 1 is vertical and 0 horizontal. Each tab is one list item.
		list = new LangLa_ListView((byte) (vertical ? 1 : 0), x, y, w, h, tabW, model.names.length);
		list.selectedIndex = model.selected;
	}

	/** Update (scroll inertia). */
	public void update()
	{
		// Re-synced on every update, so names replaced later change the scroll range.
		list.itemCount = model.names.length;
		list.update();
	}

	/** Selects tab i. */
	public void select(int i)
	{
		// Sets the model and the list together so the highlight and the pressed state agree.
		model.selected = i;
		list.selectedIndex = i;
	}

	public LangLa_TouchZone touchZone()
	{
		return list.touchZone(model.id, listener);
	}

	/** Right edge x of the bar. */
	public int right()
	{
		return list.cx + list.width;
	}

	/** Background pass: the content box right of the bar, up to the panel width plus pad. */
	public void paintBackground(Graphics g, int pad)
	{
		int right = panelWidth + pad;
		g.setColor(0xFF2A1F14);
		g.fillRect(right(), list.cy, right - right(), list.height);
		g.setColor(0xFF8A6A3A);
		g.drawRect(right(), list.cy, right - right(), list.height);
	}

	/** Draws the tabs of a panel whose origin is at absolute (x, y). */
	public void paint(Graphics g, int x, int y)
	{
		int ox = g.translateX, oy = g.translateY;
		// The translation is relative, so this moves the origin to absolute (x, y). Example:
		// origin (5, 5) and panel (20, 30) translate by (15, 25).
		g.translate(x - ox, y - oy);
		boolean vertical = list.direction == 1;
		g.setClip(list.cx, list.cy, list.width, list.height);
		for (int t = 0; t < model.names.length; t++)
		{
			// Tabs after the first are offset by the item size and shifted back by the scroll
			// offset.
			int tx = list.cx + (vertical ? 0 : t * list.itemSize - list.scrollOffset);
			int ty = list.cy + (vertical ? t * list.itemSize - list.scrollOffset : 0);
			// Tabs are 2 px shorter than their slot along the bar, which leaves a gap between
			// them.
			int tw = vertical ? list.width : list.itemSize - 2;
			int th = vertical ? list.itemSize - 2 : list.height;
			boolean selected = t == model.selected;
			g.setColor(selected ? 0xFF8A5A20 : 0xFF3A2A1A);
			g.fillRect(tx, ty, tw, th);
			g.setColor(selected ? 0xFFFFE080 : 0xFF8A6A3A);
			g.drawRect(tx, ty, tw, th);
			int press = t == list.pressedIndex ? 1 : 0;
			mFont.drawString(mFont.regular, g, LangLa_Container.fit(mFont.regular, model.names[t], tw - 4), tx + tw / 2 + press, ty + th / 2 + press,
					2, selected ? -2560 : -1, 0);
		}
		g.clearClip();
		// Restores the origin that was in place on entry.
		g.translate(ox - g.translateX, oy - g.translateY);
	}
}
