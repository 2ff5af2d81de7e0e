/*
 * Builds a tabbed list of servers from DataCenter.gI().arrayServers and lets the player pick one.
 * The constructor fills serverGroups and one LangLa_ListView per tab, and paint, update and
 * getControls all index both through tabBar.model.selected. A tap on a row starts a short
 * countdown in update. When it ends, the picker closes and hands the chosen Server to the screen
 * as event 1005. Each tab change starts a LangLa_ServerTagLoader thread that refreshes the TEXT
 * tags of that tab.
 */
package valvonix;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Server picker. Tab 0 lists saved, tagged and current servers. The other tabs list each server
 * group, with groups and servers in reverse order.
 */
public class LangLa_ServerPicker extends LangLa_Panel
{
	/**
	 * Its model.selected is the index used into both serverLists and serverGroups.
	 */
	private LangLa_TabBar tabBar;

	/**
	 * A parallel array to serverGroups: list t shows the servers of group t.
	 */
	private LangLa_ListView[] serverLists;

	/**
	 * Read only when connectDelay reaches zero, and onInput sets it together with the delay, so
	 * this initial value is never used as an index.
	 */
	private int selectedServer = 1005;

	/**
	 * Zero means no pick is pending; a positive value counts the updates left before connecting.
	 */
	private int connectDelay;

	/**
	 * Index 0 is the favourites tab; index g + 1 holds arrayServers[length - 1 - g].
	 */
	private ArrayServer[] serverGroups;


	public LangLa_ServerPicker(Server selectServer, MainScreen screen, int i)
	{
		this.screen = screen;
		setSize(300, 215);

		// currentServer is read below and written back at the end, so building this screen leaves it as it
		// was on entry.
		Server savedServer = DataCenter.gI().currentServer;
		// One slot more than the groups, for the favourites tab at index 0.
		serverGroups = new ArrayServer[DataCenter.gI().arrayServers.length + 1];
		serverGroups[0] = new ArrayServer();
		serverGroups[0].nameServers = Caption.favouritesTab;
		Vector favoriteServers = new Vector();
		try
		{
			// With no saved record (first launch) no server counts as saved. If the parsing below
			// throws, the catch skips the rest. Favourites then hold only the saved servers found
			// before the throw, plus the current server.
			String[] info = String.valueOf(Binary.readUTF("arr_server")).split(":");
			Vector extras = new Vector();
			for (int j = 0; j < DataCenter.gI().arrayServers.length; ++j)
			{
				for (int k = 0; k < DataCenter.gI().arrayServers[j].servers.length; ++k)
				{
					Server server = DataCenter.gI().arrayServers[j].servers[k];
					// A saved server goes straight into favourites. Other servers are queued only
					// when their TEXT equals one of the Caption.serverTags, so they follow every
					// saved one.
					if (info.length < 2 || !ServerSelection.IsSaved(server, info[0], Integer.parseInt(info[1])))
					{
						for (int l = 0; l < Caption.serverTags.length; ++l)
						{
							// Only TEXT is upper-cased, so a tag matches only if it is upper case
							// in Caption.serverTags.
							if (server.TEXT.toUpperCase().equals(Caption.serverTags[l]))
							{
								// The queued entry is the clone, not the group's own Server
								// object.
								server = server.cloneServer();
								extras.add(server);
								break;
							}
						}
					}
					else
					{
						Server favoriteServer = server.cloneServer();
						// TEXT is set on the group's server as well as on the copy, so the tag
						// shows in both tabs until a server is picked.
						favoriteServer.TEXT = server.TEXT = Caption.serverTags[0];
						addUniqueServer(favoriteServers, favoriteServer);
					}
				}
			}
			// Queued after the tagged servers, so it ranks below them.
			if (DataCenter.gI().currentServer != null)
			{
				// This queues the DataCenter object itself, not a copy. If it reaches favourites,
				// the clone added after the try fails the id, ip and port check and is dropped.
				extras.add(DataCenter.gI().currentServer);
			}
			for (int m = 0; m < extras.size(); ++m)
			{
				addUniqueServer(favoriteServers, (Server) extras.get(m));
			}
		}
		catch (Exception ex)
		{
		}
		// Added last. addUniqueServer keeps the first entry for the same id, ip and port, so a
		// server already listed is not repeated.
		if (DataCenter.gI().currentServer != null)
		{
			Server currentServer = DataCenter.gI().currentServer.cloneServer();
			addUniqueServer(favoriteServers, currentServer);
		}
		DataCenter.gI().currentServer = savedServer;
		serverGroups[0].servers = new Server[favoriteServers.size()];
		for (int serverIndex = 0; serverIndex < favoriteServers.size(); ++serverIndex)
		{
			serverGroups[0].servers[serverIndex] = (Server) favoriteServers.get(serverIndex);
		}
		// groups and their servers are listed in reverse order after the favorites tab
		for (int groupIndex = 0; groupIndex < DataCenter.gI().arrayServers.length; ++groupIndex)
		{
			// Example: with groups A, B and C, tab 1 shows C and tab 3 shows A.
			ArrayServer sourceGroup = DataCenter.gI().arrayServers[DataCenter.gI().arrayServers.length - 1 - groupIndex];
			serverGroups[groupIndex + 1] = new ArrayServer();
			serverGroups[groupIndex + 1].nameServers = sourceGroup.nameServers;
			serverGroups[groupIndex + 1].servers = new Server[sourceGroup.servers.length];
			for (int serverIndex = 0; serverIndex < sourceGroup.servers.length; ++serverIndex)
			{
				// These are the same Server objects as in DataCenter, not copies, so the tag
				// clearing in onInput and the loader's TEXT writes change them in place.
				serverGroups[groupIndex + 1].servers[serverIndex] = sourceGroup.servers[sourceGroup.servers.length - 1 - serverIndex];
			}
		}
		String[] tabNames = new String[serverGroups.length];
		for (int tabIndex = 0; tabIndex < serverGroups.length; ++tabIndex)
		{
			tabNames[tabIndex] = serverGroups[tabIndex].nameServers;
		}
		// 1001 is the zone id that onInput handles as a tab tap.
		LangLa_TabModel tabModel = new LangLa_TabModel(1001);
		tabModel.names = tabNames;
		// A vertical bar, 87 wide and with tabs 33 high, starting just above the content area and
		// slightly taller than it; this picker receives its taps.
		tabBar = new LangLa_TabBar(tabModel, width, 1, contentTop() - 3, 87, contentHeight() + 6, 33, this);

		// One list per tab. Each list's item count equals that group's server count, which paint
		// relies on when indexing servers.
		serverLists = new LangLa_ListView[tabBar.model.names.length];

		for (int listIndex = 0; listIndex < serverGroups.length; ++listIndex)
		{
			// Each list starts 8 px right of the tab bar and has rows 27 high. Example: a bar
			// ending at 88 puts the list at x 96, 190 wide for a 300 wide panel.
			serverLists[listIndex] = new LangLa_ListView((byte) 1, tabBar.right() + 8, contentTop() + 10, width - 110, 162, 27,
					serverGroups[listIndex].servers.length);
		}
		// Also run again on every tab change.
		startLoading();
	}

