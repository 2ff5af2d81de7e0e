/*
 * An item stack as the server sends it. read fills its fields in wire order, and getItemTemplate
 * looks its id up in the currently loaded ItemTemplate array each time it is called, so the result
 * follows template reloads.
 */
package valvonix;

import java.io.IOException;

/** One item stack in a bag or body slot; id is the ItemTemplate index. */
public class Item {
	public int id;
	public int index;
	/** Epoch ms when the item expires; negative never expires, 0 on the wire clears the slot. */
	public long expiry = -1;
	public int amount = 1;
	public boolean isLock;
	/**
	 * Set to 1 when the item is moved out of the bag into a crafting slot.
	 */
	public int TYPE_TEMP;

	public Item() {
	}

	/** Throws IllegalArgumentException when no template with that id is loaded. */
	public Item(int id) {
		this.id = id;
		// Validation happens after id is set, since getItemTemplate reads that field.
		if (getItemTemplate() == null) throw new IllegalArgumentException("Unknown item template: " + id);
	}

	/** Wire: short id, short index, long expiry, int amount, boolean isLock. */
	public void read(Message msg) throws IOException {
		id = msg.readShort();
		index = msg.readShort();
		expiry = msg.readLong();
		amount = msg.readInt();
		isLock = msg.readBoolean();
	}

	/** Null when the id is outside the loaded templates. */
	public ItemTemplate getItemTemplate() {
		ItemTemplate[] templates = DataCenter.gI().ItemTemplate;
		// Negative ids, ids past the array and an unloaded array all give null rather than
		// throwing.
		return templates == null || id < 0 || id >= templates.length ? null : templates[id];
	}

	/** Equipment: template types 0..19, which are also the body slot indexes. */
	public boolean isTypeTrangBi() {
		ItemTemplate t = getItemTemplate();
		// A missing template counts as not equipment.
		return t != null && t.type >= 0 && t.type <= 19;
	}

	public int getAmount() {
		return amount;
	}
}
