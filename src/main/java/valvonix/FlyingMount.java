package valvonix;

import java.util.Vector;

/**
 * Flying mount worn in equipment slot 19: decides when it is shown and adds its layers,
 * with a short summon animation, to the rider's layer list.
 */
public final class FlyingMount
{
	public static final int SLOT = 19;
	public static final int LAYER_KIND = 126;
	public static final int SWORD_LAYER_KIND = 125;
	public static final int FRAME_MS = 60;

	// Duration of the summon animation.
	public static final int APPROACH_MS = 8 * FRAME_MS;

	private long since; // start of the current summon in ms; 0 while not running
	private int lastMap = Integer.MIN_VALUE, lastItem = -1;
	private boolean airborne, assetsReady, swordVisual;
	private int checkedTick = Integer.MIN_VALUE, checkedX, checkedY, checkedMap;
	private XYBlockMap checkedTerrain;

	// looping frame index for an animation of len frames, FRAME_MS per frame
	public static int frame(long ageMs, int phaseMs, int len)
	{
		if (len <= 0) return 0;
		// Adding len after the first modulo keeps the index non-negative for negative times; for
		// example, -60 ms with len 4 gives (-1 % 4 + 4) % 4 = 3.
		return (int) ((((ageMs + phaseMs) / FRAME_MS) % len + len) % len);
	}

	/**
	 * During the summon one frame per 30 ms (frames 0-15), afterwards a 16-frame loop
	 * starting at frame 16.
	 */
	public static int swordFrame(long ageMs)
	{
		// The summon lasts 480 ms, and at 30 ms per frame that gives frames 0-15. A negative age
		// maps to frame 0.
		if (ageMs < APPROACH_MS) return (int) (Math.max(0, ageMs) / (FRAME_MS / 2));
		// For example, an age of 540 ms is 60 ms past the summon, which gives frame 17.
		return 16 + frame(ageMs - APPROACH_MS, 0, 16);
	}

	// cubic ease-out over the summon: 1 at its start, 0 once it is over.
	private static double remaining(long ageMs) {
		// t is clamped to 0..1. At 240 ms, t is 0.5 and the result is 0.125, so the offset is (-9,
		// 3).
		double t = Math.max(0, Math.min(1, (double) ageMs / APPROACH_MS));
		return (1 - t) * (1 - t) * (1 - t);
	}

	/**
	 * Sword offset during the summon, easing from (-72, 26) to (0, 0).
	 */
	public static int approachX(long ageMs)
	{
		return (int) Math.round(-72 * remaining(ageMs));
	}

	public static int approachY(long ageMs)
	{
		return (int) Math.round(26 * remaining(ageMs));
	}

	// vertical rider offset: a half-sine arc of 7 px over the summon
	public static int riderLift(long ageMs)
	{
		if (ageMs < 0 || ageMs >= APPROACH_MS) return 0;
		// Negative values lift the rider up, peaking at -7 at 240 ms.
		return -(int) Math.round(7 * Math.sin(Math.PI * ageMs / APPROACH_MS));
	}

	// pose family 2 in the first half of the summon, 4 in the second, otherwise 0
	public static int swordPoseFamily(long ageMs)
	{
		if (ageMs < 0 || ageMs >= APPROACH_MS) return 0;
		return ageMs < APPROACH_MS / 2 ? 2 : 4;
	}

	/** Pose family of the rider while the sword summon plays. */
	public byte poseFamily()
	{
		// A since value of 0 means no summon is running. This uses the same millisecond clock as
		// append.
		return (byte) ((swordVisual && since != 0) ? swordPoseFamily(System.nanoTime() / 1000000L - since) : 0);
	}

