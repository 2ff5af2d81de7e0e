/*
 * Runs on a worker thread started for each tab change. The network read and the JSON parse happen
 * on that thread, and only the TEXT writes are posted to the GL thread.
 */
package valvonix;

import com.badlogic.gdx.Gdx;
import com.google.gson.Gson;

/**
 * Refreshes the tags (TEXT) of the servers of the picker tab that was selected when it started:
 * re-reads serverlist.txt off the GL thread and applies it on the GL thread.
 */
public class LangLa_ServerTagLoader implements Runnable {
	private final LangLa_ServerPicker picker;
	private final int tab;

	public LangLa_ServerTagLoader(LangLa_ServerPicker picker) {
		this.picker = picker;
		// The tab is captured now, so a later tab switch does not redirect this result to another
		// tab.
		this.tab = LangLa_ServerPicker.getTabBar(picker).model.selected;
	}

	@Override
	public void run() {
		try {
			String text = DataServerConnection.readText(DataCenter.gI().dataUrl + "serverlist.txt", 0);
			final ArrayServer[] fresh = new Gson().fromJson(text, ArrayServer[].class);
			if (fresh != null) Gdx.app.postRunnable(() -> apply(fresh));
		} catch (Exception e) {
			Utlis.println(e);
		}
	}

	private void apply(ArrayServer[] fresh) {
		ArrayServer[] groups = LangLa_ServerPicker.getServerGroups(picker);
		// The captured index is checked against the live array before it is used.
		if (tab < 0 || tab >= groups.length || groups[tab] == null || groups[tab].servers == null) return;
		for (Server server : groups[tab].servers) {
			Server match = find(fresh, server.id);
			// A null TEXT becomes "" because the picker's paint calls TEXT.toUpperCase on every
			// row.
			if (match != null) server.TEXT = match.TEXT == null ? "" : match.TEXT;
		}
	}

	/**
	 * Servers match by id only. The first match across all fresh groups wins, and null groups and
	 * servers are skipped.
	 */
	private static Server find(ArrayServer[] groups, short id) {
		for (ArrayServer group : groups)
			if (group != null && group.servers != null)
				for (Server s : group.servers)
					if (s != null && s.id == id) return s;
		return null;
	}
}
