/*
 * Holds the skill hotbar's slot assignments and saves them as a comma-separated list of template
 * ids, one list per server and character. Apply rebuilds the slots from the saved list and the
 * learned skills. Assign, Clear and ClearAll change slots and save at once, and every save asks
 * GameSrc to redraw the bar.
 */
package valvonix;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

public final class SkillHotbar {
	private static final Skill[] slots = new Skill[6];
	/**
	 * Layouts are saved per pair of currentServer.id and the character's idEntity.
	 */
	private static String Key() {
		return "skill_slots_" + DataCenter.gI().currentServer.id + "_" + Char.gI().idEntity;
	}
	public static int Count() {
		// Only five slots are usable unless Char.find(127) returns non-null. Until then, the sixth
		// array entry stays hidden from Get.
		return Char.gI().find(127) == null ? 5 : 6;
	}
	public static Skill Get(int slot) {
		return slot >= 0 && slot < Count() ? slots[slot] : null;
	}

	public static void Apply(Vector skills) {
		Arrays.fill(slots, null);
		String saved = Binary.readUTF(Key());
		String[] ids = (saved == null ? "" : saved).split(",", -1);
		HashSet<Short> used = new HashSet<Short>();
		// The first pass restores saved ids by position. A slot stays empty if its saved id is
		// unparsable, negative, repeated or not among the skills.
		for (int slot = 0; slot < Math.min(slots.length, ids.length); slot++) {
			short id;
			try { id = Short.parseShort(ids[slot]); } catch (NumberFormatException ignored) { continue; }
			if (id < 0 || used.contains(id)) continue;
			for (Object value : skills) {
				Skill skill = (Skill) value;
				if (skill.idTemplate == id) {
					slots[slot] = skill;
					used.add(id);
					break;
				}
			}
		}
		// Fill remaining free slots, skipping slots the player cleared explicitly ("-1")
		for (Object value : skills) {
			Skill skill = (Skill) value;
			if (used.contains(skill.idTemplate)) continue;
			for (int slot = 0; slot < Count(); slot++) {
				// Example: saved "7,-1,,3" with skills 3, 7 and 9. Slot 0 gets 7 and slot 3 gets
				// 3; skill 9 skips cleared slot 1 and lands in slot 2.
				if (slots[slot] == null && (slot >= ids.length || !ids[slot].equals("-1"))) {
					slots[slot] = skill;
					used.add(skill.idTemplate);
					break;
				}
			}
		}
	}

	public static void Assign(short id, int slot) {
		if (slot < 0 || slot >= Count()) throw new IllegalArgumentException("Invalid skill slot");
		Skill selected = null;
		for (Object value : GameSrc.gI().learnedSkills) {
			Skill skill = (Skill) value;
			if (skill.idTemplate == id) {
				selected = skill;
				break;
			}
		}
		if (selected == null) throw new IllegalArgumentException("Chiêu chưa học hoặc không thể gán ô.");
		int previous = Arrays.asList(slots).indexOf(selected);
		// If the skill already sits in another slot, that slot takes the target slot's old skill.
		// The two swap, so the skill never appears twice.
		if (previous >= 0) slots[previous] = slots[slot];
		slots[slot] = selected;
		Save();
	}

	public static void Clear(int slot) {
		if (slot < 0 || slot >= Count()) throw new IllegalArgumentException("Invalid skill slot");
		slots[slot] = null;
		Save();
	}

	public static void ClearAll() {
		Arrays.fill(slots, null);
		Save();
	}

	public static void Reset() {
		// With an empty value, the next Apply places skills in learned order with no cleared
		// slots.
		Binary.writeUTF(Key(), "");
		GameSrc.gI().refreshSkillBar();
	}

	private static void Save() {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < slots.length; i++) {
			if (i > 0) ids.append(',');
			// All six positions are written, with empty slots as -1, for example "7,-1,9,3,-1,-1".
			ids.append(slots[i] != null ? (int) slots[i].idTemplate : -1);
		}
		Binary.writeUTF(Key(), ids.toString());
		GameSrc.gI().refreshSkillBar();
	}
}