	public boolean active(Char c)
	{
		// Every failed check goes through reset, so the mount replays the full summon when it next
		// appears.
		if (c.arrItemBody == null || c.arrItemBody.length <= SLOT) return reset();
		Item flying = c.arrItemBody[SLOT];
		// A negative expiry never counts as expired.
		if (flying == null || flying.getItemTemplate().type != 19 || flying.getItemTemplate().idChar <= 0
				|| c.hp <= 0 || c.status == 4 || c.status == 5 || flying.expiry >= 0 && flying.expiry <= Utlis.time())
			return reset();

		GameSrc gs = GameSrc.gI();
		if (!(DataCenter.gI().currentScreen instanceof GameSrc) || gs.terrain == null)
			return reset();
		// A new map or item restarts the summon, reloads assets and forces a new airborne test.
		if (lastMap != gs.mapID || lastItem != flying.id)
		{
			since = 0;
			assetsReady = false;
			checkedTick = Integer.MIN_VALUE;
			lastMap = gs.mapID;
			lastItem = flying.id;
		}
		// Loading is retried on every call until all images are in.
		if (!assetsReady) assetsReady = preload(c, flying.getItemTemplate());

		// Airborne test, repeated only when the tick, position, map or terrain changed.
		int tick = DataCenter.gI().gameTick;
		if (checkedTick != tick || checkedX != c.cx || checkedY != c.cy || checkedMap != gs.mapID
				|| checkedTerrain != gs.terrain)
		{
			// airborne when the ground below lies more than 6 px under the rider
			XYEntity ground = gs.terrain.findGround(c.cx, c.cy - 4);
			// Ground is searched from 4 px above the rider, and the rider must also lie within the
			// map's height.
			airborne = ground != null && ground.cy - c.cy > 6 && c.cy >= 0 && c.cy < gs.maxY - 4;
			checkedTick = tick;
			checkedX = c.cx;
			checkedY = c.cy;
			checkedMap = gs.mapID;
			checkedTerrain = gs.terrain;
		}
		// Landing clears since, so the next take-off replays the summon.
		if (!airborne) since = 0;
		return airborne;
	}

	private boolean reset()
	{
		since = 0;
		lastItem = -1;
		checkedTick = Integer.MIN_VALUE;
		airborne = false;
		return false;
	}

	/**
	 * Stops the mount so that it plays the full summon again the next time it appears.
	 */
	public void dismiss()
	{
		reset();
	}

	public void append(Char c, Vector layers)
	{
		if (!active(c) || !assetsReady) return;
		// The summon starts at the first draw, not when the mount becomes active.
		if (since == 0) since = System.nanoTime() / 1000000L;
		ItemTemplate t = c.arrItemBody[SLOT].getItemTemplate();
		long age = Math.max(0, System.nanoTime() / 1000000L - since);
		DataCenter dc = DataCenter.gI();
		if (t.idChar >= dc.models.length) return;
		int splitId = LangLa_PartIndex.groupOf(t.idChar, c.gioiTinh, c.idClass, c.idChar, 0, 0);
		// Layers below this index belong to the rider; the mount's layers are appended after them.
		int before = layers.size();
		dc.groups[splitId].appendLayers(layers);
		// fade in over the first 180 ms
		int alpha = Math.max(1, Math.min(100, (int) (Math.min(age, 180) * 100L / 180)));
		boolean sword = false;
		for (int i = before; i < layers.size(); i++)
		{
			LangLa_Layer layer = (LangLa_Layer) layers.elementAt(i);
			// per-rider animation offset derived from idEntity, kept in 0..959
			layer.mountPhase = ((c.idEntity * 37) % 960 + 960) % 960;
			// holds the fade alpha (1..100)
			layer.alpha = alpha;
			if (layer.state == SWORD_LAYER_KIND)
			{
				sword = true;
				layer.mountElapsed = age;
				layer.mountX = approachX(age);
				layer.mountY = approachY(age);
			}
		}
		if (sword)
		{
			// the rider's own layers (added before the mount) follow the lift arc
			for (int i = 0; i < before; i++) ((LangLa_Layer) layers.elementAt(i)).riderLift = riderLift(age);
		}
		// This stays false when no sword layer exists, so poseFamily() returns 0.
		swordVisual = sword; // read by poseFamily()
	}

	/**
	 * Requests every frame image of the mount; true once all of them are loaded.
	 */
	private boolean preload(Char c, ItemTemplate t)
	{
		DataCenter dc = DataCenter.gI();
		// The method returns false while part data is missing, so active() keeps retrying.
		if (dc.models == null || t.idChar >= dc.models.length || dc.models[t.idChar] == null) return false;
		int splitId = LangLa_PartIndex.groupOf(t.idChar, c.gioiTinh, c.idClass, c.idChar, 0, 0);
		boolean ready = true;
		for (short j : dc.groups[splitId].ids)
			for (LangLa_Frame f : dc.layers[j].frames)
				if (f.imageId != 0)
				{
					mImage img = LangLa_ImageCache.reqestIconChar(f.imageId);
					// The placeholder image counts as not loaded.
					if (img == null || img == LangLa_ImageCache.placeholder) ready = false; // keep asking until the whole set is loaded
				}
		return ready;
	}
}
