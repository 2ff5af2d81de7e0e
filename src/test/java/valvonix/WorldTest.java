/*
 * Covers pet following, character selection, entering the world, ground finding, remote movement
 * and the flying mount on one 400 by 400 map whose blocks are polygons given as x, y pairs. Some
 * tests call helpers such as PetFollowMotion, XYBlockMap, Utlis.intersect and RemoteMovement
 * directly with chosen numbers. Others feed messages through LangLa_kl.handle and read frames from
 * a loopback socket. close resets the session, the server socket and the held right-arrow key,
 * because KeyState is static and would carry into later tests.
 */
package valvonix;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Pet follow (package check), character select, entering the world, terrain, movement, mount. */
public class WorldTest {
	private final DataCenter data = DataCenter.gI();
	private final GameSrc world = GameSrc.gI();
	private Socket server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws IOException {
		Binary.cachePath = tmp.newFolder().getPath();
		data.currentServer = new Server();
		data.ItemTemplate = new ItemTemplate[0];
		MapTemplate map = new MapTemplate();
		map.width = map.height = 400;
		// Block 0 is the rectangle x 0 to 100, y 200 to 300. Block 1 is a small platform at x 40
		// to 60, y 150 to 160. Block 2 is a triangle whose top edge slopes from (200, 300) up to
		// (300, 200).
		map.blocks = new int[][] { { 0, 300, 100, 300, 100, 200, 0, 200, 0, 300 }, { 40, 150, 60, 150, 60, 160, 40, 160, 40, 150 },
				{ 200, 300, 300, 200, 300, 300, 200, 300 } };
		data.MapTemplate = new MapTemplate[] { map };
		world.reset();
	}

	@After
	public void close() throws IOException {
		Session.gI().close();
		if (server != null) server.close();
		KeyState.held[4] = false;
	}

	private static Skill skill(int id, int template) {
		Skill s = new Skill();
		s.id = (short) id;
		s.idTemplate = (short) template;
		s.level = 1;
		return s;
	}

	@Test
	public void packageCheckPetFollowsOverFlatGround() {
		PetFollowMotion motion = new PetFollowMotion();
		for (int moment = 0; moment < 100; moment++)
			motion.update(200 + moment, 240.0, 1, 43, moment, 1200, false, (x, y) -> 240.0);
		assertTrue(motion.x >= 230.0 && motion.x <= 299.0);
		assertEquals(240.0, motion.y, 0);
	}

	@Test
	public void petWithoutFloorBehindOrAheadGoesToTheOwner() {
		PetFollowMotion motion = new PetFollowMotion();
		// Ground exists only within 5 of x 100, so with no floor behind or ahead the pet is placed
		// on the owner.
		motion.update(100, 240, 1, 1, 0, 1200, false, (x, y) -> Math.abs(x - 100) < 5 ? 240.0 : Double.NaN);
		assertEquals(100.0, motion.x, 0);
		assertEquals(240.0, motion.y, 0);
	}

	@Test
	public void petStuckFarBelowSnapsAfter35Ticks() {
		PetFollowMotion motion = new PetFollowMotion();
		// Two floors: y 200 for points at or above 200 and y 300 below. The first call leaves the
		// pet on the lower floor while the owner then stands on the upper one.
		PetFollowMotion.Ground platform = (x, y) -> y <= 200 ? 200.0 : 300.0;
		motion.update(100, 300, 1, 1, 0, 1200, false, platform);
		for (int tick = 1; tick <= 36; tick++) motion.update(100, 200, 1, 1, tick, 1200, false, platform);
		assertEquals(300.0, motion.y, 0);
		// The pet stays at 300 through tick 36; the update at tick 37 snaps it up to the owner's
		// floor.
		motion.update(100, 200, 1, 1, 37, 1200, false, platform);
		assertEquals(200.0, motion.y, 0);
	}

