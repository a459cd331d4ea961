/*
 * Solves one contact with sequential impulses. ActorGroup calls warm, then prepare, then apply for
 * four passes, then record, once per substep. prepare fixes the effective masses and target normal
 * speeds. apply moves the accumulated normal and friction impulses toward those targets through
 * push and kick, which change the bodies' velocity and spin directly. record adds the impulse to
 * each body's contact list.
 */
package unnamed;

import java.util.Vector;

/**
 * A contact between two bodies (b is the ground for a segment): up to two points, the normal
 * from a to b (12 fraction bits) and the depth. The solver pushes the bodies apart with impulses;
 * friction and restitution are the geometric means of the shapes' scale factor and offset.
 */
public final class Contact {
    // slower approaches, 16 px/s, do not bounce
    private static final int REST_SPEED = 16 << 12;
    // overlap left alone, 1/2 px
    private static final int SLOP = 2048;

    final Actor a, b;
    final int nx, ny, depth;
    int count;
    /**
     * Up to two contact points, in the same 12 fraction bits as positions; addPoint must be called
     * at most twice per contact.
     */
    final int[] px = new int[2], py = new int[2];
    /** Normal impulse of the tick, mass times pixels per second with 12 fraction bits. */
    int impulse;
    private long inverseMassA, inverseMassB, inverseInertiaA, inverseInertiaB, friction;
    private final long[] normalInverseMass = new long[2], tangentInverseMass = new long[2], target = new long[2];
    private final long[] normalImpulse = new long[2], tangentImpulse = new long[2];

    Contact(Actor a, Actor b, int nx, int ny, int depth) {
        this.a = a;
        this.b = b;
        this.nx = nx;
        this.ny = ny;
        this.depth = depth;
    }

    void addPoint(long x, long y) {
        px[count] = (int) x;
        py[count++] = (int) y;
    }

    /** Mass times pixels per second; fromFixed gives whole units. */
    public int getImpulse() {
        return impulse;
    }

    /** Computes each point's effective inverse masses and target normal speed, and applies the impulses it starts from. */
    void prepare() {
        // A body that does not move this tick gets zero inverse mass and inertia, so it acts as a
        // wall.
        inverseMassA = a.moving ? a.shape.inverseMass : 0;
        inverseMassB = b.moving ? b.shape.inverseMass : 0;
        inverseInertiaA = a.moving ? a.shape.inverseInertia : 0;
        inverseInertiaB = b.moving ? b.shape.inverseInertia : 0;
        friction = Point.sqrt((long) a.shape.friction * b.shape.friction);
        long restitution = Point.sqrt((long) a.shape.restitution * b.shape.restitution);
        for (int k = 0; k < count; k++) {
            long rax = px[k] - a.position.x, ray = py[k] - a.position.y;
            long rbx = px[k] - b.position.x, rby = py[k] - b.position.y;
            // an and bn are each lever arm crossed with the normal, and at and bt are each crossed
            // with the tangent. They add rotation to the effective inverse mass seen at the point.
            long an = (rax * ny - ray * nx) >> 12, bn = (rbx * ny - rby * nx) >> 12;
            long at = (rax * nx + ray * ny) >> 12, bt = (rbx * nx + rby * ny) >> 12;
            normalInverseMass[k] = inverseMassA + inverseMassB + ((an * an >> 12) * inverseInertiaA >> 12) + ((bn * bn >> 12) * inverseInertiaB >> 12);
            tangentInverseMass[k] = inverseMassA + inverseMassB + ((at * at >> 12) * inverseInertiaA >> 12) + ((bt * bt >> 12) * inverseInertiaB >> 12);
            long vn = speed(k, nx, ny);
            // vn below zero means b is approaching a. Only approaches faster than 16 px/s bounce,
            // at that speed scaled by restitution.
            long bounce = vn < -REST_SPEED ? -vn * restitution >> 12 : 0;
            // a quarter of the overlap per 1/16 s
            long push = depth > SLOP ? (depth - SLOP) << 2 : 0;
            target[k] = Math.max(bounce, push);
            // Applies the warm-start impulse copied by warm, along the normal and the tangent
            // (-ny, nx); when warm found no match it is zero.
            push(k, (normalImpulse[k] * nx - tangentImpulse[k] * ny) >> 12, (normalImpulse[k] * ny + tangentImpulse[k] * nx) >> 12);
        }
    }

