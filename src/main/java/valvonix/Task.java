/*
 * Holds a task's steps in a raw Vector filled from parsed data.
 */
package valvonix;

import java.util.Vector;

/** gson DTO; ServerGameData re-parses vStep as a Vector of Step. */
public class Task {
	public Vector vStep;
}
