/*
 * Holds one character's identity, stats, worn items and titles. They are filled from server
 * messages by read, readItemBody and readDanhHieu, then normalised by initialize. Drawing goes
 * paint, then bodyParts (layers of the base model, the items and the mount), then paintBody
 * (placeholder body, mount bar and name), then paintLayers (sprite frames from DataCenter's
 * appearance data). Only the shared player from gI has a bag.
 */
package valvonix;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/** A character: the player (gI()), other players, list entries and the disciple avatar. */
public class Char extends XYEntity {
	/** Body slots: slot index = equipment template type (18 pet, 19 flying mount). */
	public static final int BODY_SLOTS = 20;
	/** Slots of the player's bag (bag indexes on the wire are below this). */
	public static final int BAG_SIZE = 40;
	/**
	 * One instance for the whole process. Its bag is allocated in the static block, while every
	 * other Char leaves arrItemBag null.
	 */
	private static final Char player = new Char();
	static {
		player.arrItemBag = new Item[BAG_SIZE];
	}

	public int idEntity;
	public String name = "";
	public byte idChar, gioiTinh, idClass, typePK, status, selectDanhHieu, selectCaiTrang;
	public byte facing;
	public short speedMove;
	public int hp, hpFull, mp, mpFull;
	public long exp;
	public int destX, destY;
	public Item[] arrItemBody = new Item[BODY_SLOTS];
	/** The player's bag (BAG_SIZE slots); null for every other character. */
	public Item[] arrItemBag;
	public int levelCheTao, hoatLuc;
	/** Titles: id to expiry (epoch ms, negative = never). selectDanhHieu is id + 1, 0 = none. */
	public Hashtable<Byte, Long> danhHieu = new Hashtable<Byte, Long>();
	/** The flying mount of body slot 19 (appended to the layers by paint). */
	public FlyingMount mount = new FlyingMount();
	/** Animation frame of the normal layers (set by the screen that moves the character). */
	public int runFrame;
	/**
	 * Indexed by idClass modulo 6 to colour the placeholder body.
	 */
	private static final int[] CLASS_COLORS = {0xffd04848, 0xff4878d0, 0xff48a058, 0xffd0a038, 0xff9058c0, 0xff40b0b0};

	public Char() {
	}

	public Char(int idEntity) {
		this.idEntity = idEntity;
	}

	public static Char gI() {
		return player;
	}

	/** Char list entry: UTF name, byte idChar, byte gioiTinh, byte idClass, long exp, body. */
	public void read(Message msg) throws IOException {
		name = msg.readUTF();
		idChar = msg.readByte();
		gioiTinh = msg.readByte();
		idClass = msg.readByte();
		exp = msg.readLong();
		readItemBody(msg, arrItemBody);
	}

	/** byte n, n x Item; replaces the whole body, each item at its index. */
	public static void readItemBody(Message msg, Item[] body) throws IOException {
		// Clearing first means the slots the message leaves out end up empty.
		Arrays.fill(body, null);
		int n = msg.readByte();
		for (int i = 0; i < n; i++) {
			Item item = new Item();
			item.read(msg);
			// An out-of-range slot aborts the read, leaving the items read so far in place and the
			// rest null.
			if (item.index < 0 || item.index >= body.length) throw new IOException("Invalid body slot: " + item.index);
			body[item.index] = item;
		}
	}

	/** byte n, n x (byte id, long expiry); replaces the titles. */
	public void readDanhHieu(Message msg) throws IOException {
		danhHieu.clear();
		int n = msg.readByte();
		for (int i = 0; i < n; i++) {
			byte id = msg.readByte();
			// A repeated id keeps the last expiry read.
			danhHieu.put(id, msg.readLong());
		}
	}

	/**
	 * After a full parse: clamps hp/mp to their maxima, drops expired titles (expiry 0..now) and
	 * clears a title selection that is no longer owned.
	 */
	public void initialize() {
		// hpFull is at least 1 and mpFull at least 0, so the clamps below always have a valid
		// range; for example hp 150 with hpFull 120 becomes 120.
		hpFull = Math.max(1, hpFull);
		mpFull = Math.max(0, mpFull);
		hp = Math.max(0, Math.min(hp, hpFull));
		mp = Math.max(0, Math.min(mp, mpFull));
		exp = Math.max(0, exp);
		long now = Utlis.time();
		for (Iterator<Map.Entry<Byte, Long>> it = danhHieu.entrySet().iterator(); it.hasNext();) {
			long expiry = it.next().getValue();
			// A negative expiry never expires, while 0 counts as already expired.
			if (expiry >= 0 && expiry <= now) it.remove();
		}
		// The lookup key is selectDanhHieu - 1, so selection 3 needs title id 2.
		if (selectDanhHieu > 0 && !danhHieu.containsKey((byte) (selectDanhHieu - 1))) selectDanhHieu = 0;
	}

	/** 1 + sqrt(exp / 100), at most 100. */
	public int level() {
		// exp / 100 is integer division before the square root: exp 10000 gives 1 + 10 = 11, exp
		// 99 gives 1, and level 100 is reached at exp 980100.
		return Math.min(100, 1 + (int) Math.sqrt(Math.max(0, exp) / 100));
	}

	/** The first item of the bag, then of the body, whose template id is id; else null. */
	public Item find(int id) {
		// The bag is searched first, so a matching bag item wins over a worn one; a null bag is
		// skipped.
		for (Item[] items : new Item[][] { arrItemBag, arrItemBody })
			if (items != null)
				for (Item item : items)
					if (item != null && item.id == id) return item;
		return null;
	}

