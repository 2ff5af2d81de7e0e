/*
 * Holds one skill level's cost, cooldown and active flag, copies itself field by field, and looks
 * up its template.
 */
package valvonix;

/** One level of a skill (a DataCenter.Skill row); gson DTO. */
public class Skill {
	public short id;
	public short idTemplate;
	public int level, mpUse;
	/** Cooldown in ms. */
	public int coolDown;
	/** 0 = active (usable), otherwise passive. */
	public byte type;

	public boolean isActive() {
		return type == 0;
	}

	public Skill cloneSkill() {
		Skill s = new Skill();
		s.id = id;
		s.idTemplate = idTemplate;
		s.level = level;
		s.mpUse = mpUse;
		s.coolDown = coolDown;
		s.type = type;
		return s;
	}

	public SkillTemplate getSkillTemplate() {
		// idTemplate is the array index, so an id outside the table throws.
		return DataCenter.gI().SkillTemplate[idTemplate];
	}
}
