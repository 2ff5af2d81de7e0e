/*
 * A single shared store reached through gI. It holds the URLs, the server choice, the current
 * screen, the screen metrics, the tick, and the game, template and appearance tables that other
 * classes fill and read. setServer and logout combine a state change with persistence or session
 * teardown.
 */
package valvonix;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Shared client state. ServerGameData sets the game data fields by reflection, each from the
 * JSON key of the same name, so they must stay public with these names.
 */
public class DataCenter {
	/**
	 * Created eagerly when the class loads, so gI never returns null.
	 */
	private static final DataCenter instance = new DataCenter();

	public static boolean altLayout;
	/** Above 0 while an automatic login runs (2 = its character was found). */
	public static int autoLoginState;

	/** Data base URL (ends in '/') and the asset sub-path under it. */
	public String dataUrl = System.getProperty("langla.data.url"), assetPath = "asset/";
	public ArrayServer[] arrayServers;
	/** The chosen server. */
	public Server currentServer;
	public MainScreen currentScreen;
	/** Incremented once per frame. */
	public int gameTick;
	/** UI units (window pixels / zoom) and the background size in window pixels. */
	public int widthScreen, heightScreen, bgWidth, bgHeight;
	/**
	 * zoomLevel drives the UI size and the image variant; AppListener loads both fields from
	 * arr_client_zoom.
	 */
	public int zoomLevel = 1, zoomLevelScreen = 1;
	public boolean pendingClear;

	// Game data (ServerGameData, JSON keys = field names).
	public Task[] Task;
	public MapTemplate[] MapTemplate;
	public MobTemplate[] MobTemplate;
	public SkillTemplate[] SkillTemplate;
	/**
	 * Starts empty rather than null, so loops over it work before the data arrives.
	 */
	public Skill[] Skill = new Skill[0];
	public NameChar[] DataNameChar;
	/** SkillClan entries. */
	public Vector vSkillClan = new Vector();
	public LangLa_Projectile[] I;
	public LangLa_ImageSet[] J;
	/** From the key "skillAnimations", keyed by LangLa_SkillAnimation.a. */
	public Hashtable<Short, LangLa_SkillAnimation> K;
	public LangLa_Sequence[] L;

	// Templates (ServerTemplates).
	public ItemOptionTemplate[] ItemOptionTemplate;
	public EffectTemplate[] EffectTemplate;
	/**
	 * Empty until the templates arrive, for the same reason.
	 */
	public ItemTemplate[] ItemTemplate = new ItemTemplate[0];

	// Appearance (ServerAppearance.apply); models is null until it arrives.
	public LangLa_Layer[] layers;
	public LangLa_Group[] groups;
	public LangLa_Model[] models;
	public Hashtable<Short, LangLa_SpriteInfo> primarySprites, secondarySprites, tertiarySprites, quaternarySprites;

	public static DataCenter gI() {
		return instance;
	}

	/** 0-based variant folder of an asset pack: zoomLevel - 1 for image packs, else 0. */
	public static int assetVariant(String assetName) {
		// Names containing "Client" or "Char" pick a folder by zoom, clamped to 0..3: zoomLevel 2
		// gives 1 and zoomLevel 6 gives 3.
		if (assetName.contains("Client") || assetName.contains("Char"))
			return Math.max(0, Math.min(3, gI().zoomLevel - 1));
		return 0;
	}

	/** Selects the server and remembers it (arr_server = ip:port, ServerSelection). */
	public void setServer(Server server) {
		currentServer = server;
		// Saved both as arr_server and through ServerSelection.
		Binary.writeUTF("arr_server", server.ip + ":" + server.port);
		ServerSelection.Save(server);
	}

	public void logout() {
		// The session is closed and native state reset before a login screen opens that skips the
		// asset check.
		Session.gI().close();
		NativeFeatures.Reset();
		CheckVersionScreen.openLogin();
	}
}