	/**
	 * Linear scan per insert. The first server added wins over later ones with the same id, ip and
	 * port.
	 */
	private static void addUniqueServer(Vector favoriteServers, Server server)
	{
		for (int i = 0; i < favoriteServers.size(); ++i)
		{
			if (ServerSelection.Matches((Server) favoriteServers.get(i), server.id, server.ip, server.port))
			{
				return;
			}
		}
		favoriteServers.add(server);
	}

	@Override
	public void paint(Graphics g)
	{
		paintFrame(g, cx, cy, width, height, Caption.serverPickerTitle, (byte) 2, closeButton);

		tabBar.paintBackground(g, -11);
		tabBar.paint(g, cx, cy);
		beginList(g, serverLists[tabBar.model.selected]);
		// The selected row gets the highlight background. For the pressed row, the name is moved one pixel right and
		// down.
		for (int i = 0; i < serverLists[tabBar.model.selected].itemCount; ++i)
		{
			if (i == serverLists[tabBar.model.selected].selectedIndex)
			{
				paintRow(g, 0, i * serverLists[tabBar.model.selected].itemSize, serverLists[tabBar.model.selected].width,
						serverLists[tabBar.model.selected].itemSize - 1, -14, 84, 5, 1, 1);
			}
			else
			{
				paintRow(g, 0, i * serverLists[tabBar.model.selected].itemSize, serverLists[tabBar.model.selected].width,
						serverLists[tabBar.model.selected].itemSize - 1, -13, 84, 5, 1, 1);
			}
			// i stays below itemCount, which equals this group's server count, so the index stays
			// in range.
			String name = serverGroups[tabBar.model.selected].servers[i].getName();
			if (i == serverLists[tabBar.model.selected].pressedIndex)
			{
				mFont.drawString(mFont.regular, g, name, 16,
						i * serverLists[tabBar.model.selected].itemSize + serverLists[tabBar.model.selected].itemSize / 2 + 1, 0, -1);
			}
			else
			{
				mFont.drawString(mFont.regular, g, name, 15,
						i * serverLists[tabBar.model.selected].itemSize + serverLists[tabBar.model.selected].itemSize / 2, 0, -1);
			}
			// Only the first three tags get their own colour; any further tag is drawn with -1.
			for (int j = 0; j < Caption.serverTags.length; ++j)
			{
				if (serverGroups[tabBar.model.selected].servers[i].TEXT.toUpperCase().equals(Caption.serverTags[j]))
				{
					// -1 is the colour kept for any tag past the third.
					int color = -1;
					switch (j)
					{
					case 0: {
						color = -16711681;
						break;
					}
					case 1: {
						color = -2560;
						break;
					}
					case 2: {
						color = -3407617;
						break;
					}
					}
					// The tag is drawn near the row's right end, 10 px from the list width.
					mFont.drawString(mFont.regular, g, serverGroups[tabBar.model.selected].servers[i].TEXT, serverLists[tabBar.model.selected].width - 10,
							i * serverLists[tabBar.model.selected].itemSize + serverLists[tabBar.model.selected].itemSize / 2, 1, color, -10275328);
					break;
				}
			}
		}
		endList(g);
	}

