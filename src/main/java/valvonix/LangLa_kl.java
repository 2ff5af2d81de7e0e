/*
 * Static entry points. dispatch and disconnected may be called from any thread and post their work
 * to the GL thread. handle switches on the command code and writes the results into DataCenter,
 * the current screen or GameSrc.
 */
package valvonix;

import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;


/**
 * Dispatcher of the server's messages. Session's reader thread hands each message here, and the
 * handler runs on the GL thread because it touches screens and panels.
 */
public final class LangLa_kl {
	private LangLa_kl() {}

	/**
	 * Only queues the message, so the caller returns at once and handle runs later on the GL
	 * thread in posting order.
	 */
	public static void dispatch(final Message message) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				handle(message);
			}
		});
	}

	public static void disconnected() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// A lost connection outside the login screen goes back to it.
				if (!(DataCenter.gI().currentScreen instanceof CheckVersionScreen)) {
					NativeFeatures.Reset();
					CheckVersionScreen.openLogin();
				}
				// currentScreen is read after openLogin runs, so the message goes to whichever
				// screen is current by then.
				DataCenter.gI().currentScreen.showMessage(Caption.disconnected, -65536);
			}
		});
	}

	static void handle(Message message) {
		DataCenter data = DataCenter.gI();
		// Any exception from a reader is logged and the message dropped, so later messages are
		// still handled.
		try {
			switch (message.command) {
			case -120:
				NativeFeatures.Read(message);
				break;
			case -121: {
				ServerTemplates templates = ServerTemplates.read(message);
				// All three template tables are replaced from the same read.
				data.ItemOptionTemplate = templates.options;
				data.EffectTemplate = templates.effects;
				data.ItemTemplate = templates.items;
				break;
			}
			case -122:
				ServerAppearance.read(message.reader).apply(data);
				break;
			case -123:
				ServerGameData.read(message.reader, data);
				break;
			case -126: {
				SelectCharScreen screen = new SelectCharScreen();
				// The screen becomes current before read, so it stays current even if read throws.
				data.currentScreen = screen;
				screen.read(message);
				break;
			}
			case -125:
				// readEnter runs before the switch, so if it throws the previous screen stays
				// current.
				GameSrc.gI().readEnter(message);
				data.currentScreen = GameSrc.gI();
				break;
			case -124:
				GameSrc.gI().readCharInfo(message);
				break;
			case -118:
				// Java evaluates arguments left to right, so the int and the two shorts are read
				// in wire order.
				GameSrc.gI().moveChar(message.readInt(), message.readShort(), message.readShort(), false);
				break;
			case -117:
				GameSrc.gI().removeChar(message.readInt());
				break;
			case -119:
				DiscipleClient.Read(message);
				break;
			case -53:
				CraftingUpdate.Apply(message);
				// The open panel follows the new bag (the craft panel takes it as its answer).
				if (data.currentScreen.activePanel != null) data.currentScreen.activePanel.refresh();
				break;
			case -25:
				// The wait ends and the server's text is shown in the same colour used for a
				// disconnect.
				data.currentScreen.endWaiting();
				data.currentScreen.showMessage(message.readUTF(), -65536);
				break;
			default:
				Utlis.println("Unknown message " + message.command);
			}
		} catch (Exception error) {
			Utlis.println(error);
		}
	}
}
