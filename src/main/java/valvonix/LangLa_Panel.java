/*
 * Base of windows shown over a screen. setSize centres the panel and places its close button, and
 * paintFrame draws the frame and leaves g at the panel's origin for the content. The close button
 * is listed as a touch zone before the other controls. onInput handles the close button and the
 * popup's close zone itself and passes other taps to the container.
 */
package valvonix;

import java.util.Vector;

/**
 * A window shown over a screen (MainScreen.showPanel): centred, with a title bar and a close
 * button at its top-right. Its controls reach onInput through getControls().
 */
public abstract class LangLa_Panel extends LangLa_Container
{
	/** Touch-zone id of the close button. */
	public static final int CLOSE_ID = -9998;

	private static final int TITLE_H = 28;

	/**
	 * close() reaches screen.closePanel only while this panel is the screen's active one.
	 */
	public MainScreen screen;

	public int panelType;

	/** Close button (may be null). */
	public LangLa_Button closeButton;

	/** Sets the size, centres the panel on the screen and puts the close button at the top-right. */
	@Override
	public void setSize(int w, int h)
	{
		width = w;
		height = h;
		cx = (DataCenter.gI().widthScreen - w) / 2;
		cy = (DataCenter.gI().heightScreen - h) / 2;
		// The button is created once, so a later setSize call only moves it to the new top-right.
		if (closeButton == null)
		{
			closeButton = new LangLa_Button(0, 0, "X", this, CLOSE_ID, 7);
			closeButton.setSize(22, 20);
		}
		// Example: w 300 puts the 22-wide button at x 274, y 4.
		closeButton.setXY(w - closeButton.width - 4, 4);
	}

	/** y of the content top, below the title bar. */
	public int contentTop()
	{
		return TITLE_H + 2;
	}

	/** Usable content height. */
	public int contentHeight()
	{
		// Example: height 200 leaves 200 - 30 - 8 = 162 px of content.
		return height - contentTop() - 8;
	}

	/**
	 * Draws the window at absolute (x, y) with the title centred in the title bar (style 2 plain,
	 * 20 tabbed) and close, and leaves g translated to (x, y).
	 */
	public void paintFrame(Graphics g, int x, int y, int w, int h, String title, byte style, LangLa_Button close)
	{
		// Any open list clip is closed first, so the frame is neither clipped nor offset by it.
		endList(g);
		// Moves to absolute (x, y) whatever the current translation is.
		g.translate(x - g.translateX, y - g.translateY);
		g.setColor(0xFF201810);
		g.fillRect(0, 0, w, h);
		if (style != 20)
		{
			g.setColor(0xFF4A3420);
			g.fillRect(1, 1, w - 2, TITLE_H - 1);
		}
		g.setColor(0xFF8A6A3A);
		g.fillRect(1, TITLE_H, w - 2, 1);
		g.setColor(0xFFD8B060);
		g.drawRect(0, 0, w, h);
		if (title != null && title.length() > 0)
		{
			// The title is cut to w - 60, leaving 30 px on each side, where the close button sits
			// on the right.
			mFont.drawString(mFont.bold, g, fit(mFont.bold, title, w - 60), w / 2, TITLE_H / 2, 2, -2560, 0);
		}
		if (close != null && !close.hidden)
		{
			close.paint(g);
		}
	}

	/**
	 * Row background: style -14 is the highlighted row, others a plain one (the image ids are not
	 * used by this plain drawing).
	 */
	public void paintRow(Graphics g, int x, int y, int w, int h, int style, int image, int corner, int dx, int dy)
	{
		g.setColor(style == -14 ? 0xFF6A4A20 : 0xFF3A2A1A);
		g.fillRect(x + dx, y + dy, w - 2 * dx, h - 2 * dy);
		g.setColor(style == -14 ? 0xFFFFE080 : 0xFF6A5030);
		g.drawRect(x + dx, y + dy, w - 2 * dx, h - 2 * dy);
	}

	@Override
	public void addTouchZones(Vector v)
	{
		if (closeButton != null && !closeButton.hidden && !closeButton.disabled)
		{
			// Added before the other controls, so the close button's zone comes first in the list.
			v.addElement(new LangLa_TouchZone(closeButton.id, closeButton.cx, closeButton.cy, closeButton.cx + closeButton.width, closeButton.cy + closeButton.height, null, this, closeButton));
		}
		super.addTouchZones(v);
	}

	@Override
	public void onInput(LangLa_TouchZone z, int x, int y)
	{
		if (closeButton != null && z.id == closeButton.id)
		{
			close();
			return;
		}
		// A popup's close zone closes it only when its data is the current popup, so a stale zone
		// does nothing.
		if (z.id == LangLa_Popup.CLOSE_ID && z.data != null && z.data == popup)
		{
			popup = null;
			return;
		}
		super.onInput(z, x, y);
	}

	/** Closes the popup and the panel if it is the screen's active one. */
	public void close()
	{
		// The popup is dropped even when the panel is not the active one.
		popup = null;
		if (screen != null && screen.activePanel == this)
		{
			screen.closePanel();
		}
	}

	/** Hook: rebuild the panel's state from the current data. */
	public void refresh()
	{
	}
}
