package valvonix;

/**
 * Scrollable list of i items of size h, laid out in rows (n = 1) or columns (n = 0). f is the
 * scroll offset in px, j the first visible item, e the content extent (i * h), k the tapped or
 * selected item, l the pressed item and m the scroll index saved at press (-1 = none).
 */
public class LangLa_ListView extends LangLa_Component
{
	public byte n;

	public int h, i, j, k = -1, l = -1, m, f, e;

	private int pressF, velocity, travel;

	private boolean dragging;

	public LangLa_ListView(byte disp, int x, int y, int w, int hh, int itemSize, int itemCount)
	{
		n = disp;
		cx = x;
		cy = y;
		width = w;
		height = hh;
		h = itemSize;
		i = itemCount;
		e = i * h;
	}

	/** Length of the visible window along the scroll axis. */
	private int viewport()
	{
		return n == 1 ? height : width;
	}

	/** Item under (rx, ry) relative to the list origin, or -1. */
	public int indexAt(int rx, int ry)
	{
		if (h <= 0 || rx < 0 || ry < 0 || rx >= width || ry >= height)
		{
			return -1;
		}
		int index = ((n == 1 ? ry : rx) + f) / h;
		return index < i ? index : -1;
	}

	public void onPress(int rx, int ry)
	{
		m = j;
		pressF = f;
		travel = 0;
		velocity = 0;
		dragging = true;
		l = indexAt(rx, ry);
	}

	/** The finger moved by dx, dy while pressed: scroll with it. */
	public void drag(int dx, int dy)
	{
		int d = n == 1 ? dy : dx;
		travel += Math.abs(dx) + Math.abs(dy);
		dragging = true;
		f -= d;
		velocity = -d;
		clampOffset();
		if (Math.abs(f - pressF) > 4)
		{
			l = -1;
		}
	}

	public void onRelease(int rx, int ry)
	{
		dragging = false;
		// a drag is not a tap, even when the list did not scroll
		if (m == j && Math.abs(f - pressF) <= 4 && travel == 0)
		{
			k = indexAt(rx, ry);
		}
		l = -1;
	}

	private void clampOffset()
	{
		e = i * h;
		f = Math.max(0, Math.min(f, e - viewport()));
		j = h > 0 ? f / h : 0;
	}

	/** Keeps the scroll index in range; subclasses may restrict it further. */
	public void clampScroll()
	{
		if (j < 0)
		{
			j = 0;
		}
		if (h > 0 && j > Math.max(0, e / h - 1))
		{
			j = Math.max(0, e / h - 1);
		}
	}

	/** Per-frame scroll inertia after a fling. */
	public void update()
	{
		if (!dragging && velocity != 0)
		{
			f += velocity;
			velocity = velocity * 7 / 8;
		}
		clampOffset();
		int before = j;
		clampScroll();
		if (j != before)
		{
			f = j * h;
		}
	}

	/** True if content y (px) lies in the visible window. */
	public boolean isVisible(int y)
	{
		return y + h > f && y < f + viewport();
	}

	/** A touch zone covering the list; its j is this list. */
	public LangLa_TouchZone a(int id, LangLa_Listener l)
	{
		return new LangLa_TouchZone(id, cx, cy, cx + width, cy + height, this, l);
	}

	/** Scroll bar at the right edge (x = right edge - dx), from cy + dy to the bottom - dy. */
	public void paintBar(Graphics g, int dx, int dy)
	{
		int content = i * h;
		if (n != 1 || content <= height || height <= 0)
		{
			return;
		}
		int x = cx + width - dx - 3, y = cy + dy, track = height - 2 * dy;
		g.setColor(0x60000000);
		g.fillRect(x, y, 3, track);
		int thumb = Math.max(8, track * height / content);
		int top = y + (track - thumb) * f / Math.max(1, content - height);
		g.setColor(0xFFD8B060);
		g.fillRect(x, top, 3, thumb);
	}
}
