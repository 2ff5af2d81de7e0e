/*
 * Shows a character outside the world while its frame images load. load collects every image id of
 * the character's layers and requests them. Loader.isReady then polls the image cache until none
 * is a placeholder, and Loader.paint draws running dots meanwhile. update only advances the idle
 * animation.
 */
package valvonix;

import java.util.HashSet;

/**
 * A character shown outside the world (SelectCharScreen): its images are requested by load(),
 * and the owner draws the loader until they are in.
 */
public class LangLa_CharView {
	public Char character;
	/** Set by the owner when it calls load(). */
	public boolean loaded;
	public final Loader loader = new Loader();

	/** The view fires no events; screen and listener only name its owner. */
	public LangLa_CharView(MainScreen screen, LangLa_Listener listener) {
	}

	/** Requests every frame image of the character's layers (model and worn items). */
	public void load() {
		// Emptied first so ids from a previous character do not stay in the wait list.
		loader.ids.clear();
		for (Object o : character.bodyParts(character.arrItemBody, false)) {
			LangLa_Layer l = (LangLa_Layer) o;
			// Layers without frames and frames with image id 0 are skipped.
			if (l.frames != null) for (LangLa_Frame f : l.frames) if (f.imageId != 0) loader.ids.add(f.imageId);
		}
		for (short id : loader.ids) LangLa_ImageCache.reqestIconChar(id);
		loader.started = true;
		// ready goes back to false, so a reload is waited on again.
		loader.ready = false;
	}

	/** Idle animation; phase shifts it so that views side by side do not move in step. */
	public void update(int phase) {
		// Each phase step shifts the animation by 5 ticks; frames change every 8 ticks.
		character.runFrame = (DataCenter.gI().gameTick + phase * 5) / 8;
	}

	public final class Loader {
		private final HashSet<Short> ids = new HashSet<Short>();
		private boolean started, ready;

		/** True after load() once no image is still loading (absent images count as done). */
		public boolean isReady() {
			// Before load() this returns false; once true it stays true without polling.
			if (ready || !started) return ready;
			// Requesting again serves as the poll: the placeholder means the image is still
			// loading.
			for (short id : ids) if (LangLa_ImageCache.reqestIconChar(id) == LangLa_ImageCache.placeholder) return false;
			return ready = true;
		}

		/** Three running dots where the character stands. */
		public void paint(Graphics g) {
			// The lit dot moves every 6 ticks and cycles over the three dots.
			int lit = DataCenter.gI().gameTick / 6 % 3;
			for (int i = 0; i < 3; i++) {
				g.setColor(i == lit ? -1 : 0xff808080);
				// Dots are 8 px apart, centred on the character and 24 px above its feet.
				g.fillRect(character.cx - 10 + i * 8, character.cy - 24, 4, 4);
			}
		}
	}
}
