/*
 * Shows a small box of text and buttons over a container. The constructor wraps the text once, and
 * centreIn or placeAt only stores where the box goes. layout() then recomputes the size, the
 * position and every button position on each paint and hit test, so buttons added to items after
 * construction are still placed. MainScreen's tapPopup drives the taps through buttonAt and
 * contains, and renders it through paint.
 */
package valvonix;

import java.util.Vector;

/**
 * A box shown over a container (coordinates relative to it): a title, text lines, an optional item
 * and the command buttons in items (LangLa_Button). A tap on a button closes the popup and sends
 * onValue(button id, popup) to the button's owner; a tap elsewhere on it sends the listener a
 * zone with id 100 (close).
 */
public class LangLa_Popup extends LangLa_Component
{
	/**
	 * The zone id that MainScreen.tapPopup sends to the listener when a box without buttons is
	 * tapped.
	 */
	public static final int CLOSE_ID = 100;

	public String title;

	public String[] lines = new String[0];

	public Item item;

	/** Cell size of the item. */
	public int itemSize = 32;

	/** Command buttons, laid out in a row at the bottom. */
	public Vector items = new Vector();

	public LangLa_Listener listener;

	/**
	 * Stored by centreIn and placeAt and read only by layout(), so a new placement takes effect on
	 * the next paint or hit test.
	 */
	private int anchorX, anchorY, areaW, areaH;

	private boolean centred;

	private static final int PAD = 8, LINE = 16;

	/** item may be null; text is wrapped to the width left beside the item. */
	public LangLa_Popup(String title, Item item, String text, int maxWidth, LangLa_Listener listener)
	{
		this.title = title == null ? "" : title;
		this.item = item;
		this.listener = listener;
		width = maxWidth;
		if (text != null && text.length() > 0)
		{
			// The wrap width drops both side paddings plus 36 for the item column (the default 32
			// px cell and a 4 px gap). Example: maxWidth 280 with an item wraps at 280 - 16 - 36 =
			// 228.
			lines = mFont.wrapText(mFont.regular, text, maxWidth - 2 * PAD - (item != null ? 36 : 0));
		}
	}

	/** Centred in an area of w x h. */
	public void centreIn(int w, int h)
	{
		centred = true;
		areaW = w;
		areaH = h;
	}

	/** Top centre at (x, y), kept inside an area of w x h. */
	public void placeAt(int x, int y, int w, int h)
	{
		centred = false;
		anchorX = x;
		anchorY = y;
		areaW = w;
		areaH = h;
	}

	/** Recomputes the size and the button positions (the item list may change). */
	private void layout()
	{
		int top = PAD + (title.length() > 0 ? LINE + 2 : 0);
		int itemH = item != null ? itemSize + 4 : 0;
		// Example: a title, two lines, an item and buttons give top = 8 + 18 = 26, then 26 +
		// max(36, 32) + 34 + 8 = 104.
		height = top + Math.max(itemH, lines.length * LINE) + (items.size() > 0 ? 34 : 0) + PAD;
		if (centred)
		{
			cx = (areaW - width) / 2;
			cy = (areaH - height) / 2;
		}
		else
		{
			// Centred on the anchor but clamped 2 px inside the area. Example: anchorX 10, width
			// 100 and areaW 300 give min(-40, 198) = -40, which is raised to 2.
			cx = Math.max(2, Math.min(anchorX - width / 2, areaW - width - 2));
			cy = Math.max(2, Math.min(anchorY, areaH - height - 2));
		}
		// bw counts every button plus an 8 px gap after each, so it includes one trailing gap.
		int bw = 0;
		for (int i = 0; i < items.size(); i++)
		{
			bw += ((LangLa_Button) items.elementAt(i)).width + 8;
		}
		// Adding 8 back removes that trailing gap, so the row is truly centred. Example: two 60 px
		// buttons give bw 136, and the row starts at cx + (width - 128) / 2.
		int x = cx + (width - bw + 8) / 2;
		for (int i = 0; i < items.size(); i++)
		{
			LangLa_Button b = (LangLa_Button) items.elementAt(i);
			// Every button sits on one row, 24 px above the bottom padding.
			b.setXY(x, cy + height - PAD - 24);
			x += b.width + 8;
		}
	}

	public boolean contains(int x, int y)
	{
		// Layout runs first so the bounds match the current item list and placement even before
		// the first paint.
		layout();
		return x >= cx && y >= cy && x < cx + width && y < cy + height;
	}

	/** The command button at (x, y), or null. */
	public LangLa_Button buttonAt(int x, int y)
	{
		// The buttons' positions are set by layout, so b.contains below is only correct after this
		// call.
		layout();
		for (int i = 0; i < items.size(); i++)
		{
			LangLa_Button b = (LangLa_Button) items.elementAt(i);
			if (!b.hidden && !b.disabled && b.contains(x, y))
			{
				return b;
			}
		}
		return null;
	}

	public void paint(Graphics g)
	{
		layout();
		g.setColor(0xF0141008);
		g.fillRect(cx, cy, width, height);
		g.setColor(0xFFFFE080);
		g.drawRect(cx, cy, width, height);
		int y = cy + PAD;
		if (title.length() > 0)
		{
			// The title is shrunk by LangLa_Container.fit to the inner width and centred on the
			// box.
			mFont.drawString(mFont.bold, g, LangLa_Container.fit(mFont.bold, title, width - 2 * PAD), cx + width / 2, y + LINE / 2, 2,
					-2560, 0);
			y += LINE + 2;
		}
		if (item != null)
		{
			Slots.draw(g, cx + PAD, y, itemSize, item, false, null);
		}
		for (int i = 0; i < lines.length; i++)
		{
			// text beside the item, or centred when there is none
			mFont.drawString(mFont.regular, g, lines[i], item != null ? cx + PAD + itemSize + 4 : cx + width / 2, y + i * LINE + LINE / 2,
					item != null ? 0 : 2, -1, 0);
		}
		for (int i = 0; i < items.size(); i++)
		{
			LangLa_Button b = (LangLa_Button) items.elementAt(i);
			if (!b.hidden)
			{
				b.paint(g);
			}
		}
	}
}
