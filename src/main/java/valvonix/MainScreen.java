/*
 * Owns one screen's frame loop and pointer routing. render updates and paints in fixed layers,
 * resets the Graphics translation between them, and logs runtime errors so a failing layer does
 * not stop the rest. pointerDown, pointerDragged and pointerUp form one gesture: down picks the
 * list under the finger, moves past a small threshold scroll it, and an up without movement
 * becomes a tap routed by tap(). Panels form a stack: showPanel pushes the current one onto
 * covered, and closePanel pops it back.
 */
package valvonix;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * A full screen: paints itself, then its controls, the active panel with its popup, its own popup
 * (dialogs), the waiting indicator and the message line. Pointer input arrives in UI units; a tap
 * (down and up without dragging) goes to the first layer that takes it: the screen popup (modal),
 * the active panel (modal: popup, then its getControls()), the screen's controls (buttons report
 * owner.onEvent(id, null, button)), then the screen's getControls() (onInput). A drag scrolls the
 * list whose zone is under the finger.
 */
public class MainScreen extends LangLa_Container
{
	/**
	 * The cap on covered; past it the oldest covered panel is dropped.
	 */
	private static final int MAX_PANELS = 8;

	public LangLa_Panel activePanel;

	/** Panels covered by the active one, shown again when it closes. */
	private final Vector covered = new Vector();

	private String message;

	private int messageColor;

	private long messageUntil;

	private boolean waiting;

	private long waitingSince;

	/**
	 * Makes the fade-in and onShow run once, on the first render.
	 */
	private boolean shown;

	/**
	 * The gesture state set by pointerDown and read by pointerDragged and pointerUp.
	 */
	private boolean down, moved;

	private int downX, downY, lastX, lastY;

	private LangLa_ListView pressList;

	/**
	 * The absolute origin of pressList, so later pointer positions reach it in list coordinates.
	 */
	private int pressX, pressY;

	public MainScreen()
	{
		width = DataCenter.gI().widthScreen;
		height = DataCenter.gI().heightScreen;
	}

	/** Hook: the screen is about to be drawn for the first time. */
	public void onShow()
	{
	}

	/** Hook: key handling, once per frame before render (KeyState). */
	public void updateKey()
	{
	}

	/** Back / Escape: closes the dialog, else the active panel. */
	public void onBack()
	{
		if (popup != null)
		{
			popup = null;
		}
		else if (activePanel != null)
		{
			activePanel.close();
		}
	}

	@Override
	public void setSize(int w, int h)
	{
		width = w;
		height = h;
		if (activePanel != null)
		{
			activePanel.setSize(activePanel.width, activePanel.height);
		}
		for (int i = 0; i < covered.size(); i++)
		{
			LangLa_Panel p = (LangLa_Panel) covered.elementAt(i);
			p.setSize(p.width, p.height);
		}
	}

	/** Shows p over the screen; the panel it covers comes back when p closes. */
	public void showPanel(LangLa_Panel p)
	{
		if (p == null || p == activePanel)
		{
			return;
		}
		// A panel shown again leaves the stack, so it cannot also sit beneath itself.
		covered.removeElement(p);
		if (activePanel != null)
		{
			covered.addElement(activePanel);
			if (covered.size() > MAX_PANELS)
			{
				// Example: a ninth covered panel pushes out the one at index 0.
				covered.removeElementAt(0);
			}
		}
		activePanel = p;
	}

	/** The active panel closed: show the one it covered, if any. */
	void closePanel()
	{
		// Last covered, first shown.
		activePanel = covered.isEmpty() ? null : (LangLa_Panel) covered.remove(covered.size() - 1);
	}

	/** Shows the waiting indicator until the next message (or 15 s). */
	public void showWaiting()
	{
		waiting = true;
		waitingSince = System.currentTimeMillis();
	}

	public void endWaiting()
	{
		waiting = false;
	}

	/** Shows text on the message line for about 3 s, and ends the waiting indicator. */
	public void showMessage(String text, int argb)
	{
		message = text;
		messageColor = argb;
		messageUntil = System.currentTimeMillis() + 3000;
		waiting = false;
	}

	/**
	 * A dialog with msg and two buttons: OK sends onValue(okId, popup) to l, the other closes it
	 * and sends cancelId unless it is -1.
	 */
	public void confirm(String msg, String okLabel, int okId, int cancelId, LangLa_Listener l)
	{
		LangLa_Popup p = new LangLa_Popup("", null, msg, Math.min(280, width - 20), l);
		p.items.addElement(new LangLa_Button(0, 0, okLabel, l, okId, 7));
		// tapPopup skips onValue for id -1, so a cancelId of -1 only closes the box.
		p.items.addElement(new LangLa_Button(0, 0, Caption.cancelLabel, l, cancelId, 7));
		p.centreIn(width, height);
		popup = p;
	}

