// LangLaServer: a plain stand-in for the game's server, NOT the real server. It exists only so that the client in
// this project can be run and checked locally. Run it with `java stubs/LangLaServer.java` (JDK 17, no dependencies).
// It serves the data files over HTTP (http://127.0.0.1:2908/static/) and the game socket (127.0.0.1:19128), keeps all
// state in memory (accounts, characters, bags, bodies, skills, disciples) and answers each request from that state.
// Ports: -Dlangla.http.port=..., -Dlangla.game.port=... (or args: httpPort gamePort).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds every payload once in main before listening: item templates, appearance tables and
 * zlib-compressed game-data JSON, plus generated PNGs zipped and listed in checkpc.txt and
 * serverlist.txt for HTTP. appearance() must run before buildFiles() because it fills CHAR_IMAGES,
 * which becomes Char1.zip. Each accepted socket gets a Conn thread that first pushes the four data
 * payloads, then reads frames of byte command, int length and payload, and handles each one while
 * holding LOCK. Login creates an account on first use. Selecting a character starts a timer that
 * moves an extra character back and forth. Crafting, buying and disciple requests change the
 * in-memory state and answer with only the changed bag slots or disciple sections.
 */
public class LangLaServer {
	static int httpPort = Integer.getInteger("langla.http.port", 2908);
	static int gamePort = Integer.getInteger("langla.game.port", 19128);
	static final String HOST = "127.0.0.1";
	static final int BAG = 40, BODY = 20, MAX_CHARS = 6, MAP_W = 1200, MAP_H = 480, GROUND_Y = 400;
	static final int T_HP = 20, T_MP = 21, T_MATERIAL = 25, T_CRAFTED = 26, T_MISC = 30; // non-equipment types (>19)
	static final int CRAFT_A = 751, CRAFT_B = 752, CRAFTED = 753, NEED_A = 5000, NEED_B = 50, CRAFT_ENERGY = 10;

	/** All game state; every request is handled while holding this lock. */
	static final Object LOCK = new Object();
	static final Map<String, Account> accounts = new HashMap<>();
	static int nextEntity = 1000;
	static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

