/*
 * Plain holder for one item option's fields; the constructor sets only id.
 */
package valvonix;

public class ItemOptionTemplate {
	public int id;
	public String name, strOption;
	public byte type, level;

	public ItemOptionTemplate(int id) {
		this.id = id;
	}
}
