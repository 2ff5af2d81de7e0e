package valvonix;

/** Skill animation (DataCenter.K, keyed by a); gson DTO. */
public class LangLa_SkillAnimation {
	/** Skill template id (the key). */
	public short a;
	/** Sequence id in DataCenter.L; 0 = none. */
	public int b;
	/** Frames per mode. */
	public LangLa_AnimationFrame[][] d;
}
