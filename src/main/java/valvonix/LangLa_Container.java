/*
 * Base for screens and panels: it owns the controls in components, builds buttons and text boxes
 * into them, and turns them into touch zones that come back through onInput. Painting goes through
 * paintControls, which moves to the container's absolute origin, while beginList and endList
 * bracket the drawing of a scrolled list with a clip and a translation. inList, savedX and savedY
 * are shared between those two calls, so every beginList must be closed by endList, or by the next
 * beginList, before the frame goes on.
 */
package valvonix;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.Vector;

/**
 * Base of screens and panels: holds the controls (components), an optional popup, and the helpers both use
 * to build controls, clip lists and list their touch zones.
 */
public abstract class LangLa_Container extends LangLa_Control implements LangLa_Listener
{
	/** The controls, LangLa_Control elements, positioned relative to this container. */
	public Vector components = new Vector();

	/** The popup shown over this container, painted after it (coordinates relative to it). */
	public LangLa_Popup popup;

	/**
	 * True between beginList and its endList; savedX and savedY then hold the translation to
	 * return to.
	 */
	private boolean inList;

	private int savedX, savedY;

	/** Styles 57/58 are 16 high, all others 20. */
	public LangLa_Button addButton(int x, int y, String label, LangLa_Listener l, int id, int style)
	{
		LangLa_Button b = new LangLa_Button(x, y, label, l, id, style);
		components.addElement(b);
		return b;
	}

	public mTextBox createTextBox(int x, int y, int w, String hint, LangLa_Listener l, int id)
	{
		return createTextBox(x, y, w, hint, l, id, 0);
	}

	public mTextBox createTextBox(int x, int y, int w, String hint, LangLa_Listener l, int id, int inputType)
	{
		mTextBox box = new mTextBox(x, y, w, hint, l, id, inputType);
		components.addElement(box);
		return box;
	}

	/**
	 * Focus is cleared as well, so mTextBox.focused never points at a control that is no longer in
	 * components.
	 */
	public void removeComponent(LangLa_Control c)
	{
		components.removeElement(c);
		if (mTextBox.focused == c)
		{
			mTextBox.focused = null;
		}
	}

	/**
	 * Ignored when p is not the current popup, so closing a stale popup cannot dismiss a newer
	 * one.
	 */
	public void closePopup(LangLa_Popup p)
	{
		if (popup == p)
		{
			popup = null;
		}
	}

	/** Translates to the list origin minus its scroll offset and clips to the list. */
	public void beginList(Graphics g, LangLa_ListView list)
	{
		// Closing an open list first keeps the saved translation from being overwritten by a
		// list's own, so a second beginList cannot lose the container origin.
		endList(g);
		savedX = g.translateX;
		savedY = g.translateY;
		g.setClip(list.cx, list.cy, list.width, list.height);
		// Example: a row list (direction 1) at cx 10, cy 40 scrolled by 25 px moves the origin by
		// (10, 15), so item 0 drawn at y 0 lands at 15, above the clip, and is cut off.
		g.translate(list.cx - (list.direction == 0 ? list.scrollOffset : 0), list.cy - (list.direction == 1 ? list.scrollOffset : 0));
		inList = true;
	}

	/** Back to the translation before beginList, unclipped; does nothing without it. */
	public void endList(Graphics g)
	{
		if (inList)
		{
			inList = false;
			g.clearClip();
			// translate is relative, so the difference returns the origin to exactly savedX,
			// savedY.
			g.translate(savedX - g.translateX, savedY - g.translateY);
		}
	}

	/** A framed box in the current translation (ids of the 9-slice images; drawn plain). */
	public void drawBox(Graphics g, int x, int y, int w, int h, int corner, int edge, int center)
	{
		g.setColor(0xE02A1F14);
		g.fillRect(x, y, w, h);
		g.setColor(0xFF8A6A3A);
		g.drawRect(x, y, w, h);
	}

	/** The touch zones of this container, filled by addTouchZones. */
	public Vector getControls()
	{
		Vector v = new Vector();
		addTouchZones(v);
		return v;
	}

	/** Adds a zone per visible, enabled control (id of the control, data = the control). */
	public void addTouchZones(Vector v)
	{
		for (int i = 0; i < components.size(); i++)
		{
			LangLa_Control c = (LangLa_Control) components.elementAt(i);
			// Hidden or disabled controls get no zone, so they cannot be tapped, although disabled
			// ones are still painted.
			if (!c.hidden && !c.disabled)
			{
				v.addElement(new LangLa_TouchZone(c.id, c.cx, c.cy, c.cx + c.width, c.cy + c.height, null, this, c));
			}
		}
	}

	/** A tapped text box takes the keyboard focus and opens the input dialog. */
	public void onInput(LangLa_TouchZone z, int x, int y)
	{
		if (z.data instanceof mTextBox)
		{
			((mTextBox) z.data).open();
		}
	}

	public void onEvent(int id, Object data, LangLa_Control c)
	{
	}

	public void onValue(int id, Object value)
	{
	}

	public void update()
	{
		for (int i = 0; i < components.size(); i++)
		{
			((LangLa_Control) components.elementAt(i)).update();
		}
	}

	/** Paints the visible controls of components over this container, whose origin is at absolute cx, cy. */
	public void paintControls(Graphics g)
	{
		int ox = g.translateX, oy = g.translateY;
		// Moves to this container's absolute origin whatever the current translation is.
		g.translate(cx - ox, cy - oy);
		for (int i = 0; i < components.size(); i++)
		{
			LangLa_Control c = (LangLa_Control) components.elementAt(i);
			if (!c.hidden)
			{
				c.paint(g);
			}
		}
		// Restores the caller's translation, so paintControls leaves g as it found it.
		g.translate(ox - g.translateX, oy - g.translateY);
	}

	/** s cut to fit w units in font f ("..." appended when cut). */
	public static String fit(BitmapFont f, String s, int w)
	{
		// Returns s itself when it already fits, and an empty string for null.
		if (s == null || f == null || mFont.width(f, s) <= w)
		{
			return s == null ? "" : s;
		}
		int n = s.length();
		// Example: if only the first 6 of 10 characters fit together with "..", n drops from 10 to
		// 6 and the result is those 6 characters then ".."; if even ".." alone is too wide, n
		// reaches 0 and ".." is returned anyway.
		while (n > 0 && mFont.width(f, s.substring(0, n) + "..") > w)
		{
			n--;
		}
		return s.substring(0, n) + "..";
	}
}
