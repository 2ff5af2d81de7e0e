/*
 * Defines the three callbacks that an owner of controls implements; containers implement it and
 * pass themselves as the listener of the controls and zones they create.
 */
package valvonix;

/**
 * Receives what the UI reports: a control, dialog or panel fired (onEvent), a value or
 * notification such as a confirm answer or typed text (onValue), and a tapped touch zone from
 * getControls() (onInput; x, y relative to the container).
 */
public interface LangLa_Listener
{
	void onEvent(int id, Object data, LangLa_Control c);

	void onValue(int id, Object value);

	void onInput(LangLa_TouchZone z, int x, int y);
}
