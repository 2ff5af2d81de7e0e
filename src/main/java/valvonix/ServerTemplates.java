/*
 * Decodes three server template tables (item options, effects and items) from one message in that
 * fixed order and bundles them. Each table is a count followed by records. Fields must be read in
 * exactly the order the message writes them, because nothing marks field boundaries.
 */
package valvonix;

import java.io.IOException;

public final class ServerTemplates {
	public final ItemOptionTemplate[] options;
	public final EffectTemplate[] effects;
	public final ItemTemplate[] items;

	private ServerTemplates(
			ItemOptionTemplate[] options, EffectTemplate[] effects, ItemTemplate[] items) {
		this.options = options;
		this.effects = effects;
		this.items = items;
	}

	public static ServerTemplates read(Message msg) throws IOException {
		// The option and item counts are signed shorts and must be positive. The effect count
		// between them is an unsigned byte from 0 to 255, and zero is allowed.
		int count = msg.readShort();
		if (count <= 0) throw new IOException("Invalid server option count: " + count);
		ItemOptionTemplate[] options = new ItemOptionTemplate[count];
		for (int i = 0; i < count; i++) {
			// Each template's id is its position in the table.
			ItemOptionTemplate option = new ItemOptionTemplate(i);
			option.name = msg.readUTF();
			option.type = msg.readByte();
			option.level = msg.readByte();
			option.strOption = msg.readUTF();
			options[i] = option;
		}

		count = msg.reader.dis.readUnsignedByte();
		EffectTemplate[] effects = new EffectTemplate[count];
		for (int i = 0; i < count; i++) {
			EffectTemplate effect = new EffectTemplate(i);
			effect.name = msg.readUTF();
			effect.detail = msg.readUTF();
			effect.type = msg.reader.readUnsignedByte();
			effect.idIcon = msg.readShort();
			effect.idMob = msg.readShort();
			effects[i] = effect;
		}

		count = msg.readShort();
		if (count <= 0) throw new IOException("Invalid server item count: " + count);
		ItemTemplate[] items = new ItemTemplate[count];
		for (int i = 0; i < count; i++) {
			ItemTemplate item = new ItemTemplate(i);
			item.name = msg.readUTF();
			item.detail = msg.readUTF();
			item.isXepChong = msg.readBoolean();
			item.gioiTinh = msg.readByte();
			item.type = msg.readByte();
			item.idClass = msg.readByte();
			item.idIcon = msg.readShort();
			// Both fields are unsigned: levelNeed spans 0 to 255 and taiPhuNeed spans 0 to 65535.
			item.levelNeed = msg.reader.readUnsignedByte();
			item.taiPhuNeed = msg.readUnsignedShort();
			item.idMob = msg.readShort();
			item.idChar = msg.readShort();
			items[i] = item;
		}

		return new ServerTemplates(options, effects, items);
	}
}
