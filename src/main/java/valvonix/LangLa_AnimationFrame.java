/*
 * Per-frame references into DataCenter tables used by animations.
 */
package valvonix;

public class LangLa_AnimationFrame {
	/** Sequence id in DataCenter.L; 0 = none. */
	public int c;
	/** Projectile index in DataCenter.I; 0 = none. */
	public int f;
}