	// ------------------------------------------------------------------------------------------------ wire helpers
	/** Payload builder; UTF = byte 0 + DataOutput.writeUTF (the only form the stand-in sends). */
	static final class W {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream d = new DataOutputStream(bytes);
		W b(int v) { try { d.writeByte(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		W s(int v) { try { d.writeShort(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		W i(int v) { try { d.writeInt(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		W l(long v) { try { d.writeLong(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		W z(boolean v) { return b(v ? 1 : 0); }
		W u(String v) { try { d.writeByte(0); d.writeUTF(v); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
		W raw(byte[] v) { bytes.write(v, 0, v.length); return this; }
		byte[] done() { return bytes.toByteArray(); }
	}

	static String readUtf(DataInputStream in) throws IOException {
		int n = in.readUnsignedByte();
		if (n == 0) return in.readUTF();
		byte[] b = new byte[n]; // compact form (indexes into the client's char table): not used by the client
		in.readFully(b);
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	// ------------------------------------------------------------------------------------------------ item templates
	record Tpl(String name, String detail, boolean stack, int type, int icon, int levelNeed, int idChar) {}

	static final String[] SLOT_NAMES = {"Đại trán", "Vũ khí", "Áo", "Dây thừng", "Bao tay", "Mộc sắt", "Quần", "Nhẫn",
			"Giày", "Dây chuyền", "Vĩ thú", "Sách", "Phụ trợ", "Phụ trợ", "Cải trang", "Thú nuôi", "Thời trang", "Mắt",
			"Thú nuôi", "Thú cưỡi bay"};
	static final int MODEL_MOUNT = 9, MODEL_PET = 10;
	static final Tpl[] ITEMS = buildItems();

	static Tpl[] buildItems() {
		Tpl[] t = new Tpl[CRAFTED + 1];
		for (int i = 0; i < BODY; i++) // ids 0..19: one piece of equipment of each type (= body slot)
			t[i] = new Tpl(SLOT_NAMES[i] + " sơ cấp", "Trang bị loại " + i, false, i, 200 + i, 0,
					i == 18 ? MODEL_PET : i == 19 ? MODEL_MOUNT : 0);
		String[] extra = {"Kiếm gỗ", "Áo vải", "Giày cỏ", "Nhẫn đồng", "Dây chuyền bạc", "Băng trán lá", "Quần vải"};
		int[] extraType = {1, 2, 8, 7, 9, 0, 6};
		for (int i = 0; i < extra.length; i++)
			t[20 + i] = new Tpl(extra[i], "Trang bị cấp " + (5 + i), false, extraType[i], 220 + i, 5 + i, 0);
		int[] supplyLevel = {0, 10, 20, 40};
		for (int i = 0; i < 4; i++) {
			t[30 + i] = new Tpl("Bình HP cấp " + (i + 1), "Hồi " + (100 + 200 * i) + " HP", true, T_HP, 240 + i, supplyLevel[i], 0);
			t[34 + i] = new Tpl("Bình MP cấp " + (i + 1), "Hồi " + (50 + 100 * i) + " MP", true, T_MP, 244 + i, supplyLevel[i], 0);
		}
		for (int i = 0; i < t.length; i++)
			if (t[i] == null) t[i] = new Tpl("Vật phẩm " + i, "Vật phẩm thường", true, T_MISC, 300 + i % 300, 0, 0);
		t[127] = new Tpl("Bí kíp ô chiêu 6", "Mở ô chiêu thứ sáu", false, T_MISC, 427, 0, 0);
		t[CRAFT_A] = new Tpl("Vật phẩm 640", "Nguyên liệu chế tạo", true, T_MATERIAL, 450, 0, 0);
		t[CRAFT_B] = new Tpl("Vật phẩm 641", "Nguyên liệu chế tạo", true, T_MATERIAL, 451, 0, 0);
		t[CRAFTED] = new Tpl("Vật phẩm chế tạo", "Làm từ 5000 vật phẩm 640 và 50 vật phẩm 641", false, T_CRAFTED, 460, 0, 0);
		return t;
	}

	static boolean isEquip(int id) { return id >= 0 && id < ITEMS.length && ITEMS[id].type <= 19; }

	// ------------------------------------------------------------------------------------------------ skills
	// SkillTemplate rows: name, idIcon, levelMax, active (Skill.type 0) or passive (1). Skill row id = template*10 + level.
	static final Object[][] SKILLS = {
			{"Phi tiêu", 68, 5, true}, {"Hỏa cầu", 69, 5, true}, {"Lôi kích", 70, 5, true}, {"Thủy long", 71, 5, true},
			{"Thân pháp", 72, 3, false}, {"Hồi phục", 76, 5, true}, {"Phong nhận", 78, 5, true}, {"Kiên cố", 87, 3, false}};
	static int skillId(int template, int level) { return template * 10 + level; }
	static int levelMax(int t) { return (Integer) SKILLS[t][2]; }
	static boolean active(int t) { return (Boolean) SKILLS[t][3]; }
	static final String[] BEASTS = {"", "Nhất vĩ", "Nhị vĩ", "Tam vĩ", "Tứ vĩ", "Ngũ vĩ", "Lục vĩ", "Thất vĩ", "Bát vĩ"};
	static final int BEAST_MAX = 10;
	static final String[] TYPE_NAMES = {"Ninja lửa", "Ninja nước", "Ninja gió", "Ninja đất", "Ninja sét",
			"Nữ ninja lửa", "Nữ ninja nước", "Nữ ninja gió", "Nữ ninja đất"};

	// ------------------------------------------------------------------------------------------------ state
	static final class Item {
		int id, amount;
		long expiry = -1;
		boolean lock;
		Item(int id, int amount) { this.id = id; this.amount = amount; }
	}

	static final class Disciple {
		int id;
		String name;
		int idChar, gioiTinh, idClass, points = 10, skillPoints = 3, active = 0, action = 1, share = 20;
		int[] potential = {5, 5, 5, 5}, training = {12, 8, 5, 0, 0, 0, 0, 0, 0, 0}, slots = {-1, -1, -1, -1, -1};
		int[] skillLevel = new int[SKILLS.length]; // by template; 0 = not learned yet
		long exp, trainingEnd;
		Item[] body = new Item[BODY];
		List<int[]> beasts = new ArrayList<>(); // {SkillClan id, level}
	}

	static final class Ch {
		int id, idChar, gioiTinh, idClass, x = 200, y = GROUND_Y, facing, levelCheTao, hoatLuc = 100;
		String name;
		long exp = 8100; // level 10
		Item[] body = new Item[BODY], bag = new Item[BAG];
		int[] skillLevel = new int[SKILLS.length];
		Disciple disciple;
		int level() { return Math.min(100, 1 + (int) Math.sqrt(exp / 100)); }
		int hpFull() { return 1000 + 50 * level(); }
		int mpFull() { return 500 + 20 * level(); }
	}

	static final class Account {
		final String pass;
		final List<Ch> chars = new ArrayList<>();
		Account(String pass) { this.pass = pass; }
	}

	static Ch newChar(String name, int type) {
		Ch c = new Ch();
		c.id = nextEntity++;
		c.name = name;
		c.idChar = type;
		c.gioiTinh = type >= 5 ? 1 : 0;
		c.idClass = 0;
		for (int slot : new int[]{1, 2, 18, 19}) c.body[slot] = new Item(slot, 1); // weapon, shirt, pet, flying mount
		int[][] bag = {{CRAFT_A, 12000}, {CRAFT_B, 60}, {20, 1}, {21, 1}, {22, 1}, {25, 1}, {26, 1}, {3, 1}, {8, 1},
				{31, 20}, {35, 20}, {127, 1}};
		for (int i = 0; i < bag.length; i++) c.bag[i] = new Item(bag[i][0], bag[i][1]);
		c.skillLevel[0] = 3; c.skillLevel[1] = 2; c.skillLevel[2] = 1; c.skillLevel[4] = 1; c.skillLevel[6] = 1;
		return c;
	}

	static boolean nameTaken(String name) {
		for (Account a : accounts.values())
			for (Ch c : a.chars) if (c.name.equalsIgnoreCase(name)) return true;
		return false;
	}

	/** Adds amount of template id: onto a stack of the same id when it stacks, else into the first free slot. */
	static boolean addToBag(Item[] bag, int id, int amount, Set<Integer> changed) {
		if (ITEMS[id].stack())
			for (int i = 0; i < bag.length; i++)
				if (bag[i] != null && bag[i].id == id && (long) bag[i].amount + amount <= Integer.MAX_VALUE) {
					bag[i].amount += amount;
					changed.add(i);
					return true;
				}
		for (int i = 0; i < bag.length; i++)
			if (bag[i] == null) {
				bag[i] = new Item(id, amount);
				changed.add(i);
				return true;
			}
		return false;
	}

	static int freeSlot(Item[] bag) {
		for (int i = 0; i < bag.length; i++) if (bag[i] == null) return i;
		return -1;
	}

	// ------------------------------------------------------------------------------------------------ encoders
	static W item(W w, Item it, int index) {
		return it == null ? w.s(0).s(index).l(0).i(0).z(false) // expiry 0 = empty slot
				: w.s(it.id).s(index).l(it.expiry).i(it.amount).z(it.lock);
	}

	static W itemBody(W w, Item[] body) {
		int n = 0;
		for (Item it : body) if (it != null) n++;
		w.b(n);
		for (int i = 0; i < body.length; i++) if (body[i] != null) item(w, body[i], i);
		return w;
	}

	/** Char.read: UTF name, byte idChar, byte gioiTinh, byte idClass, long exp, readItemBody. */
	static W charInfo(W w, String name, int idChar, int gioiTinh, int idClass, long exp, Item[] body) {
		return itemBody(w.u(name).b(idChar).b(gioiTinh).b(idClass).l(exp), body);
	}

	// ------------------------------------------------------------------------------------------------ static data
	static byte[] TEMPLATES, APPEARANCE, GAME_DATA;
	static final Map<Integer, int[]> CHAR_IMAGES = new TreeMap<>(); // image id -> {w, h}

	/** -121: options, effects, items (index = id). */
	static byte[] templates() {
		W w = new W();
		String[][] options = {{"Tấn công", "+#"}, {"Phòng thủ", "+#"}, {"HP tối đa", "+#"}, {"MP tối đa", "+#"},
				{"Chí mạng", "+#%"}, {"Né tránh", "+#%"}};
		w.s(options.length);
		for (int i = 0; i < options.length; i++) w.u(options[i][0]).b(i % 3).b(i / 3).u(options[i][1]);
		String[][] effects = {{"Trúng độc", "Mất HP mỗi giây"}, {"Choáng", "Không thể di chuyển"}, {"Tăng tốc", "Chạy nhanh hơn"}};
		w.b(effects.length);
		for (int i = 0; i < effects.length; i++) w.u(effects[i][0]).u(effects[i][1]).b(i).s(87 + i).s(-1);
		w.s(ITEMS.length);
		for (Tpl t : ITEMS)
			w.u(t.name()).u(t.detail()).z(t.stack()).b(2).b(t.type()).b(0).s(t.icon()).b(t.levelNeed()).s(0).s(-1).s(t.idChar());
		return w.done();
	}

	/** -122 (SQL1): layers, groups, models, 4 sprite tables. Char images are 100 + type*10 + k. */
	static byte[] appearance() {
		List<int[][]> layers = new ArrayList<>(); // [0] = {state}, then frames {imageId, dx, dy}
		int[][] parts = {{4, 20, 12, -10, -12}, {2, 20, 16, -10, -26}, {0, 16, 16, -8, -40}}; // legs, body, head
		for (int t = 0; t < 9; t++)
			for (int[] p : parts) {
				int img = 100 + t * 10 + p[0];
				layers.add(new int[][]{{0}, {img, p[3], p[4]}, {img + 1, p[3], p[4]}});
				CHAR_IMAGES.put(img, new int[]{p[1], p[2]});
				CHAR_IMAGES.put(img + 1, new int[]{p[1], p[2]});
			}
		int[][] mount = new int[5][]; // flying mount: state 126, four frames
		mount[0] = new int[]{126};
		for (int f = 0; f < 4; f++) { mount[f + 1] = new int[]{300 + f, -24, -6}; CHAR_IMAGES.put(300 + f, new int[]{48, 16}); }
		layers.add(mount);
		int[][] sword = new int[33][]; // its sword: state 125, 16 summon frames then a 16-frame loop
		sword[0] = new int[]{125};
		for (int f = 0; f < 32; f++) { sword[f + 1] = new int[]{320 + f, -20, -2}; CHAR_IMAGES.put(320 + f, new int[]{40, 6}); }
		layers.add(sword);
		layers.add(new int[][]{{64 | 8}, {310, -8, -16}, {311, -8, -16}}); // pet: self-animating, speed 8
		CHAR_IMAGES.put(310, new int[]{16, 16});
		CHAR_IMAGES.put(311, new int[]{16, 16});
		W w = new W().i(0x53514C31).s(1).s(layers.size());
		for (int[][] layer : layers) {
			w.b(layer[0][0]).b(layer.length - 1);
			for (int f = 1; f < layer.length; f++) w.s(layer[f][0]).b(layer[f][1]).b(layer[f][2]).b(0).b(0);
		}
		w.s(11); // groups: 0..8 the character types (3 layers each), 9 the flying mount (and its sword), 10 the pet
		for (int t = 0; t < 9; t++) w.s(3).s(t * 3).s(t * 3 + 1).s(t * 3 + 2);
		w.s(2).s(27).s(28).s(1).s(29);
		w.s(11); // models: model m uses group m in all three part lists
		for (int m = 0; m < 11; m++) for (int k = 0; k < 3; k++) w.s(1).s(m);
		int[][] tables = {{100, 189}, {300, 351}, {310, 311}, {100, 109}};
		for (int[] range : tables) {
			List<Integer> ids = new ArrayList<>();
			for (int id : CHAR_IMAGES.keySet()) if (id >= range[0] && id <= range[1]) ids.add(id);
			w.i(ids.size());
			for (int id : ids) { int[] s = CHAR_IMAGES.get(id); w.s(id).s(0).s(0).s(s[0]).s(s[1]).s(id); }
		}
		return w.done();
	}

	static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') b.append('\\').append(ch);
			else if (ch < 32 || ch > 126) b.append(String.format("\\u%04x", (int) ch));
			else b.append(ch);
		}
		return b.append('"').toString();
	}

	/** -123 (SQL2): zlib JSON whose keys are DataCenter field names. */
	static byte[] gameData() throws IOException {
		StringBuilder j = new StringBuilder("{\"Task\":[");
		String[][] tasks = {{"Gặp trưởng làng", "Nhận nhiệm vụ đầu tiên"}, {"Luyện tập", "Đánh 10 bù nhìn", "Báo cáo"}};
		for (int i = 0; i < tasks.length; i++) {
			j.append(i > 0 ? "," : "").append("{\"vStep\":[");
			for (int k = 0; k < tasks[i].length; k++) j.append(k > 0 ? "," : "").append("{\"name\":").append(q(tasks[i][k])).append('}');
			j.append("]}");
		}
		// One map: two ground blocks with a gap between x 520 and 680, and a floating platform. Ground = top edges.
		j.append("],\"MapTemplate\":[{\"id\":0,\"name\":").append(q("Làng Lá")).append(",\"width\":").append(MAP_W)
				.append(",\"height\":").append(MAP_H).append(",\"blocks\":[[0,400,520,400,520,480,0,480,0,400],")
				.append("[680,400,1200,400,1200,480,680,480,680,400],[300,300,450,300,450,316,300,316,300,300]]}]");
		String[] mobs = {"Bù nhìn", "Thỏ rừng", "Sói xám"};
		j.append(",\"MobTemplate\":[");
		for (int i = 0; i < mobs.length; i++) j.append(i > 0 ? "," : "").append("{\"id\":").append(i).append(",\"name\":").append(q(mobs[i])).append('}');
		j.append("],\"SkillTemplate\":[");
		for (int t = 0; t < SKILLS.length; t++)
			j.append(t > 0 ? "," : "").append("{\"id\":").append(t).append(",\"idIcon\":").append(SKILLS[t][1])
					.append(",\"name\":").append(q((String) SKILLS[t][0])).append(",\"detail\":")
					.append(q((active(t) ? "Chiêu chủ động: " : "Chiêu bị động: ") + SKILLS[t][0]))
					.append(",\"levelMax\":").append(levelMax(t)).append(",\"idClass\":0}");
		j.append("],\"Skill\":[");
		for (int t = 0; t < SKILLS.length; t++)
			for (int lv = 0; lv <= levelMax(t); lv++)
				j.append(t + lv > 0 ? "," : "").append("{\"id\":").append(skillId(t, lv)).append(",\"idTemplate\":").append(t)
						.append(",\"level\":").append(lv).append(",\"mpUse\":").append(active(t) ? 10 + 5 * lv + t : 0)
						.append(",\"coolDown\":").append(active(t) ? 1000 + 200 * t : 0).append(",\"type\":").append(active(t) ? 0 : 1).append('}');
		j.append("],\"DataNameChar\":[{\"id\":0,\"name\":").append(q("Nhân vật")).append('}');
		for (int i = 0; i < TYPE_NAMES.length; i++) j.append(",{\"id\":").append(i + 1).append(",\"name\":").append(q(TYPE_NAMES[i])).append('}');
		j.append("],\"vSkillClan\":[");
		for (int i = 1; i < BEASTS.length; i++)
			j.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"name\":").append(q(BEASTS[i]))
					.append(",\"detail\":").append(q("Kỹ năng vĩ thú " + BEASTS[i])).append(",\"idIcon\":").append(460 + i)
					.append(",\"levelNeed\":1}");
		j.append("],\"I\":[],\"J\":[],\"L\":[],\"skillAnimations\":[]}");
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(j.toString().getBytes(StandardCharsets.UTF_8)); }
		return new W().i(0x53514C32).i(z.size()).raw(z.toByteArray()).done();
	}

	// ------------------------------------------------------------------------------------------------ HTTP data
	static final Map<String, byte[]> FILES = new LinkedHashMap<>();

	static byte[] png(int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, 0xFF000000 | rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static int colour(int id) { return Color.HSBtoRGB((id * 37 % 360) / 360f, 0.35f, 0.6f) & 0xFFFFFF; }

	static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) { z.putNextEntry(new ZipEntry(e.getKey())); z.write(e.getValue()); z.closeEntry(); }
		}
		return out.toByteArray();
	}

	static void buildFiles() throws IOException {
		Map<String, byte[]> client = new LinkedHashMap<>(), chars = new LinkedHashMap<>();
		for (int id = 0; id <= 600; id++) client.put(id + ".png", png(24, 24, colour(id)));
		client.put("713.png", png(24, 24, colour(713))); // tab marker (LangLa_TabbedPanel)
		client.put("9308.png", png(48, 12, 0x202020)); // the shadow under the disciple avatar
		client.put("60.png", png(24, 24, 0x3A2E22)); // disciple skill row background (dark, so its text reads)
		client.put("24.png", png(24, 24, 0x6A5230)); // the selected disciple skill row
		for (Map.Entry<Integer, int[]> e : CHAR_IMAGES.entrySet())
			chars.put("iconChar/" + e.getKey() + ".png", png(e.getValue()[0], e.getValue()[1], colour(e.getKey())));
		byte[] clientZip = zip(client), charZip = zip(chars);
		for (int v = 1; v <= 4; v++) { FILES.put("asset/" + v + "/Client1.zip", clientZip); FILES.put("asset/" + v + "/Char1.zip", charZip); }
		FILES.put("checkpc.txt", ("1;arr_data_game\nclient;Client1.zip;" + clientZip.length + "\nchar;Char1.zip;" + charZip.length + "\n")
				.getBytes(StandardCharsets.UTF_8));
		String[][][] groups = {{{"1", "Làng Lá 1", "NEW"}, {"2", "Làng Lá 2", ""}}, {{"3", "Thử nghiệm", ""}}};
		String[] groupNames = {"Máy chủ chính", "Máy chủ thử"};
		StringBuilder j = new StringBuilder("[");
		for (int g = 0; g < groups.length; g++) {
			j.append(g > 0 ? "," : "").append("{\"nameServers\":").append(q(groupNames[g])).append(",\"servers\":[");
			for (int s = 0; s < groups[g].length; s++)
				j.append(s > 0 ? "," : "").append("{\"id\":").append(groups[g][s][0]).append(",\"name\":").append(q(groups[g][s][1]))
						.append(",\"ip\":\"").append(HOST).append("\",\"port\":").append(gamePort)
						.append(",\"typeServer\":0,\"TEXT\":").append(q(groups[g][s][2])).append('}');
			j.append("]}");
		}
		FILES.put("serverlist.txt", j.append(']').toString().getBytes(StandardCharsets.UTF_8));
	}

	static void serveHttp(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath().substring("/static/".length());
		byte[] body = FILES.get(path);
		if (body == null || !(x.getRequestMethod().equals("GET") || x.getRequestMethod().equals("HEAD"))) {
			x.sendResponseHeaders(404, -1);
			x.close();
			return;
		}
		x.getResponseHeaders().set("Content-Type", path.endsWith(".zip") ? "application/zip" : "text/plain; charset=utf-8");
		boolean head = x.getRequestMethod().equals("HEAD");
		x.sendResponseHeaders(200, head ? -1 : body.length);
		if (!head) try (OutputStream out = x.getResponseBody()) { out.write(body); }
		x.close();
	}

	// ------------------------------------------------------------------------------------------------ connection
	static final class Conn implements Runnable {
		final Socket socket;
		final DataOutputStream out;
		Account account;
		Ch ch;
		ScheduledFuture<?> walker;
		final int walkerId;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			synchronized (LOCK) { walkerId = nextEntity++; }
		}

		void send(int cmd, W w) { send(cmd, w.done()); }

		void send(int cmd, byte[] payload) {
			synchronized (out) {
				try {
					out.writeByte(cmd);
					out.writeInt(payload.length);
					out.write(payload);
					out.flush();
				} catch (IOException e) {
					close();
				}
			}
		}

		void message(String text) { send(-25, new W().u(text)); }

		void close() {
			if (walker != null) walker.cancel(false);
			try { socket.close(); } catch (IOException ignored) {}
		}

		public void run() {
			log("connected " + socket.getRemoteSocketAddress());
			send(-120, new W().u("LLF1").i(0xFFFFFFFF)); // every feature bit on
			send(-121, TEMPLATES);
			send(-122, APPEARANCE);
			send(-123, GAME_DATA);
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
				while (true) {
					byte cmd = in.readByte();
					int len = in.readInt();
					if (len < 0 || len > 1 << 20) throw new IOException("bad frame length " + len);
					byte[] payload = new byte[len];
					in.readFully(payload);
					DataInputStream r = new DataInputStream(new ByteArrayInputStream(payload));
					try {
						synchronized (LOCK) { handle(cmd, r); }
					} catch (EOFException e) {
						log("short message " + cmd);
						message("Yêu cầu không hợp lệ.");
					}
				}
			} catch (IOException e) {
				log("closed " + socket.getRemoteSocketAddress() + (e instanceof EOFException ? "" : " (" + e + ")"));
			} finally {
				close();
			}
		}

		void handle(byte cmd, DataInputStream r) throws IOException {
			if (cmd != 2) log("<- " + cmd + " (" + r.available() + " bytes)" + (ch != null ? " from " + ch.name : ""));
			switch (cmd) {
				case 1 -> login(readUtf(r).trim(), readUtf(r));
				case -128 -> createChar(r.readByte(), readUtf(r));
				case -127 -> selectChar(r.readByte());
				case 2 -> {
					if (ch == null) return;
					ch.x = Math.max(0, Math.min(MAP_W, r.readShort()));
					ch.y = Math.max(0, Math.min(MAP_H, r.readShort()));
					ch.facing = r.readByte();
				}
				case -119 -> disciple(r);
				case -53 -> craft(r);
				case -64 -> supply(r.readByte(), r.readShort(), r.readShort());
				default -> log("unknown command " + cmd);
			}
		}

		// ---------------------------------------------------------------------------------------- login, chars
		void login(String user, String pass) {
			if (user.isEmpty() || pass.isEmpty()) { message("Hãy nhập tên tài khoản và mật khẩu."); return; }
			Account a = accounts.get(user.toLowerCase());
			if (a == null) {
				accounts.put(user.toLowerCase(), a = new Account(pass));
				log("account created: " + user);
			} else if (!a.pass.equals(pass)) {
				message("Sai mật khẩu.");
				return;
			}
			account = a;
			ch = null;
			if (walker != null) walker.cancel(false);
			sendCharList();
		}

		void sendCharList() {
			W w = new W().b(account.chars.size());
			for (Ch c : account.chars) charInfo(w.i(c.id), c.name, c.idChar, c.gioiTinh, c.idClass, c.exp, c.body);
			send(-126, w);
		}

		void createChar(int type, String raw) {
			if (account == null) { message("Chưa đăng nhập."); return; }
			String name = raw.trim().replaceAll(" +", " ");
			String error = type < 0 || type > 8 ? "Loại nhân vật không hợp lệ."
					: name.isEmpty() ? "Tên nhân vật không được để trống."
					: name.length() > 12 ? "Tên nhân vật tối đa 12 ký tự."
					: !name.chars().allMatch(c -> Character.isLetterOrDigit(c) || c == ' ') ? "Tên chỉ gồm chữ, số và dấu cách."
					: account.chars.size() >= MAX_CHARS ? "Đã đủ " + MAX_CHARS + " nhân vật, không thể tạo thêm."
					: nameTaken(name) ? "Tên nhân vật đã tồn tại." : null;
			if (error != null) { message(error); return; }
			account.chars.add(newChar(name, type));
			log("char created: " + name + " type " + type);
			sendCharList();
		}

		void selectChar(int index) {
			if (account == null || index < 0 || index >= account.chars.size()) { message("Nhân vật không tồn tại."); return; }
			ch = account.chars.get(index);
			W w = charInfo(new W().i(ch.id), ch.name, ch.idChar, ch.gioiTinh, ch.idClass, ch.exp, ch.body);
			w.i(ch.hpFull()).i(ch.hpFull()).i(ch.mpFull()).i(ch.mpFull()).s(4).s(0).s(ch.x).s(ch.y);
			List<Integer> learned = new ArrayList<>();
			for (int t = 0; t < SKILLS.length; t++) if (ch.skillLevel[t] > 0) learned.add(skillId(t, ch.skillLevel[t]));
			w.s(learned.size());
			for (int id : learned) w.s(id);
			send(-125, w);
			sendBag(allSlots());
			startWalker();
		}

		/** Another character that walks back and forth on the left ground block. */
		void startWalker() {
			if (walker != null) walker.cancel(false);
			Item[] body = new Item[BODY];
			body[1] = new Item(20, 1);
			send(-124, charInfo(new W().i(walkerId), "Dạo chơi", 3, 0, 1, 40000, body).s(100).s(GROUND_Y));
			int[] pos = {100, 16};
			walker = timer.scheduleAtFixedRate(() -> {
				pos[0] += pos[1];
				if (pos[0] <= 100 || pos[0] >= 480) pos[1] = -pos[1];
				send(-118, new W().i(walkerId).s(pos[0]).s(GROUND_Y));
			}, 300, 300, TimeUnit.MILLISECONDS);
		}

		// ---------------------------------------------------------------------------------------- bag updates
		Set<Integer> allSlots() {
			Set<Integer> s = new TreeSet<>();
			for (int i = 0; i < BAG; i++) if (ch.bag[i] != null) s.add(i);
			return s;
		}

		/** -53 CraftingUpdate: levelCheTao, hoatLuc, the changed bag slots (an empty slot is sent with expiry 0). */
		void sendBag(Set<Integer> slots) {
			W w = new W().i(ch.levelCheTao).i(ch.hoatLuc).s(slots.size());
			for (int i : slots) item(w, ch.bag[i], i);
			send(-53, w);
		}

		void craft(DataInputStream r) throws IOException {
			if (ch == null) return;
			int srcA = r.readByte(), a = r.readShort(), srcB = r.readByte(), b = r.readShort();
			Item[] bag = ch.bag;
			String error = srcA != 0 || srcB != 0 || a < 0 || a >= BAG || b < 0 || b >= BAG ? "Ô nguyên liệu không hợp lệ."
					: bag[a] == null || bag[a].id != CRAFT_A || bag[a].amount < NEED_A ? "Cần ít nhất " + NEED_A + " vật phẩm 640."
					: bag[b] == null || bag[b].id != CRAFT_B || bag[b].amount < NEED_B ? "Cần ít nhất " + NEED_B + " vật phẩm 641."
					: ch.hoatLuc < CRAFT_ENERGY ? "Không đủ hoạt lực (cần " + CRAFT_ENERGY + ")." : null;
			if (error != null) { message(error); return; }
			Set<Integer> changed = new TreeSet<>(List.of(a, b));
			if ((bag[a].amount -= NEED_A) == 0) bag[a] = null;
			if ((bag[b].amount -= NEED_B) == 0) bag[b] = null;
			if (!addToBag(bag, CRAFTED, 1, changed)) { // undo: no room for the result
				if (bag[a] == null) bag[a] = new Item(CRAFT_A, 0);
				if (bag[b] == null) bag[b] = new Item(CRAFT_B, 0);
				bag[a].amount += NEED_A;
				bag[b].amount += NEED_B;
				message("Hành trang đã đầy.");
				return;
			}
			ch.levelCheTao++;
			ch.hoatLuc -= CRAFT_ENERGY;
			sendBag(changed);
		}

		void supply(int func, int id, int amount) {
			if (ch == null) return;
			String error = func != 0 && func != 1 && func != 4 && func != 5 ? "Cách mua không hợp lệ."
					: id < 0 || id >= ITEMS.length || (ITEMS[id].type() != T_HP && ITEMS[id].type() != T_MP) ? "Vật phẩm không bán."
					: amount < 1 || amount > 500 ? "Số lượng phải từ 1 đến 500."
					: ITEMS[id].levelNeed() > ch.level() ? "Chưa đủ cấp để mua." : null;
			if (error != null) { message(error); return; }
			Set<Integer> changed = new TreeSet<>();
			if (!addToBag(ch.bag, id, amount, changed)) { message("Hành trang đã đầy."); return; }
			sendBag(changed);
		}

		// ---------------------------------------------------------------------------------------- disciple
		W dHead(int type) { return new W().b(type).i(ch.id); }

		int[] stats(Disciple d) { // {hpFull, mpFull, attack, defence}
			int gear = 0;
			for (Item it : d.body) if (it != null) gear++;
			int level = Math.min(100, 1 + (int) Math.sqrt(d.exp / 100));
			return new int[]{300 + 20 * d.potential[3] + 10 * level, 150 + 10 * d.potential[2], 10 + 3 * d.potential[0] + 8 * gear,
					5 + d.potential[1] + 6 * gear};
		}

		void sendD0() {
			Disciple d = ch.disciple;
			if (d == null) { send(-119, dHead(0).b(-1)); return; }
			int[] s = stats(d);
			W w = dHead(0).b(0).i(d.id).u(d.name).b(d.idChar).b(d.gioiTinh).b(d.idClass).b(0).b(0).b(0).s(400)
					.i(s[0]).i(s[0]).i(s[1]).i(s[1]).l(d.exp).s(ch.x + 30).s(ch.y).i(0);
			itemBody(w, d.body).b(0).b(0).b(0).b(-1).b(-1); // no effects, no titles, none selected, no disguise
			for (int v : d.training) w.i(v);
			send(-119, w.b(d.action).l(d.trainingEnd).i(d.share));
		}

		void sendD1() {
			Disciple d = ch.disciple;
			int[] s = stats(d);
			W w = dHead(1).s(d.points);
			for (int v : d.potential) w.s(v);
			w.i(s[0]).i(s[1]);
			for (int i = 0; i < 15; i++) w.s(i == 0 ? s[2] : i < 5 ? s[2] / (i + 1) : i); // offense values
			for (int i = 0; i < 18; i++) w.s(i == 0 ? s[3] : i < 6 ? s[3] / (i + 1) : i % 5); // defence values
			send(-119, w);
		}

		void sendD2() {
			Disciple d = ch.disciple;
			W w = dHead(2).b(0).s(d.skillPoints).s(d.active).s(SKILLS.length);
			for (int t = 0; t < SKILLS.length; t++) w.s(skillId(t, d.skillLevel[t]));
			send(-119, w);
		}

		void sendD5() {
			W w = dHead(5).b(ch.disciple.training.length);
			for (int v : ch.disciple.training) w.i(v);
			send(-119, w);
		}

		void sendD8() {
			W w = dHead(8).b(ch.disciple.beasts.size());
			for (int[] b : ch.disciple.beasts) w.b(b[0]).b(b[1]);
			send(-119, w);
		}

		void sendD12() {
			W w = dHead(12).b(1).b(5);
			for (int v : ch.disciple.slots) w.s(v);
			send(-119, w);
		}

		void sendDAll() { sendD0(); sendD1(); sendD2(); sendD5(); sendD8(); }

		void disciple(DataInputStream r) throws IOException {
			if (ch == null) return;
			int type = r.readByte(), owner = r.readInt();
			if (owner != ch.id) { message("Yêu cầu đệ tử không hợp lệ."); return; }
			Disciple d = ch.disciple;
			if (type == 11) { createDisciple(readUtf(r), r.readByte(), r.readByte(), r.readByte()); return; }
			int sub = type == 0 ? r.readByte() : -1;
			if (type == 0 && sub == 0) { if (d == null) sendD0(); else sendDAll(); return; } // load
			if (d == null) { send(-119, dHead(0).b(-1)); return; } // every other request needs a disciple
			switch (type) {
				case 0 -> { // 0/1 dismiss
					if (sub != 1) { message("Yêu cầu không hợp lệ."); return; }
					for (Item it : d.body) if (it != null) { message("Hãy tháo hết trang bị của đệ tử trước."); return; }
					ch.disciple = null;
					sendD0();
				}
				case 1 -> applyPotential(d, r);
				case 2 -> skill(d, r.readByte(), r.readShort());
				case 3 -> equip(d, r.readShort());
				case 4 -> {
					int mode = r.readByte();
					if (mode < 0 || mode > 3) { message("Chế độ không hợp lệ."); return; }
					d.action = mode;
					d.trainingEnd = mode == 2 ? System.currentTimeMillis() + 10 * 60_000 : 0;
					if (mode == 2) d.training[0]++;
					send(-119, dHead(4).b(mode));
					sendD0(); // the training points and end time changed too; only the snapshot carries the end time
				}
				case 7 -> unequip(d, r.readShort());
				case 9, 10 -> beast(d, type, r.readByte());
				case 12 -> slots(d, r);
				default -> message("Yêu cầu đệ tử không hợp lệ.");
			}
		}

		void createDisciple(String raw, int gioiTinh, int idClass, int idChar) {
			String name = raw.trim().replaceAll(" +", " ");
			String error = ch.disciple != null ? "Bạn đã có đệ tử."
					: name.isEmpty() ? "Tên đệ tử không được để trống."
					: name.length() > 12 ? "Tên đệ tử tối đa 12 ký tự."
					: idChar < 0 || idChar > 8 || idClass < 1 || idClass > 5 ? "Dữ liệu đệ tử không hợp lệ." : null;
			if (error != null) { send(-119, dHead(0).b(-2).u(error)); return; }
			Disciple d = new Disciple();
			d.id = nextEntity++;
			d.name = name;
			d.gioiTinh = gioiTinh;
			d.idClass = idClass;
			d.idChar = idChar;
			d.skillLevel[0] = 1;
			d.skillLevel[4] = 1;
			d.beasts.add(new int[]{1, 1});
			d.beasts.add(new int[]{3, 2});
			ch.disciple = d;
			log("disciple created for " + ch.name + ": " + name);
			sendDAll();
		}

		void applyPotential(Disciple d, DataInputStream r) throws IOException {
			if (r.readByte() != 1) { message("Yêu cầu không hợp lệ."); return; }
			int[] draft = new int[4];
			int spent = 0;
			for (int i = 0; i < 4; i++) { draft[i] = r.readShort(); spent += draft[i] - d.potential[i]; }
			boolean ok = spent >= 0 && spent <= d.points;
			for (int i = 0; i < 4; i++) ok &= draft[i] >= d.potential[i];
			if (d.idClass == 3 || d.idClass == 4) ok &= draft[0] == d.potential[0]; // strength is locked for these classes
			if (!ok) message("Điểm tiềm năng không hợp lệ.");
			else { d.potential = draft; d.points -= spent; }
			sendD1();
		}

		void skill(Disciple d, int sub, int t) {
			if (t < 0 || t >= SKILLS.length || (sub != 1 && sub != 2)) message("Chiêu thức không hợp lệ.");
			else if (sub == 1 && d.skillPoints <= 0) message("Không đủ điểm chiêu.");
			else if (sub == 1 && d.skillLevel[t] >= levelMax(t)) message("Chiêu đã đạt cấp tối đa.");
			else if (sub == 1) { d.skillLevel[t]++; d.skillPoints--; }
			else if (d.skillLevel[t] <= 0 || !active(t)) message("Chỉ chọn được chiêu chủ động đã học.");
			else d.active = t;
			sendD2();
		}

		void equip(Disciple d, int index) {
			if (index < 0 || index >= BAG || ch.bag[index] == null || !isEquip(ch.bag[index].id)) { message("Không mặc được vật phẩm này."); return; }
			Item it = ch.bag[index];
			int slot = ITEMS[it.id].type();
			ch.bag[index] = d.body[slot]; // what the disciple wore goes back to that bag slot
			d.body[slot] = it;
			sendD0();
			sendD1(); // the gear counts in the stats
			sendBag(Set.of(index));
		}

		void unequip(Disciple d, int slot) {
			if (slot < 0 || slot >= BODY || d.body[slot] == null) { message("Ô trang bị trống."); return; }
			int free = freeSlot(ch.bag);
			if (free < 0) { message("Hành trang đã đầy."); return; }
			ch.bag[free] = d.body[slot];
			d.body[slot] = null;
			sendD0();
			sendD1();
			sendBag(Set.of(free));
		}

		void beast(Disciple d, int type, int index) {
			if (index < 0 || index >= d.beasts.size()) message("Kỹ năng vĩ thú không tồn tại.");
			else if (type == 10) d.beasts.remove(index);
			else if (d.beasts.get(index)[1] >= BEAST_MAX) message("Vĩ thú đã đạt cấp tối đa.");
			else d.beasts.get(index)[1]++;
			sendD8();
		}

		void slots(Disciple d, DataInputStream r) throws IOException {
			int sub = r.readByte();
			if (sub == 1 || sub == 2) {
				int slot = r.readByte();
				int t = sub == 1 ? r.readShort() : -1;
				if (slot < 0 || slot > 4) message("Ô chiêu không hợp lệ.");
				else if (sub == 1 && (t < 0 || t >= SKILLS.length || d.skillLevel[t] <= 0 || !active(t))) message("Chỉ gán được chiêu chủ động đã học.");
				else d.slots[slot] = t;
			} else if (sub != 0) message("Yêu cầu không hợp lệ.");
			sendD12();
		}
	}

	static void log(String s) { System.out.println("[LangLaServer] " + s); }

	public static void main(String[] args) throws Exception {
		if (args.length > 0) httpPort = Integer.parseInt(args[0]);
		if (args.length > 1) gamePort = Integer.parseInt(args[1]);
		System.setProperty("java.awt.headless", "true");
		TEMPLATES = templates();
		APPEARANCE = appearance(); // also fills CHAR_IMAGES for Char1.zip
		GAME_DATA = gameData();
		buildFiles();
		HttpServer http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
		http.createContext("/static/", x -> { try { serveHttp(x); } catch (IOException e) { x.close(); } });
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
		log("http://" + HOST + ":" + httpPort + "/static/ serves " + FILES.keySet());
		try (ServerSocket server = new ServerSocket(gamePort, 50, java.net.InetAddress.getByName(HOST))) {
			log("game socket on " + HOST + ":" + gamePort);
			while (true) {
				Socket s = server.accept();
				s.setTcpNoDelay(true);
				Thread t = new Thread(new Conn(s), "conn-" + s.getPort());
				t.setDaemon(true);
				t.start();
			}
		}
	}
}
