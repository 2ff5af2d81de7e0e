/*
 * add appends timestamped server positions and restarts the buffer on a map change, on a gap over
 * 500 ticks, or on a jump over 512 units. sample, called per frame, advances a render time that
 * never moves backward and interpolates between the two samples around it. Every method is
 * synchronized, so add and sample may run on different threads.
 */
package valvonix;

/**
 * Buffers authoritative positions and renders them with a fixed delay,
 * interpolating between buffered samples.
 */
final class RemoteMovement {
    private static final int CAPACITY = 32;
    private static final int DELAY = 180;

    private final long[] times = new long[CAPACITY];
    private final double[] xs = new double[CAPACITY];
    private final double[] ys = new double[CAPACITY];
    private int size;
    private int map;
    private long rendered = Long.MIN_VALUE;
    private int x;
    private int y;
    private boolean active;

    synchronized void add(int previousServerX, int previousServerY, int serverX, int serverY,
                          int mapId, long tick) {
        if (size == 0 || map != mapId || tick - times[size - 1] > 500
                || Math.hypot(serverX - xs[size - 1], serverY - ys[size - 1]) > 512) {
            size = 1;
            map = mapId;
            rendered = Long.MIN_VALUE;
            // A restarted buffer is seeded with the previous position one DELAY earlier, so
            // rendering slides from it; if that step exceeds 512 units the seed is the new
            // position instead.
            times[0] = tick - DELAY;
            xs[0] = previousServerX;
            ys[0] = previousServerY;
            if (Math.hypot(serverX - previousServerX, serverY - previousServerY) > 512) {
                xs[0] = serverX;
                ys[0] = serverY;
            }
        }
        // When full the oldest sample is dropped; timestamps are forced strictly increasing so
        // interpolation never divides by zero.
        if (size == CAPACITY) removeFirst();
        times[size] = Math.max(tick, times[size - 1] + 1);
        xs[size] = serverX;
        ys[size] = serverY;
        size++;
        active = true;
    }

    synchronized boolean sample(long tick, int mapId) {
        if (size == 0 || map != mapId) {
            clear();
            return false;
        }
        // Render time trails tick by 180 and never moves back; at tick 1000 it targets 820 and
        // drops samples whose successor is at or before 820.
        long target = Math.max(rendered, tick - DELAY);
        rendered = target;
        while (size > 1 && times[1] <= target) removeFirst();
        // Fraction of the way from sample 0 to sample 1; times 800 and 840 give (820-800)/40 =
        // 0.5.
        double alpha = size > 1
                ? Math.max(0, Math.min(1, (double) (target - times[0]) / (times[1] - times[0])))
                : 0;
        x = (int) Math.round(xs[0] + (size > 1 ? (xs[1] - xs[0]) * alpha : 0));
        y = (int) Math.round(ys[0] + (size > 1 ? (ys[1] - ys[0]) * alpha : 0));
        // With one sample left the position holds still and active turns false.
        active = size > 1;
        return true;
    }

    private void removeFirst() {
        System.arraycopy(times, 1, times, 0, --size);
        System.arraycopy(xs, 1, xs, 0, size);
        System.arraycopy(ys, 1, ys, 0, size);
    }

    synchronized void clear() { size = 0; active = false; rendered = Long.MIN_VALUE; }
    synchronized boolean active() { return active; }
    synchronized int x() { return x; }
    synchronized int y() { return y; }
}
