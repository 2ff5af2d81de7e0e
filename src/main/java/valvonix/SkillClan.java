/*
 * Holds a beast skill's text, icon and level; copy() makes a separate row and setLevel()
 * overwrites levelNeed, so a copy can carry the current level.
 */
package valvonix;

/** Beast skill (DataCenter.vSkillClan); a copy's levelNeed holds its current level. */
public class SkillClan {
	public int id;
	public String name, detail;
	public short idIcon;
	public int levelNeed;

	public SkillClan copy() {
		SkillClan c = new SkillClan();
		c.id = id;
		c.name = name;
		c.detail = detail;
		c.idIcon = idIcon;
		c.levelNeed = levelNeed;
		return c;
	}

	public void setLevel(int level) {
		levelNeed = level;
	}
}
