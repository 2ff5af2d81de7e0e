/*
 * Runs the startup path against a local HTTP server. The server serves the in-memory files map
 * under /static/ and counts requests per name in hits, so tests decide each download and can check
 * how often it happened. Every test gets a fresh cache folder, a server list of "[]", and
 * data.dataUrl pointing at the local server. The tests cover reading server.properties and the
 * data index, installing zipped asset packs into the cache once, building the server picker tabs,
 * and saving and restoring the chosen server.
 */
package valvonix;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.tgame.model.Caption;
import com.valvonix.langlalau.ClientStartup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Start and data check, asset packs into the cache, the server picker and its saved choice. */
public class StartupTest {
	/**
	 * Shared across tests and read on the HTTP handler thread, hence concurrent maps; cache()
	 * clears both before each test.
	 */
	private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private static final Map<String, Integer> hits = new ConcurrentHashMap<>();
	private static HttpServer http;
	private static String base;
	private final DataCenter data = DataCenter.gI();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 lets the system choose a free loopback port, and base is built from the port
		// actually bound.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/static/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/static/".length());
			hits.merge(name, 1, Integer::sum);
			byte[] body = files.get(name);
			// Names absent from files answer 404; a length of -1 tells the server that no body
			// follows.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
			ex.close();
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/static/";
	}

	@AfterClass
	public static void stop() {
		http.stop(0);
	}

	@Before
	public void cache() throws IOException {
		Wire.headless();
		Binary.cachePath = tmp.newFolder().getPath();
		files.clear();
		hits.clear();
		files.put("serverlist.txt", "[]".getBytes());
		data.dataUrl = base;
		data.currentServer = null;
		data.zoomLevel = 1;
	}

	/**
	 * Arguments come in pairs, an entry name then its text, written as UTF-8.
	 */
	private static byte[] zip(String... nameThenText) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			for (int i = 0; i < nameThenText.length; i += 2) {
				z.putNextEntry(new ZipEntry(nameThenText[i]));
				z.write(nameThenText[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return b.toByteArray();
	}

	private static Server server(int id, String text) {
		Server s = new Server();
		s.id = (short) id;
		s.ip = "127.0.0.1";
		// Port 19000 plus the id keeps each server distinct, so server 5 has port 19005 as the
		// saved records below expect.
		s.port = (short) (19000 + id);
		s.TEXT = text;
		return s;
	}

	@Test
	public void configureAndCheckData() throws Exception {
		File root = tmp.newFolder();
		// The URL is written without its trailing slash; configure returns it and sets the system
		// property with the slash restored.
		Files.write(new File(root, "server.properties").toPath(), ("dataUrl=" + base.substring(0, base.length() - 1)).getBytes());
		assertEquals(base, ClientStartup.configure(root));
		assertEquals(base, System.getProperty("langla.data.url"));
		files.put("checkpc.txt", "1;arr_data_game\nclient;Client1.zip;10".getBytes());
		files.put("serverlist.txt", "[{\"nameServers\":\"A\",\"servers\":[{\"id\":1}]}]".getBytes());
		ClientStartup.checkData(base);
	}

	@Test
	public void configureNeedsHttpAndCheckDataFailsWithoutData() throws Exception {
		File root = tmp.newFolder();
		Files.write(new File(root, "server.properties").toPath(), "dataUrl=ftp://127.0.0.1/x/".getBytes());
		try {
			ClientStartup.configure(root);
			fail();
		} catch (IOException expected) {
		}
		files.put("checkpc.txt", "1;other".getBytes());
		// Binds a free port and closes it at once, so the second URL should find no listener.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		for (String url : new String[] { base, "http://127.0.0.1:" + closed + "/" }) {
			try {
				ClientStartup.checkData(url);
				fail(url);
			} catch (IOException expected) {
				assertTrue(expected.getMessage().startsWith("Khong tai duoc du lieu"));
			}
		}
	}

	@Test
	public void assetPacksInstallOnceIntoTheCache() throws Exception {
		byte[] pack = zip("1.png", "P1", "iconChar/2.png", "P2", "notes.txt", "x");
		// The index gives the pack's real length, which the install checks against and saves under
		// arr_check_client.
		files.put("checkpc.txt", ("1;arr_data_game\nclient;Client1.zip;" + pack.length).getBytes());
		files.put("asset/1/Client1.zip", pack);
		CheckVersionScreen.returnToLogin = false;
		CheckVersionScreen first = new CheckVersionScreen();
		assertTrue(Wire.await(() -> first.components.size() >= 5)); // the login controls
		assertEquals(pack.length, Binary.readInt("arr_check_client"));
		// The top-level 1.png becomes client_icon_1.valvonix and iconChar/2.png becomes
		// char_icon_2.valvonix. notes.txt is skipped, which leaves two files.
		assertEquals("P1", new String(Files.readAllBytes(new File(Binary.cachePath, "client_icon_1.valvonix").toPath())));
		assertTrue(new File(Binary.cachePath, "char_icon_2.valvonix").isFile());
		assertEquals(2, new File(Binary.cachePath).list((d, n) -> n.endsWith(".valvonix")).length);

		CheckVersionScreen second = new CheckVersionScreen();
		assertTrue(Wire.await(() -> second.components.size() >= 5));
		// The second screen finds the recorded length and does not request the pack again.
		assertEquals(1, (int) hits.get("asset/1/Client1.zip"));
	}

	@Test
	public void installRefusesWrongLengthUnsafeNamesAndEmptyPacks() throws Exception {
		files.put("good.zip", zip("1.png", "P1"));
		files.put("unsafe.zip", zip("a/../x.png", "P"));
		files.put("empty.zip", zip("notes.txt", "x"));
		// The second column is added to the real length. good.zip fails only because its length is
		// off by one, while the other two fail at the right length: one on a .. path, the other on
		// having no image entry.
		String[][] cases = { { "good.zip", "1" }, { "unsafe.zip", "0" }, { "empty.zip", "0" } };
		for (String[] c : cases) {
			try {
				AssetArchive.install(base + c[0], "Client", files.get(c[0]).length + Integer.parseInt(c[1]), new File(Binary.cachePath));
				fail(c[0]);
			} catch (IOException expected) {
			}
		}
		// No refused install leaves any file behind in the cache.
		assertEquals(0, new File(Binary.cachePath).list().length);
	}

	@Test
	public void pickedServerIsSavedAndRestored() throws Exception {
		ArrayServer g1 = new ArrayServer(), g2 = new ArrayServer();
		g1.nameServers = "Cu";
		g1.servers = new Server[] { server(1, ""), server(2, "NEW") };
		g2.nameServers = "Moi";
		g2.servers = new Server[] { server(3, "") };
		data.arrayServers = new ArrayServer[] { g1, g2 };
		CheckVersionScreen.returnToLogin = true;
		CheckVersionScreen screen = new CheckVersionScreen();
		assertSame(g1.servers[0], data.currentServer); // nothing saved yet: the first server
		data.setServer(g2.servers[0]);

		LangLa_ServerPicker picker = new LangLa_ServerPicker(data.currentServer, screen, 0);
		// The first tab holds the tagged servers: saved 3, then NEW 2. The groups follow last to
		// first, so Moi is tab 1 and Cu is tab 2, listing its servers reversed, 2 before 1.
		ArrayServer[] tabs = LangLa_ServerPicker.getServerGroups(picker);
		assertEquals(3, tabs.length);
		assertEquals(3, tabs[0].servers[0].id); // saved, tagged
		assertEquals(Caption.serverTags[0], tabs[0].servers[0].TEXT);
		assertEquals(2, tabs[0].servers[1].id); // tagged NEW
		assertEquals(2, tabs[0].servers.length);
		assertEquals("Moi", tabs[1].nameServers);
		assertEquals(2, tabs[2].servers[0].id); // reversed

		LangLa_ListView list = new LangLa_ListView((byte) 1, 0, 0, 1, 1, 1, 2);
		list.selectedIndex = 1;
		// Touch 1002 on row 1 of the first tab picks server 2, and the choice takes effect only
		// across the picker's update calls, here four.
		picker.onInput(new LangLa_TouchZone(1002, 0, 0, 1, 1, list, picker), 0, 0);
		for (int i = 0; i < 4; i++) picker.update();
		assertEquals(2, data.currentServer.id);
		assertEquals("", g1.servers[1].TEXT); // tags cleared on pick

		data.currentServer = null;
		// Restore matches the record by id, host and port and sets the very Server object held in
		// arrayServers.
		assertTrue(ServerSelection.Restore());
		assertSame(g1.servers[1], data.currentServer);
	}

	@Test
	public void restoreNeedsAValidMatchingRecord() {
		Server s = server(5, "");
		data.arrayServers = new ArrayServer[] { new ArrayServer() };
		data.arrayServers[0].servers = new Server[] { s };
		assertTrue(ServerSelection.IsSaved(s, "127.0.0.1", s.port)); // nothing saved: host and port only
		// A record is id, host and port on separate lines; x is not a number, so nothing is
		// restored.
		Binary.writeUTF("arr_server_identity", "x\n127.0.0.1\n19005");
		assertFalse(ServerSelection.Restore());
		Binary.writeUTF("arr_server_identity", "6\n127.0.0.1\n19005");
		assertFalse(ServerSelection.Restore());
		// Once a record exists, IsSaved also needs the id to match, and 6 is not server 5.
		assertFalse(ServerSelection.IsSaved(s, "127.0.0.1", s.port));
	}
}
