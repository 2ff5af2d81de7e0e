/*
 * Shows a titled, scrollable block of read-only text. The constructor splits the text on newlines,
 * word-wraps each piece to the panel width and keeps the result as fixed rows. paint draws only
 * the rows whose 16 px slot the list view reports as visible. update advances the scroll state,
 * and getControls adds the list's touch zone so drag input reaches it.
 */
package valvonix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

class DiscipleTextPanel extends LangLa_Panel {

    private final String title;
    private final String[] lines;
    private final LangLa_ListView scroll;

    public DiscipleTextPanel(final MainScreen parent, final String title, final String text) {
        this.screen = parent;
        this.panelType = 5;
        this.title = title;
        // Capped at 290x250, or at the screen size less 16 px in each direction when that is
        // smaller.
        this.setSize(Math.min(290, DataCenter.gI().widthScreen - 16),
                Math.min(250, DataCenter.gI().heightScreen - 16));
        // Word-wrap every text line to the panel width.
        final List result = new ArrayList();
        final String source = text == null ? "" : text;
        // Limit -1 keeps empty pieces, so blank lines and a trailing newline become empty rows;
        // null text is treated as empty.
        final String[] raw = source.split("\\n", -1);
        for (int i = 0; i < raw.length; i++) {
            // Wrap width is 45 px narrower than the panel.
            final String[] wrapped = mFont.wrapText(mFont.regular, raw[i], this.width - 45);
            result.addAll(Arrays.asList(wrapped));
        }
        this.lines = (String[]) result.toArray(new String[0]);
        // Row height 16 and the row count are fixed here, so the text cannot change after
        // construction.
        this.scroll = new LangLa_ListView((byte) 1, 17, 42, this.width - 34, this.height - 60, 16, this.lines.length);
    }

    @Override
    public void paint(final Graphics g) {
        paintFrame(g, this.cx, this.cy, this.width, this.height, this.title, (byte) 2, this.closeButton);
        drawBox(g, 8, 33, this.width - 16, this.height - 43, 61, 55, 56);
        beginList(g, this.scroll);
        for (int i = 0; i < this.lines.length; i++) {
            // Row i sits at y = i*16 (row 3 at 48); rows outside the viewport are skipped.
            if (this.scroll.isVisible(i * 16)) {
                mFont.drawString(mFont.regular, g, this.lines[i], 2, i * 16 + 8, 0, -1, 0);
            }
        }
        this.endList(g);
        this.scroll.paintBar(g, -7, -6);
    }

    @Override
    public void onEvent(final int id, final Object value, final LangLa_Control source) {
    }

    @Override
    public void onValue(final int id, final Object value) {
    }

    @Override
    public void update() {
        this.scroll.update();
    }

    @Override
    public Vector getControls() {
        final Vector elements = super.getControls();
        elements.addElement(this.scroll.touchZone(6800, this));
        return elements;
    }
}
