/*
 * Adds cell-level hit testing to the list view. onPress records the pressed cell and the scroll
 * index, and onRelease accepts the tap only if the finger is still on that cell and the scroll has
 * not moved, then starts the click ripple. In direction 1, cells fill rows of width / itemSize
 * columns. clampScroll also pins direction-1 grids with locked <= 0 to the top.
 */
package valvonix;

/**
 * Grid that reports a tap only when press and release land on the same cell with no scroll in
 * between.
 */
public class LangLa_Grid extends LangLa_ListView
{
	/**
	 * Cell pressed in the current gesture; -1 when the press missed or the tap was rejected.
	 */
	public int cellIndex = -1;

	public int cellSize;

	/**
	 * In direction 1, a value of 0 or below keeps the grid from scrolling (see clampScroll).
	 */
	public int locked;


	public LangLa_Grid(byte direction, int cx, int cy, int width, int height, int cellSize, int itemCount, int locked)
	{
		super(direction, cx, cy, width, height, cellSize, itemCount);
		this.cellSize = cellSize;
		this.locked = locked;
	}

	@Override
	public void onPress(int rx, int ry)
	{
		// Clearing the previous result first means a press that misses every cell leaves no stale
		// selection.
		this.selectedIndex = -1;
		this.cellIndex = -1;
		clampScroll();
		// Scroll position at press; a change by release cancels the tap.
		this.pressScrollIndex = this.scrollIndex;
		if (!containsCell(rx, ry))
		{
			this.pressedIndex = -1;
			return;
		}
		if (this.direction == 1 && this.itemSize != 0)
		{
			this.pressedIndex = (this.scrollOffset + ry) / this.itemSize;
			// Example: itemSize 50 and width 150 give 3 columns. rx 60, ry 110 and offset 0 give column 1, row
			// 2, cell 7.
			this.cellIndex = rx / this.itemSize + (ry + this.scrollOffset) / this.itemSize * (this.width / this.itemSize);
		}
		else if (this.direction == 0 && this.itemSize != 0)
		{
			this.pressedIndex = (this.scrollOffset + rx) / this.itemSize;
			// Direction 0: the row ry / itemSize times itemCount plus the column; e.g. itemSize
			// 40, itemCount 10, rx 90, ry 50 and offset 0 give column 2, row 1, cell 12.
			this.cellIndex = ry / this.itemSize * this.itemCount + this.pressedIndex;
		}
	}

	@Override
	public void onRelease(int rx, int ry)
	{
		clampScroll();
		this.selectedIndex = -1;
		// Rejects a release outside the cells, a scroll between press and release, and a press
		// that found no cell.
		if (!containsCell(rx, ry) || this.pressScrollIndex != this.scrollIndex || this.cellIndex < 0)
		{
			this.cellIndex = -1;
			this.pressedIndex = -1;
			return;
		}
		this.selectedIndex = this.cellIndex;
		int newCellIndex = -1;
		if (this.direction == 1 && this.itemSize != 0)
		{
			newCellIndex = rx / this.itemSize + (ry + this.scrollOffset) / this.itemSize * (this.width / this.itemSize);
		}
		else if (this.direction == 0 && this.itemSize != 0)
		{
			newCellIndex = ry / this.itemSize * this.itemCount + (this.scrollOffset + rx) / this.itemSize;
		}
		// released on a different cell than the one pressed
		if (this.cellIndex != newCellIndex)
		{
			this.cellIndex = -1;
			this.selectedIndex = -1;
		}
		if (this.selectedIndex >= 0)
		{
			LangLa_ClickRipple.gI().start();
		}
	}

	private boolean containsCell(int rx, int ry)
	{
		// itemSize <= 0 returns false before any division by it.
		if (this.itemSize <= 0 || rx < 0 || ry < 0 || rx >= this.width || ry >= this.height)
		{
			return false;
		}
		if (this.direction == 1)
		{
			// Rejects rows past the last item and a partial column at the right edge; e.g. width
			// 160 and itemSize 50 allow only columns 0 to 2, so rx 155 fails.
			if (this.scrollOffset + ry < 0 || (this.scrollOffset + ry) / this.itemSize >= this.itemCount || rx / this.itemSize >= this.width / this.itemSize)
			{
				return false;
			}
			return true;
		}
		if (this.direction == 0)
		{
			if (this.scrollOffset + rx < 0 || (this.scrollOffset + rx) / this.itemSize >= this.itemCount)
			{
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public void clampScroll()
	{
		// Any exception is logged rather than thrown, so it does not escape the press or release
		// handler.
		try
		{
			if (this.scrollIndex < 0)
			{
				this.scrollIndex = 0;
			}
			int maxScrollIndex = 0;
			if (this.itemSize > 0)
			{
				// Example: extent 300 and itemSize 50 cap scrollIndex at 5; with itemSize 0 the cap is 0.
				maxScrollIndex = Math.max(0, this.extent / this.itemSize - 1);
			}
			if (this.scrollIndex > maxScrollIndex)
			{
				this.scrollIndex = maxScrollIndex;
			}
			if (this.direction == 1 && this.itemSize != 0)
			{
				// In the direction 1 layout, locked <= 0 pins scrollIndex to 0.
				if (this.locked <= 0)
				{
					this.scrollIndex = 0;
				}
			}
		}
		catch (Exception ex)
		{
			Utlis.println(ex);
		}
	}

}