	@Override
	public void update()
	{
		tabBar.update();
		// Only the visible tab's list is updated, so hidden lists keep their scroll state.
		serverLists[tabBar.model.selected].update();
		// Counts down once per update. At zero, the server at selectedServer in the current tab is
		// opened. The tab cannot change meanwhile, because onInput ignores input while the count
		// is above zero.
		if (connectDelay > 0)
		{
			--connectDelay;
			if (connectDelay == 0)
			{
				// The picker closes before the screen receives the chosen server.
				close();
				// Still the tab where the row was tapped, since input stays blocked until this
				// point.
				screen.onEvent(1005, serverGroups[tabBar.model.selected].servers[selectedServer], this);
			}
		}
	}

	@Override
	public Vector getControls()
	{
		Vector controls = super.getControls();
		controls.addElement(tabBar.touchZone());
		// The tab bar's zone carries id 1001 and the list's zone carries 1002; both come back to
		// onInput.
		controls.addElement(serverLists[tabBar.model.selected].touchZone(1002, this));
		return controls;
	}

	@Override
	public void onInput(LangLa_TouchZone zone, int touchX, int touchY)
	{
		// Blocks tab switches and a second pick while a connection is pending.
		if (connectDelay > 0)
		{
			return;
		}
		super.onInput(zone, touchX, touchY);
		switch (zone.id)
		{
		case 1001: {
			if (zone.list.selectedIndex >= 0)
			{
				// Every tab switch starts a new loader thread for the new tab.
				tabBar.select(zone.list.selectedIndex);
				startLoading();
			}
			break;
		}
		case 1002: {
			if (zone.list.selectedIndex >= 0)
			{
				// Four updates pass before the connection starts.
				connectDelay = 4;
				// The row index refers to the list of the current tab.
				selectedServer = zone.list.selectedIndex;

				// Clears the tags on every server held in DataCenter.
				for (int i = 0; i < DataCenter.gI().arrayServers.length; ++i)
				{
					ArrayServer group = DataCenter.gI().arrayServers[i];
					for (int j = 0; j < group.servers.length; ++j)
					{
						// The group tabs hold these same objects, so their tags vanish too.
						// Favourite entries that are clones keep theirs.
						group.servers[j].TEXT = "";
					}
				}
			}
			break;
		}
		}
	}

	@Override
	public void onEvent(int subEventId, Object source, LangLa_Control control)
	{
	}

	@Override
	public void onValue(int eventSourceId, Object data)
	{
	}

	private void startLoading()
	{
		// A new thread starts on every call, and none is cancelled. Each loader writes only to the
		// tab it captured when it was made.
		new Thread(new LangLa_ServerTagLoader(this)).start();
	}

	/**
	 * A package-level accessor that lets LangLa_ServerTagLoader reach the private groups.
	 */
	static ArrayServer[] getServerGroups(LangLa_ServerPicker screen)
	{
		return screen.serverGroups;
	}

	static LangLa_TabBar getTabBar(LangLa_ServerPicker screen)
	{
		return screen.tabBar;
	}

}
