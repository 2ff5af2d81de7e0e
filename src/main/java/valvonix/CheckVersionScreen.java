/*
 * A background thread fetches checkpc.txt and serverlist.txt and queues the packs whose stored
 * size or format doesn't match. next starts one LangLa_AssetDownload thread per pack, and
 * installed removes the finished head and calls next again until the queue is empty. UI changes
 * that follow network work, such as the retry button and the login fields, are posted to the
 * render thread with Gdx.app.postRunnable. The login form then sends the user name and password as
 * message 1 on a fresh Session. Building the screen with returnToLogin set skips the whole check.
 */
package valvonix;

import com.badlogic.gdx.Gdx;
import com.google.gson.Gson;
import com.tgame.model.Caption;

import java.util.Vector;

/**
 * First screen: downloads the asset packs that checkpc.txt lists and are not installed yet, then
 * turns into the login screen with the server picker.
 */
public class CheckVersionScreen extends MainScreen {
	/**
	 * Set when the list fetch fails and cleared at the start of each new check.
	 */
	public static boolean downloadFailed;
	public static boolean charScreenOpened;
	/**
	 * Read and cleared by the constructor, so it affects only the next screen built.
	 */
	public static boolean returnToLogin;

	/**
	 * Shared by the check thread, the download threads and the render thread; Vector's methods are
	 * synchronized.
	 */
	private final Vector queue = new Vector();
	private int total;
	private int done;
	private String status = Caption.checkingData;
	private boolean login;
	private LangLa_Button btnRetry;
	private LangLa_Button btnServer;
	private mTextBox user;
	private mTextBox pass;

	public CheckVersionScreen() {
		if (returnToLogin) {
			returnToLogin = false;
			showLogin();
		} else {
			startCheck();
		}
	}

	/** Makes a fresh login screen current, without checking the assets again. */
	public static void openLogin() {
		returnToLogin = true;
		DataCenter.gI().currentScreen = new CheckVersionScreen();
	}

