/*
 * Checks that the four login payloads reach DataCenter when the server sends them as frames, then
 * tests each parser alone with hand-built Wire bytes. Wire.headless makes posted work run at once
 * on the reading thread, so assertions can follow as soon as the features frame has been handled.
 * reset clears the tables the parsers fill, so each test sees only its own data.
 */
package valvonix;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server's login data through Session and LangLa_kl into DataCenter; the four parsers' rules. */
public class LoginDataTest {
	private final DataCenter data = DataCenter.gI();
	private Socket server;

	@Before
	public void reset() {
		Wire.headless();
		NativeFeatures.Reset();
		data.ItemTemplate = new ItemTemplate[0];
		data.models = null;
		data.K = null;
		data.MobTemplate = null;
	}

	@After
	public void close() throws IOException {
		Session.gI().close();
		if (server != null) server.close();
	}

	/** SQL2 packet: tag, length, zlib JSON. */
	private static Wire gameData(String json) throws IOException {
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// The tag int comes first, then the compressed length, then the deflated JSON bytes.
		return new Wire().i(0x53514C32, z.size()).raw(z.toByteArray());
	}

	@Test
	public void loginDataArrivesThroughTheDispatcher() throws Exception {
		server = Wire.serve();
		new Wire().s(1).u("Tan cong").b(1, 2).u("+#").b(1).u("Doc").u("mat mau").b(200).s(5, 6)
				.s(2).u("Ao").u("").z(false).b(0, 0, 1).s(7).b(0).s(0).s(0, 0)
				.u("Binh HP").u("").z(true).b(2, 20, 0).s(8).b(250).s(60000).s(-1, 3).send(server, -121);
		new Wire().i(0x53514C31).s(1).s(1).b(126, 1).s(9).b(1, 2, 0, 0).s(1).s(1, 0).s(1).s(1, 0, 0, 0)
				.i(1).s(4, 1, 2, 3, 4, 5).i(0, 0, 0).send(server, -122);
		gameData("{\"Task\":[{\"vStep\":[{\"name\":\"Gap truong lang\"}]}],\"MapTemplate\":[],\"MobTemplate\":[],"
				+ "\"SkillTemplate\":[{\"id\":0,\"name\":\"Chem\"}],\"skillAnimations\":[{\"a\":3,\"b\":1}]}").send(server, -123);
		new Wire().u("LLF1").i(0x14).send(server, -120); // last, so its flags show that all four were handled
		// Polls for up to 5 s because Session reads frames on its own thread, not the test's.
		assertTrue(Wire.await(() -> NativeFeatures.Flags == 0x14));

		assertTrue(NativeFeatures.Disciple());
		assertEquals(0x14, NativeFeatures.Flags);
		assertEquals("+#", data.ItemOptionTemplate[0].strOption);
		assertEquals(200, data.EffectTemplate[0].type);
		assertEquals(2, data.ItemTemplate.length);
		assertEquals(250, data.ItemTemplate[1].levelNeed);
		assertEquals(60000, data.ItemTemplate[1].taiPhuNeed);
		assertEquals(3, data.ItemTemplate[1].idChar);
		assertEquals(9, data.layers[0].frames[0].imageId);
		assertEquals(126, data.layers[0].state);
		// Follows model 0's first part index into groups, so the model and group tables must both
		// be loaded and agree.
		assertEquals(0, data.groups[data.models[0].parts[0][0]].ids[0]);
		assertEquals(5, data.primarySprites.get((short) 4).height);
		assertEquals("Gap truong lang", ((Step) data.Task[0].vStep.get(0)).name);
		assertEquals("Chem", data.SkillTemplate[0].name);
		assertEquals(1, data.K.get((short) 3).b);
	}

	@Test
	public void sentMessageIsFramed() throws Exception {
		server = Wire.serve();
		Message login = new Message((byte) 1);
		login.writeUTF("an");
		login.writeUTF("mk");
		login.send();
		Message got = Wire.next(server);
		assertEquals(1, got.command);
		assertEquals("an", got.readUTF());
		assertEquals("mk", got.readUTF());
		// No bytes remain after the two strings, so the frame length matched the payload exactly.
		assertEquals(0, got.reader.dis.available());
	}

	@Test
	public void featuresNeedTheirTag() throws Exception {
		NativeFeatures.Read(new Wire().u("LLF1").i(0x20).msg(-120));
		try {
			// The wrong tag is refused before its flags are used, so Flags keeps 0x20 from the
			// first read.
			NativeFeatures.Read(new Wire().u("LLF2").i(0xFF).msg(-120));
			fail();
		} catch (IOException expected) {
		}
		assertEquals(0x20, NativeFeatures.Flags);
		assertTrue(NativeFeatures.DiscipleSkillSlots());
	}

	@Test(expected = IOException.class)
	public void templatesNeedOptions() throws Exception {
		// A payload with no option entries is refused.
		ServerTemplates.read(new Wire().s(0).b(0).s(1).msg(-121));
	}

	@Test
	public void appearanceRejectsBadVersionAndSpriteCount() throws Exception {
		// The first case has version 2 after the tag; the second has version 1 but a sprite count
		// of 65537. Both must throw.
		for (Wire bad : new Wire[] { new Wire().i(0x53514C31).s(2).s(0, 0, 0).i(0, 0, 0, 0),
				new Wire().i(0x53514C31).s(1).s(0, 0, 0).i(65537) }) {
			try {
				ServerAppearance.read(new Reader(bad.bytes()));
				fail();
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void gameDataAbortsOnUnknownKeyOrBadLength() throws Exception {
		try {
			ServerGameData.read(new Reader(gameData("{\"MobTemplate\":[{\"id\":4}],\"NoSuchField\":1}").bytes()), data);
			fail();
		} catch (NoSuchFieldException expected) {
		}
		// Keys before the unknown one stay applied.
		assertEquals(4, data.MobTemplate[0].id);
		try {
			// Only the tag and a declared length of 0x1000001 with no body follow, so the length
			// alone must cause the refusal.
			ServerGameData.read(new Reader(new Wire().i(0x53514C32, 0x1000001).bytes()), data);
			fail();
		} catch (IOException expected) {
		}
	}
}
