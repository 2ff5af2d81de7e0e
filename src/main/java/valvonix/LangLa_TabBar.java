package valvonix;

/**
 * Tab bar over a LangLa_TabModel model: a vertical bar of tabs (first constructor) or a horizontal one.
 * Its touch zone (b()) has the model id, and j.k of the zone is the tapped tab.
 */
public class LangLa_TabBar
{
	public LangLa_TabModel b;

	private final LangLa_ListView list;

	private final LangLa_Listener listener;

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
		b = model;
		listener = l;
		panelWidth = x + w;
		list = new LangLa_ListView((byte) (vertical ? 1 : 0), x, y, w, h, tabW, model.c.length);
		list.k = model.b;
	}

	/** Update (scroll inertia). */
	public void a()
	{
		list.i = b.c.length;
		list.update();
	}

	/** Selects tab i. */
	public void a(int i)
	{
		b.b = i;
		list.k = i;
	}

	public LangLa_TouchZone b()
	{
		return list.a(b.id, listener);
	}

	/** Right edge x of the bar. */
	public int c()
	{
		return list.cx + list.width;
	}

	/** Background pass: the content box right of the bar, up to the panel width plus pad. */
	public void a(Graphics g, int pad)
	{
		int right = panelWidth + pad;
		g.setColor(0xFF2A1F14);
		g.fillRect(c(), list.cy, right - c(), list.height);
		g.setColor(0xFF8A6A3A);
		g.drawRect(c(), list.cy, right - c(), list.height);
	}

	/** Draws the tabs of a panel whose origin is at absolute (x, y). */
	public void a(Graphics g, int x, int y)
	{
		int ox = g.translateX, oy = g.translateY;
		g.translate(x - ox, y - oy);
		boolean vertical = list.n == 1;
		g.setClip(list.cx, list.cy, list.width, list.height);
		for (int t = 0; t < b.c.length; t++)
		{
			int tx = list.cx + (vertical ? 0 : t * list.h - list.f);
			int ty = list.cy + (vertical ? t * list.h - list.f : 0);
			int tw = vertical ? list.width : list.h - 2;
			int th = vertical ? list.h - 2 : list.height;
			boolean selected = t == b.b;
			g.setColor(selected ? 0xFF8A5A20 : 0xFF3A2A1A);
			g.fillRect(tx, ty, tw, th);
			g.setColor(selected ? 0xFFFFE080 : 0xFF8A6A3A);
			g.drawRect(tx, ty, tw, th);
			int press = t == list.l ? 1 : 0;
			mFont.drawString(mFont.regular, g, LangLa_Container.fit(mFont.regular, b.c[t], tw - 4), tx + tw / 2 + press, ty + th / 2 + press,
					2, selected ? -2560 : -1, 0);
		}
		g.clearClip();
		g.translate(ox - g.translateX, oy - g.translateY);
	}
}
