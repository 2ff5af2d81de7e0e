/*
 * Holds one appearance layer: its frames, a state that is either a pose code or a self-animating
 * kind, and mount animation fields. frameIndex chooses the frame to show, and copy gives callers a
 * layer whose fields they can change while it shares the frame array.
 */
package valvonix;

public class LangLa_Layer {

    public int variant;
    public int state;
    public int alpha = 0;
    public LangLa_Frame[] frames;
    public boolean weaponLayer;
    /**
     * Read by frameIndex for the flying-mount kinds: mountPhase for FlyingMount.LAYER_KIND and
     * mountElapsed for the sword kind.
     */
    public int mountPhase;
    public long mountElapsed;
    public int mountX;
    public int mountY;
    public int riderLift;

    /**
     * Shallow copy: frames is the same array in both objects.
     */
    public LangLa_Layer copy()
    {
        // Every field is copied by hand, so a new field must be added here too, or copies will
        // lose it.
        LangLa_Layer copy = new LangLa_Layer();
        copy.variant = variant;
        copy.state = state;
        copy.alpha = alpha;
        copy.frames = frames;
        copy.weaponLayer = weaponLayer;
        copy.mountPhase = mountPhase;
        copy.mountElapsed = mountElapsed;
        copy.mountX = mountX;
        copy.mountY = mountY;
        copy.riderLift = riderLift;
        return copy;
    }

    public boolean isCrouched()
    {
        return state == 3;
    }

    public boolean isDying()
    {
        return state == 4;
    }

    public boolean isAttacking()
    {
        return state == 2;
    }

    public boolean isStanding()
    {
        return state == 1;
    }

    /**
     * Returns runFrame unchanged for states outside 64 to 127.
     */
    public int frameIndex(int runFrame, int tick)
    {
        // states 64..127 are self-animating; the low six bits give the frame duration
        if (state >= 64 && state <= 127)
        {
            int count = 0;
            // Frames are counted up to the first with imageId == 0, or to the array end.
            while (count < frames.length && frames[count].imageId != 0)
            {
                ++count;
            }
            if (count == 0)
            {
                return 0;
            }
            // The sword timing applies only with at least 32 frames; with fewer frames the code
            // goes on to the checks below.
            if (state == FlyingMount.SWORD_LAYER_KIND && count >= 32)
            {
                return FlyingMount.swordFrame(mountElapsed);
            }
            if (state == FlyingMount.LAYER_KIND)
            {
                // This kind uses the current time in milliseconds instead of tick.
                long now = System.nanoTime() / 1000000L;
                return FlyingMount.frame(now, mountPhase, count);
            }
            // Example: state 70 gives duration 6. With 4 frames, tick 25 gives 25 / 6 = 4, then 4
            // % 4 = 0. State 64 has low bits 0, which is raised to 1.
            int speed = Math.max(1, state & 63);
            return tick / speed % count;
        }
        return runFrame;
    }

    @Override
    public Object clone()
    {
        // clone returns the same shallow copy as copy().
        return copy();
    }
}