	/** A modal box titled title, over everything; callers may add command buttons to items. */
	public LangLa_Popup showScreen(String title)
	{
		LangLa_Popup p = new LangLa_Popup(title, null, null, Math.min(260, width - 20), null);
		p.centreIn(width, height);
		popup = p;
		return p;
	}

	/** The strip behind a list at (x, y), symmetric on the screen; leaves g translated to (x, y). */
	public void paintPanel(Graphics g, int x, int y)
	{
		g.setColor(0x90000000);
		// Example: x 10 on an 800 wide screen gives a 780 wide strip, centred.
		g.fillRect(x, y, width - 2 * x, height - y);
		g.setColor(0xFF8A6A3A);
		g.fillRect(x, y, width - 2 * x, 1);
		g.translate(x, y);
	}

	private static void reset(Graphics g)
	{
		// Translating by the negated current offset returns the origin to (0, 0).
		g.translate(-g.translateX, -g.translateY);
	}

	/** One frame: update and paint the screen, the panel and the layers above them. */
	public void render(Graphics g)
	{
		LangLa_Overlay.instance().g = g;
		if (!shown)
		{
			shown = true;
			LangLa_Overlay.instance().fadeIn();
			onShow();
		}
		try
		{
			update();
			reset(g);
			paint(g);
		}
		catch (RuntimeException e)
		{
			Utlis.println(e);
		}
		// Runs even when paint threw, after the exception was logged.
		endList(g);
		reset(g);
		try
		{
			paintControls(g);
		}
		catch (RuntimeException e)
		{
			Utlis.println(e);
		}
		reset(g);
		// A local copy, so this block uses one panel even if its update closes it.
		LangLa_Panel p = activePanel;
		if (p != null)
		{
			g.setColor(0x80000000);
			g.fillRect(0, 0, width, height);
			try
			{
				p.update();
				p.paint(g);
			}
			catch (RuntimeException e)
			{
				Utlis.println(e);
			}
			p.endList(g);
			reset(g);
			try
			{
				p.paintControls(g);
				if (p.popup != null)
				{
					// The panel's popup has panel-relative coordinates, so the origin moves to the
					// panel.
					g.translate(p.cx, p.cy);
					p.popup.paint(g);
				}
			}
			catch (RuntimeException e)
			{
				Utlis.println(e);
			}
			reset(g);
		}
		if (popup != null)
		{
			g.setColor(0x60000000);
			g.fillRect(0, 0, width, height);
			popup.paint(g);
		}
		if (waiting && System.currentTimeMillis() - waitingSince > 15000)
		{
			waiting = false;
		}
		if (waiting)
		{
			// Shows 0 to 3 dots, one step every 400 ms. Example: at 1000 ms, 1000 / 400 % 4 = 2
			// gives "..".
			String dots = "...".substring(0, (int) (System.currentTimeMillis() / 400 % 4));
			// Measured with all three dots so the box keeps its width as the dots change; never
			// under 120.
			int w = Math.max(120, mFont.width(mFont.regular, Caption.waitingText + "...") + 20);
			g.setColor(0xE0000000);
			g.fillRect((width - w) / 2, height / 2 - 14, w, 28);
			g.setColor(0xFFD8B060);
			g.drawRect((width - w) / 2, height / 2 - 14, w, 28);
			mFont.drawString(mFont.regular, g, Caption.waitingText + dots, width / 2, height / 2, 2, -1, 0);
		}
		if (message != null && System.currentTimeMillis() < messageUntil)
		{
			String[] lines = mFont.wrapText(mFont.regular, message, width - 40);
			g.setColor(0xD0000000);
			// 16 px per line plus 8 px padding.
			g.fillRect(10, 6, width - 20, lines.length * 16 + 8);
			for (int i = 0; i < lines.length; i++)
			{
				mFont.drawString(mFont.regular, g, lines[i], width / 2, 14 + i * 16, 2, messageColor, -16777216);
			}
		}
		LangLa_ClickRipple.gI().paint(g);
	}

	private static LangLa_TouchZone find(Vector zones, int x, int y)
	{
		for (int i = 0; i < zones.size(); i++)
		{
			LangLa_TouchZone z = (LangLa_TouchZone) zones.elementAt(i);
			if (z != null && z.contains(x, y))
			{
				return z;
			}
		}
		return null;
	}

	/** The visible, enabled control of components at (x, y), topmost first. */
	private LangLa_Control controlAt(int x, int y)
	{
		// Scans from the end, so the control added last wins where controls overlap.
		for (int i = components.size() - 1; i >= 0; i--)
		{
			LangLa_Control c = (LangLa_Control) components.elementAt(i);
			if (!c.hidden && !c.disabled && c.contains(x, y))
			{
				return c;
			}
		}
		return null;
	}

