/*
 * Bridges the libGDX callbacks to the game. create loads the background and the saved zoom and
 * frame rate, sizes the UI, then installs the first screen. render advances the tick and lets the
 * current screen (DataCenter.currentScreen) read keys and draw between Graphics begin and end.
 * Touch events are converted from window pixels to UI units by dividing by the zoom and go to that
 * same screen, while key presses go into the KeyState arrays, whose one-frame flags render clears
 * after each frame.
 */
package valvonix;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;

import java.io.File;
import java.util.Arrays;

/** The libGDX application: owns Graphics and the Canvas, runs the current screen and routes input. */
public class AppListener implements ApplicationListener {
	/**
	 * Created on the first gI call, which the launcher makes before libGDX calls create.
	 */
	private static AppListener instance;
	/** resource/4.png, drawn behind the first screens. */
	public static mImage background;
	public Canvas canvas;
	public int insetLeft;
	public int countdown;
	/**
	 * Built in create, so createCanvas, render and the touch handlers all need create to have run
	 * first.
	 */
	private Graphics g;

	public static AppListener gI() {
		if (instance == null) instance = new AppListener();
		return instance;
	}

	/** A file of the resource folder beside the exe (launch4j.exedir, else the working dir). */
	static FileHandle resource(String name) {
		return Gdx.files.absolute(new File(System.getProperty("launch4j.exedir", "."), "resource/" + name).getAbsolutePath());
	}

	public static void exit() {
		Gdx.app.exit();
	}

	@Override
	public void create() {
		g = new Graphics();
		canvas = new Canvas();
		FileHandle bg = resource("4.png");
		// A missing file falls back to the cache's placeholder image, so the screens can always
		// draw a background.
		background = bg.exists() ? mImage.createImage(bg.readBytes()) : LangLa_ImageCache.placeholder;
		// Saved settings are 1-byte arrays: zoom 1-4 and the frame rate.
		DataCenter d = DataCenter.gI();
		byte[] zoom = Binary.read("arr_client_zoom"), fps = Binary.read("arr_client_fps");
		// Values outside 1..4 or of the wrong length are ignored and the default zoom 1 stays; a
		// valid value sets both zoom fields.
		if (zoom != null && zoom.length == 1 && zoom[0] >= 1 && zoom[0] <= 4) d.zoomLevel = d.zoomLevelScreen = zoom[0];
		// Masked with 255 so that the stored byte reads as 0..255; setTargetFps ignores 0.
		if (fps != null && fps.length == 1) Canvas.setTargetFps(fps[0] & 255);
		// Sizing runs before the first screen exists, so setSize is skipped here and only Graphics
		// and the fonts are prepared.
		createCanvas();
		Gdx.input.setInputProcessor(input);
		d.currentScreen = new CheckVersionScreen();
	}

	/** Recomputes the UI size from the window and zoom, rebuilds the fonts and resizes the screen. */
	public void createCanvas() {
		DataCenter d = DataCenter.gI();
		// A zoom below 1 counts as 1, which keeps the divisions below from dividing by zero.
		int w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight(), zoom = Math.max(1, d.zoomLevel);
		// A minimised window reports 0 x 0; keep the last size.
		if (w <= 0 || h <= 0) return;
		d.bgWidth = w;
		d.bgHeight = h;
		// Example: an 800 x 480 window at zoom 2 gives a 400 x 240 UI.
		d.widthScreen = w / zoom;
		d.heightScreen = h / zoom;
		g.resize(w, h, zoom);
		mFont.load();
		if (d.currentScreen != null) d.currentScreen.setSize(d.widthScreen, d.heightScreen);
	}

	@Override
	public void resize(int width, int height) {
		createCanvas();
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		DataCenter d = DataCenter.gI();
		// Counted before drawing, so this frame's animations already read the new tick.
		d.gameTick++;
		MainScreen s = d.currentScreen;
		g.begin();
		try {
			if (s != null) {
				s.updateKey();
				s.render(g);
			}
		} finally {
			g.end();
			// In finally, so a throwing screen still ends the batch and the one-frame pressed
			// flags are cleared; held flags last until keyUp.
			Arrays.fill(KeyState.pressed, false);
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		Session.gI().close();
		g.dispose();
		Graphics.clearFonts();
	}

	/** KeyState index of a key: arrows 1-4, enter 5, F2 12; 0 for other keys. */
	private static int key(int keycode) {
		// Index 0 collects every unmapped key, so writes for those keys never touch a real slot.
		switch (keycode) {
		case Keys.UP: return 1;
		case Keys.DOWN: return 2;
		case Keys.LEFT: return 3;
		case Keys.RIGHT: return 4;
		case Keys.ENTER: case Keys.NUMPAD_ENTER: return 5;
		case Keys.F2: return 12;
		}
		return 0;
	}

	/** Touches go to the current screen in UI units (only the first pointer); keys to KeyState. */
	private final InputAdapter input = new InputAdapter() {
		@Override
		public boolean touchDown(int x, int y, int pointer, int button) {
			MainScreen s = DataCenter.gI().currentScreen;
			// Only pointer 0 is forwarded, so a second finger never reaches the screen. The
			// division is integer division: x 301 at zoom 2 gives 150.
			if (s != null && pointer == 0) s.pointerDown(x / g.zoom, y / g.zoom);
			return true;
		}

		@Override
		public boolean touchDragged(int x, int y, int pointer) {
			MainScreen s = DataCenter.gI().currentScreen;
			if (s != null && pointer == 0) s.pointerDragged(x / g.zoom, y / g.zoom);
			return true;
		}

		@Override
		public boolean touchUp(int x, int y, int pointer, int button) {
			MainScreen s = DataCenter.gI().currentScreen;
			if (s != null && pointer == 0) s.pointerUp(x / g.zoom, y / g.zoom);
			return true;
		}

		@Override
		public boolean keyDown(int keycode) {
			int k = key(keycode);
			if (k > 0) KeyState.pressed[k] = KeyState.held[k] = true;
			MainScreen s = DataCenter.gI().currentScreen;
			// Escape and the Android back key both call onBack, whether or not they are in
			// KeyState.
			if ((keycode == Keys.ESCAPE || keycode == Keys.BACK) && s != null) s.onBack();
			return true;
		}

		@Override
		public boolean keyUp(int keycode) {
			// An unmapped key clears index 0, which no real key uses.
			KeyState.held[key(keycode)] = false;
			return true;
		}

		@Override
		public boolean keyTyped(char c) {
			// Printable characters and backspace only; enter and tab are keys, not text.
			if (mTextBox.focused != null && (c == '\b' || c >= ' ' && c != 127)) mTextBox.focused.keyTyped(c);
			return true;
		}
	};
}
