/*
 * Adds an id, an owning listener and the hidden and disabled flags to a component, with empty
 * paint and update hooks for subclasses.
 */
package valvonix;

/**
 * A control owned by a listener: hidden controls are neither drawn nor hit, disabled ones are drawn
 * greyed and ignore taps.
 */
public abstract class LangLa_Control extends LangLa_Component
{
	public int id;

	public LangLa_Listener owner;

	public boolean hidden, disabled;

	public void setSize(int w, int h)
	{
		width = w;
		height = h;
	}

	public void setHidden(boolean b)
	{
		hidden = b;
	}

	public void setDisabled(boolean b)
	{
		disabled = b;
	}

	/** x, y in the same coordinates as cx, cy. */
	public boolean contains(int x, int y)
	{
		// Right and bottom edges are exclusive: a 20-wide control at cx 10 contains x 10 to 29.
		return x >= cx && y >= cy && x < cx + width && y < cy + height;
	}

	public void paint(Graphics g)
	{
	}

	public void update()
	{
	}
}
