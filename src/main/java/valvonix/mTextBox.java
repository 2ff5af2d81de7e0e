/*
 * Holds a length-limited string, edited one character at a time through keyTyped() and drawn by
 * paint(). Every change goes through setText(), which truncates to maxLength and then notifies the
 * owner, so programmatic changes are reported too. open() makes this box the single static focused
 * one, and paint() uses that focus for the frame colour, the hint and the caret.
 */
package valvonix;

/**
 * Single-line text box. A tap gives it the keyboard focus: typed characters go to the focused box. inputType follows J2ME TextField: 2 = digits only, flag 0x10000
 * = password (drawn masked). Each change is reported to the owner as onValue(id, text).
 */
public class mTextBox extends LangLa_Control
{
	/** The box that receives typed characters. */
	public static mTextBox focused;

	public String hint;

	public int maxLength = 64;

	public int inputType;

	private String text = "";

	public mTextBox(int x, int y, int w, String hint, LangLa_Listener owner, int id, int inputType)
	{
		this.cx = x;
		this.cy = y;
		this.hint = hint == null ? "" : hint;
		this.owner = owner;
		this.id = id;
		this.inputType = inputType;
		setSize(w, 22);
	}

	public String getText()
	{
		return text;
	}

	public void setText(String s)
	{
		s = s == null ? "" : s;
		// Longer text is cut to maxLength, e.g. 70 characters become the first 64.
		if (s.length() > maxLength)
		{
			s = s.substring(0, maxLength);
		}
		text = s;
		if (owner != null)
		{
			// The owner is notified even when the text did not change.
			owner.onValue(id, text);
		}
	}

	/** Backspace removes the last character; other printable characters are appended. */
	public void keyTyped(char c)
	{
		if (c == '\b')
		{
			if (text.length() > 0)
			{
				setText(text.substring(0, text.length() - 1));
			}
		}
		else if (c >= ' ' && c != 127 && text.length() < maxLength && ((inputType & 0xFFFF) != 2 || Character.isDigit(c)))
		{
			setText(text + c);
		}
	}

	/** Takes the keyboard focus (what a tap does). */
	public void open()
	{
		// Hidden or disabled boxes leave the current focus unchanged.
		if (hidden || disabled)
		{
			return;
		}
		focused = this;
	}

	@Override
	public void paint(Graphics g)
	{
		g.setColor(disabled ? 0xC0303030 : 0xE0101010);
		g.fillRect(cx, cy, width, height);
		g.setColor(focused == this ? 0xFFFFE080 : 0xFF8A6A3A);
		g.drawRect(cx, cy, width, height);
		String shown = text;
		// Password mode shows one asterisk per character.
		if ((inputType & 0x10000) != 0)
		{
			shown = "";
			for (int i = 0; i < text.length(); i++)
			{
				shown += '*';
			}
		}
		// The hint shows only while the box is empty and unfocused; a focused empty box shows just
		// the caret.
		if (shown.length() == 0 && focused != this)
		{
			mFont.drawString(mFont.regular, g, LangLa_Container.fit(mFont.regular, hint, width - 8), cx + 4, cy + height / 2, 0,
					0xFF909090, 0);
			return;
		}
		// the tail stays visible when the text is wider than the box
		while (shown.length() > 0 && mFont.width(mFont.regular, shown) > width - 10)
		{
			shown = shown.substring(1);
		}
		// The caret is on for 15 game ticks and off for the next 15.
		boolean caret = focused == this && (DataCenter.gI().gameTick / 15) % 2 == 0;
		mFont.drawString(mFont.regular, g, shown + (caret ? "|" : ""), cx + 4, cy + height / 2, 0, -1, 0);
	}
}
