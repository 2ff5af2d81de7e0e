package valvonix;

/** Key indexes: 1 up, 2 down, 3 left, 4 right, 5 enter, 12 F2. */
public class KeyState {
	/** Set on key down; cleared after each frame. */
	public static boolean[] pressed = new boolean[32];
	/** True while the key is down. */
	public static boolean[] held = new boolean[32];
}
