/*
 * Tracks a one-axis scroll for a list. onPress records where the gesture starts, drag moves
 * scrollOffset with the finger and sets a fling velocity, onRelease selects an item only when
 * nothing moved, and update applies and decays the fling each frame. clampOffset always derives
 * scrollIndex from scrollOffset; subclasses can narrow it in clampScroll, after which update snaps
 * the offset to the allowed index.
 */
package valvonix;

/**
 * Scrollable list of itemCount items of size itemSize, laid out in rows (direction 1) or columns
 * (direction 0). scrollOffset is in px, scrollIndex is the first visible item, extent the content
 * length (itemCount * itemSize), selectedIndex the tapped or selected item, pressedIndex the pressed
 * item and pressScrollIndex the scroll index saved at press (-1 = none).
 */
public class LangLa_ListView extends LangLa_Component
{
	public byte direction;

	public int itemSize, itemCount, scrollIndex, selectedIndex = -1, pressedIndex = -1, pressScrollIndex, scrollOffset, extent;

	/**
	 * pressOffset is the scrollOffset at press, velocity the last drag step in px per frame, and
	 * travel the total finger movement since the press.
	 */
	private int pressOffset, velocity, travel;

	private boolean dragging;

	public LangLa_ListView(byte direction, int x, int y, int w, int h, int itemSize, int itemCount)
	{
		this.direction = direction;
		cx = x;
		cy = y;
		width = w;
		height = h;
		this.itemSize = itemSize;
		this.itemCount = itemCount;
		extent = itemCount * itemSize;
	}

	/** Length of the visible window along the scroll axis. */
	private int viewport()
	{
		return direction == 1 ? height : width;
	}

	/** Item under (rx, ry) relative to the list origin, or -1. */
	public int indexAt(int rx, int ry)
	{
		if (itemSize <= 0 || rx < 0 || ry < 0 || rx >= width || ry >= height)
		{
			return -1;
		}
		// Example: rows of 30 px scrolled by 45 px and ry 20 give (20 + 45) / 30 = item 2.
		int index = ((direction == 1 ? ry : rx) + scrollOffset) / itemSize;
		return index < itemCount ? index : -1;
	}

	public void onPress(int rx, int ry)
	{
		pressScrollIndex = scrollIndex;
		pressOffset = scrollOffset;
		travel = 0;
		velocity = 0;
		dragging = true;
		pressedIndex = indexAt(rx, ry);
	}

	/** The finger moved by dx, dy while pressed: scroll with it. */
	public void drag(int dx, int dy)
	{
		int d = direction == 1 ? dy : dx;
		travel += Math.abs(dx) + Math.abs(dy);
		dragging = true;
		scrollOffset -= d;
		velocity = -d;
		clampOffset();
		// More than 4 px of scroll cancels the press highlight, but the drag goes on.
		if (Math.abs(scrollOffset - pressOffset) > 4)
		{
			pressedIndex = -1;
		}
	}

	public void onRelease(int rx, int ry)
	{
		dragging = false;
		// a drag is not a tap, even when the list did not scroll
		if (pressScrollIndex == scrollIndex && Math.abs(scrollOffset - pressOffset) <= 4 && travel == 0)
		{
			selectedIndex = indexAt(rx, ry);
		}
		pressedIndex = -1;
	}

	private void clampOffset()
	{
		extent = itemCount * itemSize;
		// Example: 10 items of 40 px in a 150 px viewport allow offsets 0 to 250; when the content
		// is shorter than the viewport the upper bound is negative and the offset stays 0.
		scrollOffset = Math.max(0, Math.min(scrollOffset, extent - viewport()));
		scrollIndex = itemSize > 0 ? scrollOffset / itemSize : 0;
	}

	/** Keeps the scroll index in range; subclasses may restrict it further. */
	public void clampScroll()
	{
		if (scrollIndex < 0)
		{
			scrollIndex = 0;
		}
		if (itemSize > 0 && scrollIndex > Math.max(0, extent / itemSize - 1))
		{
			scrollIndex = Math.max(0, extent / itemSize - 1);
		}
	}

	/** Per-frame scroll inertia after a fling. */
	public void update()
	{
		if (!dragging && velocity != 0)
		{
			scrollOffset += velocity;
			// Example: a fling of 16 px goes 14, 12, 10, 8, 7, 6, 5, 4, 3, 2, 1 and then 0,
			// because the integer division truncates toward zero in both directions.
			velocity = velocity * 7 / 8;
		}
		clampOffset();
		int before = scrollIndex;
		clampScroll();
		if (scrollIndex != before)
		{
			// If a subclass narrowed scrollIndex, the offset jumps to the start of that item so
			// the two agree.
			scrollOffset = scrollIndex * itemSize;
		}
	}

	/** True if content y (px) lies in the visible window. */
	public boolean isVisible(int y)
	{
		// Example: with itemSize 30, offset 60 and a viewport of 100, item tops from 31 to 159
		// count as visible.
		return y + itemSize > scrollOffset && y < scrollOffset + viewport();
	}

	/** A touch zone covering the list; its list is this one. */
	public LangLa_TouchZone touchZone(int id, LangLa_Listener l)
	{
		return new LangLa_TouchZone(id, cx, cy, cx + width, cy + height, this, l);
	}

	/** Scroll bar at the right edge (x = right edge - dx), from cy + dy to the bottom - dy. */
	public void paintBar(Graphics g, int dx, int dy)
	{
		int content = itemCount * itemSize;
		if (direction != 1 || content <= height || height <= 0)
		{
			return;
		}
		int x = cx + width - dx - 3, y = cy + dy, track = height - 2 * dy;
		g.setColor(0x60000000);
		g.fillRect(x, y, 3, track);
		// The thumb is as long as the visible share of the track, at least 8 px; e.g. track 100,
		// height 120 and content 480 give a 25 px thumb.
		int thumb = Math.max(8, track * height / content);
		// The thumb moves from the track top at offset 0 to the track end at offset content -
		// height.
		int top = y + (track - thumb) * scrollOffset / Math.max(1, content - height);
		g.setColor(0xFFD8B060);
		g.fillRect(x, top, 3, thumb);
	}
}