	/** Draws the character at (cx, cy) with its worn items and flying mount; the name only in game. */
	public void paint(Graphics g) {
		// The name label shows only while the current screen is a GameSrc.
		paintBody(g, cx, cy, bodyParts(arrItemBody, true), runFrame, facing, DataCenter.gI().currentScreen instanceof GameSrc);
	}

	/**
	 * Draws a character with its feet at (x, y): a simple body that shows even without images,
	 * a bar for a shown mount, the layers and, with label, the name. facing -1 is left.
	 */
	public void paintBody(Graphics g, int x, int y, Vector layers, int frame, int facing, boolean label) {
		boolean left = facing == -1, mounted = false;
		int lift = 0, mountX = 0, mountY = 0;
		for (Object o : layers) {
			LangLa_Layer l = (LangLa_Layer) o;
			// The most negative riderLift raises the whole body. The mount bar takes the leftmost
			// x and the lowest y among the mount layers.
			lift = Math.min(lift, l.riderLift);
			if (l.state == FlyingMount.LAYER_KIND || l.state == FlyingMount.SWORD_LAYER_KIND) {
				mounted = true;
				mountX = Math.min(mountX, l.mountX);
				mountY = Math.max(mountY, l.mountY);
			}
		}
		if (mounted) {
			g.setColor(0xff7080e0);
			// The bar's x offset is mirrored when the character faces left.
			g.fillRect(x + (left ? -mountX : mountX) - 18, y + mountY - 3, 36, 5);
		}
		int top = y + lift;
		// abs keeps negative class ids inside the colour table.
		g.setColor(CLASS_COLORS[Math.abs(idClass) % CLASS_COLORS.length]);
		g.fillRect(x - 8, top - 36, 16, 36);
		g.setColor(0xfff0c8a0);
		g.fillRect(x - 6, top - 48, 12, 12);
		g.setColor(-16777216);
		g.fillRect(x + (left ? -4 : 2), top - 44, 2, 2);
		// Pose: the mount's during its sword summon, else dying (4) at hp 0, else standing (1).
		int pose = mount.poseFamily();
		// When hpFull is 0 the dying pose never shows, so a character without stats stands.
		if (pose == 0) pose = hpFull > 0 && hp <= 0 ? 4 : 1;
		paintLayers(g, layers, x, y, frame, left, pose);
		if (label) mFont.drawString(mFont.regular, g, name, x, top - 56, 2, -1, -16777216);
	}

	/**
	 * Appearance layers of a body: the character's model idChar, the models of the worn items
	 * (slots 0..17; 18 is the pet, 19 the mount), then the flying mount when withMount is set.
	 */
	public Vector bodyParts(Item[] body, boolean withMount) {
		Vector v = new Vector();
		appendModel(v, idChar);
		// Stops at slot 18, so the pet and mount slots add no item models; a template idChar of 0
		// or less adds nothing.
		for (int i = 0; i < body.length && i < 18; i++) {
			ItemTemplate t = body[i] == null ? null : body[i].getItemTemplate();
			if (t != null && t.idChar > 0) appendModel(v, t.idChar);
		}
		if (withMount) mount.append(this, v);
		return v;
	}

	/** Appends the layers of the model's group for this character; nothing without appearance data. */
	public void appendModel(Vector v, int model) {
		DataCenter dc = DataCenter.gI();
		// Nothing comes from the models until the appearance data has arrived.
		if (dc.models == null || dc.groups == null || model < 0 || model >= dc.models.length || dc.models[model] == null) return;
		int group = LangLa_PartIndex.groupOf(model, gioiTinh, idClass, idChar, 0, 0);
		if (group >= 0 && group < dc.groups.length && dc.groups[group] != null) dc.groups[group].appendLayers(v);
	}

	/**
	 * Draws each layer's current frame (LangLa_Layer.frameIndex) with the feet at (x, y): layers of
	 * state 0, the self-animating ones (64..127) and those of the pose (standing when no layer
	 * has it). Mount and rider offsets from FlyingMount are added.
	 */
	public static void paintLayers(Graphics g, Vector layers, int x, int y, int frame, boolean left, int pose) {
		boolean found = false;
		for (Object o : layers) found |= ((LangLa_Layer) o).state == pose;
		// A pose that no layer has falls back to standing (1).
		if (!found) pose = 1;
		int zoom = DataCenter.gI().zoomLevel, tick = DataCenter.gI().gameTick;
		for (Object o : layers) {
			LangLa_Layer l = (LangLa_Layer) o;
			// Layers with state 0, or 64 and up, always draw; states 1..63 draw only when they
			// equal the pose.
			if (l.frames == null || l.frames.length == 0 || l.state != 0 && l.state < 64 && l.state != pose) continue;
			// abs and modulo keep any frame index inside the frame array.
			LangLa_Frame f = l.frames[Math.abs(l.frameIndex(frame, tick)) % l.frames.length];
			if (f.imageId == 0) continue;
			mImage img = LangLa_ImageCache.reqestIconChar(f.imageId);
			if (img == null || img.texture == null) continue;
			int dx = f.dx + l.mountX, dy = f.dy + l.mountY + l.riderLift;
			// Facing left XOR the frame's own flip picks transform 2. When facing left the offset
			// is mirrored and the image width subtracted, so the image extends the other way.
			g.drawRegion(img, 0, 0, img.width, img.height, left != (f.flip != 0) ? 2 : 0,
					left ? x - dx - img.width : x + dx, y + dy, img.width * zoom, img.height * zoom, 20);
		}
	}

	/** Body bounds in the coordinates of cx, cy (touch zones); the bottom is cy. */
	public int getLeft() {
		// The touch box is 32 wide and 52 tall above the feet.
		return cx - 16;
	}

	public int getTop() {
		return cy - 52;
	}

	public int getRight() {
		return cx + 16;
	}
}
