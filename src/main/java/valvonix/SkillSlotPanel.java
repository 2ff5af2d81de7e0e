/*
 * Dialog for placing one skill template on the hotbar. It lays out a card for each visible slot in
 * a three-column grid, with an assign and a clear button under each card, plus clear-all and reset
 * buttons. Button presses call SkillHotbar, and refresh relabels the buttons from the current slot
 * contents. Assigning closes the dialog; the other actions keep it open.
 */
package valvonix;

import com.badlogic.gdx.Input;

final class SkillSlotPanel extends LangLa_Panel {
	private final short skill;
	private final LangLa_Button[] assignButtons = new LangLa_Button[6];
	private final LangLa_Button[] clearButtons = new LangLa_Button[6];
	/**
	 * Key bindings are loaded once, when the panel is built, and only the first five are shown.
	 */
	private final short[] keys = Binary.loadSkillKeys();

	public SkillSlotPanel(MainScreen parent, short skill) {
		this.screen = parent;
		panelType = 4;
		this.skill = skill;
		setSize(280, 228);
		// The slot count is read once here, so slots that become visible later get no buttons. For
		// the same reason, refresh stops at the first null button.
		int count = SkillHotbar.Count();
		for (int slot = 0; slot < count; slot++) {
			int x = 15 + slot % 3 * 85;
			// Cards sit in three columns 85 apart and rows 62 apart; for example, slot 4 sits at
			// (100, 134).
			int y = 72 + slot / 3 * 62;
			// onInput decodes these ids: 5000+slot assigns, 5010+slot clears, and 5020 and 5021
			// are the buttons below. Keep both ranges under 10 wide.
			assignButtons[slot] = addButton(x, y + 30, "Gán", this, 5000 + slot, 7);
			assignButtons[slot].setSize(48, 20);
			clearButtons[slot] = addButton(x + 50, y + 30, "Bỏ", this, 5010 + slot, 7);
			clearButtons[slot].setSize(30, 20);
		}
		addButton(50, 202, "Bỏ tất cả", this, 5020, 7).setSize(85, 20);
		addButton(145, 202, "Mặc định", this, 5021, 7).setSize(85, 20);
		refresh();
	}

	@Override
	public void paint(Graphics graphics) {
		paintFrame(graphics, cx, cy, width, height, "Gán ô chiêu", (byte) 2, closeButton);
		// The skill id is used directly as an index into SkillTemplate.
		SkillTemplate selected = DataCenter.gI().SkillTemplate[skill];
		Binary2.drawIcon(graphics, selected.idIcon, 0, 16, 35, 24, 24);
		mFont.drawString(graphics, selected.name, 46, 39, 0, -2560);
		mFont.drawString(graphics, "Chọn ô để gán/thay chiêu; Bỏ để bỏ gán.", width / 2, 60, 2, -1);
		for (int slot = 0; slot < SkillHotbar.Count(); slot++) {
			int x = 15 + slot % 3 * 85;
			int y = 72 + slot / 3 * 62;
			Skill assigned = SkillHotbar.Get(slot);
			if (assigned != null) Binary2.drawIcon(graphics, assigned.getSkillTemplate().idIcon, 0, x, y, 25, 25);
			else {
				graphics.setColor(-10472164);
				graphics.fillRect(x, y, 25, 25);
				mFont.drawString(graphics, "—", x + 12, y + 6, 2, -1);
			}
			String key = slot < 5 ? " · " + Input.Keys.toString(keys[slot]) : "";
			mFont.drawString(graphics, "Ô " + (slot + 1) + key, x + 29, y + 2, 0, -1);
			mFont.drawString(graphics, assigned == null ? "Trống" : (assigned.idTemplate == skill ? "Chiêu này" : "Đã gán"),
					x + 29, y + 15, 0, assigned != null && assigned.idTemplate == skill ? -2560 : -1);
		}
	}

	@Override
	public void refresh() {
		for (int slot = 0; slot < SkillHotbar.Count() && assignButtons[slot] != null; slot++) {
			Skill assigned = SkillHotbar.Get(slot);
			// The label depends on the slot's state: empty, already holding this skill, or holding
			// another skill.
			assignButtons[slot].text = assigned == null ? "Gán" : (assigned.idTemplate == skill ? "Giữ" : "Thay");
			// Clearing is offered only for an occupied slot.
			clearButtons[slot].setDisabled(assigned == null);
		}
	}

	@Override
	public void onEvent(int action, Object value, LangLa_Control source) {}

	@Override
	public void onValue(int action, Object value) {}

	@Override
	public void onInput(LangLa_TouchZone action, int x, int y) {
		// Any id outside these ranges falls through to the base panel's handler.
		if (action.id >= 5000 && action.id < 5006) {
			SkillHotbar.Assign(skill, action.id - 5000);
			// If the skill isn't learned, Assign throws and the panel stays open.
			close();
		} else if (action.id >= 5010 && action.id < 5016) {
			SkillHotbar.Clear(action.id - 5010);
			refresh();
		} else if (action.id == 5020) {
			SkillHotbar.ClearAll();
			refresh();
		} else if (action.id == 5021) {
			SkillHotbar.Reset();
			refresh();
		} else super.onInput(action, x, y);
	}
}
