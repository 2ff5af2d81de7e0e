/*
 * Gson fills these fields from each group object in serverlist.txt.
 */
package valvonix;

/** A named group of servers (serverlist.txt is a JSON ArrayServer[]). */
public class ArrayServer {
	public String nameServers;
	public Server[] servers;
}
