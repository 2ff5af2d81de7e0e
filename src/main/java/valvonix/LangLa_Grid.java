package valvonix;

/**
 * Grid that reports a tap only when press and release land on the same cell with no scroll in
 * between.
 */
public class LangLa_Grid extends LangLa_ListView
{
	public int cellIndex = -1;

	public int cellSize;

	public int locked;


	public LangLa_Grid(byte disp, int cx, int cy, int width, int height, int cellSize, int itemCount, int locked)
	{
		super(disp, cx, cy, width, height, cellSize, itemCount);
		this.cellSize = cellSize;
		this.locked = locked;
	}

	@Override
	public void onPress(int rx, int ry)
	{
		this.k = -1;
		this.cellIndex = -1;
		clampScroll();
		// Scroll position at press; a change by release cancels the tap.
		this.m = this.j;
		if (!containsCell(rx, ry))
		{
			this.l = -1;
			return;
		}
		if ((this.n == 1) && (this.h != 0))
		{
			this.l = (this.f + ry) / this.h;
			// Example: h 50 and width 150 give 3 columns. rx 60, ry 110 and f 0 give column 1, row
			// 2, cell 7.
			this.cellIndex = (rx) / this.h + ((ry + this.f) / this.h * (this.width / this.h));
		}
		else if ((this.n == 0) && (this.h != 0))
		{
			this.l = (this.f + rx) / this.h;
			this.cellIndex = (ry) / this.h * this.i + this.l;
		}
	}

	@Override
	public void onRelease(int rx, int ry)
	{
		clampScroll();
		this.k = -1;
		if ((!containsCell(rx, ry)) || (this.m != this.j) || (this.cellIndex < 0))
		{
			this.cellIndex = -1;
			this.l = -1;
			return;
		}
		this.k = this.cellIndex;
		int newCellIndex = -1;
		if ((this.n == 1) && (this.h != 0))
		{
			newCellIndex = (rx) / this.h + (((ry) + this.f) / this.h * (this.width / this.h));
		}
		else if ((this.n == 0) && (this.h != 0))
		{
			newCellIndex = (ry) / this.h * this.i + ((this.f + rx) / this.h);
		}
		// released on a different cell than the one pressed
		if (this.cellIndex != newCellIndex)
		{
			this.cellIndex = -1;
			this.k = -1;
		}
		if (this.k >= 0)
		{
			LangLa_ClickRipple.a().h();
		}
	}

	private boolean containsCell(int rx, int ry)
	{
		// h <= 0 returns false before any division by h.
		if ((this.h <= 0) || (rx < 0) || (ry < 0) || (rx >= this.width) || (ry >= this.height))
		{
			return false;
		}
		if (this.n == 1)
		{
			if (((this.f + ry) < 0) || (((this.f + ry) / this.h) >= this.i) || ((rx / this.h) >= (this.width / this.h)))
			{
				return false;
			}
			return true;
		}
		if (this.n == 0)
		{
			if (((this.f + rx) < 0) || (((this.f + rx) / this.h) >= this.i))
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
		try
		{
			if (this.j < 0)
			{
				this.j = 0;
			}
			int maxScrollIndex = 0;
			if (this.h > 0)
			{
				// Example: e 300 and h 50 cap j at 5; with h 0 the cap is 0.
				maxScrollIndex = Math.max(0, this.e / this.h - 1);
			}
			if (this.j > maxScrollIndex)
			{
				this.j = maxScrollIndex;
			}
			if ((this.n == 1) && (this.h != 0))
			{
				// In the n == 1 layout, locked <= 0 pins j to 0.
				if (this.locked <= 0)
				{
					this.j = 0;
				}
			}
		}
		catch (Exception ex)
		{
			Utlis.println(ex);
		}
	}

}
