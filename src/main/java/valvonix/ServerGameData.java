/*
 * Loads the game's configuration tables from one server packet into a DataCenter. It checks a
 * fixed header int, reads a length-prefixed block, inflates it with zlib and parses the text as
 * one JSON object. Each top-level key is then copied by reflection into the public DataCenter
 * field of the same name. Skill animations are re-keyed into a Hashtable, and task steps get a
 * second decoding pass once all fields are set.
 */
package valvonix;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

public final class ServerGameData {
	private static final Gson JSON = new Gson();
	private ServerGameData() {}
	public static void read(Reader reader, DataCenter target) throws Exception {
		// Packet header "SQL2"
		if (reader.dis.readInt() != 1397836850) throw new IOException("Invalid SQL configuration packet");
		int length = reader.dis.readInt();
		// The limit is 0x1000000 bytes (16 MiB). A negative or larger length is rejected before
		// the buffer is allocated.
		if (length < 0 || length > 0x1000000) throw new IOException("Invalid SQL configuration length");
		byte[] data = new byte[length];
		reader.dis.readFully(data);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InflaterInputStream compressed = new InflaterInputStream(new ByteArrayInputStream(data))) {
			byte[] buffer = new byte[8192];
			for (int n; (n = compressed.read(buffer)) != -1;) {
				// The size is checked before each write, so inflated output is capped at the same
				// 16 MiB. A small packet that expands past that fails instead of growing memory.
				if (bytes.size() + n > 0x1000000) throw new IOException("SQL configuration too large");
				bytes.write(buffer, 0, n);
			}
		}
		JsonObject root = new JsonParser().parse(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
		// Each key names a public field of DataCenter
		for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
			if (entry.getKey().equals("skillAnimations")) {
				LangLa_SkillAnimation[] animations = JSON.fromJson(entry.getValue(), LangLa_SkillAnimation[].class);
				Hashtable<Short, LangLa_SkillAnimation> values = new Hashtable<Short, LangLa_SkillAnimation>();
				// Entries are keyed by each animation's a value; when a value repeats, the later
				// entry wins.
				for (LangLa_SkillAnimation animation : animations) values.put(Short.valueOf(animation.a), animation);
				target.K = values;
				continue;
			}
			// getField throws for a key with no matching public field, which ends the read with
			// the earlier fields already set.
			Field field = DataCenter.class.getField(entry.getKey());
			if (entry.getKey().equals("vSkillClan"))
				field.set(target, JSON.fromJson(entry.getValue(), new TypeToken<Vector<SkillClan>>() {}.getType()));
			else field.set(target, JSON.fromJson(entry.getValue(), field.getGenericType()));
		}
		// This runs after the loop, so target.Task is already filled. Element i of the JSON "Task"
		// array supplies the steps for target.Task[i].
		JsonArray tasks = root.getAsJsonArray("Task");
		for (int i = 0; i < target.Task.length; i++)
			target.Task[i].vStep = JSON.fromJson(tasks.get(i).getAsJsonObject().get("vStep"), new TypeToken<Vector<Step>>() {}.getType());
		System.out.println("SQL game configuration received: maps=" + target.MapTemplate.length
				+ " mobs=" + target.MobTemplate.length + " skills=" + target.SkillTemplate.length);
	}
}
