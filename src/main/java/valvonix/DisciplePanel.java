/*
 * Shows and edits the state held in DiscipleClient.Current across five tabs: equipment, potential
 * points, skills, training mode and beast skills. Refresh rebuilds this panel's buttons and the
 * equipment cell layout for the current tab. getControls adds touch zones for cells, slots and
 * list rows, and paint draws from the same state. onInput turns each numeric id into either a
 * local selection change followed by Refresh, or a DiscipleClient.Request message that is sent at
 * its end. Potential changes stay in a draft array until Apply, and PotentialReceived ends editing
 * once the server values match the draft.
 */
package valvonix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DisciplePanel extends LangLa_Panel {
	private static final String[] Titles = {
			"Nhân vật", "Tiềm năng", "Chiêu thức", "Rèn luyện", "Vĩ thú"};
	/**
	 * Every control this panel adds is recorded here, so Refresh can remove them from the
	 * inherited components before rebuilding; without this, old buttons would stay on screen
	 * alongside the new ones.
	 */
	private final List<LangLa_Control> controls = new ArrayList<LangLa_Control>();
	private final LangLa_TabBar tabs;
	private LangLa_ListView skills;
	private int tab;
	private int selectedSkill;
	/**
	 * -1 means no equipment slot is selected, which keeps the unequip button disabled.
	 */
	private int selectedGear = -1;
	private int selectedBeast;
	private int selectedSlot;
	/**
	 * Working copy of the four potential values; Refresh recopies it from the state only while not
	 * editing, so unapplied changes survive rebuilds.
	 */
	private int[] draft;
	private boolean editing;
	private mTextBox name;

	/**
	 * Footer is the y of the bottom button row; BodyBottom is the lower edge of the content box
	 * that paint draws from y 58.
	 */
	private int Footer() { return height - 29; }
	private int BodyBottom() { return height - 37; }

	/**
	 * Links an equipment slot index to the top-left corner of its 28-pixel cell; paint and
	 * getControls both read the list Refresh fills.
	 */
	private static final class Cell {
		public int Slot;
		public int X;
		public int Y;
		public Cell(int slot, int x, int y) { Slot=slot; X=x; Y=y; }
	}

	private final List<Cell> equipment = new ArrayList<Cell>();

	public DisciplePanel(final MainScreen parent) { this(parent, true); }

	/**
	 * When requestSnapshot is false no query is sent, and the panel lays out from whatever Current
	 * already holds.
	 */
	public DisciplePanel(final MainScreen parent, final boolean requestSnapshot) {
		screen = parent; panelType = 3;
		// Size is capped by the screen with an 8-pixel margin on each side, e.g. a 320-wide screen
		// gives width 304.
		setSize(Math.min(330, DataCenter.gI().widthScreen - 16), Math.min(286, DataCenter.gI().heightScreen - 16));
		// Each of the five tabs is (width-20)/5 wide, e.g. 62 for a 330-wide panel.
		tabs = new LangLa_TabBar(new LangLa_TabModel(6000, Titles),
			8, 32, width - 16, 23, (width - 20) / 5, this, false);
		Refresh();
		if (requestSnapshot) DiscipleClient.Query();
	}

	/**
	 * The overloads default to enabled and style 7; styles 57 and 58, the small potential plus and
	 * minus buttons, get height 16 instead of 20.
	 */
	private void Button(final int x, final int y, final int w, final String label, final int id) {
		Button(x, y, w, label, id, false, 7); }
	private void Button(final int x, final int y, final int w, final String label, final int id,
		final boolean disabled) {
		Button(x, y, w, label, id, disabled, 7); }
	private void Button(final int x, final int y, final int w, final String label, final int id,
		final boolean disabled, final int style) {
		final LangLa_Button b = addButton(x, y, label, this, id, style);
		b.setSize(w, style != 57 && style != 58 ? 20 : 16);
		b.setDisabled(disabled); controls.add(b);
	}
	private void CloseDetail() { if (popup != null) closePopup(popup); }

	/**
	 * Removes the previous controls, then builds the controls for the current tab, or the create
	 * and reload controls when no avatar exists yet.
	 */
	public void Refresh() {
		for (final LangLa_Control control : controls) components.removeElement(control);
		controls.clear();
		final DiscipleClient.State state = DiscipleClient.Current;
		final Char avatar = state.Avatar; equipment.clear();
		if (avatar == null) {
			if (NativeFeatures.CanCreateDisciple() && DiscipleClient.Received && !DiscipleClient.Loading
				&& state.LoadError == null) {
				// The text box is recreated on every rebuild, so the typed name is read first and
				// restored afterwards.
				final String value = name == null ? null : name.getText();
				name = createTextBox(20, 99, width - 40, "Tên đệ tử", this, 6500, 0);
				if (value != null) name.setText(value); controls.add(name);
				Button(15, Footer(), 130, "Tạo đệ tử", 6100);
			}
			Button(width - 90, Footer(), 75, "Tải lại", 6101); return;
		}
		name = null;
		if (tab == 0) {
			final int top = 65;
			// Row gap is clamped to 20..32, e.g. height 286 gives BodyBottom 249 and (249-65-35)/5
			// = 29.
			final int gap = Math.min(32, Math.max(20, (BodyBottom() - top - 35) / 5));
			for (int row=0; row<5; row++) {
				// Slots 0..9 form two columns: even slots on the left at x 14, odd slots on the
				// right.
				equipment.add(new Cell(row * 2, 14, top + row * gap));
				equipment.add(new Cell(row * 2 + 1, width - 46, top + row * gap)); }
			final int lower = BodyBottom() - 33;
			// Seven cells 32 apart span 224 pixels, so this centers slots 12..18, e.g. start 53
			// for width 330.
			final int start = (width - 224) / 2;
			for (int i=0; i<7; i++) equipment.add(new Cell(12 + i, start + i * 32, lower));
			equipment.add(new Cell(19, width - 114, lower - 36));
			equipment.add(new Cell(10, 50, lower - 36));
			equipment.add(new Cell(11, width - 82, lower - 36));
			// Three buttons with 4-pixel gaps share the row, e.g. width 330 gives 99 each.
			final int buttonWidth = (width - 32) / 3;
			Button(12, Footer(), buttonWidth, "Chỉ số", 6140);
			Button(16 + buttonWidth, Footer(), buttonWidth, "Hành trang", 6432);
			// Unequip stays disabled unless the selected slot is in range and holds an item.
			Button(20 + buttonWidth * 2, Footer(), buttonWidth, "Tháo đồ", 6670,
				selectedGear < 0 || selectedGear >= avatar.arrItemBody.length || avatar.arrItemBody[selectedGear] == null);
		} else if (tab == 1) {
			if (!editing) draft = state.Potential.clone();
			// Row spacing is capped at 30, e.g. (249-96)/4 = 38 becomes 30.
			final int spacing = Math.min(30, (BodyBottom() - 96) / 4);
			for (int i=0; i<4; i++) {
				// For the first stat, the increase and Max buttons are disabled when idClass is 3
				// or 4.
				final boolean blocked = i == 0 && (avatar.idClass == 3 || avatar.idClass == 4);
				// Minus is disabled at the server value, so the draft never drops below what is
				// already applied.
				Button(width - 92, 79 + i * spacing, 16, "", 6220 + i, draft[i] <= state.Potential[i], 58);
				Button(width - 71, 79 + i * spacing, 16, "", 6210 + i, blocked || Remaining() <= 0, 57);
				Button(width - 49, 77 + i * spacing, 34, "Max", 6230 + i, blocked || Remaining() <= 0);
			}
			Button(12, Footer(), 70, "Chỉ số", 6140);
			Button(width - 155, Footer(), 65, "Hủy", 6240);
			Button(width - 82, Footer(), 70, "Áp dụng", 6241, !editing);
		} else if (tab == 2) {
			// Clamps the selection to the list, using 0 when there are no skills.
			selectedSkill = Math.max(0, Math.min(selectedSkill, Math.max(0, state.Skills.length - 1)));
			final boolean slots = NativeFeatures.DiscipleSkillSlots();
			// The list view is rebuilt only when the skill count changes, so its scroll position
			// is otherwise kept.
			if (skills == null || skills.itemCount != state.Skills.length)
				skills = new LangLa_ListView((byte) 1, 14, 64, width - 28, Math.max(26, Math.min(130, BodyBottom() - (slots ? 120 : 85))), 26, state.Skills.length);
			final boolean empty = state.Skills.length == 0;
			if (slots) {
				final int w = (width - 36) / 4;
				Button(12, Footer(), w, "Chi tiết", 6334, empty);
				// Assigning a slot needs known slots and a selected skill with level above 0 that
				// reports itself active.
				Button(16 + w, Footer(), w, "Gán ô", 6332, empty
					|| !state.SlotsKnown || state.Skills[selectedSkill].level <= 0 || !state.Skills[selectedSkill].isActive());
				// Unassign is disabled when the selected slot's entry is negative, meaning it is
				// empty.
				Button(20 + w * 2, Footer(), w, "Bỏ ô", 6335,
					!state.SlotsKnown || state.SkillSlots[selectedSlot] < 0);
				Button(24 + w * 3, Footer(), w, "Cộng", 6333, empty || state.SkillPoints <= 0);
			} else {
				Button(12, Footer(), 70, "Chi tiết", 6334, empty);
				Button(width - 147, Footer(), 65, "Chọn", 6332, empty || !DiscipleClient.AttackSkill(state.Skills[selectedSkill]));
				Button(width - 74, Footer(), 62, "Cộng", 6333, empty || state.SkillPoints <= 0);
			}
		} else if (tab == 3) {
			final String[] modes = {"Nghỉ","Theo chủ","Luyện tập","Bảo vệ"};
			final int modeY = BodyBottom() - 24;
			for (int i=0; i<4; i++)
				Button(13 + i * ((width - 26) / 4), modeY, (width - 34) / 4, modes[i], 6110 + i, state.Action == i);
			Button(12, Footer(), 75, "Tải lại", 6101); Button(width - 94, Footer(), 82, "Giải tán", 6120);
		} else {
			// Clamps the beast selection the same way as the skill selection, using 0 when the
			// list is empty.
			selectedBeast = Math.max(0, Math.min(selectedBeast, Math.max(0, state.Beasts.length - 1)));
			final boolean empty = state.Beasts.length == 0;
			Button(12, Footer(), 75, "Chi tiết", 6450, empty);
			Button(width - 147, Footer(), 65, "Xóa", 6451, empty);
			Button(width - 74, Footer(), 62, "Nâng", 6452, empty);
		}
	}

	/**
	 * Unspent points are the server's PotentialPoints minus the draft's increases, e.g. 10 points
	 * with two stats raised by 3 and 2 leaves 5. It needs draft to be set, which Refresh does on
	 * tab 1.
	 */
	private int Remaining() {
		int total = DiscipleClient.Current.PotentialPoints;
		for (int i=0; i<4; i++) total -= draft[i] - DiscipleClient.Current.Potential[i];
		return total;
	}

	/**
	 * Equipment targets use 6600+slot with 28-pixel squares, matching the 6600..6619 range in
	 * onInput.
	 */
	@Override public Vector getControls() {
		// The tab bar zone is always added; the zones below are added only while an avatar exists.
		final Vector hits = super.getControls(); hits.addElement(tabs.touchZone());
		if (DiscipleClient.Current.Avatar == null) return hits;
		if (tab == 0) for (final Cell cell : equipment)
			hits.addElement(new LangLa_TouchZone(6600 + cell.Slot, cell.X, cell.Y, cell.X + 28, cell.Y + 28, null, this));
		if (tab == 2 && skills != null) hits.addElement(skills.touchZone(6300, this));
		// Five 28-pixel skill slot targets, 32 apart and centered in a 160-pixel strip, with ids
		// 6340..6344.
		if (tab == 2 && NativeFeatures.DiscipleSkillSlots()) { int x = (width - 160) / 2; int y = BodyBottom() - 37; for (int i=0; i<5; i++) hits.addElement(new LangLa_TouchZone(6340 + i, x + i * 32, y, x + i * 32 + 28, y + 28, null, this)); }
		if (tab == 4) {
			// Six 32-pixel beast cells (192 wide); cells past the beast count fall back to index 0
			// in onInput.
			final int x = (width - 192) / 2;
			for (int i=0; i<6; i++)
				hits.addElement(new LangLa_TouchZone(6440 + i, x + i * 32, 78, x + i * 32 + 28, 106, null, this));
		}
		return hits;
	}

	@Override public void update() {
		// Only the skill list needs per-frame updates, and only while its tab is shown.
		tabs.update(); if (tab == 2 && skills != null) skills.update();
	}
	@Override public void paint(final Graphics g) {
		paintFrame(g, cx, cy, width, height, "Đệ tử", (byte) 2, closeButton);
		drawBox(g, 8, 58, width - 16, BodyBottom() - 58, 61, 55, 56);
		tabs.paint(g, cx, cy);
		final DiscipleClient.State state = DiscipleClient.Current;
		final Char avatar = DiscipleClient.Avatar();
		if (avatar == null) {
			// Without an avatar, the load status text is wrapped to the panel width and drawn
			// centered, one line every 14 pixels.
			final String[] lines = mFont.wrapText(mFont.regular, DiscipleClient.LoadStatus(), width - 40);
			for (int i=0; i<lines.length; i++)
				mFont.drawString(mFont.regular, g, lines[i], width/2, 76 + i * 14, 2, -1, 0);
		} else if (tab == 0) {
			// Cells whose slot lies past arrItemBody are drawn empty instead of indexing out of
			// range.
			for (final Cell cell : equipment)
				Slots.draw(g, cell.X, cell.Y, cell.Slot < avatar.arrItemBody.length ? avatar.arrItemBody[cell.Slot] : null,
					selectedGear == cell.Slot, SlotName(cell.Slot));
			// Feet y is capped at 156, e.g. BodyBottom 249 gives 149; the labels below sit
			// relative to it.
			final int center = width / 2; final int feet = Math.min(156, BodyBottom() - 100);
			LangLa_Images.draw(g, 9308, 0, center, feet + 70, 33);
			// The animation frame flips between 0 and 1 every 8 game ticks.
			avatar.paintBody(g, center, feet, avatar.bodyParts(avatar.arrItemBody, false), (DataCenter.gI().gameTick / 8) % 2, avatar.facing, false);
			mFont.drawString(mFont.regular, g, avatar.name, center, 72, 2, -2560, -16777216);
			mFont.drawString(mFont.regular, g, "Cấp " + avatar.level() + " · " + ClassName(avatar.idClass), center, 87, 2, -1, 0);
			mFont.drawString(mFont.regular, g, "HP " + avatar.hp + "/" + avatar.hpFull, center, feet + 35, 2, -1, 0);
			mFont.drawString(mFont.regular, g, "MP " + avatar.mp + "/" + avatar.mpFull, center, feet + 47, 2, -1, 0);
		} else if (tab == 1) {
			final String[] labels = {"Sức mạnh", "Chakra", "MP", "HP"};
			final int spacing = Math.min(30, (BodyBottom() - 96) / 4);
			for (int i=0; i<4; i++) {
				final int y = 82 + i * spacing; mFont.drawString(mFont.regular, g, labels[i], 22, y, 0, -1, 0);
				// A draft value that differs from the server value is drawn in the highlight
				// color.
				mFont.drawString(mFont.regular, g, "" + draft[i], width - 109, y, 1, draft[i] == state.Potential[i] ? -1 : -2560, 0);
			}
			mFont.drawString(mFont.regular, g, "Điểm còn: " + Remaining(), 22, BodyBottom() - 18, 0, -2560, 0);
		} else if (tab == 2) {
			beginList(g, skills);
			// Row height 26 matches the skill list row size; only visible rows are drawn.
			for (int i=0; i<state.Skills.length; i++) if (skills.isVisible(i * 26)) {
				final int y = i * 26; final Skill skill = state.Skills[i];
				Binary2.drawPanel(g, i == selectedSkill ? 24 : 60, 0, 27, y, width - 59, 25, 20, 20);
				LangLa_Images.draw(g, skill.getSkillTemplate().idIcon, 0, 0, y + 1, 20);
				mFont.drawString(mFont.heading, g, skill.getSkillTemplate().name, 33, y + 8, 0, -7812062, 0);
				final String level = skill.level >= skill.getSkillTemplate().levelMax ? "Đã đạt cấp tối đa" : "Cấp hiện tại: " + skill.level;
				mFont.drawString(mFont.regular, g, level + (state.SlotsKnown ? DiscipleClient.SlotLabels(skill.idTemplate)
					: state.ActiveSkill == skill.idTemplate ? " · Đang dùng" : ""), 33, y + 19, 0, -2560, 0);
			}
			endList(g); skills.paintBar(g, -7, -6);
			// With slots enabled, the footer also names the selected slot, counted from 1, and is
			// drawn higher to leave room for the slot strip.
			mFont.drawString(mFont.regular, g, "Điểm chiêu: " + state.SkillPoints + (NativeFeatures.DiscipleSkillSlots() ? " · Chọn ô " + (selectedSlot + 1) : ""), 17, BodyBottom() - (NativeFeatures.DiscipleSkillSlots() ? 54 : 15), 0, -2560, 0);
			// Each slot shows the icon of the skill DiscipleClient.Slotted returns for it, if any,
			// and its number from 1 to 5.
			if (NativeFeatures.DiscipleSkillSlots()) { int start = (width - 160) / 2; int y = BodyBottom() - 37; for (int i=0; i<5; i++) { int x = start + i * 32; Slots.draw(g,x,y,null,i == selectedSlot); Skill s = DiscipleClient.Slotted(i); if (s != null) LangLa_Images.draw(g, s.getSkillTemplate().idIcon, 0, x + 2, y + 2, 20); mFont.drawString(mFont.regular,g,""+(i+1),x+24,y+22,1,-2560,0); } }
		} else if (tab == 3) {
			mFont.drawString(mFont.heading, g, "Điểm rèn luyện", width/2, 74, 2, -2560, 0);
			// Training entries use at most 22 pixels per row.
			final int spacing = Math.min(22, (BodyBottom() - 125) / 5);
			for (int i=0; i<10; i++) {
				// Ten entries form two columns of five: i/5 picks the column and i%5 the row.
				final int x = 24 + (i / 5) * (width - 48) / 2;
				final int y = 96 + (i % 5) * spacing;
				mFont.drawString(mFont.regular, g, (i+1)+".  "+state.Training[i]+" điểm", x, y, 0, -1, 0);
			}
			// A positive TrainingEnd shows a countdown in whole seconds, never negative; otherwise
			// the share percentage is shown.
			if (state.TrainingEnd > 0)
				mFont.drawString(mFont.regular, g, "Còn: " + Math.max(0, (state.TrainingEnd - Utlis.time()) / 1000) + " giây",
					width/2, BodyBottom() - 42, 2, -1, 0);
			else mFont.drawString(mFont.regular, g, "Chia sẻ kinh nghiệm: " + state.Share + "%", width/2, BodyBottom() - 42, 2, -1, 0);
		} else {
			final int x = (width - 192) / 2;
			for (int i=0; i<6; i++) {
				Slots.draw(g, x + i * 32, 78, null, i == selectedBeast);
				if (i < state.Beasts.length)
					LangLa_Images.draw(g, state.Beasts[i].idIcon, 0, x + i * 32 + 2, 80, 20);
			}
			if (state.Beasts.length == 0)
				mFont.drawString(mFont.regular, g, "Đệ tử chưa có kỹ năng vĩ thú.", width/2, 132, 2, -1, 0);
			else {
				// The index stays in range because Refresh and onInput both clamp selectedBeast
				// against the beast count.
				final SkillClan beast = state.Beasts[selectedBeast];
				mFont.drawString(mFont.heading, g, beast.name, width/2, 127, 2, -7812062, 0);
				mFont.drawString(mFont.regular, g, "Cấp hiện tại: " + beast.levelNeed, width/2, 144, 2, -1, 0);
			}
		}
	}

	/**
	 * Ids outside 0..5 give an empty string.
	 */
	private static String ClassName(final int id) {
		final String[] names = {"Chưa nhập học", "Lôi", "Thổ", "Thủy", "Hỏa", "Phong"};
		return id >= 0 && id < names.length ? names[id] : "";
	}
	/**
	 * Slot indexes outside the 20 names give an empty label.
	 */
	private static String SlotName(final int slot) {
		final String[] names = {"Đại trán", "Vũ khí", "Áo", "Dây thừng", "Bao tay",
			"Mộc sắt", "Quần", "Nhẫn", "Giày", "Dây chuyền", "Vĩ thú",
			"Sách", "Phụ trợ", "Phụ trợ", "Cải trang", "Thú nuôi", "Thời trang",
			"Mắt", "Cánh", "Thú cưỡi"};
		return slot >= 0 && slot < names.length ? names[slot] : "";
	}
	/**
	 * Any open tooltip is closed before the text panel opens.
	 */
	private void Detail(final String title, final String text) {
		CloseDetail(); screen.showPanel(new DiscipleTextPanel(screen, title, text)); }

	/**
	 * Editing ends only when all four draft values equal the server's; after a partial update the
	 * draft is kept. This method does not rebuild the controls itself.
	 */
	public void PotentialReceived() {
		if (draft != null) {
			boolean matches = true;
			for (int i=0; i<4; i++) matches &= draft[i] == DiscipleClient.Current.Potential[i];
			if (matches) editing = false;
		}
	}
	/**
	 * Value and event callbacks are routed through onInput with a synthetic target carrying only
	 * the id.
	 */
	@Override public void onEvent(int id, Object value, LangLa_Control source) { onInput(new LangLa_TouchZone(id,0,0,0,0,null,this),0,0); }
	/**
	 * Like onEvent, it ignores the value and dispatches on the id alone.
	 */
	@Override public void onValue(int id, Object value) { onInput(new LangLa_TouchZone(id,0,0,0,0,null,this),0,0); }
	/**
	 * Ids for local changes such as tab, selection, draft steps or cancel update fields, call
	 * Refresh and return. Ids for server actions build a DiscipleClient.Request whose number and
	 * payload depend on the id, and fall through to the single send. The dissolve and beast delete
	 * ids first open a confirm dialog, which returns 6121 or 6453. Unknown ids go to the base
	 * panel.
	 */
	@Override public void onInput(final LangLa_TouchZone action, final int x, final int y) {
		try {
			final int id = action.id; Message message = null; final DiscipleClient.State state = DiscipleClient.Current;
			if (id == LangLa_Popup.CLOSE_ID || id == 2001) { CloseDetail(); return; }
			// Switching tabs clamps the index to 0..4 and discards any unapplied potential draft.
			if (id == 6000) { CloseDetail(); tab = Math.max(0, Math.min(4, action.list.selectedIndex));
				tabs.select(tab); editing = false; Refresh(); return; }
			if (id == 6101) { editing = false; DiscipleClient.Query(); return; }
			// Creation sends the typed name, then the player's gioiTinh, idClass raised to at
			// least 1, and idChar.
			if (id == 6100 && name != null) { message = DiscipleClient.Request(11);
				message.writeUTF(name.getText()); message.writeByte(Char.gI().gioiTinh); message.writeByte(Math.max(1, Char.gI().idClass)); message.writeByte(Char.gI().idChar); }
			else if (id >= 6110 && id < 6114) { message = DiscipleClient.Request(4); message.writeByte(id - 6110); }
			else if (id == 6120) { screen.confirm("Giải tán đệ tử? Hãy tháo hết trang bị trước.",
				"Giải tán", 6121, -1, this); return; }
			else if (id == 6121) { message = DiscipleClient.Request(0); message.writeByte(1); }
			else if (id == 6140) { screen.showPanel(new DiscipleStatsPanel(screen)); return; }
			else if (id >= 6210 && id < 6214) { if (Remaining() > 0) { draft[id-6210]++; editing = true; } Refresh(); return; }
			else if (id >= 6220 && id < 6224) { final int i = id - 6220; if (draft[i] > state.Potential[i]) { draft[i]--; editing = true; } Refresh(); return; }
			else if (id >= 6230 && id < 6234) { draft[id-6230] += Math.max(0, Remaining()); editing = true; Refresh(); return; }
			else if (id == 6240) { editing = false; Refresh(); return; }
			else if (id == 6241) { message = DiscipleClient.Request(1); message.writeByte(1);
					// Apply sends request 1 with byte 1 and the four draft values as shorts;
					// editing stays on until PotentialReceived sees matching values.
					for (int i=0; i<4; i++) message.writeShort(draft[i]); }
			else if (id == 6300) { selectedSkill = Math.max(0, Math.min(state.Skills.length - 1, action.list.selectedIndex)); Refresh(); return; }
			else if (id >= 6340 && id < 6345) { selectedSlot = id - 6340; Refresh(); return; }
			else if (id == 6335 && NativeFeatures.DiscipleSkillSlots() && state.SlotsKnown) { message = DiscipleClient.Request(12); message.writeByte(2); message.writeByte(selectedSlot); }
			else if (id == 6332 && NativeFeatures.DiscipleSkillSlots() && state.SlotsKnown) { if (state.Skills.length == 0) return; message = DiscipleClient.Request(12); message.writeByte(1); message.writeByte(selectedSlot); message.writeShort(state.Skills[selectedSkill].idTemplate); }
			else if (id == 6332 || id == 6333) { if (state.Skills.length == 0) return; message = DiscipleClient.Request(2); message.writeByte(id == 6332 ? 2 : 1); message.writeShort(state.Skills[selectedSkill].idTemplate); }
			else if (id == 6334) { final Skill skill = state.Skills[selectedSkill];
				// The detail text joins the template description with level, MP use and cooldown
				// in milliseconds.
				Detail(skill.getSkillTemplate().name, skill.getSkillTemplate().detail
					+ "\nCấp: " + skill.level + "\nMP: " + skill.mpUse
					+ "\nHồi chiêu: " + skill.coolDown + " ms"); return; }
			else if (id == 6432) { CloseDetail(); screen.showPanel(new DiscipleInventoryPanel(screen)); return; }
			else if (id >= 6440 && id < 6446) { selectedBeast = id - 6440; if (selectedBeast >= state.Beasts.length) selectedBeast = 0; Refresh(); return; }
			else if (id == 6450) { final SkillClan skill = state.Beasts[selectedBeast]; Detail(skill.name, skill.detail); return; }
			else if (id == 6451) { screen.confirm("Xóa kỹ năng vĩ thú đang chọn?", "Xóa", 6453, -1, this); return; }
			else if (id == 6452 || id == 6453) { message = DiscipleClient.Request(id == 6452 ? 9 : 10); message.writeByte(selectedBeast); message.writeBoolean(false); }
			else if (id >= 6600 && id < 6620) { selectedGear = id - 6600; CloseDetail(); Refresh();
				// Refresh runs first so the unequip button reflects the new selection; a tooltip
				// opens only when the slot holds an item.
				Item item = state.Avatar.arrItemBody[selectedGear]; if (item != null) popup = Slots.tooltip(this, width / 2, 82, 32, item); return; }
			else if (id == 6670 && selectedGear >= 0) { CloseDetail(); message = DiscipleClient.Request(7);
				// Unequip sends request 7 with the selected slot index as a short.
				message.writeShort(selectedGear); }
			else { super.onInput(action, x, y); return; }
			// Every branch that returned earlier handled the input locally; only built messages
			// reach this send. An IOException while writing is printed, and nothing else changes.
			if (message != null) message.send();
		} catch (final IOException error) { Utlis.println(error); }
	}
}
