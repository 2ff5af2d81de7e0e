/*
 * A plain data holder with two public short arrays and no behaviour.
 */
package valvonix;

/** Projectile (DataCenter.I): image ids of its body and of its trails. */
public class LangLa_Projectile {
	public short[] g;
	public short[][] h;
}
