/*
 * Values are fixed point with 4096 as one unit. The arithmetic methods change this instance in
 * place, and the length methods widen to long before squaring.
 */
package unnamed;

/**
 * A 2D vector with 12 fraction bits, used for positions, velocities, vertices and impulses.
 */
public class Point {
    /**
     * This is one shared instance, so changing it would change it for every user.
     */
    public static final Point ZERO = new Point();
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point p) {
        this(p.x, p.y);
    }

    /** Takes whole units. */
    public static Point of(int x, int y) {
        // of(3, -2) stores (12288, -8192).
        return new Point(x << 12, y << 12);
    }

    public final int getX() {
        // The arithmetic shift rounds down, so x = -1 gives -1.
        return x >> 12;
    }

    public final int getY() {
        return y >> 12;
    }

    public final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void add(Point p) {
        x += p.x;
        y += p.y;
    }

    public final void subtract(Point p) {
        x -= p.x;
        y -= p.y;
    }

    /** Squared length with 12 fraction bits. */
    public final long lengthSquared() {
        return ((long) x * x + (long) y * y) >> 12;
    }

    /** Squared length in whole units. */
    public final int intLengthSquared() {
        return (int) (((long) x * x + (long) y * y) >> 24);
    }

    /** Length with 12 fraction bits. */
    public final int length() {
        // The square of a value with 12 fraction bits has 24, so its root has 12: a vector of (3,
        // 4) units gives 20480.
        return (int) sqrt((long) x * x + (long) y * y);
    }

    /** Scales to length 4096; the zero vector stays zero. */
    public final void normalize() {
        int len = length();
        if (len == 0) return;
        // Shifting before dividing keeps 12 fraction bits: x = 12288 with length 20480 becomes
        // 2457.
        x = (int) (((long) x << 12) / len);
        y = (int) (((long) y << 12) / len);
    }

    /** Integer square root, rounded down. */
    static long sqrt(long n) {
        long r = 0;
        // The loop starts at the highest power of four that fits in a long, and a negative n
        // returns 0.
        for (long bit = 1L << 62; bit != 0; bit >>= 2) {
            if (n >= r + bit) {
                n -= r + bit;
                r = (r >> 1) + bit;
            } else {
                r >>= 1;
            }
        }
        return r;
    }
}
