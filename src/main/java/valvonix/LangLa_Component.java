/*
 * Holds the position and size that every UI element shares, a global loading flag, and a reset
 * that clears text focus, the fade curtain and both image caches.
 */
package valvonix;

/**
 * Anything with a position and a size: controls, list cells and slide-layout cells. Coordinates
 * are relative to the owning container.
 */
public class LangLa_Component
{
	/** True while asset packs load; screens then show Caption.loadingText. */
	public static boolean loading;

	public int cx, cy, width, height;

	public void setXY(int x, int y)
	{
		cx = x;
		cy = y;
	}

	/**
	 * Drops cached UI state (text focus, overlay, cached icons) so that the next frames rebuild it
	 * from fresh data; called when DataCenter.pendingClear is set.
	 */
	public static void clearAll()
	{
		loading = false;
		mTextBox.focused = null;
		LangLa_Overlay.instance().dismiss();
		// Both cache reloads only post their clearing to the GL thread, so the images are
		// forgotten on a later frame, not during this call.
		LangLa_ImageCache.reloadClient();
		LangLa_ImageCache.reloadChar();
	}
}
