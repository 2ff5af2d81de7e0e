/*
 * Holds the name of one task step.
 */
package valvonix;

public class Step {
	public String name;
}
