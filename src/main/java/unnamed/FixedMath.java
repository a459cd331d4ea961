/*
 * Fixed-point helpers: mul and div rescale through a long, and sin and cos widen the angle to 30
 * fraction bits before computing the sine.
 */
package unnamed;

/**
 * 16.16 fixed-point arithmetic: 205887 is pi.
 */
public final class FixedMath {
    // pi, pi / 2 and 2 pi with 30 fraction bits
    private static final long PI = 3373259426L;
    private static final long HALF_PI = 1686629713L;
    private static final long TWO_PI = 6746518852L;

    public static int mul(int a, int b) {
        return (int) ((long) a * b >> 16);
    }

    public static int div(int a, int b) {
        // A zero divisor throws ArithmeticException, as long division does.
        return (int) (((long) a << 16) / b);
    }

    /** Sine of any angle in radians. */
    public static int sin(int angle) {
        return sine((long) angle << 14);
    }

    public static int cos(int angle) {
        return sine(((long) angle << 14) + HALF_PI);
    }

    /** Sine of x radians with 30 fraction bits, by its Taylor series on [0, pi / 2]. */
    private static int sine(long x) {
        x %= TWO_PI;
        if (x < 0) x += TWO_PI;
        int sign = 1;
        if (x >= PI) {
            x -= PI;
            sign = -1;
        }
        // Folds the angle into [0, pi/2] using sin(x + pi) = -sin(x) and sin(pi - x) = sin(x).
        if (x > HALF_PI) x = PI - x;
        long x2 = x * x >> 30;
        long term = x;
        long sum = x;
        for (int k = 2; k < 20; k += 2) {
            // Each term is the previous one times -x^2 / (k (k + 1)), up to x^19. For example,
            // sin(pi/2) comes out near 65536 after the final >> 14.
            term = -(term * x2 >> 30) / (k * (k + 1));
            sum += term;
        }
        return (int) (sign * sum >> 14);
    }
}
