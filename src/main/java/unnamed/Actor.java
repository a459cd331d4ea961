/*
 * Holds one rigid body's state for ActorGroup.tick. place() caches the shape's world vertices for
 * Collision, and move() integrates one substep. Contact reads the velocity, spin and moving flag
 * while it applies impulses. Each tick the body's contact list is cleared, and Contact.record then
 * folds every step's contact of one pair into a single entry through merge and keep. sortContacts
 * orders those entries once the tick ends.
 */
package unnamed;

import java.util.Vector;

/**
 * A rigid body: a shape at a position (12 fraction bits) and an angle (radians with 24 fraction
 * bits, in [0, 2 pi)), moved by an ActorGroup. Its mass is the shape's density, whatever its size.
 */
public class Actor {
    /**
     * getPosition hands out this live object, and setPosition copies into it, so the same instance
     * always stays in place.
     */
    final Point position;
    final Point velocity = new Point();
    int angle;
    /** Radians per second with 24 fraction bits. */
    int spin;
    PolygonBody shape;
    /** Shape vertices placed at the position and angle; null for a circle. */
    Point[] world;
    boolean simulated;
    boolean gravity = true;
    /** Set by the group for each tick: integrated and movable by contacts. */
    boolean moving;
    /**
     * At most eight contacts per tick are kept, and keep drops the rest. Slots past the last kept
     * one are always null, so readers can stop at the first null.
     */
    private final Contact[] contacts = new Contact[8];
    private int contactCount;
    /** Static segments of the ground, each a pair of points. */
    final Vector<Point[]> joints = new Vector<>();

    public Actor(int x, int y, PolygonBody shape, boolean simulated) {
        position = Point.of(x, y);
        this.shape = shape;
        this.simulated = simulated;
    }

    public final Point getPosition() {
        return position;
    }

    public final void setPosition(Point p) {
        position.set(p.x, p.y);
    }

    /** Pixels per second with 12 fraction bits. */
    public final Point getVelocity() {
        return velocity;
    }

    public final void setVelocity(Point v) {
        velocity.set(v.x, v.y);
    }

    /** Takes whole degrees, possibly negative. */
    public final void setAngle(int degrees) {
        // Brings the value into 0..359 first, even when it is negative, then scales it by 2 pi.
        // For example, -90 gives 270, and 270 * 105414356 / 360 = 79060767, which is three
        // quarters of a turn.
        angle = (int) ((degrees % 360 + 360) % 360 * 105414356L / 360);
    }

    public final int getAngle() {
        return angle;
    }

    public final PolygonBody getShape() {
        return shape;
    }

    public final void setShape(PolygonBody shape) {
        this.shape = shape;
        world = null;
    }

    /** While false the body is not moved, keeps its velocity and still stops others. */
    public final void setSimulated(boolean simulated) {
        this.simulated = simulated;
    }

    /** While false the body feels no gravity; it still moves and collides. */
    public final void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    /** The contacts of the last tick, hardest first; [0] is null when there was none. */
    public final Contact[] getContacts() {
        return contacts;
    }

    /** Adds the static segment from a to b (world coordinates) to this body; skips zero length. */
    public final void attach(Point a, Point b, short kind) {
        if (a.x != b.x || a.y != b.y) joints.addElement(new Point[] { new Point(a), new Point(b) });
    }

    /** Places the shape's vertices at the position and angle; null for a circle. */
    final Point[] place() {
        if (shape.vertices.length < 2) return null;
        // The vertex array is reused between calls and rebuilt only when the vertex count differs,
        // so each call overwrites the previous result; setShape clears it.
        if (world == null || world.length != shape.vertices.length) {
            world = new Point[shape.vertices.length];
            for (int i = 0; i < world.length; i++) world[i] = new Point();
        }
        shape.transform(position, FixedMatrix.fromAngle(angle), world);
        return world;
    }

    /** Moves by one step of 1 / steps s; dividing rounds towards zero, so no way is favoured. */
    final void move(int steps) {
        position.x += velocity.x / steps;
        position.y += velocity.y / steps;
        // Example at 128 steps: a velocity.x of 40960 (10 px/s) moves 320 (10/128 px) per step.
        // The angle adds spin / steps and is wrapped into [0, 105414356) even when spin is
        // negative.
        angle = (int) (((angle + spin / steps) % 105414356L + 105414356L) % 105414356L);
    }

    final void clearContacts() {
        while (contactCount > 0) contacts[--contactCount] = null;
    }

    /** Adds c's impulse to the record of the same pair, or keeps c; false when this body had none. */
    final boolean merge(Contact c) {
        for (int i = 0; i < contactCount; i++) {
            Contact k = contacts[i];
            // A pair matches in either order, so a record kept by a contact of (a, b) also takes
            // in one of (b, a).
            if (k.a == c.a && k.b == c.b || k.a == c.b && k.b == c.a) {
                k.impulse += c.impulse;
                return true;
            }
        }
        return false;
    }

    final void keep(Contact c) {
        if (contactCount < contacts.length) contacts[contactCount++] = c;
    }

    /** Orders the contacts hardest first. */
    final void sortContacts() {
        for (int i = 1; i < contactCount; i++) {
            Contact c = contacts[i];
            int j = i;
            // Insertion sort on impulse, largest first; equal impulses keep their recording order.
            for (; j > 0 && contacts[j - 1].impulse < c.impulse; j--) contacts[j] = contacts[j - 1];
            contacts[j] = c;
        }
    }
}
