/*
 * Applies a server update of crafting level, energy and changed bag slots to Char.gI(). The whole
 * message is read and validated into a copy of the bag first, so a bad or over-long message throws
 * and changes nothing. On success the copy is written back into the existing array, and any open
 * DiscipleInventoryPanel is refreshed.
 */
package valvonix;

import java.io.IOException;
import java.util.HashSet;

public final class CraftingUpdate {

	public static void Apply(Message message) throws IOException {
		Char player = Char.gI();
		int crafting = message.readInt();
		int energy = message.readInt();
		int changed = message.readShort();
		if (player.arrItemBag == null || crafting < 0 || energy < 0 || changed < 0
				|| changed > player.arrItemBag.length) {
			throw new IOException("Invalid crafting inventory update");
		}
		Item[] next = player.arrItemBag.clone();
		HashSet<Integer> slots = new HashSet<>();
		for (int i = 0; i < changed; i++) {
			Item item = new Item();
			item.read(message);
			if (item.id < 0 || item.index < 0 || item.index >= next.length || !slots.add(item.index)) {
				throw new IOException("Invalid or duplicate crafting slot");
			}
			if (item.expiry != 0 && !item.isTypeTrangBi() && item.getAmount() <= 0) {
				throw new IOException("Invalid crafting stack amount");
			}
			// An item with expiry 0 clears its slot instead of being stored.
			next[item.index] = item.expiry == 0 ? null : item;
		}
		if (message.reader.dis.available() != 0) {
			throw new IOException("Trailing crafting response bytes");
		}
		System.arraycopy(next, 0, player.arrItemBag, 0, next.length);
		player.levelCheTao = crafting;
		player.hoatLuc = energy;
		if (DataCenter.gI().currentScreen != null
				&& DataCenter.gI().currentScreen.activePanel instanceof DiscipleInventoryPanel) {
			((DiscipleInventoryPanel) DataCenter.gI().currentScreen.activePanel).Refresh();
		}
	}
}
