/*
 * Moves a pet once per tick toward a spot beside its owner, and picks a fallback spot when the
 * ground there is missing or too far from the owner's floor. It snaps straight to the target on a
 * map change, on large jumps, or after a long time unreachable. Callers pass the owner's state and
 * a Ground that returns a floor height or NaN, then read x, y, moving and direction for drawing.
 * Wall pets skip the ground queries and bob up and down instead of falling.
 */
package valvonix;

/** Client-side motion for a pet following its owner. */
public final class PetFollowMotion {

    public interface Ground { double floor(double x, double y); }

    public double x;
    public double y;
    public boolean moving;
    public int direction = 1;

    private double velocityY;
    private double lastOwnerX;
    private double lastOwnerY;
    private int lastMap = Integer.MIN_VALUE;
    private int lastTick = Integer.MIN_VALUE;
    private int lastOwnerMove;
    private int unreachableSince = -1;
    private boolean ready;

    public void update(double ownerX, double ownerY, int ownerDirection, int mapId,
                       int tick, int mapWidth, boolean wallPet, Ground ground) {
        // Repeat calls for the same tick and map do nothing, so this can run every frame.
        if (ready && lastMap == mapId && lastTick == tick) return;
        // Ticks since the last update, clamped to 1..4; a gap of 10 ticks scales movement by 4.
        int elapsedTicks = ready ? Math.max(1, Math.min(4, tick - lastTick)) : 1;
        boolean ownerChanged = !ready || Math.abs(ownerX - lastOwnerX) > 1
                || Math.abs(ownerY - lastOwnerY) > 2;
        if (ownerChanged) lastOwnerMove = tick;

        double ownerFloor = wallPet ? ownerY : ground.floor(ownerX, ownerY - 4);
        if (Double.isNaN(ownerFloor)) ownerFloor = ownerY;
        // The preferred spot is 38 units behind the owner, clamped to 16..mapWidth-16; on maps
        // narrower than 32 both bounds collapse to 16.
        double targetX = Math.max(16, Math.min(Math.max(16, mapWidth - 16),
                ownerX - ownerDirection * 38));
        double targetY = wallPet ? ownerY - 24 : ground.floor(targetX, ownerFloor - 12);
        // If the floor behind is missing or more than 24 units from the owner's floor, try 26
        // units in front, and failing that use the owner's own position.
        if (!wallPet && (Double.isNaN(targetY) || Math.abs(targetY - ownerFloor) > 24)) {
            targetX = Math.max(16, Math.min(Math.max(16, mapWidth - 16),
                    ownerX + ownerDirection * 26));
            targetY = ground.floor(targetX, ownerFloor - 12);
            if (Double.isNaN(targetY) || Math.abs(targetY - ownerFloor) > 24) {
                targetX = ownerX;
                targetY = ownerFloor;
            }
        }
        if (wallPet) targetY += Math.sin(tick * 0.08) * 2.0;

        // Teleport when not yet initialized, when the map changed, when the owner jumped over 180
        // units since the last call, or when the pet is over 260 units away.
        boolean reset = !ready || lastMap != mapId
                || Math.hypot(ownerX - lastOwnerX, ownerY - lastOwnerY) > 180
                || Math.hypot(x - ownerX, y - ownerY) > 260;
        // A ground pet more than 80 units off the target's height starts a timer and snaps once
        // that has lasted over 35 ticks.
        if (!reset && !wallPet && Math.abs(y - targetY) > 80) {
            if (unreachableSince < 0) unreachableSince = tick;
            reset = tick - unreachableSince > 35;
        } else {
            unreachableSince = -1;
        }
        if (reset) {
            x = targetX;
            y = targetY;
            velocityY = 0;
            moving = false;
            direction = ownerDirection;
            ready = true;
        } else {
            // After 90 idle owner ticks the target shifts by -8, 0, +8, 0 in 70-tick phases, but
            // only where the floor stays within 10 units.
            if (tick - lastOwnerMove > 90) {
                int offset = ((tick / 70) % 4 == 0) ? -8 : ((tick / 70) % 4 == 2 ? 8 : 0);
                double candidateX = targetX + offset;
                double candidateFloor = wallPet ? targetY : ground.floor(candidateX, targetY - 12);
                if (wallPet || (!Double.isNaN(candidateFloor)
                        && Math.abs(candidateFloor - targetY) <= 10)) targetX = candidateX;
            }
            double previousX = x;
            double previousY = y;
            double dx = targetX - x;
            // Speed falls with distance (5 beyond 80, 3 beyond 24, else 1.8) and the step never
            // overshoots dx; for example dx 30 over 2 ticks moves 6.
            double speed = Math.abs(dx) > 80 ? 5.0 : (Math.abs(dx) > 24 ? 3.0 : 1.8);
            speed *= elapsedTicks;
            x += Math.signum(dx) * Math.min(Math.abs(dx), speed);
            if (wallPet) {
                y += Math.signum(targetY - y) * Math.min(Math.abs(targetY - y), 3 * elapsedTicks);
            } else {
                double floor = ground.floor(x, y - 12);
                // Lands on a floor at most 12 units below; otherwise gravity adds 0.8 per tick up
                // to 10, and a landing is clamped to the floor.
                if (!Double.isNaN(floor) && floor <= y + 12) {
                    y = floor;
                    velocityY = 0;
                } else {
                    velocityY = Math.min(10, velocityY + 0.8 * elapsedTicks);
                    double nextY = y + velocityY * elapsedTicks;
                    if (!Double.isNaN(floor) && nextY >= floor) {
                        y = floor;
                        velocityY = 0;
                    } else y = nextY;
                }
            }
            // Facing follows horizontal motion; an idle pet takes the owner's direction.
            moving = Math.abs(x - previousX) > 0.2 || Math.abs(y - previousY) > 0.5;
            if (Math.abs(x - previousX) > 0.2) direction = x > previousX ? 1 : -1;
            else if (!moving) direction = ownerDirection;
        }
        lastMap = mapId;
        lastTick = tick;
        lastOwnerX = ownerX;
        lastOwnerY = ownerY;
    }
}
