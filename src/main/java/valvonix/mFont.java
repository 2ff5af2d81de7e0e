/*
 * Keeps the shared game fonts and draws, measures and wraps text in UI units, scaling to screen
 * pixels by the Graphics zoom. All drawString() overloads end in the full version, which converts
 * the position, centres the line on y and draws an optional eight-way outline before the text.
 * width() undoes the zoom through DataCenter's zoom level, and wrapText() builds lines from it.
 * The fonts stay null until load() has run.
 */
package valvonix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

/** Game fonts and text drawing. Align: 0 left, 1 right, 2 centre; y is the vertical centre of the line. */
public class mFont {
	public static BitmapFont regular, bold, heading;
	/** Char table of compact UTF (Reader): ASCII 0-126, then Vietnamese letters. */
	public static String charTable = ascii() + "àáảãạăằắẳẵặâầấẩẫậèéẻẽẹêềếểễệìíỉĩịòóỏõọôồốổỗộơờớởỡợùúủũụưừứửữựỳýỷỹỵđ"
			+ "ĐÀÁẢÃẠĂẰẮẲẴẶÂẦẤẨẪẬÈÉẺẼẸÊỀẾỂỄỆÌÍỈĨỊÒÓỎÕỌÔỒỐỔỖỘƠỜỚỞỠỢÙÚỦŨỤƯỪỨỬỮỰ";
	private static final GlyphLayout layout = new GlyphLayout();

	private static String ascii() {
		StringBuilder b = new StringBuilder();
		// Chars 0 through 126, so the Vietnamese letters start at index 127.
		for (char c = 0; c < 127; c++) b.append(c);
		return b.toString();
	}

	/** Reloads the fonts (after a font pack); runs on the GL thread. */
	public static void reload() {
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				Graphics.clearFonts();
				load();
			}
		});
	}

	/** Takes the fonts for the current zoom from Graphics' cache. */
	static void load() {
		regular = Graphics.font(12);
		bold = Graphics.font(13);
		heading = Graphics.font(14);
	}

	/** outlineArgb 0 = none; extra is the outline thickness in UI units. */
	public static void drawString(BitmapFont f, Graphics g, String s, int x, int y, int align, int argb, int outlineArgb, int extra) {
		if (f == null || s == null) return;
		int z = g.zoom, halign = align == 1 ? Align.right : align == 2 ? Align.center : Align.left;
		// Screen position is (UI position + translation) × zoom; moving up by half the cap height
		// puts the middle of the line at y.
		float px = (x + g.translateX) * z, py = Math.round((y + g.translateY) * z - f.getCapHeight() / 2);
		if (outlineArgb != 0) {
			// The outline offset is at least one UI unit scaled by zoom: with zoom 2 and extra 1,
			// the text is drawn eight times at ±2 pixels before the main pass.
			int t = Math.max(1, extra) * z;
			for (int dx = -t; dx <= t; dx += t)
				for (int dy = -t; dy <= t; dy += t)
					if (dx != 0 || dy != 0) g.text(f, s, px + dx, py + dy, outlineArgb, halign);
		}
		g.text(f, s, px, py, argb, halign);
	}

	public static void drawString(BitmapFont f, Graphics g, String s, int x, int y, int align, int argb, int outlineArgb) {
		drawString(f, g, s, x, y, align, argb, outlineArgb, 1);
	}

	public static void drawString(BitmapFont f, Graphics g, String s, int x, int y, int align, int argb) {
		drawString(f, g, s, x, y, align, argb, 0, 1);
	}

	/** Regular font, no outline. */
	public static void drawString(Graphics g, String s, int x, int y, int align, int argb) {
		drawString(regular, g, s, x, y, align, argb, 0, 1);
	}

	/** Width of s in UI units. */
	public static int width(BitmapFont f, String s) {
		// The one static layout is reused by every measurement.
		layout.setText(f, s);
		// Dividing by the zoom turns measured pixels back into UI units, rounding up; a zoom below
		// 1 counts as 1.
		return (int) Math.ceil(layout.width / Math.max(1, DataCenter.gI().zoomLevel));
	}

	/** Word-wraps s into lines no wider than maxWidth UI units; '\n' starts a new line, long words are cut. */
	public static String[] wrapText(BitmapFont f, String s, int maxWidth) {
		ArrayList<String> lines = new ArrayList<String>();
		// The -1 limit keeps trailing empty paragraphs, so a trailing newline gives an empty last
		// line.
		for (String para : s.split("\n", -1)) {
			String line = "";
			for (String word : para.split(" ")) {
				// Repeated spaces give empty words, which are skipped.
				if (word.isEmpty()) continue;
				String next = line.isEmpty() ? word : line + " " + word;
				if (width(f, next) <= maxWidth) {
					line = next;
					continue;
				}
				if (!line.isEmpty()) lines.add(line);
				line = word;
				// A word wider than the line is cut at the last character that fits.
				while (line.length() > 1 && width(f, line) > maxWidth) {
					int n = line.length() - 1;
					while (n > 1 && width(f, line.substring(0, n)) > maxWidth) n--;
					lines.add(line.substring(0, n));
					line = line.substring(n);
				}
			}
			// Every paragraph adds its last line, even an empty one.
			lines.add(line);
		}
		return lines.toArray(new String[0]);
	}
}
