package util;

/**
 * Small numeric helpers for animations.
 */
public final class MathUtils {

    /** Linear interpolation: base at t=0, moving by (end - start) per unit of t. */
    public static float interpolate(float end, float start, float t, float base) {
        return (end - start) * t + base;
    }
}
