/*
 * Runs the in-world screen. readEnter and the other server readers fill in the player, the other
 * characters and the map; update advances their smoothed movements and the fixed-step physics;
 * paint draws terrain, characters and the HUD through a camera that follows the player. enterMap
 * turns the map's block polygons into fill spans and outline dots once, and both collision (solid)
 * and drawing read those arrays. The player's position goes to the server as message 2, at most
 * once every 200 ms and only when it changed. The hotbar buttons mirror SkillHotbar and are laid
 * out again whenever the learned skills or the sixth slot change.
 */
package valvonix;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The world: map terrain, the other characters (vChar), the player, the player's pet and the
 * skill hotbar. Facing: -1 left, any other value right (PetFollowMotion's sign).
 */
public class GameSrc extends MainScreen {
	/**
	 * Created lazily by gI(); every caller shares this one screen, so reset() is how its world
	 * state is cleared.
	 */
	private static GameSrc instance;
	/** Hotbar buttons use ids 1021 + slot (SkillEffects.DrawHotbar); the menu button 1000. */
	private static final int MENU = 1000, HOTBAR = 1021, STEP_MS = 33, SEND_MS = 200;
	/** Other characters; the player (Char.gI()) is not in it. */
	public final Vector vChar = new Vector();
	/**
	 * Clones of DataCenter skill entries, refilled by readEnter from the ids the server sends; ids
	 * with no loaded skill are dropped.
	 */
	public final Vector learnedSkills = new Vector();
	public XYBlockMap terrain;
	public int mapID = -1;
	/** Map height in pixels. */
	public int maxY;
	/** Selected tab of the in-game menu LangLa_GameMenu. */
	public byte menuTab;
	/**
	 * Keyed by idEntity, one entry per other character with pending motion. It is dropped when a
	 * character is re-sent or removed, and cleared on map entry, so stale paths never carry over.
	 */
	private final Hashtable<Integer, RemoteMovement> movements = new Hashtable<Integer, RemoteMovement>();
	private final LangLa_Button menu;
	final LangLa_Button[] hotbar = new LangLa_Button[6];
	private final PetFollowMotion pet = new PetFollowMotion();
	/**
	 * Adapter for the pet's ground query: it returns the y of the ground found below (x, y), or
	 * NaN when there is no terrain or no ground there.
	 */
	private final PetFollowMotion.Ground ground = new PetFollowMotion.Ground() {
		public double floor(double x, double y) {
			XYEntity p = terrain == null ? null : terrain.findGround((int) x, (int) y);
			return p == null ? Double.NaN : p.cy;
		}
	};
	/** Filled terrain as x, y, w triples (one row of one polygon each) and its outline points. */
	private int[] spans = new int[0], edges = new int[0];
	/**
	 * camX and camY are recomputed on every paint; vy is the player's vertical speed in pixels per
	 * step; ticks counts physics steps and drives the animation frames; sentX, sentY and
	 * sentFacing are the last values sent to or set by the server.
	 */
	private int mapWidth, camX, camY, vy, ticks, sentX, sentY, sentFacing;
	private boolean onGround;
	/**
	 * stepAt is the time of the last physics step; sentAt is the time of the last position
	 * message.
	 */
	private long stepAt, sentAt;

	public static GameSrc gI() {
		if (instance == null) instance = new GameSrc();
		return instance;
	}

	private GameSrc() {
		menu = addButton(0, 0, "Menu", this, MENU, 7);
		menu.setSize(56, 20);
		for (int i = 0; i < hotbar.length; i++) {
			hotbar[i] = addButton(0, 0, "", this, HOTBAR + i, 7);
			hotbar[i].setSize(28, 28);
		}
		// layout needs the buttons, so it runs after they exist. Later size changes come through
		// setSize.
		layout(DataCenter.gI().widthScreen, DataCenter.gI().heightScreen);
	}

	@Override
	public void setSize(int w, int h) {
		super.setSize(w, h);
		layout(w, h);
	}

	private void layout(int w, int h) {
		menu.setXY(w - 62, 6);
		// Packs the six 28-px buttons against the right edge with a 4-px gap. With w = 800, slot 0
		// sits at 600 and slot 5 at 760; y = h - 36 leaves 8 px below them.
		for (int i = 0; i < hotbar.length; i++) hotbar[i].setXY(w - 8 - (hotbar.length - i) * 32, h - 36);
	}

	/** Leaves the world: no map, no characters, no skills. */
	public void reset() {
		vChar.removeAllElements();
		movements.clear();
		learnedSkills.removeAllElements();
		terrain = null;
		mapID = -1;
		spans = edges = new int[0];
		// Clearing activePanel also closes any open panel, so no panel outlives the world.
		activePanel = null;
	}

	/**
	 * -125: int idEntity, Char.read, int hp, hpFull, mp, mpFull, short speedMove, short mapId,
	 * short x, short y, short nSkill, nSkill x short Skill.id.
	 */
	public void readEnter(Message msg) throws IOException {
		Char me = Char.gI();
		me.idEntity = msg.readInt();
		me.read(msg);
		me.hp = msg.readInt();
		me.hpFull = msg.readInt();
		me.mp = msg.readInt();
		me.mpFull = msg.readInt();
		me.speedMove = msg.readShort();
		// The map id comes before the position on the wire, so it is held here and applied by
		// enterMap only after the rest of the message is read.
		int map = msg.readShort();
		me.setXY(msg.readShort(), msg.readShort());
		// The server sends only the filled bag slots (-53) next, so the bag is cleared here to
		// drop the previous character's items.
		me.initialize();
		// The server sends only the filled slots (-53) next, so the last character's bag must not stay.
		me.arrItemBag = new Item[Char.BAG_SIZE];
		learnedSkills.removeAllElements();
		for (int n = msg.readShort(); n > 0; n--) {
			short id = msg.readShort();
			for (Skill s : DataCenter.gI().Skill)
				if (s != null && s.id == id) {
					learnedSkills.addElement(s.cloneSkill());
					break;
				}
		}
		vChar.removeAllElements();
		movements.clear();
		// The player's mount is dismissed before the new map is built, so it does not carry over
		// into the new map.
		me.mount.dismiss();
		enterMap(map);
		// Marking the spawn point as already sent keeps update from sending it straight back to
		// the server.
		sentX = me.cx;
		sentY = me.cy;
		sentFacing = me.facing;
		vy = 0;
		// The player starts in the air, so the first physics step drops them onto the ground below
		// the spawn point.
		onGround = false;
		activePanel = null;
		refreshSkillBar();
	}

	private void enterMap(int id) {
		MapTemplate[] maps = DataCenter.gI().MapTemplate;
		// An unknown or out-of-range id leaves terrain null. update then skips physics and
		// sending, and paint shows no blocks.
		MapTemplate t = maps != null && id >= 0 && id < maps.length ? maps[id] : null;
		mapID = id;
		terrain = t == null ? null : new XYBlockMap(t);
		mapWidth = t == null ? 0 : t.width;
		maxY = t == null ? 0 : t.height;
		Vector<Integer> s = new Vector<Integer>(), e = new Vector<Integer>();
		// Null polygons are skipped; every other polygon adds its rows to the same span and edge
		// lists.
		if (t != null && t.blocks != null) for (int[] p : t.blocks) if (p != null) scan(p, s, e);
		spans = toArray(s);
		edges = toArray(e);
	}

	/** Scanline fill of one closed polygon (x0,y0,x1,y1,...) and the points of its edges. */
	private static void scan(int[] p, Vector<Integer> s, Vector<Integer> e) {
		int n = p.length / 2, top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
		for (int i = 0; i < n; i++) {
			top = Math.min(top, p[2 * i + 1]);
			bottom = Math.max(bottom, p[2 * i + 1]);
		}
		int[] xs = new int[n];
		// Rows run from top up to bottom - 1. A square from y 0 to 10 fills rows 0 through 9.
		for (int y = top; y < bottom; y++) {
			// Sampling at the row's middle means a vertex lying exactly on a row is counted once.
			// The half-open test below never picks a horizontal edge, so y2 - y1 is never zero in
			// the division.
			double sy = y + 0.5;
			int c = 0;
			// Only consecutive points are joined (i to i+1); no edge runs from the last point back
			// to the first.
			for (int i = 0; i + 1 < n; i++) {
				int x1 = p[2 * i], y1 = p[2 * i + 1], x2 = p[2 * i + 2], y2 = p[2 * i + 3];
				if ((y1 <= sy) != (y2 <= sy)) xs[c++] = (int) Math.round(x1 + (sy - y1) * (x2 - x1) / (y2 - y1));
			}
			// Sorted crossings pair up as inside runs. For the square
			// (0,0),(10,0),(10,10),(0,10),(0,0), row 0 crosses at x 10 and 0, which gives the span
			// x 0, width 10.
			Arrays.sort(xs, 0, c);
			for (int i = 0; i + 1 < c; i += 2) {
				s.add(xs[i]);
				s.add(y);
				s.add(xs[i + 1] - xs[i]);
			}
		}
		for (int i = 0; i + 1 < n; i++) {
			int x1 = p[2 * i], y1 = p[2 * i + 1], dx = p[2 * i + 2] - x1, dy = p[2 * i + 3] - y1;
			// Places a dot about every 2 px along the longer axis. An edge with dx 10 and dy 3
			// gets 5 steps and 6 points; a zero-length edge still gives two points.
			int steps = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy)) / 2);
			for (int k = 0; k <= steps; k++) {
				e.add(x1 + dx * k / steps);
				e.add(y1 + dy * k / steps);
			}
		}
	}

	private static int[] toArray(Vector<Integer> v) {
		int[] a = new int[v.size()];
		for (int i = 0; i < a.length; i++) a[i] = v.get(i);
		return a;
	}

	/** -124: int id, Char.read, short x, short y. A known id is updated in place. */
	public void readCharInfo(Message msg) throws IOException {
		int id = msg.readInt();
		Char c = find(id);
		if (c == null) {
			c = new Char(id);
			vChar.addElement(c);
		}
		c.read(msg);
		// The wire has no hp for others: alive (FlyingMount needs hp > 0).
		c.hp = c.hpFull = 1;
		// The position is read after initialize, in wire order, and becomes both the drawn
		// position and the destination, so the character appears at once.
		c.initialize();
		int x = msg.readShort(), y = msg.readShort();
		c.setXY(x, y);
		c.destX = x;
		c.destY = y;
		// Any path still being followed would pull the character away from the new position, so it
		// is discarded.
		movements.remove(id);
	}

	/**
	 * Linear search through vChar; the player is never found here.
	 */
	private Char find(int id) {
		for (int i = 0; i < vChar.size(); i++) {
			Char c = (Char) vChar.elementAt(i);
			if (c.idEntity == id) return c;
		}
		return null;
	}

	/**
	 * A character's new server position; others move there smoothly (RemoteMovement), the
	 * player is placed at once. With keepFacing the caller sets the facing itself.
	 */
	public void moveChar(int id, int x, int y, boolean keepFacing) {
		if (id == Char.gI().idEntity) {
			// The player is snapped. Updating the sent values stops that position being echoed
			// back, and resetting vy cancels any fall or jump in progress.
			Char.gI().setXY(x, y);
			sentX = x;
			sentY = y;
			vy = 0;
			return;
		}
		Char c = find(id);
		// Moves for ids not yet announced by -124 are ignored.
		if (c == null) return;
		// Facing comes from the last destination, not the drawn position: with destX 100 and a new
		// x of 80 the character faces -1. An unchanged x keeps the old facing.
		if (!keepFacing && x != c.destX) c.facing = (byte) (x < c.destX ? -1 : 1);
		RemoteMovement m = movements.get(id);
		if (m == null) movements.put(id, m = new RemoteMovement());
		// Each segment starts at the previous destination, so successive server positions chain
		// into one path for RemoteMovement to play back.
		m.add(c.destX, c.destY, x, y, mapID, System.currentTimeMillis());
		c.destX = x;
		c.destY = y;
	}

	public void removeChar(int id) {
		Char c = find(id);
		if (c != null) {
			vChar.removeElement(c);
			c.mount.dismiss();
		}
		// Removed even when the character is unknown, so no orphan path stays behind.
		movements.remove(id);
	}

	/** Lays the learned skills out on the hotbar again and updates its buttons. */
	public void refreshSkillBar() {
		SkillHotbar.Apply(learnedSkills);
		SkillEffects.WarmHotbar();
		for (int i = 0; i < hotbar.length; i++) {
			Skill s = SkillHotbar.Get(i);
			hotbar[i].icon = s == null ? 0 : s.getSkillTemplate().idIcon;
			// Slots at or beyond SkillHotbar.Count() are hidden; an empty slot inside the count
			// shows no icon.
			hotbar[i].setHidden(i >= SkillHotbar.Count());
		}
	}

	@Override
	public void update() {
		super.update();
		long now = System.currentTimeMillis();
		for (int i = 0; i < vChar.size(); i++) {
			Char c = (Char) vChar.elementAt(i);
			RemoteMovement m = movements.get(c.idEntity);
			boolean walking = false;
			if (m != null && m.sample(now, mapID)) {
				c.setXY(m.x(), m.y());
				walking = m.active();
			}
			// Walking characters animate on every third tick and idle ones on every eighth; ticks
			// only changes inside step().
			c.runFrame = walking ? ticks / 3 : ticks / 8;
		}
		if (terrain == null) return;
		// Fixed 33 ms steps, so speed and gravity do not depend on the frame rate.
		if (now - stepAt > 10 * STEP_MS) stepAt = now - STEP_MS;
		for (; stepAt + STEP_MS <= now; stepAt += STEP_MS) step();
		Char me = Char.gI();
		// The position is sent only when it changed and at most every 200 ms. The sent values
		// update only after a successful send, so a failed send is tried again on a later frame.
		if ((me.cx != sentX || me.cy != sentY || me.facing != sentFacing) && now - sentAt >= SEND_MS) {
			try {
				// Message 2 carries short x, short y and byte facing.
				Message m = new Message((byte) 2);
				m.writeShort(me.cx);
				m.writeShort(me.cy);
				m.writeByte(me.facing);
				m.send();
				sentX = me.cx;
				sentY = me.cy;
				sentFacing = me.facing;
				sentAt = now;
			} catch (IOException e) {
				Utlis.println(e);
			}
		}
		// Item 127 (bag or body) shows the sixth slot: lay the bar out again when that changes.
		if (hotbar[5].hidden != SkillHotbar.Count() < 6) refreshSkillBar();
	}

	/** One physics step of the player (arrow keys, gravity, jump) and of the pet. */
	private void step() {
		ticks++;
		Char me = Char.gI();
		// Arrow keys move the player only while no panel is open.
		boolean keys = activePanel == null;
		int speed = Math.max(2, Math.min(10, me.speedMove)), dx = 0;
		// Left (3) is checked first, so holding both left and right walks left.
		if (keys && KeyState.held[3]) dx = -speed;
		else if (keys && KeyState.held[4]) dx = speed;
		// x is clamped to 0..mapWidth before any collision check.
		int x = Math.max(0, Math.min(mapWidth, me.cx + dx)), y = me.cy;
		if (dx != 0) {
			me.facing = (byte) (dx < 0 ? -1 : 1);
			// A block side higher than a 12 px step stops the walk.
			if (solid(x, y - 13)) x = me.cx;
		}
		// Jumping needs ground contact. Gravity then adds 1 per step, so vy runs -13, -12 … 0 and
		// the rise is 13+12+…+1 = 91 px.
		if (keys && KeyState.held[1] && onGround) vy = -14;
		// Downward speed is capped at 12 px per step.
		vy = Math.min(vy + 1, 12);
		int ny = y + vy;
		XYEntity floor = terrain.findGround(x, y - 12);
		// Blocks are platforms: they are landed on from above (and followed down slopes) only.
		if (floor != null && vy >= 0 && (floor.cy <= ny || onGround && floor.cy - y <= speed + 2)) {
			ny = floor.cy;
			vy = 0;
			onGround = true;
		} else onGround = false;
		// The map bottom acts as a floor everywhere.
		if (ny >= maxY) {
			ny = maxY;
			vy = 0;
			onGround = true;
		}
		boolean moved = x != me.cx;
		me.setXY(x, ny);
		me.runFrame = moved ? ticks / 3 : ticks / 8;
		if (petTemplate(me) != null)
			pet.update(me.cx, me.cy, me.facing == -1 ? -1 : 1, mapID, ticks, mapWidth, false, ground);
	}

	/** Whether (x, y) lies in the filled terrain. */
	private boolean solid(int x, int y) {
		// Scans every span, so the cost grows with the filled area. The row must match y exactly,
		// and x is half-open (x < start + width).
		for (int i = 0; i + 2 < spans.length; i += 3)
			if (spans[i + 1] == y && x >= spans[i] && x < spans[i] + spans[i + 2]) return true;
		return false;
	}

	@Override
	public void paint(Graphics g) {
		DataCenter dc = DataCenter.gI();
		int w = dc.widthScreen, h = dc.heightScreen;
		g.setColor(0xff9fd3ee);
		g.fillRect(0, 0, w, h);
		Char me = Char.gI();
		// Centres the player horizontally and puts them two thirds down the screen, clamped to the
		// map. A map smaller than the screen pins the camera at 0.
		camX = Math.max(0, Math.min(mapWidth - w, me.cx - w / 2));
		camY = Math.max(0, Math.min(maxY - h, me.cy - h * 2 / 3));
		g.translate(-camX, -camY);
		g.setColor(0xff7a5a34);
		for (int i = 0; i + 2 < spans.length; i += 3)
			if (spans[i + 1] >= camY && spans[i + 1] < camY + h) g.fillRect(spans[i], spans[i + 1], spans[i + 2], 1);
		g.setColor(0xff4caf50);
		// Each outline point is drawn as a 3×3 dot centred on it.
		for (int i = 0; i + 1 < edges.length; i += 2) g.fillRect(edges[i] - 1, edges[i + 1] - 1, 3, 3);
		for (int i = 0; i < vChar.size(); i++) ((Char) vChar.elementAt(i)).paint(g);
		// The pet is drawn after the other characters and before the player, so the player is
		// always on top.
		paintPet(g, me);
		me.paint(g);
		// The translation is undone before the HUD, so the map name and stats stay fixed on
		// screen.
		g.translate(camX, camY);
		MapTemplate[] maps = dc.MapTemplate;
		if (maps != null && mapID >= 0 && mapID < maps.length && maps[mapID] != null && maps[mapID].name != null)
			mFont.drawString(mFont.bold, g, maps[mapID].name, 8, 14, 0, -1, -16777216);
		mFont.drawString(mFont.regular, g, "HP " + me.hp + "/" + me.hpFull + "  MP " + me.mp + "/" + me.mpFull, 8, 30, 0, -2560, -16777216);
		mFont.drawString(mFont.regular, g, "Chế tạo cấp " + me.levelCheTao + "  Hoạt lực " + me.hoatLuc, 8, 46, 0, -1, -16777216);
	}

	/** The template of the pet in body slot 18, or null. */
	private static ItemTemplate petTemplate(Char me) {
		Item p = me.arrItemBody[18];
		ItemTemplate t = p == null ? null : p.getItemTemplate();
		// Both the body slot (18) and the template type (18) must match; any other item there
		// counts as no pet.
		return t != null && t.type == 18 ? t : null;
	}

	/** The pet of body slot 18: its appearance layers and a small visible body. */
	private void paintPet(Graphics g, Char me) {
		ItemTemplate t = petTemplate(me);
		if (t == null) return;
		int x = (int) Math.round(pet.x), y = (int) Math.round(pet.y);
		g.setColor(0xffe0a030);
		// A 14×12 box standing on the pet's point, with a 2-px eye on the side it faces.
		g.fillRect(x - 7, y - 12, 14, 12);
		g.setColor(-16777216);
		g.fillRect(x + (pet.direction < 0 ? -5 : 3), y - 9, 2, 2);
		Vector layers = new Vector();
		me.appendModel(layers, t.idChar);
		// The same frame pacing as characters: every third tick while moving, every eighth
		// otherwise.
		Char.paintLayers(g, layers, x, y, pet.moving ? ticks / 3 : ticks / 8, pet.direction < 0, 1);
	}

	@Override
	public void onEvent(int id, Object data, LangLa_Control c) {
		// Only the menu button is handled here; the hotbar ids are not acted on in this method.
		if (id == MENU) showPanel(new LangLa_GameMenu(this));
	}

	/** Back closes the dialog or the panel, else opens the menu. */
	@Override
	public void onBack() {
		if (popup != null || activePanel != null) super.onBack();
		else showPanel(new LangLa_GameMenu(this));
	}
}
