/*
 * Holds a skill's name, description, icon, maximum level and class id.
 */
package valvonix;

/** gson DTO; its id is its index in DataCenter.SkillTemplate. */
public class SkillTemplate {
	public short id, idIcon;
	public String name, detail;
	public int levelMax;
	public byte idClass;
}
