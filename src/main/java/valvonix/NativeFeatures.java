/*
 * Holds the server's feature bitmask in one static field that Read fills and Reset clears, so
 * every query method returns false until Read has run.
 */
package valvonix;

import java.io.IOException;

/** Feature capability flags advertised by the server. */
public final class NativeFeatures {

    public static final int DISCIPLE       = 1 << 2;

    public static int Flags;

    public static boolean Disciple() {
        return (Flags & DISCIPLE) != 0;
    }

    public static boolean CanCreateDisciple() {
        return (Flags & 1 << 3) != 0;
    }

    public static boolean DiscipleSkillSlots() {
        return (Flags & 1 << 5) != 0;
    }

    public static void Reset() {
        Flags = 0;
        DiscipleClient.Reset();
    }

    public static void Read(Message message) throws IOException {
        // A wrong leading tag throws before Flags is assigned, so the previous flags remain.
        if (!"LLF1".equals(message.readUTF())) {
            throw new IOException("Unknown feature capabilities");
        }
        Flags = message.readInt();
    }
}
