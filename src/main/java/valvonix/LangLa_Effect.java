/*
 * Animates six small leaf marks inside a rectangle at x, y. The constructor seeds them from index
 * and count, update moves them one step per frame, and paint draws each one as a 4x2 or 2x4
 * rectangle that changes shape every 12 frames.
 */
package valvonix;

import java.util.Random;

/**
 * Background effect: a group of leaves drifting across an area (type 1 falls down-right, others
 * rise), wrapping at its edges. index/count spread the groups over the area.
 */
public class LangLa_Effect
{
	private final int type, speed, x, y, w, h;

	private final int[] px, py, phase;

	public LangLa_Effect(int type, int speed, int x, int y, int index, int count, int w, int h)
	{
		this.type = type;
		this.speed = Math.max(1, speed);
		this.x = x;
		this.y = y;
		this.w = Math.max(1, w);
		this.h = Math.max(1, h);
		// The seed depends only on index and count, so the same group gets the same starting
		// points every time it is created.
		Random random = new Random(index * 7919L + count);
		px = new int[6];
		py = new int[6];
		phase = new int[6];
		for (int i = 0; i < px.length; i++)
		{
			// each group starts in its own vertical band of the area
			px[i] = random.nextInt(this.w);
			// Example: h 300, count 3 and index 1 give a band start of 100 and an offset below
			// 100, so the leaves start between y 100 and 199.
			py[i] = (index * this.h / Math.max(1, count) + random.nextInt(Math.max(1, this.h / Math.max(1, count)))) % this.h;
			phase[i] = random.nextInt(64);
		}
	}

	public void update()
	{
		for (int i = 0; i < px.length; i++)
		{
			phase[i]++;
			// sway sideways every 16 frames, move along the main direction every frame
			px[i] = (px[i] + ((phase[i] / 16) % 2 == 0 ? 1 : 0) + this.w) % this.w;
			// Example: speed 4 gives 4 - 2 = 2, so the vertical step comes every second frame;
			// speed 1 gives every fourth frame, and speed 6 or more every frame.
			if (phase[i] % (4 - Math.min(3, speed / 2)) == 0)
			{
				py[i] = (py[i] + (type == 1 ? 1 : -1) + this.h) % this.h;
			}
		}
	}

	public void paint(Graphics g)
	{
		for (int i = 0; i < px.length; i++)
		{
			g.setColor(i % 2 == 0 ? 0xB060B040 : 0xB0D8C040);
			boolean flat = (phase[i] / 12) % 2 == 0;
			g.fillRect(x + px[i], y + py[i], flat ? 4 : 2, flat ? 2 : 4);
		}
	}
}
