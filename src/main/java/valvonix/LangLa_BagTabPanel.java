/*
 * Base for tabbed panels whose last tab is a bag picker. The subclass fills bagItems in
 * refreshItems; update sizes the grid to that array and paint draws it, while getControls and
 * onInput route taps to it only while the last tab is showing. A tap on an item hands it to the
 * crafting slot through put.
 */
package valvonix;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Tabbed panel whose last tab shows a filtered bag (bagItems, rebuilt by refreshItems). Tapping an item
 * there puts it in the crafting panel's selected slot, taking it out of the bag and going back to
 * tab 0; the last tab's button (id 0) and closing the panel give held items back (returnItems).
 */
public abstract class LangLa_BagTabPanel extends LangLa_TabbedPanel
{
	/** Touch-zone id of the bag grid. */
	private static final int BAG_ID = 2100;

	private static final int COLS_MAX = 8;

	/** The filtered bag; matching items are packed at the front, the rest is null. */
	public Item[] bagItems = new Item[0];

	private final LangLa_Grid bagGrid;

	private final int cols;

	public LangLa_BagTabPanel(MainScreen screen, String[] tabNames)
	{
		super(screen);
		// Tabs are at most 150 wide and share width - 40. With width 400 and three tabs each is
		// 120, and 360 / 120 = 3 fit per row.
		int tabW = Math.min(150, (width - 40) / Math.max(1, tabNames.length));
		initTabs(new LangLa_TabModel(-9997, tabNames), 25, tabW, Math.max(1, (width - 40) / Math.max(1, tabW)));
		// Columns of 32-px slots, capped at 8: width 400 gives (400 - 24) / 32 = 11, so 8 are
		// used.
		cols = Math.max(1, Math.min(COLS_MAX, (width - 24) / 32));
		int rows = Math.max(1, (height - contentTop() - 60) / 32);
		// The grid is centred: 8 columns at width 400 start at (400 - 256) / 2 = 72.
		bagGrid = new LangLa_Grid((byte) 1, (width - cols * 32) / 2, contentTop() + 8, cols * 32, rows * 32, 32, rows, cols);
		LangLa_Button back = addButton(width / 2 - 40, height - 30, Caption.returnLabel, this, 0, 7);
		back.setSize(80, 20);
		// The button belongs to the last tab's page only, so it shows only with the bag.
		addItem(back, getLastIndex());
		selectTab(0);
	}

	/** Rebuilds t from the bag. */
	public abstract void refreshItems();

	/** Gives held items back: closes the item popup and clears the bag selection. */
	public void returnItems()
	{
		popup = null;
		bagGrid.selectedIndex = -1;
	}

	@Override
	public void close()
	{
		returnItems();
		super.close();
	}

	private boolean onBagTab()
	{
		// Needs more than one tab; a single-tab panel never shows the bag.
		return getLastIndex() > 0 && getSelectedTab() == getLastIndex();
	}

	@Override
	public void update()
	{
		super.update();
		if (onBagTab())
		{
			// rows needed for every filtered item, so the grid scrolls over all of them
			bagGrid.itemCount = Math.max(1, (bagItems.length + cols - 1) / cols);
			bagGrid.update();
		}
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		if (!onBagTab())
		{
			return;
		}
		drawBox(g, bagGrid.cx - 4, bagGrid.cy - 4, bagGrid.width + 8, bagGrid.height + 8, 61, 55, 56);
		beginList(g, bagGrid);
		int shown = 0;
		for (int i = 0; i < bagItems.length; i++)
		{
			if (bagItems[i] != null)
			{
				shown++;
			}
			// Null entries still take a cell and are drawn empty; only rows inside the scrolled
			// view are drawn.
			if (bagGrid.isVisible(i / cols * 32))
			{
				Slots.draw(g, i % cols * 32, i / cols * 32, bagItems[i], i == bagGrid.selectedIndex);
			}
		}
		endList(g);
		// shown counts only non-null entries, so an array of all null still shows the empty-bag
		// text.
		if (shown == 0)
		{
			mFont.drawString(mFont.regular, g, Caption.noItems, width / 2, bagGrid.cy + 16, 2, -1, 0);
		}
	}

	@Override
	public Vector getControls()
	{
		Vector controls = super.getControls();
		if (onBagTab())
		{
			controls.addElement(bagGrid.touchZone(BAG_ID, this));
		}
		return controls;
	}

	@Override
	public void onInput(LangLa_TouchZone z, int x, int y)
	{
		super.onInput(z, x, y);
		if (!onBagTab())
		{
			return;
		}
		// The button with id 0 rebuilds the filtered bag.
		if (z.id == 0)
		{
			refreshItems();
		}
		else if (z.id == BAG_ID && z.list.selectedIndex >= 0 && z.list.selectedIndex < bagItems.length && bagItems[z.list.selectedIndex] != null)
		{
			put(bagItems[z.list.selectedIndex]);
		}
	}

	/** Puts a bag item in the selected input slot (its previous item goes back to the bag). */
	private void put(Item item)
	{
		if (!(this instanceof LangLa_craft))
		{
			return;
		}
		LangLa_craft craft = (LangLa_craft) this;
		// Any value other than 1 targets slot 0.
		int slot = craft.selectedSlot == 1 ? 1 : 0;
		Item old = craft.items[slot];
		if (old != null)
		{
			// The displaced item goes back to its own index in the array resetItemType returns.
			craft.resetItemType(old)[old.index] = old;
		}
		// The bag slot is emptied before refreshItems, so the picked item drops out of the
		// filtered list.
		Char.gI().arrItemBag[item.index] = null;
		item.TYPE_TEMP = 1;
		craft.items[slot] = item;
		craft.updatePreview();
		refreshItems();
		bagGrid.selectedIndex = -1;
		selectTab(0);
	}
}
