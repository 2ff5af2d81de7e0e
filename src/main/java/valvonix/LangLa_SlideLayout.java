/*
 * Animates a row or column of placeholder cells from a start position to fixed targets. The
 * constructor computes each target in tx and ty and puts every cell at its start. Each update call
 * then moves the cells in turn and sets animating to false once all have arrived.
 */
package valvonix;

import java.util.Vector;

/**
 * count cells of size x size that slide into place one after another. Mode 7 lays them in a row
 * at (x, y) and slides them vertically from y = start; other modes stack them in a column at
 * (x, y), each cell being cols cells wide, sliding in from the left of x = start.
 */
public class LangLa_SlideLayout
{
	public Vector items = new Vector();

	public boolean animating;

	/** Larger is faster; at least this many px per frame. */
	public byte speed = 5;

	private final int[] tx, ty;

	private int frame;

	public LangLa_SlideLayout(int x, int y, int start, int cols, byte mode, int count, int size)
	{
		// A negative count gives an empty layout.
		tx = new int[Math.max(0, count)];
		ty = new int[tx.length];
		for (int i = 0; i < tx.length; i++)
		{
			LangLa_Component cell = new LangLa_Component();
			cell.width = size;
			cell.height = size;
			if (mode == 7)
			{
				tx[i] = x + i * size;
				ty[i] = y;
				cell.setXY(tx[i], start);
			}
			else
			{
				tx[i] = x;
				ty[i] = y + i * size;
				// Example: start 0, cols 2 and size 32 place each cell at x = -74, fully left of
				// start.
				cell.setXY(start - cols * size - 10, ty[i]);
			}
			// True only if some cell does not already sit on its target.
			animating |= cell.cx != tx[i] || cell.cy != ty[i];
			items.addElement(cell);
		}
	}

	private int step(int from, int to)
	{
		int d = to - from;
		// The step is at least speed, or a twentieth of the distance times speed, and speed below
		// 1 counts as 1. Example: at speed 5, a distance of 100 moves 25; a distance of 3 snaps to
		// the target.
		int move = Math.max(Math.max(1, speed), Math.abs(d) * Math.max(1, speed) / 20);
		return Math.abs(d) <= move ? to : from + (d > 0 ? move : -move);
	}

	public void update()
	{
		frame++;
		boolean moving = false;
		for (int i = 0; i < items.size(); i++)
		{
			LangLa_Component cell = (LangLa_Component) items.elementAt(i);
			// each cell starts two frames after the previous one
			if (frame > i * 2)
			{
				cell.setXY(step(cell.cx, tx[i]), step(cell.cy, ty[i]));
			}
			moving |= cell.cx != tx[i] || cell.cy != ty[i];
		}
		animating = moving;
	}
}
