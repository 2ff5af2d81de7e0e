/*
 * Draws inventory cells and builds the item-information popup. Every draw overload ends in the
 * sized version, which paints the background and frame, then either the item's icon (or its name
 * fitted to the cell when the icon is missing or too small) and its amount, or the grey label of
 * an empty slot. tooltip() combines name() and info() into a LangLa_Popup placed within the panel.
 */
package valvonix;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.tgame.model.Caption;

/**
 * Item slots: a 32-px cell with the item icon (or the start of its name when the icon is missing),
 * its amount, a highlight when selected and the slot label when empty; and the item info popup.
 */
public final class Slots
{
	private Slots()
	{
	}

	public static void draw(Graphics g, int x, int y, Item item, boolean sel)
	{
		draw(g, x, y, 32, item, sel, null);
	}

	public static void draw(Graphics g, int x, int y, Item item, boolean sel, String label)
	{
		draw(g, x, y, 32, item, sel, label);
	}

	/** A cell of size x size at (x, y); the frame leaves 2 px to the next cell. */
	public static void draw(Graphics g, int x, int y, int size, Item item, boolean sel, String label)
	{
		// The drawn square is two pixels smaller than the cell, so a 32-pixel cell draws 30 by 30
		// and neighbouring cells keep a gap.
		int s = size - 2;
		g.setColor(0xFF1C140C);
		g.fillRect(x, y, s, s);
		g.setColor(sel ? 0xFFFFE080 : 0xFF8A6A3A);
		g.drawRect(x, y, s, s);
		if (sel)
		{
			g.drawRect(x + 1, y + 1, s - 2, s - 2);
		}
		if (item != null)
		{
			ItemTemplate t = item.getItemTemplate();
			mImage icon = t == null ? null : LangLa_ImageCache.get(t.idIcon);
			// An icon of one pixel or less in either dimension counts as missing, so the name is
			// drawn instead.
			if (icon != null && icon.width > 1 && icon.height > 1)
			{
				LangLa_Images.draw(g, t.idIcon, 0, x + s / 2, y + s / 2, 3);
			}
			else
			{
				mFont.drawString(mFont.regular, g, LangLa_Container.fit(mFont.regular, name(item), s - 2), x + s / 2, y + s / 2 - 4, 2,
						-1, 0);
			}
			if (item.getAmount() > 1)
			{
				// A long amount (12000) takes a smaller font, so the cell does not cut its first digits.
				String amount = String.valueOf(item.getAmount());
				// Uses the size-9 font when the amount is wider than the inner width, e.g. s - 2 =
				// 28 units for a 32-pixel cell.
				BitmapFont f = mFont.width(mFont.regular, amount) > s - 2 ? Graphics.font(9) : mFont.regular;
				mFont.drawString(f, g, amount, x + s - 1, y + s - 6, 1, -2560, -16777216);
			}
		}
		else if (label != null && label.length() > 0)
		{
			mFont.drawString(mFont.regular, g, LangLa_Container.fit(mFont.regular, label, s - 2), x + s / 2, y + s / 2, 2, 0xFF808080, 0);
		}
	}

	/** The item info popup with its top centre at (x, y) of the panel; size is the icon cell. */
	public static LangLa_Popup tooltip(LangLa_Panel panel, int x, int y, int size, Item item)
	{
		if (item == null)
		{
			return null;
		}
		// The popup is at most 240 units wide and never wider than the panel minus 16.
		LangLa_Popup p = new LangLa_Popup(name(item), item, info(item), Math.min(240, panel.width - 16), panel);
		p.itemSize = size;
		p.placeAt(x, y, panel.width, panel.height);
		return p;
	}

	/** The item info popup placed below the tapped target. */
	public static LangLa_Popup tooltip(LangLa_TouchZone target, LangLa_Panel panel, Item item)
	{
		// Centred under the target with a 4-unit gap and a 32-unit icon cell.
		return tooltip(panel, (target.x1 + target.x2) / 2, target.y2 + 4, 32, item);
	}

	private static String name(Item item)
	{
		ItemTemplate t = item.getItemTemplate();
		// Falls back to '#' and the item id when there is no template or name, so the title is
		// never null.
		return t != null && t.name != null ? t.name : "#" + item.id;
	}

	private static String info(Item item)
	{
		ItemTemplate t = item.getItemTemplate();
		StringBuilder sb = new StringBuilder();
		if (t != null && t.detail != null && t.detail.length() > 0)
		{
			sb.append(t.detail).append('\n');
		}
		// The amount line is always present; description, level, lock and expiry lines are added
		// only when they apply.
		sb.append(Caption.amountLabel).append(item.getAmount());
		if (t != null && t.levelNeed > 0)
		{
			sb.append('\n').append(Caption.levelPrefix).append(t.levelNeed);
		}
		if (item.isLock)
		{
			sb.append('\n').append(Caption.lockedLabel);
		}
		if (item.expiry > 0)
		{
			// Remaining whole minutes, split into hours and minutes: 125 minutes left shows 2h5m,
			// and a past expiry shows 0h0m.
			long left = (item.expiry - Utlis.time()) / 60000;
			sb.append('\n').append(Caption.expiryLabel).append(Math.max(0, left / 60)).append("h").append(Math.max(0, left % 60)).append("m");
		}
		return sb.toString();
	}
}
