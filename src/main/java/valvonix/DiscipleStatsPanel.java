/*
 * Builds the disciple stat sheet as one newline-separated text and hands it, with a title, to the
 * generic text panel, which wraps it and makes it scroll. Each fixed label is paired with the
 * value at the same index of the current state's offense or defense array. The text is built once,
 * when the panel is constructed, so later stat changes are not reflected in an open panel.
 */
package valvonix;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup showing the disciple's stat sheet, read from
 * {@code DiscipleClient.Current.Offense/Defense}.
 */
class DiscipleStatsPanel extends DiscipleTextPanel {

    // One "label: value" line per stat, offense first, then defense.
    private static String Stats() {
        // The state is read once; if it were null, the first value lookup in the loop below would
        // throw.
        DiscipleClient.State s = DiscipleClient.Current;
        // Labels match s.Offense by position only, so that array must hold at least these 17
        // entries in this order, or the loop throws an index error.
        final String[] offense = {
                "HP t\u1ed1i \u0111a",
                "MP t\u1ed1i \u0111a",
                "T\u1ea5n c\u00f4ng",
                "T\u1ea5n c\u00f4ng qu\u00e1i",
                "Ch\u00ednh x\u00e1c",
                "B\u1ecf qua n\u00e9",
                "Ch\u00ed m\u1ea1ng",
                "S\u00e1t th\u01b0\u01a1ng ch\u00ed m\u1ea1ng",
                "T\u0103ng L\u00f4i",
                "T\u0103ng Th\u1ed5",
                "T\u0103ng Th\u1ee7y",
                "T\u0103ng H\u1ecfa",
                "T\u0103ng Phong",
                "Suy y\u1ebfu",
                "\u0110\u1ed9c",
                "L\u00e0m ch\u1eadm",
                "B\u1ecfng",
        };
        // Same positional rule for s.Defense, which needs at least 18 entries; any entries past
        // the last label are never shown.
        final String[] defense = {
                "Cho\u00e1ng",
                "B\u1ecf qua kh\u00e1ng",
                "Kh\u00e1ng L\u00f4i",
                "Kh\u00e1ng Th\u1ed5",
                "Kh\u00e1ng Th\u1ee7y",
                "Kh\u00e1ng H\u1ecfa",
                "T\u1ed1c \u0111\u1ed9",
                "Kh\u00e1ng Phong",
                "Gi\u1ea3m s\u00e1t th\u01b0\u01a1ng",
                "N\u00e9 tr\u00e1nh",
                "Ph\u1ea3n \u0111\u00f2n",
                "Ph\u00f2ng ch\u00ed m\u1ea1ng",
                "T\u01b0\u01a1ng kh\u1eafc",
                "Gi\u1ea3m t\u01b0\u01a1ng kh\u1eafc",
                "Kh\u00e1ng suy y\u1ebfu",
                "Kh\u00e1ng \u0111\u1ed9c",
                "Kh\u00e1ng ch\u1eadm",
                "Kh\u00e1ng b\u1ecfng",
        };

        List lines = new ArrayList();
        for (int i = 0; i < offense.length; i++) {
            // Each row is the label, a colon and a space, then the value turned to text by string
            // concatenation.
            lines.add(offense[i] + ": " + s.Offense[i]);
        }
        for (int i = 0; i < defense.length; i++) {
            lines.add(defense[i] + ": " + s.Defense[i]);
        }
        StringBuilder sb = new StringBuilder();
        for (Object line : lines) {
            // A newline goes only between rows, so there is no trailing break that the text panel
            // would turn into an empty row.
            if (sb.length() > 0) sb.append('\n');
            sb.append((String) line);
        }
        return sb.toString();
    }

    public DiscipleStatsPanel(MainScreen parent) {
        // Stats() is static so it can be evaluated as a constructor argument, before the panel
        // itself exists.
        super(parent, "Ch\u1ec9 s\u1ed1 \u0111\u1ec7 t\u1eed", Stats());
    }
}
