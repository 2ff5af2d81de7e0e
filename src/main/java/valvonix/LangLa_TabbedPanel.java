/*
 * Keeps a horizontal strip of tab headers over a panel and swaps which controls are in components
 * when the tab changes. initTabs must run before paint, update, addItem or any tab call, because
 * it creates the grid and the per-tab arrays. Callers add controls per tab with addItem and then
 * call selectTab. A tap on the header strip (zone -9997) also ends in selectTab.
 */
package valvonix;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Tabbed panel. Each tab owns a list of controls, and only the selected tab's list sits in components.
 */
public abstract class LangLa_TabbedPanel extends LangLa_Panel
{

	public LangLa_TabModel tabModel;

	private LangLa_ListView tabGrid;

	private Vector[] tabItems;

	/**
	 * Font sizes keyed by label, inner width and zoom. Entries are never removed, so each key is
	 * measured once.
	 */
	private final Map<String, Float> fittedTabFonts = new HashMap<>();

	/**
	 * A gap subtracted from each tab's width for its icon and label; it also places the badge.
	 */
	public int labelPadding = 10;

	/**
	 * Both arrays have one flag per tab and are created by initTabs.
	 */
	public boolean[] badges;

	public boolean[] hidden;


	public LangLa_TabbedPanel(MainScreen screen)
	{
		this.screen = screen;
		// Leaves a 10 px margin on each side of the screen.
		setSize(DataCenter.gI().widthScreen - 20, DataCenter.gI().heightScreen - 20);
	}


	public void initTabs(LangLa_TabModel model, int tabH, int tabW, int maxVisible)
	{
		int visibleTabCount = model.names.length;
		if (visibleTabCount > maxVisible)
		{
			visibleTabCount = maxVisible;
		}
		this.tabModel = model;

		// Grid width covers at most maxVisible tabs, while its item count holds every tab.
		this.tabGrid = new LangLa_ListView((byte) 0, 20, 3, tabW * visibleTabCount, 25, tabW, model.names.length);
		this.tabItems = new Vector[model.names.length];
		this.badges = new boolean[model.names.length];
		this.hidden = new boolean[model.names.length];
		for (int i = 0; i < this.tabItems.length; i++)
		{
			this.tabItems[i] = new Vector();
		}
	}

	public int getLastIndex()
	{
		return this.tabModel.names.length - 1;
	}

	/**
	 * componentId is the tab index; a value past the tab count throws.
	 */
	public void addItem(LangLa_Control item, int componentId)
	{
		this.tabItems[componentId].addElement(item);
	}

	@Override
	public void update()
	{
		this.tabGrid.update();
	}

	private void drawTab(Graphics g, int x, int width, int bg, String label, boolean active)
	{
		Binary2.drawIcon(g, bg, 0, x, 3, width - labelPadding, 19);
		// shrink the label font until it fits the tab, cached per label, width and zoom
		String fontKey = label + "\n" + (width - labelPadding - 8) + ":" + DataCenter.gI().zoomLevel;
		Float fontSize = fittedTabFonts.get(fontKey);
		if (fontSize == null)
		{
			GlyphLayout layout = new GlyphLayout(Graphics.font(23f), label);
			// The label is measured at size 23 and compared with the inner width scaled by zoom.
			float maxWidth = (width - labelPadding - 8) * DataCenter.gI().zoomLevel;
			// Example: a label 200 wide at size 23, with 100 available, gives 23 * 100 / 200 =
			// 11.5, which is raised to the floor of 12.
			fontSize = (layout.width > maxWidth && layout.width > 0) ? Math.max(12f, 23f * maxWidth / layout.width) : 23f;
			fittedTabFonts.put(fontKey, fontSize);
		}
		BitmapFont tabFont = Graphics.font(fontSize);
		if (active)
		{
			mFont.drawString(tabFont, g, label, x + (width - labelPadding) / 2 + 1, 12, 2, -2560, 0);
		}
		else
		{
			mFont.drawString(tabFont, g, label, x + (width - labelPadding) / 2, 11, 2, -2560, 0);
		}
	}

	@Override
	public void paint(Graphics g)
	{
		paintFrame(g, cx, cy, width, height, "", (byte) 20, closeButton);

		beginList(g, this.tabGrid);
		for (int i = 0; i < this.tabModel.names.length; i++)
		{
			// Hidden tabs keep their slot, so later tabs do not shift left.
			if (!this.hidden[i])
			{
				if (i == this.tabModel.selected)
				{
					// Background 78 marks the selected tab. The pressed tab's label is drawn one
					// pixel lower and to the right.
					drawTab(g, i * this.tabGrid.itemSize, this.tabGrid.itemSize, 78, this.tabModel.names[i], i == this.tabGrid.pressedIndex);
				}
				else
				{
					drawTab(g, i * this.tabGrid.itemSize, this.tabGrid.itemSize, 76, this.tabModel.names[i], i == this.tabGrid.pressedIndex);
				}
				if (this.badges[i])
				{
					// Example: tab 1 with itemSize 80 and padding 10 puts the badge at x 2 * 80 -
					// 14 = 146.
					LangLa_Images.draw(g, 713, 0, (i + 1) * this.tabGrid.itemSize - labelPadding - 4, 2, 0);
				}
			}
		}
		endList(g);
	}

	@Override
	public Vector getControls()
	{
		Vector controls = new Vector();
		// The grid zone comes first, so MainScreen's find matches it before the parent's zones
		// where they overlap.
		controls.addElement(this.tabGrid.touchZone(-9997, this));
		super.addTouchZones(controls);
		return controls;
	}

	@Override
	public void onInput(LangLa_TouchZone evt, int x, int y)
	{
		// Exceptions from tab handling and from the parent handler are both swallowed.
		try
		{
			switch (evt.id)
			{
			case -9997: {
				// Pressing the already selected tab does nothing.
				if (evt.list.selectedIndex >= 0 && this.tabModel.selected != evt.list.selectedIndex)
				{
					if (this instanceof LangLa_GameMenu)
					{
						// For LangLa_GameMenu the chosen tab is also stored in GameSrc.
						GameSrc.gI().menuTab = (byte) evt.list.selectedIndex;
					}

					this.selectTab(evt.list.selectedIndex);
				}
				return;
			}
			default:
				super.onInput(evt, x, y);
				return;
			}
		}
		catch (Exception ex)
		{
		}

	}

	public int getSelectedTab()
	{
		return this.tabModel.selected;
	}

	public void selectTab(int id)
	{
		this.tabModel.selected = id;
		// Every tab's controls are removed before the selected ones are added. A control listed in
		// two tabs is therefore present when either is selected.
		for (int i = 0; i < this.tabItems.length; i++)
		{
			for (int j = 0; j < this.tabItems[i].size(); j++)
			{
				// removeElement drops the first occurrence only.
				this.components.removeElement(this.tabItems[i].elementAt(j));
			}
		}
		for (int i = 0; i < this.tabItems[this.tabModel.selected].size(); i++)
		{
			this.components.addElement(this.tabItems[this.tabModel.selected].elementAt(i));
		}
	}

	public Vector getTabItems(int id)
	{
		// Returns the live vector, so changes appear at the next selectTab.
		return this.tabItems[id];
	}

}
