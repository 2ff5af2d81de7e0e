/*
 * Helps build supply purchases: find picks an item template for a type and level, and request
 * encodes the purchase message.
 */
package valvonix;

import java.io.IOException;

final class SupplyPurchase {
	static int find(int type, int level) {
		ItemTemplate best = null;
		for (ItemTemplate template : DataCenter.gI().ItemTemplate)
			if (template != null && template.type == type && template.levelNeed <= level
					&& (best == null || template.levelNeed > best.levelNeed)) best = template;
		// Picks the template with the highest levelNeed not above level. Ties keep the first
		// match, and -1 means no template fits.
		return best == null ? -1 : best.id;
	}
	static Message request(int func, int id, int amount) throws IOException {
		// Returns null instead of a message when flag bit 0x10 is off, the id is negative, the
		// amount is outside 1 to 500, or func is not 0, 1, 4 or 5.
		if ((NativeFeatures.Flags & 0x10) == 0 || id < 0 || amount < 1 || amount > 500) return null;
		if (func != 0 && func != 1 && func != 4 && func != 5) return null;
		Message request = new Message((byte) -64);
		request.writeByte(func);
		request.writeShort(id);
		request.writeShort(amount);
		return request;
	}
}
