/*
 * Holds one server's address, display name and tag; getName() falls back to ip:port, and
 * cloneServer() copies every field, cloning the arrayData array.
 */
package valvonix;

/** One game server of serverlist.txt (gson DTO). */
public class Server {
	public short id, port;
	public String ip, name;
	/** Tag shown beside the name (e.g. "NEW"); never null. */
	public String TEXT = "";
	public byte typeServer;
	public String[] arrayData;

	public String getName() {
		return name != null ? name : ip + ":" + port;
	}

	public Server cloneServer() {
		Server s = new Server();
		s.id = id;
		s.port = port;
		s.ip = ip;
		s.name = name;
		s.TEXT = TEXT;
		s.typeServer = typeServer;
		s.arrayData = arrayData == null ? null : arrayData.clone();
		return s;
	}
}
