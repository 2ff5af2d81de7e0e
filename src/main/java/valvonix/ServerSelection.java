/*
 * Remembers the chosen server as an id, host and port stored under one key, and finds that server
 * again in DataCenter's server list. Restore walks every group and selects the first server that
 * matches all three parts.
 */
package valvonix;

public final class ServerSelection {
	private static String[] Saved() {
		try {
			// The -1 limit keeps trailing empty parts. A value like "3\nhost\n" still splits into
			// three parts, then fails the port parse and returns null.
			String[] value = Binary.readUTF("arr_server_identity").split("\n", -1);
			if (value.length != 3) return null;
			Short.parseShort(value[0]);
			Short.parseShort(value[2]);
			return value;
		} catch (Exception ignored) { return null; }
	}
	public static boolean Matches(Server server, short id, String host, short port) {
		return server != null && server.id == id && server.port == port && server.ip.equalsIgnoreCase(host);
	}
	public static void Save(Server server) {
		Binary.writeUTF("arr_server_identity", server.id + "\n" + server.ip + "\n" + server.port);
	}
	public static boolean IsSaved(Server server, String host, int port) {
		String[] value = Saved();
		// When no valid saved value exists, only host and port are compared, with the host matched
		// case-insensitively.
		return value == null ? server.port == port && server.ip.equalsIgnoreCase(host) :
			Matches(server, Short.parseShort(value[0]), value[1], Short.parseShort(value[2]));
	}
	public static boolean Restore() {
		String[] value = Saved();
		DataCenter data = DataCenter.gI();
		if (value == null || data.arrayServers == null) return false;
		for (ArrayServer group : data.arrayServers) {
			if (group == null || group.servers == null) continue;
			for (Server server : group.servers) {
				if (Matches(server, Short.parseShort(value[0]), value[1], Short.parseShort(value[2]))) {
					data.setServer(server);
					return true;
				}
			}
		}
		return false;
	}
}
