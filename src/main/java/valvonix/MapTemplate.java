/*
 * Holds one map's id, name, pixel size and block polygons as parsed data.
 */
package valvonix;

/** gson DTO. Each block is a polygon x0,y0,x1,y1,... (closed by repeating the first point). */
public class MapTemplate {
	public short id;
	public String name;
	public int width, height;
	public int[][] blocks;
}
