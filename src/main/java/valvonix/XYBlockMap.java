/*
 * Turns a parsed map's flat coordinate arrays into BlockMap polygons with bounding boxes, then
 * answers ground queries by probing straight down from a point. The constructor also moves the
 * probe's end down to the lowest block edge, so findGround() reaches blocks that extend below the
 * map height.
 */
package valvonix;

/** Terrain of one map: a BlockMap per MapTemplate.blocks polygon. */
public class XYBlockMap {
	public BlockMap[] blocks;
	/** Map size in pixels (MapTemplate.width/height). */
	public int width, height;
	/** Lowest y of the map or of any block: the end of the ground probe. */
	private int bottom;

	public XYBlockMap(MapTemplate map) {
		width = map.width;
		height = map.height;
		bottom = height;
		int[][] polygons = map.blocks == null ? new int[0][] : map.blocks;
		blocks = new BlockMap[polygons.length];
		for (int i = 0; i < polygons.length; i++) {
			int[] p = polygons[i];
			BlockMap b = new BlockMap();
			// Each pair of values becomes a point, and an odd trailing value is ignored, e.g. 7
			// values give 3 points.
			b.arrayXY = new XYEntity[p.length / 2];
			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
			for (int j = 0; j < b.arrayXY.length; j++) {
				int x = p[2 * j], y = p[2 * j + 1];
				b.arrayXY[j] = new XYEntity(x, y);
				minX = Math.min(minX, x);
				minY = Math.min(minY, y);
				maxX = Math.max(maxX, x);
				maxY = Math.max(maxY, y);
			}
			// An empty polygon leaves its bounds unset and never changes bottom.
			if (b.arrayXY.length > 0) {
				b.minX = (short) minX;
				b.minY = (short) minY;
				b.maxX = (short) maxX;
				b.maxY = (short) maxY;
				bottom = Math.max(bottom, maxY);
			}
			blocks[i] = b;
		}
	}

	/**
	 * The nearest terrain point at or below (x, y), or null: each block's first hit on the
	 * vertical probe down to the map bottom, with the probe shortened above every hit until
	 * none is left.
	 */
	public XYEntity findGround(int x, int y) {
		XYEntity start = new XYEntity(x, y);
		XYEntity best = null;
		for (BlockMap b : blocks) {
			// Skips blocks with fewer than two points, blocks outside the probe's x, and blocks
			// wholly above y.
			if (b.arrayXY.length < 2 || x < b.minX || x > b.maxX || b.maxY < y) continue;
			// After a hit in an earlier block, only the part of the probe above that hit is
			// searched.
			int endY = best == null ? bottom : best.cy - 1;
			XYEntity hit;
			// Each hit shortens the probe to one pixel above it, so the loop keeps looking higher
			// in the same block and ends on its top-most crossing at or below y.
			while (endY >= y && (hit = b.firstIntersection(start, new XYEntity(x, endY))) != null) {
				best = hit;
				endY = hit.cy - 1;
			}
		}
		return best;
	}
}
