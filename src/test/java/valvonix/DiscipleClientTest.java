/*
 * Feeds hand-built -119 replies to DiscipleClient.Read and checks the disciple state the client
 * keeps. setUp sets the player id to ME and registers an active skill (id 100, template 3) and a
 * passive one (id 101, template 4, type 1). Every reply starts with a type byte and an entity id.
 * The tests show that replies for another id are skipped, malformed ones throw IOException and
 * leave Current as it was, and type 50 movement applies to any entity.
 */
package valvonix;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/** The server's disciple replies (DiscipleClient.Read). */
public class DiscipleClientTest {
	private static final int ME = 7;

	@Before
	public void setUp() {
		NativeFeatures.Reset();
		Char.gI().idEntity = ME;
		DataCenter.gI().currentScreen = GameSrc.gI();
		GameSrc.gI().reset();
		Skill active = new Skill(), passive = new Skill();
		active.id = 100;
		active.idTemplate = 3;
		active.level = 1;
		passive.id = 101;
		passive.idTemplate = 4;
		passive.level = 1;
		passive.type = 1;
		DataCenter.gI().Skill = new Skill[] { active, passive };
	}

	/** A type-0 reply with a disciple. */
	private static Wire avatar(String name) throws IOException {
		// The trailing ints 1 to 10 fill Training, so Training[9] is 10, and the final int 50
		// becomes Share.
		return new Wire().b(0).i(ME).b(0).i(55).u(name).b(1, 0, 2, 0, 0, 0).s(450).i(80, 100, 10, 20).l(900).s(10, 20).i(0)
				.b(1).item(3, 19, -1, 1).b(0).b(1, 2).l(-1).b(0, 2, 0).i(1, 2, 3, 4, 5, 6, 7, 8, 9, 10).b(1).l(0).i(50);
	}

	/**
	 * Passes only if Read throws IOException; any other outcome fails the test.
	 */
	private static void rejects(Wire reply) {
		try {
			DiscipleClient.Read(reply.msg(-119));
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void avatarReplyLoadsTheDisciple() throws Exception {
		NativeFeatures.Flags = NativeFeatures.DISCIPLE;
		// Query marks the client as Loading until a type-0 reply is read.
		DiscipleClient.Query();
		assertTrue(DiscipleClient.Loading);
		DiscipleClient.Read(avatar("De tu").msg(-119));
		assertFalse(DiscipleClient.Loading);
		Char d = DiscipleClient.Current.Avatar;
		assertEquals("De tu", d.name);
		assertEquals(4, d.speedMove); // wire speed x100
		assertEquals(3, d.arrItemBody[19].id);
		assertEquals(3, d.selectDanhHieu); // wire value + 1
		assertEquals(10, DiscipleClient.Current.Training[9]);
		assertEquals(1, DiscipleClient.Current.Action);
		assertEquals(50, DiscipleClient.Current.Share);

		DiscipleClient.Read(new Wire().b(0).i(ME).b(-2).u("Ten trong").msg(-119)); // load error keeps the disciple
		assertEquals("Ten trong", DiscipleClient.LoadStatus());
		assertSame(d, DiscipleClient.Current.Avatar);
	}

	@Test
	public void skillListAndSlotsOnlyOfLearnedActiveSkills() throws Exception {
		// Type 2 reply: skill points 5, then skill ids 100 and 101; the stored skills are separate
		// objects from the DataCenter entries.
		DiscipleClient.Read(new Wire().b(2).i(ME).b(0).s(5, 3, 2, 100, 101).msg(-119));
		assertEquals(2, DiscipleClient.Current.Skills.length);
		assertEquals(5, DiscipleClient.Current.SkillPoints);
		assertNotSame(DataCenter.gI().Skill[0], DiscipleClient.Current.Skills[0]);
		// Type 12 reply: five slot templates with -1 for empty; template 3 resolves to active
		// skill 100 in slot 0.
		DiscipleClient.Read(new Wire().b(12).i(ME).b(1, 5).s(3, -1, -1, -1, -1).msg(-119));
		assertTrue(DiscipleClient.Current.SlotsKnown);
		assertEquals(100, DiscipleClient.Slotted(0).id);
		rejects(new Wire().b(12).i(ME).b(1, 5).s(-1, 4, -1, -1, -1)); // passive
		assertEquals(-1, DiscipleClient.Current.SkillSlots[1]);
		// Skill id 999 is not in DataCenter.Skill, so the list is refused and the two earlier
		// skills remain.
		rejects(new Wire().b(2).i(ME).b(0).s(0, 0, 1, 999)); // unknown skill
		assertEquals(2, DiscipleClient.Current.Skills.length);
	}

	@Test
	public void badOrForeignRepliesLeaveTheStateUnchanged() throws Exception {
		DiscipleClient.State before = DiscipleClient.Current;
		rejects(new Wire().b(4).i(ME).b(2, 0)); // trailing byte
		rejects(new Wire().b(3).i(ME)); // unknown type
		rejects(avatar("x").b(0)); // trailing after a full avatar
		// A reply for id ME + 1 is skipped without an exception and without marking anything
		// received.
		DiscipleClient.Read(new Wire().b(4).i(ME + 1).b(2).msg(-119)); // another player's disciple
		assertSame(before, DiscipleClient.Current);
		assertEquals(0, DiscipleClient.Current.Action);
		assertFalse(DiscipleClient.Received);
	}

	@Test
	public void movementAppliesToAnyEntity() throws Exception {
		Char other = new Char(30);
		GameSrc.gI().vChar.add(other);
		// Type 50 carries entity 30, destination 80, 20 and facing -1, and is applied through
		// vChar rather than the disciple state.
		DiscipleClient.Read(new Wire().b(50).i(30).s(80, 20).b(-1).msg(-119));
		assertEquals(80, other.destX);
		assertEquals(-1, other.facing);
	}
}
