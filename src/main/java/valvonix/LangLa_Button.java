/*
 * A clickable control drawn as a framed box. Hotbar drawing gets the first chance; otherwise its
 * icon and a label fitted to its width are drawn. Styles 57, 58 and 59 change its default size and
 * supply +, - or arrow labels when the text is empty.
 */
package valvonix;

/**
 * A button: a framed rectangle with its label, or its icon (client icon id) when set. Hotbar
 * buttons of GameSrc are drawn by SkillEffects.DrawHotbar. rotation -360 mirrors the arrow of
 * style 59.
 */
public class LangLa_Button extends LangLa_Control
{
	public String text;

	public short icon;

	public int transform;

	public int rotation;

	public int style;

	public LangLa_Button(int x, int y, String text, LangLa_Listener owner, int id, int style)
	{
		this.cx = x;
		this.cy = y;
		// Null text becomes empty so the width and label code never meet null.
		this.text = text == null ? "" : text;
		this.owner = owner;
		this.id = id;
		this.style = style;
		if (style == 59)
		{
			setSize(20, 20);
		}
		else
		{
			// Width grows 7 per character plus 16, with a minimum of 40: "Menu" gives 44. Styles
			// 57 and 58 are 16 high, the rest 20.
			setSize(Math.max(40, this.text.length() * 7 + 16), style == 57 || style == 58 ? 16 : 20);
		}
	}

	@Override
	public void paint(Graphics g)
	{
		g.translate(cx, cy);
		// The finally block undoes the translation even if drawing throws, so later controls are
		// not offset.
		try
		{
			g.setColor(disabled ? 0xC0303030 : 0xE05A3A18);
			g.fillRect(0, 0, width, height);
			g.setColor(disabled ? 0xFF707070 : 0xFFD8B060);
			g.drawRect(0, 0, width, height);
			// DrawHotbar returning true means it drew the button, and the plain icon is skipped.
			if (!SkillEffects.DrawHotbar(g, this) && icon > 0)
			{
				LangLa_Images.draw(g, icon, transform, width / 2, height / 2, 3);
			}
			String label = text;
			if (style == 59 && label.length() == 0)
			{
				label = rotation == -360 ? "<" : ">";
			}
			else if (style == 57 && label.length() == 0)
			{
				label = "+";
			}
			else if (style == 58 && label.length() == 0)
			{
				label = "-";
			}
			if (label.length() > 0)
			{
				// The label is cut to fit inside the 2-px side margins and centred on the button.
				mFont.drawString(mFont.regular, g, LangLa_Container.fit(mFont.regular, label, width - 4), width / 2, height / 2,
						2, disabled ? 0xFF909090 : -1, 0);
			}
		}
		finally
		{
			g.translate(-cx, -cy);
		}
	}
}
