/*
 * Decides whether two bodies overlap and builds the Contact the solver uses. test projects both
 * shapes on each candidate axis with interval and keeps the axis of smallest overlap as the
 * normal. It then places one or two contact points, either on a circle's rim or where the two
 * facing polygon faces found by face overlap. ActorGroup passes cached world vertices, while
 * intersect places both bodies first.
 */
package unnamed;

/**
 * Pair test by separating axes between polygons, circles (one-vertex shapes) and segments.
 */
public final class Collision {
    // vertices this close to a face, 1 px, count as lying on it
    private static final int FACE = 4096;

    /** The contact of two bodies, or null when they are apart. */
    public static Contact intersect(Actor a, Actor b) {
        return test(a, a.place(), b, b.place());
    }

    /**
     * va and vb are the world vertices of a and b, null for a circle about the body's position.
     * The normal is the axis of least overlap, turned from a to b.
     */
    static Contact test(Actor a, Point[] va, Actor b, Point[] vb) {
        long best = Long.MAX_VALUE;
        int bx = 0, by = 0;
        long[] ia = new long[2], ib = new long[2];
        Point axis = new Point();
        for (int side = 0; side < 2; side++) {
            Point[] v = side == 0 ? va : vb;
            // A segment's two edges give the same axis, so it is tested once; a circle gets one
            // axis, toward the other shape.
            int axes = v == null || v.length == 2 ? 1 : v.length;
            for (int i = 0; i < axes; i++) {
                if (v == null) {
                    // from the circle's centre to the nearest vertex or centre of the other
                    Point c = side == 0 ? a.position : b.position;
                    Point[] o = side == 0 ? vb : va;
                    // Against another circle the axis joins the two centres; against a polygon it
                    // points to the vertex nearest the centre.
                    Point n = o == null ? (side == 0 ? b.position : a.position) : o[0];
                    for (int j = 1; o != null && j < o.length; j++) {
                        if (distanceSquared(o[j], c) < distanceSquared(n, c)) n = o[j];
                    }
                    axis.set(n.x - c.x, n.y - c.y);
                } else {
                    Point p = v[i], q = v[(i + 1) % v.length];
                    axis.set(q.y - p.y, p.x - q.x);
                }
                axis.normalize();
                // A zero axis, such as two circle centres at the same point, is skipped. If every
                // axis is skipped, no contact is returned.
                if (axis.x == 0 && axis.y == 0) continue;
                interval(a, va, axis, ia);
                interval(b, vb, axis, ib);
                // forward is how far a's far end passes b's near end along the axis, and backward
                // is the reverse. Either one below zero means a gap on this axis, so the shapes
                // are apart.
                long forward = ia[1] - ib[0], backward = ib[1] - ia[0];
                if (forward < 0 || backward < 0) return null;
                if (forward < best) {
                    best = forward;
                    bx = axis.x;
                    by = axis.y;
                }
                // Taking the smaller overlap also picks the side b lies on. For intervals a [0,
                // 10] and b [8, 30], forward is 2 and backward is 30, so the normal is the axis
                // itself.
                if (backward < best) {
                    best = backward;
                    bx = -axis.x;
                    by = -axis.y;
                }
            }
        }
        if (best == Long.MAX_VALUE) return null;
        Contact c = new Contact(a, b, bx, by, (int) best);
        if (vb == null) {
            // The point lies on b's rim, one radius back along the normal toward a.
            c.addPoint(b.position.x - ((long) bx * b.shape.radius >> 12), b.position.y - ((long) by * b.shape.radius >> 12));
        } else if (va == null) {
            c.addPoint(a.position.x + ((long) bx * a.shape.radius >> 12), a.position.y + ((long) by * a.shape.radius >> 12));
        } else {
            // the faces of a and b that meet, as spans across the normal, clipped to each other
            long[] fa = face(va, bx, by, 1), fb = face(vb, bx, by, -1);
            long lo = Math.max(fa[1], fb[1]), hi = Math.min(fa[2], fb[2]);
            long s = (fa[0] + fb[0]) / 2;
            // An overlap under 1 px, or no overlap at all, collapses to one point at the middle.
            if (hi - lo < FACE) {
                lo = hi = (lo + hi) / 2;
            }
            // Rebuilds x and y from the span position lo along the tangent (-ny, nx) and the mean
            // depth s along the normal.
            c.addPoint((-by * lo + bx * s) >> 12, (bx * lo + by * s) >> 12);
            if (hi != lo) c.addPoint((-by * hi + bx * s) >> 12, (bx * hi + by * s) >> 12);
        }
        return c;
    }

    private static long distanceSquared(Point p, Point c) {
        long dx = p.x - c.x, dy = p.y - c.y;
        return dx * dx + dy * dy;
    }

    private static void interval(Actor s, Point[] v, Point axis, long[] out) {
        if (v == null) {
            long c = ((long) s.position.x * axis.x + (long) s.position.y * axis.y) >> 12;
            out[0] = c - s.shape.radius;
            out[1] = c + s.shape.radius;
            return;
        }
        out[0] = Long.MAX_VALUE;
        out[1] = Long.MIN_VALUE;
        for (int i = 0; i < v.length; i++) {
            long d = ((long) v[i].x * axis.x + (long) v[i].y * axis.y) >> 12;
            if (d < out[0]) out[0] = d;
            if (d > out[1]) out[1] = d;
        }
    }

    /**
     * The vertices furthest along (nx, ny) times dir: their depth along the normal, then the
     * least and greatest of their positions across it.
     */
    private static long[] face(Point[] v, int nx, int ny, int dir) {
        long[] f = { Long.MIN_VALUE, Long.MAX_VALUE, Long.MIN_VALUE };
        for (int i = 0; i < v.length; i++) {
            long d = dir * (((long) v[i].x * nx + (long) v[i].y * ny) >> 12);
            if (d > f[0]) f[0] = d;
        }
        for (int i = 0; i < v.length; i++) {
            long d = dir * (((long) v[i].x * nx + (long) v[i].y * ny) >> 12);
            // Only vertices within 1 px of the deepest count as the face, so an edge lying flat
            // yields two vertices and a corner yields one.
            if (d < f[0] - FACE) continue;
            long t = ((long) v[i].y * nx - (long) v[i].x * ny) >> 12;
            if (t < f[1]) f[1] = t;
            if (t > f[2]) f[2] = t;
        }
        f[0] *= dir;
        return f;
    }
}
