/*
 * Holds an ordered list of points, arrayXY, and answers segment-crossing and point-containment
 * queries against it. Each consecutive pair arrayXY[i], arrayXY[i+1] is one edge, so the last
 * point joins the first only if the array repeats it. Crossing tests delegate to Utlis.intersect,
 * and containment uses a cross-product side test per edge.
 */
package valvonix;

import java.util.Vector;

public class BlockMap {
	public XYEntity[] arrayXY;
	public short minX, minY, maxX, maxY;

	/**
	 * Makes a deep copy: each point is a new XYEntity that carries over only cx and cy.
	 */
	public BlockMap duplicate() {
		BlockMap map = new BlockMap();
		map.minX = this.minX;
		map.minY = this.minY;
		map.maxX = this.maxX;
		map.maxY = this.maxY;
		map.arrayXY = new XYEntity[arrayXY.length];
		for (int i = 0; i < arrayXY.length; i++) {
			map.arrayXY[i] = new XYEntity();
			map.arrayXY[i].setXY(arrayXY[i].cx, arrayXY[i].cy);
		}
		return map;
	}

	/**
	 * Collects every crossing in edge order, not in distance from start. An array with fewer than
	 * two points yields an empty Vector.
	 */
	public Vector findIntersections(XYEntity start, XYEntity end) {
		Vector result = new Vector();
		for (int i = 0; i < arrayXY.length - 1; i++) {
			XYEntity p1 = arrayXY[i];
			XYEntity p2 = arrayXY[i + 1];
			XYEntity intersection;
			if ((intersection = Utlis.intersect(start, end, p1, p2)) != null)
				result.add(intersection);
		}
		return result;
	}

	/**
	 * Returns the first hit in edge order. A hit exactly at end is skipped only when
	 * leavesBoundary holds for this segment.
	 */
	public XYEntity firstIntersection(XYEntity start, XYEntity end) {
		for (int i = 0; i < arrayXY.length - 1; i++) {
			XYEntity edgeStart = arrayXY[i];
			XYEntity edgeEnd = arrayXY[i + 1];
			XYEntity hit = Utlis.intersect(start, end, edgeStart, edgeEnd);
			if (hit != null && (hit.cx != end.cx || hit.cy != end.cy || !leavesBoundary(start, end)))
				return hit;
		}
		return null;
	}

	/**
	 * Is true only when end is inside and lies exactly on some edge's line while start is on that
	 * edge's negative side. Example: edge (0,0)->(10,0), end (5,0) gives endSide 0, and start
	 * (5,-3) gives startSide 10*-3 = -30, so true. The products are taken in long.
	 */
	private boolean leavesBoundary(XYEntity start, XYEntity end) {
		if (!contains(end.cx, end.cy))
			return false;
		for (int i = 0; i < arrayXY.length - 1; i++) {
			XYEntity firstBoundary = arrayXY[i];
			XYEntity secondBoundary = arrayXY[i + 1];
			long edgeX = secondBoundary.cx - firstBoundary.cx;
			long edgeY = secondBoundary.cy - firstBoundary.cy;
			long endSide = edgeX * (end.cy - firstBoundary.cy) - edgeY * (end.cx - firstBoundary.cx);
			long startSide = edgeX * (start.cy - firstBoundary.cy) - edgeY * (start.cx - firstBoundary.cx);
			if (endSide == 0 && startSide < 0)
				return true;
		}
		return false;
	}

	public boolean contains(int x, int y) {
		return isInsidePolygon(x, y, arrayXY);
	}

	/**
	 * A point is rejected as soon as it lies on the positive cross-product side of any edge.
	 * Points on an edge count as inside. Example: edge (0,0)->(10,0) and point (5,3) give
	 * edgeVector (10,0) and pointToEnd (5,-3). The cross product is 10*-3 - 0*5 = -30, so the
	 * point is not rejected.
	 */
	private static boolean isInsidePolygon(int x, int y, XYEntity[] polygon) {
		int[] startPoint;
		int[] endPoint;
		int[] edgeVector;
		int[] pointToEnd;
		for (int i = 0; i < polygon.length - 1; i++) {
			try {
				startPoint = new int[]{polygon[i].cx, polygon[i].cy};
				endPoint = new int[]{polygon[i + 1].cx, polygon[i + 1].cy};
				edgeVector = new int[]{endPoint[0] - startPoint[0], endPoint[1] - startPoint[1]};
				pointToEnd = new int[]{endPoint[0] - x, endPoint[1] - y};
				if ((edgeVector[0] * pointToEnd[1]) - (edgeVector[1] * pointToEnd[0]) > 0) {
					return false;
				}
			} catch (Exception ex) {
				return false;
			}
		}
		return true;
	}

	/**
	 * clone returns the same deep copy as duplicate instead of calling super.clone.
	 */
	@Override
	public Object clone() {
		return duplicate();
	}

}
