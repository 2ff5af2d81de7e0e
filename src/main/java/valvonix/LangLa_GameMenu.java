/*
 * Builds the in-game menu as three tabs of equally sized buttons and routes their taps by id
 * range. The constructor fills each tab through put and keeps only active learned skills in
 * skills, so a button id SKILL + n maps back to skills[n]. onInput tries act first and passes ids
 * that act does not claim, such as tab switches, to the tabbed panel. The reset confirmation comes
 * back through onValue.
 */
package valvonix;

import java.io.IOException;
import java.util.Vector;

/**
 * The in-game menu: functions (disciple, crafting, supply purchase), the skill-slot panel of an
 * active learned skill, and the quick settings. It reopens on the tab kept in GameSrc.menuTab.
 */
public class LangLa_GameMenu extends LangLa_TabbedPanel {
	private static final String[] TABS = {"Chức năng", "Chiêu thức", "Cài đặt"};
	/**
	 * act decodes ids by range, so each block must leave room for its entries: SUPPLY takes two
	 * ids, MODE two, FPS two and ZOOM four, ending just before RESET.
	 */
	private static final int DISCIPLE = 7101, CRAFT = 7102, SUPPLY = 7103, SKILL = 7200, MODE = 7301, FPS = 7303,
			ZOOM = 7305, RESET = 7309, RESET_OK = 7310;
	/** Supplies bought from the menu: {func of -64, item template type}, HP then MP potions. */
	private static final int[][] SUPPLIES = {{0, 20}, {1, 21}};
	private static final int[][] MODES = {{800, 480}, {1024, 600}};
	private static final int[] RATES = {30, 60};
	/**
	 * Buttons placed so far per tab; put uses the count as the next slot index.
	 */
	private final int[] count = new int[TABS.length];
	private final Vector skills = new Vector();

	public LangLa_GameMenu(MainScreen screen) {
		super(screen);
		// Tab width is (width - 40) / 3, capped at 100; for example a 280-wide panel gives 80.
		initTabs(new LangLa_TabModel(7000, TABS), 25, Math.min(100, (width - 40) / TABS.length), TABS.length);
		put(0, "Đệ tử", DISCIPLE);
		put(0, "Chế tạo", CRAFT);
		put(0, "Mua bình HP", SUPPLY);
		put(0, "Mua bình MP", SUPPLY + 1);
		for (Object o : GameSrc.gI().learnedSkills) {
			Skill s = (Skill) o;
			if (!s.isActive()) continue;
			put(1, s.getSkillTemplate().name, SKILL + skills.size());
			skills.addElement(s);
		}
		for (int i = 0; i < MODES.length; i++) put(2, MODES[i][0] + "x" + MODES[i][1], MODE + i);
		for (int i = 0; i < RATES.length; i++) put(2, "FPS " + RATES[i], FPS + i);
		for (int i = 1; i <= 4; i++) put(2, "Zoom " + i, ZOOM + i - 1);
		put(2, "Xóa dữ liệu", RESET);
		// The saved tab is clamped to 0..2, so a stale or negative GameSrc.menuTab still opens a
		// valid tab.
		selectTab(Math.max(0, Math.min(TABS.length - 1, GameSrc.gI().menuTab)));
	}

	/**
	 * Adds a button to a tab, flowing left to right in rows; at least three columns, so that the
	 * nine settings still fit the small panel of zoom 4.
	 */
	private void put(int tab, String label, int id) {
		// Example: width 300 gives pitch min(104, 96) = 96 and 290 / 96 = 3 columns; the fifth
		// button (i 4) goes to column 1, row 1, at x 106, y 66.
		int pitch = Math.min(104, (width - 12) / 3), cols = Math.max(1, (width - 10) / pitch), i = count[tab]++;
		LangLa_Button b = addButton(10 + i % cols * pitch, 38 + i / cols * 28, label, this, id, 7);
		b.setSize(pitch - 4, 22);
		addItem(b, tab);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// On the skill tab a hint line is drawn below the buttons, and it reads differently when
		// skills is empty.
		if (getSelectedTab() == 1)
			mFont.drawString(g, skills.isEmpty() ? "Chưa học chiêu chủ động nào." : "Chọn chiêu để gán ô.", width / 2,
					height - 14, 2, -1);
	}

	/** Handles a menu id; false when it is not one. */
	private boolean act(int id) throws IOException {
		if (id == DISCIPLE) screen.showPanel(new DisciplePanel(screen));
		else if (id == CRAFT) screen.showPanel(new LangLa_craft(screen));
		else if (id >= SUPPLY && id < SUPPLY + SUPPLIES.length) buy(SUPPLIES[id - SUPPLY][0], SUPPLIES[id - SUPPLY][1]);
		else if (id >= SKILL && id < SKILL + skills.size())
			screen.showPanel(new SkillSlotPanel(screen, ((Skill) skills.elementAt(id - SKILL)).idTemplate));
		else if (id >= MODE && id < MODE + MODES.length) {
			// The panel is closed before the screen mode changes, and the same order is kept for
			// zoom.
			close();
			QuickClientSettings.setScreenMode(MODES[id - MODE][0], MODES[id - MODE][1]);
		} else if (id >= FPS && id < FPS + RATES.length) QuickClientSettings.setFps(RATES[id - FPS]);
		else if (id >= ZOOM && id < ZOOM + 4) {
			close();
			QuickClientSettings.setZoom(id - ZOOM + 1);
		} else if (id == RESET) screen.confirm("Xóa dữ liệu đã lưu và thoát game?", "Đồng ý", RESET_OK, -1, this);
		else return false;
		return true;
	}

	/** Buys the best supply of the type for the player's level (-64). */
	private void buy(int func, int type) throws IOException {
		// find returns a negative id when no item of the type suits the level; the player then
		// gets a message and no request is built.
		int level = Char.gI().level(), id = SupplyPurchase.find(type, level);
		if (id < 0) {
			screen.showMessage("Không có vật phẩm phù hợp cấp " + level + ".", -65536);
			return;
		}
		ItemTemplate t = DataCenter.gI().ItemTemplate[id];
		// Stackable items (isXepChong) are requested ten at a time, others one at a time; a null
		// message means no request could be built.
		Message m = SupplyPurchase.request(func, id, t.isXepChong ? 10 : 1);
		if (m == null) {
			screen.showMessage("Máy chủ không hỗ trợ mua nhanh.", -65536);
			return;
		}
		m.send();
		screen.showMessage("Đã gửi yêu cầu mua " + t.name + ".", -2560);
	}

	@Override
	public void onInput(LangLa_TouchZone zone, int x, int y) {
		try {
			// An IOException from sending is logged and the tap is consumed, so it never reaches
			// the tabbed panel.
			if (act(zone.id)) return;
		} catch (IOException e) {
			Utlis.println(e);
			return;
		}
		super.onInput(zone, x, y);
	}

	/** The OK of the reset dialog (MainScreen.confirm). */
	@Override
	public void onValue(int id, Object value) {
		// Only RESET_OK is acted on; every other id is ignored.
		if (id == RESET_OK) QuickClientSettings.resetGame();
	}
}
