/*
 * Shared helpers: wall-clock time, console logging, random numbers and exact segment intersection
 * on integer points. intersect() works with long cross products of the two direction vectors, and
 * onSegment() and dist2() handle the collinear case.
 */
package valvonix;

import java.util.Random;

public final class Utlis {
	private static final Random random = new Random();

	private Utlis() {
	}

	/** Epoch ms (server times such as Item.expiry use the same clock). */
	public static long time() {
		return System.currentTimeMillis();
	}

	/** Throwables print their stack trace. */
	public static void println(Object o) {
		if (o instanceof Throwable) ((Throwable) o).printStackTrace();
		else System.out.println(o);
	}

	/** In [0, n). */
	public static int nextInt(int n) {
		return random.nextInt(n);
	}

	/**
	 * Intersection of segments a1-a2 and b1-b2 (ends included), rounded to whole pixels, or
	 * null. Collinear overlapping segments give the overlap point nearest a1.
	 */
	public static XYEntity intersect(XYEntity a1, XYEntity a2, XYEntity b1, XYEntity b2) {
		long rx = a2.cx - a1.cx, ry = a2.cy - a1.cy;
		long sx = b2.cx - b1.cx, sy = b2.cy - b1.cy;
		long qx = b1.cx - a1.cx, qy = b1.cy - a1.cy;
		// d is the cross product of the two directions; zero means the segments are parallel or
		// collinear.
		long d = rx * sy - ry * sx;
		if (d == 0) {
			// A non-zero cross product with q means b1 lies off a's line, so these parallel
			// segments cannot meet.
			if (qx * ry - qy * rx != 0 || qx * sy - qy * sx != 0) return null; // parallel
			XYEntity best = null;
			for (XYEntity p : new XYEntity[] { a1, a2, b1, b2 }) {
				boolean onBoth = onSegment(p, a1, a2) && onSegment(p, b1, b2);
				if (onBoth && (best == null || dist2(a1, p) < dist2(a1, best))) best = p;
			}
			return best == null ? null : new XYEntity(best.cx, best.cy);
		}
		long t = qx * sy - qy * sx; // position on a, times d
		long u = qx * ry - qy * rx; // position on b, times d
		// Flipping all three signs keeps t/d and u/d unchanged and lets the range test compare
		// plainly against 0 and d.
		if (d < 0) {
			d = -d;
			t = -t;
			u = -u;
		}
		// Both positions must lie within their segment, ends included.
		if (t < 0 || t > d || u < 0 || u > d) return null;
		// Example: a from (0,0) to (10,0) and b from (5,-5) to (5,5) give d = 100 and t = 50, so
		// the point is (5, 0).
		return new XYEntity((int) Math.round(a1.cx + (double) t * rx / d), (int) Math.round(a1.cy + (double) t * ry / d));
	}

	private static boolean onSegment(XYEntity p, XYEntity s1, XYEntity s2) {
		// The products are computed in long, so large coordinates do not overflow int.
		long cross = (long) (s2.cx - s1.cx) * (p.cy - s1.cy) - (long) (s2.cy - s1.cy) * (p.cx - s1.cx);
		return cross == 0 && p.cx >= Math.min(s1.cx, s2.cx) && p.cx <= Math.max(s1.cx, s2.cx)
				&& p.cy >= Math.min(s1.cy, s2.cy) && p.cy <= Math.max(s1.cy, s2.cy);
	}

	private static long dist2(XYEntity a, XYEntity b) {
		long dx = a.cx - b.cx, dy = a.cy - b.cy;
		return dx * dx + dy * dy;
	}
}
