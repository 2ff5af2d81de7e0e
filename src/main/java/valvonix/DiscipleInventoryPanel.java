/*
 * Shows the player's bag, Char.gI().arrItemBag, one page at a time in a grid sized to the screen.
 * One item can be chosen and its slot sent to the server in a type 3 disciple request. Refresh
 * re-clamps the page and recomputes which buttons are enabled; it runs after every change here and
 * is also called from outside when bag or disciple data arrive. Touch ids 6690, 6691, 6692 and
 * 6671 tie the buttons and grid to onInput.
 */
package valvonix;

import java.io.IOException;
import java.util.Vector;

class DiscipleInventoryPanel extends LangLa_Panel {
	private int page;
	private int selected = -1;
	private final int cols, rows;
	private final LangLa_Grid grid;
	private final LangLa_Button previous, next, equip;

	private int PageSize() {
		return cols * rows;
	}

	public DiscipleInventoryPanel(MainScreen screen) {
		this.screen = screen;
		panelType = 4;
		setSize(Math.min(276, DataCenter.gI().widthScreen - 16), Math.min(256, DataCenter.gI().heightScreen - 16));
		// 32-pixel cells are fitted inside the frame, clamped to 1 to 7 columns and 1 to 5 rows.
		// Example: width 276 gives 252/32 = 7, and height 256 gives 176/32 = 5.
		cols = Math.max(1, Math.min(7, (width - 24) / 32));
		rows = Math.max(1, Math.min(5, (height - 80) / 32));
		// The grid is centred horizontally. With 7 columns in 276 pixels, its x offset is
		// (276-224)/2 = 26.
		grid = new LangLa_Grid((byte) 1, (width - cols * 32) / 2, 43, cols * 32, rows * 32, 32,
				rows, cols);
		previous = addButton(12, height - 29, "<", this, 6690, 7);
		previous.setSize(40, 20);
		next = addButton(56, height - 29, ">", this, 6691, 7);
		next.setSize(40, 20);
		equip = addButton(width - 137, height - 29, "Mặc cho đệ tử", this, 6671, 7);
		equip.setSize(125, 20);
		Refresh();
	}

	public void Refresh() {
		Item[] bag = Char.gI().arrItemBag;
		// page is clamped to the last page. With 40 items and 35 per page, (39)/35 = 1, so pages
		// are 0 and 1. An empty bag gives (-1)/35 = 0 through truncating division.
		page = Math.max(0, Math.min(page, Math.max(0, (bag.length - 1) / PageSize())));
		previous.setDisabled(page == 0);
		// Next is disabled when the following page would start at or past the end of the bag.
		next.setDisabled((page + 1) * PageSize() >= bag.length);
		// Equip is enabled only when selected points at a non-null item whose isTypeTrangBi is
		// true.
		equip.setDisabled(selected < 0 || selected >= bag.length || bag[selected] == null
				|| !bag[selected].isTypeTrangBi());
		// Any open tooltip is closed, so it cannot keep showing an item that has changed.
		if (popup != null) {
			closePopup(popup);
		}
	}

	@Override
	public void update() {
		grid.update();
	}

	@Override
	public Vector getControls() {
		Vector hits = super.getControls();
		hits.addElement(grid.touchZone(6692, this));
		return hits;
	}

	@Override
	public void paint(Graphics g) {
		paintFrame(g, cx, cy, width, height, "Hành trang - Đệ tử", (byte) 2, closeButton);
		drawBox(g, 8, 34, width - 16, height - 70, 61, 55, 56);
		Item[] bag = Char.gI().arrItemBag;
		for (int i = 0; i < PageSize(); i++) {
			int index = page * PageSize() + i;
			if (index < bag.length) {
				Slots.draw(g, grid.cx + i % cols * 32, grid.cy + i / cols * 32, bag[index],
						index == selected);
			}
		}
		// The page count uses ceiling division with a minimum of 1. For example, 40 items at 35
		// per page gives 2.
		mFont.drawString(mFont.regular, g, page + 1 + "/"
				+ Math.max(1, (bag.length + PageSize() - 1) / PageSize()), width / 2, height - 43,
				2, -1, 0);
	}

	@Override
	public void onEvent(int event, Object data, LangLa_Control widget) {
	}

	@Override
	public void onValue(int event, Object value) {
	}

	@Override
	public void onInput(LangLa_TouchZone trigger, int x, int y) {
		try {
			if (trigger.id == LangLa_Popup.CLOSE_ID) {
				if (popup != null) {
					closePopup(popup);
				}
			} else if (trigger.id == 6690 || trigger.id == 6691) {
				// The page may step out of range here, because Refresh clamps it straight after.
				// The selection is cleared because it was tied to the old page.
				page += trigger.id == 6690 ? -1 : 1;
				selected = -1;
				Refresh();
			} else if (trigger.id == 6692) {
				// The grid index is turned into a bag index. Refresh runs before the tooltip
				// opens, because Refresh closes any popup.
				selected = page * PageSize() + trigger.list.selectedIndex;
				Refresh();
				Item[] bag = Char.gI().arrItemBag;
				if (selected >= 0 && selected < bag.length && bag[selected] != null) {
					popup = Slots.tooltip(this, width / 2, 63, 32, bag[selected]);
				}
			} else if (trigger.id == 6671 && selected >= 0) {
				// Only a request is sent. The bag itself is not changed here.
				Message request = DiscipleClient.Request(3);
				request.writeShort(selected);
				request.send();
			} else {
				super.onInput(trigger, x, y);
			}
		} catch (IOException error) {
			// An IOException from writing the request is only logged, and the panel stays as it
			// was.
			Utlis.println(error);
		}
	}
}