	/**
	 * The timeout fails the test if the tap made while disconnected blocks.
	 */
	@Test(timeout = 10000)
	public void selectScreenListsCharactersAndSendsTheTappedOne() throws Exception {
		server = Wire.serve();
		AppListener.gI().canvas = new Canvas();
		data.DataNameChar = new NameChar[] { new NameChar(), new NameChar() };
		Wire list = new Wire().b(4);
		// Four characters with ids 20 to 23, each an id followed by the Char.read body from
		// Wire.chr.
		for (int i = 0; i < 4; i++) list.i(20 + i).chr("Nv" + i, 0, 1, 0);
		LangLa_kl.handle(list.msg(-126));
		SelectCharScreen screen = (SelectCharScreen) data.currentScreen;
		LangLa_ListView rows = new LangLa_ListView((byte) 0, 0, 0, 1, 1, 1, 3);
		rows.selectedIndex = 1; // the middle row shows the first character
		screen.onInput(new LangLa_TouchZone(3000, 0, 0, 1, 1, rows, screen), 0, 0);
		screen.onEvent(2006, null, null); // back arrow wraps to the last
		rows.selectedIndex = 0;
		screen.onInput(new LangLa_TouchZone(3000, 0, 0, 1, 1, rows, screen), 0, 0);
		// Frames arrive in tap order: the first tap selects character 0, and the tap after the
		// wrap selects character 1.
		for (int expected : new int[] { 0, 1 }) {
			Message select = Wire.next(server);
			assertEquals(-127, select.command);
			assertEquals(expected, select.readByte());
			assertEquals(0, select.reader.dis.available());
		}
		Session.gI().close();
		screen.onInput(new LangLa_TouchZone(3000, 0, 0, 1, 1, rows, screen), 0, 0); // returns while disconnected
		LangLa_kl.handle(list.msg(-126)); // the list again: four characters still rotate through three places
		assertEquals(3, ((SelectCharScreen) data.currentScreen).slotLayout.items.size());
	}

	@Test
	public void enteringTheWorldPlacesPlayerTerrainSkillsAndOthers() throws Exception {
		data.Skill = new Skill[] { skill(10, 0), skill(11, 1), skill(12, 2) };
		data.SkillTemplate = new SkillTemplate[] { new SkillTemplate(), new SkillTemplate(), new SkillTemplate() };
		data.SkillTemplate[2].idIcon = 42;
		// The key is built from server id 0 of the fresh Server and character id 7. Only the sixth
		// entry is set, to template 2.
		Binary.writeUTF("skill_slots_0_7", ",,,,,2"); // saved: skill 12 in the sixth slot
		Char.gI().arrItemBag[5] = new Item(); // from the last character
		// Entry body: player id 7 and its character, four ints, then shorts whose third is cx 30,
		// ending with a count of 3 and skill ids 10, 11 and 12.
		LangLa_kl.handle(new Wire().i(7).chr("Toi", 0, 1, 0).i(50, 100, 10, 20).s(4, 0, 30, 100, 3, 10, 11, 12).msg(-125));
		assertSame(world, data.currentScreen);
		Char me = Char.gI();
		assertEquals(7, me.idEntity);
		assertEquals("Toi", me.name);
		assertEquals(30, me.cx);
		assertNull(me.arrItemBag[5]); // the server sends the new bag next
		// x 30 lies over the rectangle x 0 to 100, whose top at y 200 is the first ground at or
		// below y 100.
		assertEquals(200, world.terrain.findGround(30, 100).cy);
		assertEquals(10, SkillHotbar.Get(0).id);
		assertEquals(11, SkillHotbar.Get(1).id);

		LangLa_kl.handle(new Wire().i(9).chr("Ban", 0, 0, 0).s(10, 200).msg(-124));
		// Moving from x 10 to 60 turns the character to facing 1.
		LangLa_kl.handle(new Wire().i(9).s(60, 200).msg(-118));
		Char other = (Char) world.vChar.get(0);
		assertEquals(60, other.destX);
		assertEquals(1, other.facing);
		LangLa_kl.handle(new Wire().i(9).msg(-117));
		assertTrue(world.vChar.isEmpty());

		KeyState.held[4] = true; // right arrow: one 33 ms step
		world.update();
		// speedMove is added to cx once per update while the key is held.
		assertEquals(30 + me.speedMove, me.cx);
		assertEquals(1, me.facing);
		assertTrue(world.hotbar[5].hidden);
		// The sixth slot stays hidden until item 127 is in the bag. It then shows skill 12's
		// template icon 42 from the saved layout.
		LangLa_kl.handle(new Wire().i(0, 0).s(1).item(127, 0, -1, 1).msg(-53)); // the bag brings item 127
		world.update();
		assertFalse(world.hotbar[5].hidden);
		assertEquals(42, world.hotbar[5].icon);
	}

	@Test
	public void groundIsTheNearestTerrainAtOrBelow() {
		XYBlockMap terrain = new XYBlockMap(data.MapTemplate[0]);
		// x 50 is under the small platform, whose top at y 150 is the first edge at or below y
		// 100.
		assertEquals(150, terrain.findGround(50, 100).cy);
		assertEquals(200, terrain.findGround(20, 100).cy); // the bottom edge comes first in the polygon
		assertEquals(200, terrain.findGround(50, 170).cy); // under the small platform
		// On block 2's slope from (200, 300) to (300, 200), x 250 gives y 250.
		assertEquals(250, terrain.findGround(250, 0).cy); // slope
		// x 150 lies between the blocks, so there is no ground.
		assertNull(terrain.findGround(150, 100));
	}