	/** A pack failed: progress stops and the retry button shows. */
	static void failed(final CheckVersionScreen screen) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				screen.status = Caption.downloadFailed;
				screen.btnRetry.setHidden(false);
			}
		});
	}

	/** A pack is installed: the next one starts, or the login opens after the last. */
	static void installed(final CheckVersionScreen screen) {
		screen.done++;
		screen.queue.removeElementAt(0);
		screen.next();
	}

	static Vector queue(CheckVersionScreen screen) {
		return screen.queue;
	}

	private void startCheck() {
		downloadFailed = false;
		login = false;
		// The retry button is created once and reused on later attempts; it fires event 1.
		if (btnRetry == null) btnRetry = addButton(width / 2 - 30, height / 2 + 30, Caption.retry, this, 1, 15);
		btnRetry.setHidden(true);
		status = Caption.checkingData;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = DataCenter.gI().dataUrl;
					// A failure here or in the server list skips the queue entirely and shows
					// retry.
					String[] lines = DataServerConnection.readText(url + "checkpc.txt", 0).split("\r?\n");
					DataCenter.gI().arrayServers = new Gson().fromJson(DataServerConnection.readText(url + "serverlist.txt", 0), ArrayServer[].class);
					queue.clear();
					// Line 0 is the version line; each other line is key;name;length.
					for (int i = 1; i < lines.length; i++) {
						String[] part = lines[i].split(";");
						if (part.length < 3) continue;
						LangLa_AssetPack asset = new LangLa_AssetPack();
						asset.key = part[0].trim();
						asset.name = part[1].trim();
						// A non-numeric length throws, and the whole check fails as well.
						asset.size = Integer.parseInt(part[2].trim());
						// Example: the line "maps;Maps;5120" counts as installed only when
						// arr_check_maps holds 5120 and arr_asset_format_maps holds 3.
						asset.installed = Binary.readInt("arr_check_" + asset.key) == asset.size && Binary.readInt("arr_asset_format_" + asset.key) == 3;
						if (!asset.installed) queue.addElement(asset);
					}
					// total stays fixed for the progress bar while the queue shrinks.
					total = queue.size();
					done = 0;
					next();
				} catch (Exception error) {
					Utlis.println(error);
					downloadFailed = true;
					failed(CheckVersionScreen.this);
				}
			}
		}).start();
	}

	/** Starts the first queued pack, or opens the login when none is left. */
	private void next() {
		// Posted because next may run off the render thread, and showLogin builds controls.
		if (queue.isEmpty()) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					showLogin();
				}
			});
			return;
		}
		// done + 1 is the pack being fetched, so after two of five the status ends in 3/5.
		status = Caption.downloading + " " + (done + 1) + "/" + total;
		new Thread(new LangLa_AssetDownload(this, (LangLa_AssetPack) queue.firstElement())).start();
	}

	private void showLogin() {
		login = true;
		status = "";
		if (btnRetry != null) btnRetry.setHidden(true);
		// When no server is chosen or restored, the first server of the first group is used, if it
		// exists.
		if (DataCenter.gI().currentServer == null && !ServerSelection.Restore() && DataCenter.gI().arrayServers != null
				&& DataCenter.gI().arrayServers.length > 0 && DataCenter.gI().arrayServers[0].servers.length > 0) {
			DataCenter.gI().currentServer = DataCenter.gI().arrayServers[0].servers[0];
		}
		int x = width / 2 - 80;
		user = createTextBox(x, height / 2 - 50, 160, Caption.userHint, this, 10);
		pass = createTextBox(x, height / 2 - 20, 160, Caption.passHint, this, 11);
		pass.inputType = 0x10000;
		btnServer = addButton(x, height / 2 + 10, "", this, 2, 15);
		btnServer.setSize(160, 20);
		addButton(x + 40, height / 2 + 40, Caption.loginLabel, this, 3, 15).setSize(80, 20);
	}

	@Override
	public void onEvent(int id, Object data, LangLa_Control control) {
		// 1 retries the check, 2 opens the server picker, 3 logs in, and 1005 carries the server
		// chosen in the picker, which is also saved.
		switch (id) {
		case 1:
			startCheck();
			break;
		case 2:
			if (DataCenter.gI().arrayServers != null) showPanel(new LangLa_ServerPicker(DataCenter.gI().currentServer, this, 0));
			break;
		case 3:
			login();
			break;
		case 1005:
			DataCenter.gI().setServer((Server) data);
			break;
		}
	}

	private void login() {
		final Server server = DataCenter.gI().currentServer;
		final String name = user.getText().trim();
		final String password = pass.getText();
		// The name is trimmed, but the password is sent exactly as typed.
		if (server == null || name.length() == 0 || password.length() == 0) {
			showMessage(Caption.loginMissing, -65536);
			return;
		}
		showWaiting();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any earlier connection is closed and NativeFeatures reset before connecting,
					// so a repeated login starts clean.
					Session.gI().close();
					NativeFeatures.Reset();
					Session.gI().connect(server.ip, server.port);
					Message message = new Message((byte) 1);
					message.writeUTF(name);
					message.writeUTF(password);
					message.send();
				} catch (Exception error) {
					Utlis.println(error);
					// On failure the waiting indicator ends and a red message shows, back on the
					// render thread.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							endWaiting();
							showMessage(Caption.connectFailed, -65536);
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void paint(Graphics g) {
		// The background is placed at the centre of the UI and drawn at the window's pixel size.
		g.drawRegion(AppListener.background, 0, 0, AppListener.background.width, AppListener.background.height, 0,
				DataCenter.gI().widthScreen / 2, DataCenter.gI().heightScreen / 2, DataCenter.gI().bgWidth, DataCenter.gI().bgHeight, 3);
		mFont.drawString(mFont.bold, g, Caption.title, width / 2, height / 2 - 90, 2, -1, -16777216);
		if (!login) {
			mFont.drawString(g, status, width / 2, height / 2, 2, -1);
			if (total > 0) {
				g.setColor(-12566464);
				g.fillRect(width / 2 - 100, height / 2 + 12, 200, 8);
				g.setColor(-16711936);
				// Example: done 2 of total 5 fills 200 * 2 / 5 = 80 of the 200 units.
				g.fillRect(width / 2 - 100, height / 2 + 12, 200 * done / total, 8);
			}
		} else if (btnServer != null) {
			Server server = DataCenter.gI().currentServer;
			// Rewritten every frame, so a server chosen in the picker shows at once.
			btnServer.text = Caption.serverLabel + (server == null ? "" : server.getName());
		}
		super.paint(g);
	}
}
