/*
 * Parses an appearance packet into layers of frames, groups of ids, three-part models and four
 * sprite tables; apply then copies them onto a DataCenter. read first checks a four-character
 * marker int and version 1, throwing IOException otherwise, then reads each section in a fixed
 * order. Counts are unsigned shorts, except frame counts (unsigned byte) and sprite counts (int,
 * limited to 0..65536). apply uses every array, so it needs the result of a successful read.
 */
package valvonix;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class ServerAppearance
{
	public LangLa_Layer[] layers;
	public LangLa_Group[] groups;
	public LangLa_Model[] models;
	public Hashtable<Short, LangLa_SpriteInfo>[] sprites;

	public static ServerAppearance read(Reader reader) throws IOException
	{
		DataInputStream input = reader.dis;
		if (input.readInt() != BASE_ID || input.readShort() != 1)
			throw new IOException("Unsupported SQL appearance packet");

		ServerAppearance data = new ServerAppearance();
		data.layers = new LangLa_Layer[input.readUnsignedShort()];
		for (int i = 0; i < data.layers.length; i++)
		{
			LangLa_Layer layer = new LangLa_Layer();
			// Each layer keeps its own index as its variant.
			layer.variant = i;
			layer.state = input.readByte();
			layer.frames = new LangLa_Frame[input.readUnsignedByte()];
			for (int j = 0; j < layer.frames.length; j++)
			{
				LangLa_Frame frame = new LangLa_Frame(input.readShort());
				frame.dx = input.readByte();
				frame.dy = input.readByte();
				frame.flip = input.readByte();
				frame.rotate = input.readByte();
				layer.frames[j] = frame;
			}
			data.layers[i] = layer;
		}

		data.groups = new LangLa_Group[input.readUnsignedShort()];
		for (int i = 0; i < data.groups.length; i++)
		{
			LangLa_Group group = new LangLa_Group();
			group.ids = new short[input.readUnsignedShort()];
			for (int j = 0; j < group.ids.length; j++)
				group.ids[j] = input.readShort();
			data.groups[i] = group;
		}

		data.models = new LangLa_Model[input.readUnsignedShort()];
		for (int i = 0; i < data.models.length; i++)
		{
			LangLa_Model model = new LangLa_Model();
			// Every model has three parts, each with its own length prefix.
			for (int j = 0; j < 3; j++)
			{
				model.parts[j] = new short[input.readUnsignedShort()];
				for (int k = 0; k < model.parts[j].length; k++)
					model.parts[j][k] = input.readShort();
			}
			data.models[i] = model;
		}

		data.sprites = new Hashtable[4];
		for (int i = 0; i < 4; i++)
		{
			data.sprites[i] = new Hashtable<Short, LangLa_SpriteInfo>();
			int count = input.readInt();
			if (count < 0 || count > 65536)
				throw new IOException("Invalid sprite count");
			for (int j = 0; j < count; j++)
			{
				short id = input.readShort();
				// Each entry is a short key followed by five shorts; a repeated key replaces the
				// earlier entry.
				data.sprites[i].put(id, new LangLa_SpriteInfo(
						input.readShort(), input.readShort(), input.readShort(), input.readShort(), input.readShort()));
			}
		}
		return data;
	}

	public void apply(DataCenter target)
	{
		target.layers = layers;
		target.groups = groups;
		target.models = models;
		target.primarySprites = sprites[0];
		target.secondarySprites = sprites[1];
		target.tertiarySprites = sprites[2];
		target.quaternarySprites = sprites[3];
		System.out.println("SQL appearances received: layers=" + layers.length
				+ " groups=" + groups.length + " models=" + models.length);
	}

	/**
	 * Packs the characters S, Q, L and 1 into one int, most significant byte first, as readInt
	 * reads it.
	 */
	private static final int BASE_ID = ('S' << 24) | ('Q' << 16) | ('L' << 8) | '1';
}
