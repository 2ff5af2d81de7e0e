/*
 * Plain holder for one item template's fields; loaders assign everything except id directly.
 */
package valvonix;

/** Item template from ServerTemplates; its id is its index in DataCenter.ItemTemplate. */
public class ItemTemplate {
	public short id;
	public String name, detail;
	public boolean isXepChong;
	public byte gioiTinh, type, idClass;
	/** idChar indexes DataCenter.models (mount and costume appearance). */
	public short idIcon, idMob, idChar;
	public int levelNeed, taiPhuNeed;

	public ItemTemplate(int id) {
		// Stored as a short, so an index above 32767 wraps to a negative id.
		this.id = (short) id;
	}
}