    /** Starts from the impulses of the same pair's contact in the step before. */
    void warm(Vector<Contact> before) {
        for (int i = 0; i < before.size(); i++) {
            Contact c = before.elementAt(i);
            // A match needs the same bodies in the same order and the same point count, so a
            // contact that changes from one point to two starts from zero.
            if (c.a == a && c.b == b && c.count == count) {
                System.arraycopy(c.normalImpulse, 0, normalImpulse, 0, count);
                System.arraycopy(c.tangentImpulse, 0, tangentImpulse, 0, count);
                return;
            }
        }
    }

    /** One pass of normal then friction impulses, each total kept within its bounds. */
    void apply(int pass) {
        for (int i = 0; i < count; i++) {
            // points in turn from either end, so neither gets the first push every time
            int k = (pass & 1) == 0 ? i : count - 1 - i;
            if (normalInverseMass[k] <= 0) continue;
            long old = normalImpulse[k];
            // Shifting by 24 undoes the >> 24 in kick, so the impulse is scaled to the missing
            // normal speed. The accumulated total is kept at or above zero, so a contact can only
            // push.
            normalImpulse[k] = Math.max(old + ((target[k] - speed(k, nx, ny)) << 24) / normalInverseMass[k], 0);
            long j = normalImpulse[k] - old;
            push(k, j * nx >> 12, j * ny >> 12);
            long max = friction * normalImpulse[k] >> 12;
            old = tangentImpulse[k];
            j = old - (speed(k, -ny, nx) << 24) / tangentInverseMass[k];
            // Friction is clamped to the friction coefficient times the current normal impulse, so
            // a point pressed harder can hold more.
            tangentImpulse[k] = j < -max ? -max : j > max ? max : j;
            j = tangentImpulse[k] - old;
            push(k, -j * ny >> 12, j * nx >> 12);
        }
    }

    /** Records the step's impulse on both bodies, merged with the pair's record of this tick. */
    void record() {
        for (int k = 0; k < count; k++) impulse += (int) normalImpulse[k];
        // When a already holds a record of this pair, the impulse joins that record; otherwise
        // this contact becomes the record on both a and b.
        if (!a.merge(this)) {
            a.keep(this);
            b.keep(this);
        }
    }

    /** Speed of b against a at point k along (dx, dy). */
    private long speed(int k, int dx, int dy) {
        long vx = 0, vy = 0;
        if (b.moving) {
            // Each body's point velocity is its velocity plus spin crossed with the lever arm;
            // spin has 24 fraction bits, so >> 24 leaves 12.
            vx = b.velocity.x - ((long) b.spin * (py[k] - b.position.y) >> 24);
            vy = b.velocity.y + ((long) b.spin * (px[k] - b.position.x) >> 24);
        }
        if (a.moving) {
            vx -= a.velocity.x - ((long) a.spin * (py[k] - a.position.y) >> 24);
            vy -= a.velocity.y + ((long) a.spin * (px[k] - a.position.x) >> 24);
        }
        return (vx * dx + vy * dy) >> 12;
    }

    /** Applies impulse (jx, jy) to b at point k, and its opposite to a. */
    private void push(int k, long jx, long jy) {
        if (a.moving) kick(a, k, -jx, -jy, inverseMassA, inverseInertiaA);
        if (b.moving) kick(b, k, jx, jy, inverseMassB, inverseInertiaB);
    }

    private void kick(Actor s, int k, long jx, long jy, long inverseMass, long inverseInertia) {
        s.velocity.x += (int) (jx * inverseMass >> 24);
        s.velocity.y += (int) (jy * inverseMass >> 24);
        long torque = ((px[k] - s.position.x) * jy - (py[k] - s.position.y) * jx) >> 12;
        long spin = s.spin + (torque * inverseInertia >> 12);
        // at most 64 radians per second
        s.spin = (int) (spin > 1L << 30 ? 1L << 30 : spin < -(1L << 30) ? -(1L << 30) : spin);
    }
}