	public void pointerDown(int x, int y)
	{
		down = true;
		moved = false;
		downX = lastX = x;
		downY = lastY = y;
		pressList = null;
		LangLa_ClickRipple.gI().x = x;
		LangLa_ClickRipple.gI().y = y;
		if (popup != null)
		{
			// While the screen popup is open, no list is pressed, since taps go to the popup.
			return;
		}
		LangLa_Panel p = activePanel;
		int ox = 0, oy = 0;
		Vector zones;
		if (p != null)
		{
			ox = p.cx;
			oy = p.cy;
			if (p.popup != null && p.popup.contains(x - ox, y - oy))
			{
				return;
			}
			zones = p.getControls();
		}
		else
		{
			// A control under the finger takes the tap, so no list is pressed beneath it.
			if (controlAt(x, y) != null)
			{
				return;
			}
			zones = getControls();
		}
		LangLa_TouchZone z = find(zones, x - ox, y - oy);
		if (z != null && z.list != null)
		{
			pressList = z.list;
			pressX = ox + pressList.cx;
			// Example: a panel at (100, 50) and a list at (20, 10) give the origin (120, 60), so a
			// press at (130, 70) reaches the list as (10, 10).
			pressY = oy + pressList.cy;
			pressList.onPress(x - pressX, y - pressY);
		}
	}

	public void pointerDragged(int x, int y)
	{
		if (!down)
		{
			return;
		}
		// Only a move of more than 6 px on either axis counts as a drag; smaller jitter still ends
		// as a tap.
		if (Math.abs(x - downX) > 6 || Math.abs(y - downY) > 6)
		{
			moved = true;
		}
		if (moved && pressList != null)
		{
			// Each drag passes the change since the last event, not since the press.
			pressList.drag(x - lastX, y - lastY);
		}
		lastX = x;
		lastY = y;
	}

	public void pointerUp(int x, int y)
	{
		if (!down)
		{
			return;
		}
		down = false;
		if (pressList != null)
		{
			// The list gets its release whether or not the gesture turns out to be a tap.
			pressList.onRelease(x - pressX, y - pressY);
			pressList = null;
		}
		if (!moved)
		{
			tap(x, y);
		}
	}

	private void tap(int x, int y)
	{
		// Focus is cleared on every tap; a tapped text box opens again below.
		mTextBox.focused = null;
		if (popup != null)
		{
			tapPopup(this, popup, x, y);
			return;
		}
		LangLa_Panel p = activePanel;
		if (p != null)
		{
			int rx = x - p.cx, ry = y - p.cy;
			// A tap outside the panel's popup goes on to the panel's own zones.
			if (p.popup != null && p.popup.contains(rx, ry))
			{
				tapPopup(p, p.popup, rx, ry);
				return;
			}
			LangLa_TouchZone z = find(p.getControls(), rx, ry);
			if (z != null)
			{
				(z.listener != null ? z.listener : p).onInput(z, rx, ry);
			}
			// While a panel is open, the screen's own controls and zones never receive taps.
			return;
		}
		LangLa_Control c = controlAt(x, y);
		if (c instanceof mTextBox)
		{
			((mTextBox) c).open();
			return;
		}
		if (c != null)
		{
			(c.owner != null ? c.owner : this).onEvent(c.id, null, c);
			return;
		}
		LangLa_TouchZone z = find(getControls(), x, y);
		if (z != null)
		{
			(z.listener != null ? z.listener : this).onInput(z, x, y);
		}
	}

	/**
	 * A button closes the popup and reports onValue; a tap on a box without buttons reports zone
	 * 100 (close) to its listener; a tap outside a box with buttons dismisses it.
	 */
	private static void tapPopup(LangLa_Container c, LangLa_Popup pp, int x, int y)
	{
		LangLa_Button b = pp.buttonAt(x, y);
		if (b != null)
		{
			// The popup is closed before its owner hears of the button.
			c.closePopup(pp);
			if (b.id != -1 && b.owner != null)
			{
				b.owner.onValue(b.id, pp);
			}
		}
		else if (pp.contains(x, y))
		{
			// In a box with buttons, a tap that misses them does nothing.
			if (pp.items.isEmpty() && pp.listener != null)
			{
				pp.listener.onInput(new LangLa_TouchZone(LangLa_Popup.CLOSE_ID, pp.cx, pp.cy, pp.cx + pp.width, pp.cy + pp.height,
						null, pp.listener, pp), x, y);
			}
		}
		else if (!pp.items.isEmpty())
		{
			// A tap outside dismisses only a box that has buttons; a box without buttons stays.
			c.closePopup(pp);
		}
	}
}
