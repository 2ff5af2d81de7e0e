/*
 * Exercises the skill hotbar layout and the quick client settings against a fresh temporary folder
 * set as Binary.cachePath, so saved values start empty in each test. The layout is stored under a
 * key built from server id 3 and character id 7. It is a comma list of template ids, with -1 for
 * an empty slot. setUp learns templates 1, 2 and 3 so the panels and SkillHotbar have skills to
 * place.
 */
package valvonix;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Skill slots (SkillSlotPanel, SkillHotbar, saved per server and character) and quick settings. */
public class SkillSlotSettingsTest {
	private static final String KEY = "skill_slots_3_7";
	private final GameSrc world = GameSrc.gI();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws IOException {
		Wire.headless();
		Binary.cachePath = tmp.newFolder().getPath();
		DataCenter.gI().currentServer = new Server();
		DataCenter.gI().currentServer.id = 3;
		DataCenter.gI().SkillTemplate = new SkillTemplate[40];
		for (int i = 0; i < 40; i++) DataCenter.gI().SkillTemplate[i] = new SkillTemplate();
		Char.gI().idEntity = 7;
		Char.gI().arrItemBag = new Item[Char.BAG_SIZE];
		world.reset();
		world.learnedSkills.addAll(skills(1, 2, 3));
		DataCenter.gI().currentScreen = world;
	}

	private static Vector<Skill> skills(int... templates) {
		Vector<Skill> v = new Vector<>();
		for (int t : templates) {
			Skill s = new Skill();
			s.idTemplate = (short) t;
			v.add(s);
		}
		return v;
	}

	/**
	 * Reads the hotbar as template ids, with -1 where a slot is empty. Its length follows
	 * SkillHotbar.Count: 5 without item 127 in the bag and 6 with it.
	 */
	private static int[] bar() {
		int[] ids = new int[SkillHotbar.Count()];
		for (int i = 0; i < ids.length; i++) ids[i] = SkillHotbar.Get(i) == null ? -1 : SkillHotbar.Get(i).idTemplate;
		return ids;
	}

	private static String label(SkillSlotPanel panel, int id) {
		for (Object o : panel.components)
			if (((LangLa_Control) o).id == id) return ((LangLa_Button) o).text;
		return null;
	}

	private static void tap(LangLa_Container panel, int id) {
		panel.onInput(new LangLa_TouchZone(id, 0, 0, 1, 1, null, panel), 0, 0);
	}

	@Test
	public void slotPanelAssignsClearsAndSavesTheLayout() {
		world.refreshSkillBar();
		SkillSlotPanel panel = new SkillSlotPanel(world, (short) 3);
		assertEquals("Thay", label(panel, 5000));
		assertEquals("Giữ", label(panel, 5002));
		assertEquals("Gán", label(panel, 5003));
		tap(panel, 5003); // the skill moves from slot 2 to slot 3
		assertArrayEquals(new int[] { 1, 2, -1, 3, -1 }, bar());
		// Six entries are saved although only five slots show; the sixth stays -1.
		assertEquals("1,2,-1,3,-1,-1", Binary.readUTF(KEY));
		panel = new SkillSlotPanel(world, (short) 3);
		// Tap 5010 clears slot 0, so button 5000 offers the assign label again.
		tap(panel, 5010);
		assertEquals("Gán", label(panel, 5000));
		assertArrayEquals(new int[] { -1, 2, -1, 3, -1 }, bar());
		// Tap 5020 clears every slot and saves six -1 entries.
		tap(panel, 5020);
		assertEquals("-1,-1,-1,-1,-1,-1", Binary.readUTF(KEY));
		tap(panel, 5021); // default: skill order
		assertArrayEquals(new int[] { 1, 2, 3, -1, -1 }, bar());
	}

	@Test
	public void applyFollowsTheSavedLayoutAndTheSixthSlotNeedsItem127() {
		Binary.writeUTF(KEY, "12,-1,7,x,7");
		// From the saved "12,-1,7,x,7", 12 and 7 keep their slots and the -1 stays empty. The
		// unreadable x is filled with the unplaced 30, and the repeated 7 at the end becomes -1.
		SkillHotbar.Apply(skills(7, 12, 30));
		assertArrayEquals(new int[] { 12, -1, 7, 30, -1 }, bar()); // slot 1 was cleared by the player
		Item key = new Item();
		key.id = 127;
		Char.gI().arrItemBag[0] = key;
		assertEquals(6, SkillHotbar.Count());
		try {
			SkillHotbar.Assign((short) 30, 0); // not learned
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// Neither Apply nor the refused Assign rewrites the saved string.
		assertEquals("12,-1,7,x,7", Binary.readUTF(KEY));
	}

	@Test
	public void quickSettingsSaveFpsRefuseBadZoomAndResetDeletesData() {
		LangLa_GameMenu menu = new LangLa_GameMenu(world);
		tap(menu, 7303); // FPS 30
		assertArrayEquals(new byte[] { 30 }, Binary.read("arr_client_fps"));
		int zoom = DataCenter.gI().zoomLevel;
		// Zoom 0 and zoom 5 are both refused; the level and the saved file stay unchanged.
		QuickClientSettings.setZoom(0);
		QuickClientSettings.setZoom(5);
		assertEquals(zoom, DataCenter.gI().zoomLevel);
		assertNull(Binary.read("arr_client_zoom"));
		menu.onValue(7310, null); // reset confirmed
		// The confirmed reset removes every file in the cache folder, the saved FPS included.
		assertEquals(0, new File(Binary.cachePath).list().length);
	}
}
