/*
 * Keeps one shared curtain whose alpha drops each time render is called. fadeIn sets it to full
 * and dismiss clears it, so render draws nothing until the next fadeIn.
 */
package valvonix;

/**
 * Fade-in curtain over a newly shown screen: starts opaque and clears over a few frames; any
 * interaction can dismiss it at once.
 */
public final class LangLa_Overlay
{
	private static final LangLa_Overlay INSTANCE = new LangLa_Overlay();

	private int alpha;

	/** The frame's Graphics, set by MainScreen.render. */
	Graphics g;

	public static LangLa_Overlay instance()
	{
		return INSTANCE;
	}

	/** Starts the curtain (fully black). */
	public void fadeIn()
	{
		alpha = 255;
	}

	public void dismiss()
	{
		alpha = 0;
	}

	/** Draws the curtain over the screen and lightens it by step (-1 = default step). */
	public void render(int step)
	{
		if (alpha <= 0 || g == null)
		{
			return;
		}
		int ox = g.translateX, oy = g.translateY;
		// The translation is removed so the curtain covers the whole screen from 0,0, and it is
		// restored afterwards.
		g.translate(-ox, -oy);
		g.setColor(alpha << 24);
		g.fillRect(0, 0, DataCenter.gI().widthScreen, DataCenter.gI().heightScreen);
		g.translate(ox, oy);
		// With the default step of 20, an alpha of 255 reaches 0 after 13 frames.
		alpha = Math.max(0, alpha - (step < 0 ? 20 : step));
	}
}
