/*
 * Fills a sine table once, at class load, from FixedMath.sin, and converts between whole numbers,
 * 12-bit fixed values and body angles.
 */
package unnamed;

/**
 * Sine table and conversions for body angles (radians with 24 fraction bits, 105414356 = 2 pi)
 * and 12-bit fixed-point values.
 */
public final class FixedPointSine {
    /** sin(i / 256 radian) with 15 fraction bits, for i = 0..1608 (up to 2 pi). */
    public static final short[] sineTable = new short[1609];

    static {
        for (int i = 0; i < sineTable.length; i++) {
            // i << 8 is i / 256 in 16.16. >> 1 leaves 15 fraction bits, and 1.0 would be 32768,
            // which does not fit a short, so it is clamped.
            int s = FixedMath.sin(i << 8) >> 1;
            sineTable[i] = (short) (s > 32767 ? 32767 : s);
        }
    }

    public static int toFixed(int value) {
        return value << 12;
    }

    public static int fromFixed(int value) {
        return value >> 12;
    }

    /** Whole degrees, rounded down, in 0..359. */
    public static int toDegrees(long angle) {
        // For example, 79060767 gives 270, and a negative angle such as -26353589 gives -90, which
        // becomes 270.
        int degrees = (int) (angle * 360 / 105414356L % 360);
        return degrees < 0 ? degrees + 360 : degrees;
    }
}
