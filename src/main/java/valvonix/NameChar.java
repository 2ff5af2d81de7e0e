/*
 * Holds a character type's id and name.
 */
package valvonix;

/** Character type name (DataCenter.DataNameChar). */
public class NameChar {
	public short id;
	public String name;
}
