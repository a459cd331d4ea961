/*
 * Stores a 2x2 fixed-point linear transform, fills it as a rotation from a sine table, applies it
 * to points and inverts it in place. The shift field holds the fractional bits, 15 by default or
 * 24 through the int constructor, and every product is shifted down by it.
 */
package unnamed;

/**
 * 2D transformation matrix using fixed-point arithmetic.
 * Supports 15-bit and 24-bit fractional precision.
 */
public final class FixedMatrix {
    public long xx = 0L;
    public long yx = 0L;
    public long xy = 0L;
    public long yy = 0L;
    private int shift = 15;

    public FixedMatrix() {
    }

    public FixedMatrix(int n) {
        shift = 24;
    }

    public final void copyFrom(FixedMatrix other) {
        xx = other.xx;
        yx = other.yx;
        xy = other.xy;
        yy = other.yy;
        shift = other.shift;
    }

    public static FixedMatrix fromAngle(int angle) {
        FixedMatrix m;
        (m = new FixedMatrix()).setAngle(angle);
        return m;
    }

    public final void setAngle(int angle) {
        int cosIndex;
        // The cosine index wraps back by 1608 entries when it runs past 1608.
        if ((cosIndex = angle + 26353589 >> 16) > 1608) {
            cosIndex -= 1608;
        }
        short cos = FixedPointSine.sineTable[cosIndex];
        short sin = FixedPointSine.sineTable[angle >> 16];
        xx = cos;
        xy = -sin;
        yx = sin;
        yy = cos;
    }

    public final Point transform(Point in) {
        Point dst;
        (dst = new Point()).x = (int) ((xx * in.x >> shift) + (xy * in.y >> shift));
        dst.y = (int) ((yx * in.x >> shift) + (yy * in.y >> shift));
        return dst;
    }

    public final void transformInto(Point in, Point out) {
        // Each product is shifted down before the sum, so rounding happens per term.
        out.x = (int) ((xx * in.x >> shift) + (xy * in.y >> shift));
        out.y = (int) ((yx * in.x >> shift) + (yy * in.y >> shift));
    }

    public final void invert() {
        long det;
        // A determinant that rounds to zero leaves an all-zero matrix.
        if ((det = xx * yy - yx * xy >> shift) == 0L) {
            xx = 0L;
            yx = 0L;
            xy = 0L;
            yy = 0L;
        } else {
            // Three XORs swap xx and yy. With shift 15, identity entries of 32768 give det 32768
            // and come back unchanged.
            xx = xx ^ yy;
            yy = yy ^ xx;
            xx = xx ^ yy;
            yx = -yx;
            xy = -xy;
            xx = (xx << shift) / det;
            yx = (yx << shift) / det;
            xy = (xy << shift) / det;
            yy = (yy << shift) / det;
        }
    }
}
