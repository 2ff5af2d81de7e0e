/*
 * Holds a mob template's id and name.
 */
package valvonix;

public class MobTemplate {
	public short id;
	public String name;
}