	@Test
	public void segmentIntersection() {
		XYEntity o = new XYEntity(0, 0);
		// The diagonals of the 10 by 10 square cross at (5, 5).
		assertEquals(5, Utlis.intersect(o, new XYEntity(10, 10), new XYEntity(0, 10), new XYEntity(10, 0)).cx);
		assertEquals(10, Utlis.intersect(o, new XYEntity(10, 10), new XYEntity(10, 10), new XYEntity(20, 0)).cy); // end touch
		// Both segments lie on y 0 and share x 5 to 10; the returned point is the overlap end
		// nearest the first segment's start at x 0.
		assertEquals(5, Utlis.intersect(o, new XYEntity(10, 0), new XYEntity(20, 0), new XYEntity(5, 0)).cx); // overlap: nearest a1
		assertNull(Utlis.intersect(o, new XYEntity(10, 0), new XYEntity(0, 1), new XYEntity(10, 1)));
		// The lines would meet at (5, 5), outside the short first segment, so there is no
		// intersection.
		assertNull(Utlis.intersect(o, new XYEntity(1, 1), new XYEntity(5, 0), new XYEntity(5, 10)));
	}

	@Test
	public void remoteMovementInterpolatesWithDelay() {
		RemoteMovement m = new RemoteMovement();
		// A move from x 0 to 100 on map 1, stamped at time 1000: sampling at 1090 gives the
		// midpoint 50, and sampling at 1180 gives the end 100.
		m.add(0, 0, 100, 0, 1, 1000);
		assertTrue(m.sample(1090, 1));
		assertEquals(50, m.x());
		assertTrue(m.active());
		m.sample(1000, 1); // render time never goes back
		assertEquals(50, m.x());
		m.sample(1180, 1);
		assertEquals(100, m.x());
		assertFalse(m.active());
		assertFalse(m.sample(1200, 2)); // other map
		// An 800-unit step is placed at once rather than interpolated.
		m.add(100, 0, 900, 0, 1, 3000); // a jump is not interpolated
		m.sample(3000, 1);
		assertEquals(900, m.x());
	}

	@Test
	public void flyingMountShowsOnlyWhenAirborne() {
		ItemTemplate mount = new ItemTemplate(0);
		mount.type = 19;
		mount.idChar = 1;
		data.ItemTemplate = new ItemTemplate[] { mount };
		data.models = new LangLa_Model[] { null, new LangLa_Model() };
		data.models[1].parts[0] = new short[] { 0 };
		data.groups = new LangLa_Group[] { new LangLa_Group() };
		data.groups[0].ids = new short[] { 0 };
		data.layers = new LangLa_Layer[] { new LangLa_Layer() };
		data.layers[0].state = FlyingMount.SWORD_LAYER_KIND;
		data.layers[0].frames = new LangLa_Frame[] { new LangLa_Frame((short) 0) };
		world.terrain = new XYBlockMap(data.MapTemplate[0]);
		world.maxY = 400;
		data.currentScreen = world;
		Char rider = new Char(5);
		rider.hp = 1;
		rider.arrItemBody[FlyingMount.SLOT] = new Item();
		// At y 180 the rider is 20 above the rectangle top at y 200, so it counts as airborne.
		rider.setXY(50, 180);

		Vector layers = new Vector();
		rider.mount.append(rider, layers);
		assertEquals(1, layers.size());
		LangLa_Layer sword = (LangLa_Layer) layers.get(0);
		assertTrue(sword.mountX < -60); // the summon starts far left
		assertEquals(5 * 37, sword.mountPhase);

		rider.setXY(50, 197); // 3 px above the ground
		layers.clear();
		rider.mount.append(rider, layers);
		// Standing this close to the ground, the mount adds no layer.
		assertTrue(layers.isEmpty());
		rider.setXY(50, 180);
		rider.arrItemBody[FlyingMount.SLOT].expiry = 1; // expired
		rider.mount.append(rider, layers);
		assertTrue(layers.isEmpty());
	}

	@Test
	public void mountAndLayerFrames() {
		assertEquals(17, FlyingMount.swordFrame(540));
		assertEquals(3, FlyingMount.frame(-60, 0, 4));
		LangLa_Layer layer = new LangLa_Layer();
		layer.state = 70; // self-animating, 6 ticks a frame
		layer.frames = new LangLa_Frame[] { new LangLa_Frame((short) 1), new LangLa_Frame((short) 2), new LangLa_Frame((short) 0) };
		assertEquals(1, layer.frameIndex(0, 6)); // the 0 image ends the list: 2 frames
		// With two frames of 6 ticks each, tick 12 wraps back to frame 0.
		assertEquals(0, layer.frameIndex(0, 12));
	}
}
