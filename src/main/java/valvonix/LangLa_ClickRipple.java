/*
 * Draws a fading square ripple for ten paints after start(); the caller sets x and y.
 */
package valvonix;

/**
 * Click feedback: start() starts a short ripple where the pointer went down (x, y).
 */
public final class LangLa_ClickRipple
{
	private static final LangLa_ClickRipple INSTANCE = new LangLa_ClickRipple();

	public int x, y;

	private int frames;

	public static LangLa_ClickRipple gI()
	{
		return INSTANCE;
	}

	public void start()
	{
		// Restarting while a ripple is running starts it again from the smallest size.
		frames = 10;
	}

	/** Draws the ripple while it lasts (absolute coordinates). */
	public void paint(Graphics g)
	{
		if (frames <= 0)
		{
			return;
		}
		// The half-size grows from 4 by 2 each paint up to 22, while alpha falls from 200 by 20 to
		// 20.
		int r = (10 - frames) * 2 + 4;
		g.setColor(((frames * 20) << 24) | 0xFFE080);
		g.drawRect(x - r, y - r, 2 * r, 2 * r);
		// The count drops on each paint, so the ripple's length is measured in paints, not time.
		frames--;
	}
}
