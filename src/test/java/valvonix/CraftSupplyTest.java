/*
 * Drives crafting and supply buying through the shared client singletons. Each test builds a fresh
 * bag and four item templates and connects Session to a loopback socket from Wire.serve. It then
 * taps panels and reads their outgoing frames from the server end with Wire.next. Incoming updates
 * are built with Wire and fed straight to LangLa_kl.handle or CraftingUpdate.Apply. Char,
 * DataCenter and GameSrc are singletons, so setUp must reset them before every test, and close
 * must shut the session before the server socket.
 */
package valvonix;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Crafting (-53 both ways) and supply purchase (-64) from the in-game menu. */
public class CraftSupplyTest {
	private final Char me = Char.gI();
	private Socket server;

	@Before
	public void setUp() throws IOException {
		server = Wire.serve();
		NativeFeatures.Reset();
		me.arrItemBag = new Item[Char.BAG_SIZE];
		me.levelCheTao = me.hoatLuc = 0;
		DataCenter.gI().currentScreen = GameSrc.gI();
		GameSrc.gI().reset();
		ItemTemplate[] t = new ItemTemplate[4];
		// Templates 0 to 2 share type 20 with levelNeed 1, 5 and 9, and template 3 is type 21 with
		// level 0, so each level lookup has one clear best match per type.
		int[][] typeLevel = { { 20, 1 }, { 20, 5 }, { 20, 9 }, { 21, 0 } };
		for (int i = 0; i < t.length; i++) {
			t[i] = new ItemTemplate(i);
			t[i].type = (byte) typeLevel[i][0];
			t[i].levelNeed = typeLevel[i][1];
		}
		t[1].isXepChong = true;
		DataCenter.gI().ItemTemplate = t;
	}

	@After
	public void close() throws IOException {
		Session.gI().close();
		server.close();
	}

	private static Item item(int id, int index, int amount) {
		Item i = new Item();
		i.id = id;
		i.index = index;
		i.amount = amount;
		return i;
	}

	/**
	 * Sends a touch on control id straight to onInput, so button handlers run without layout or
	 * rendering.
	 */
	private static void tap(LangLa_Container panel, int id) {
		panel.onInput(new LangLa_TouchZone(id, 0, 0, 1, 1, null, panel), 0, 0);
	}

	@Test
	public void craftSendsTheInputsAndTheUpdateChangesTheBag() throws Exception {
		LangLa_craft craft = new LangLa_craft(GameSrc.gI());
		GameSrc.gI().showPanel(craft);
		craft.items[0] = item(751, 3, 5000);
		craft.items[1] = item(752, 5, 49);
		tap(craft, 0); // refused: too few of the second input, nothing is sent
		craft.items[1].amount = 50;
		tap(craft, 0);
		// The refused first tap sent nothing, so the first frame read here is the accepted
		// request; the 5 s socket timeout fails the test rather than hanging if no frame arrives.
		Message request = Wire.next(server);
		assertEquals(-53, request.command);
		assertEquals(0, request.readByte());
		assertEquals(3, request.readShort());
		assertEquals(0, request.readByte());
		assertEquals(5, request.readShort());
		assertEquals(0, request.reader.dis.available());

		me.arrItemBag[7] = item(2, 7, 1);
		// Update body: ints 2 and 30 for levelCheTao and hoatLuc, a count of 2, then a new item
		// 753 for slot 0 and item 2 at slot 7 with expiry 0.
		LangLa_kl.handle(new Wire().i(2, 30).s(2).item(753, 0, -1, 1).item(2, 7, 0, 0).msg(-53));
		assertEquals(753, me.arrItemBag[0].id);
		assertNull(me.arrItemBag[7]); // expiry 0 clears the slot
		assertEquals(2, me.levelCheTao);
		assertEquals(30, me.hoatLuc);
	}

	@Test
	public void badCraftingUpdateLeavesBagAndLevels() throws Exception {
		Item kept = item(2, 1, 3);
		me.arrItemBag[1] = kept;
		Wire[] bad = { new Wire().i(1, 1).s(2).item(5, 1, -1, 1).item(6, 1, -1, 1), // same slot twice
				new Wire().i(1, 1).s(1).item(5, 1, -1, 0), // stack of 0
				new Wire().i(1, 1).s(1).item(5, Char.BAG_SIZE, -1, 1), // outside the bag
				new Wire().i(1, 1).s(1).item(5, 1, -1, 1).b(0) }; // trailing byte
		for (Wire w : bad) {
			try {
				CraftingUpdate.Apply(w.msg(-53));
				fail();
			} catch (IOException expected) {
			}
		}
		// The first bad update carries well-formed levels 1 and 1, yet even those were not
		// applied, so the whole message is checked before any field or slot is written.
		assertSame(kept, me.arrItemBag[1]);
		assertEquals(0, me.levelCheTao);
		assertEquals(0, me.hoatLuc);
	}

	@Test
	public void menuBuysTheBestSupplyForTheLevelOnlyWithTheFeature() throws Exception {
		me.exp = 1600; // level 5
		LangLa_GameMenu menu = new LangLa_GameMenu(GameSrc.gI());
		NativeFeatures.Flags = 0;
		tap(menu, 7103); // HP: feature off, nothing is sent
		NativeFeatures.Flags = 0x10;
		tap(menu, 7103);
		tap(menu, 7104); // MP
		// At level 5, template 1 is the highest type 20 template with levelNeed at most 5 (levels
		// 1, 5, 9). Being stackable, it is bought 10 at a time, while the MP template 3 is bought
		// singly.
		int[][] expected = { { 0, 1, 10 }, { 1, 3, 1 } }; // func, template (stackable: 10), amount
		for (int[] e : expected) {
			Message buy = Wire.next(server);
			assertEquals(-64, buy.command);
			assertEquals(e[0], buy.readByte());
			assertEquals(e[1], buy.readShort());
			assertEquals(e[2], buy.readShort());
		}
	}

	@Test
	public void supplyRequestRules() throws Exception {
		NativeFeatures.Flags = 0x10;
		assertNull(SupplyPurchase.request(2, 1, 1)); // func
		assertNull(SupplyPurchase.request(0, 1, 501)); // amount
		// The type 20 templates need level 1, 5 or 9, so none fits level 0.
		assertEquals(-1, SupplyPurchase.find(20, 0)); // nothing for level 0
	}
}
