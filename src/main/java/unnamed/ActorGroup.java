/*
 * Runs the body simulation. tick decides which bodies move this tick. Then, in each substep, it
 * places the shapes, adds gravity, collects contacts from Collision.test for near pairs and ground
 * segments, solves them with Contact, and moves the bodies. The contacts of one step are kept to
 * warm-start the next, and each body's records are sorted once the tick is done. getActors exposes
 * the internal array, so only its first getActorCount entries are valid.
 */
package unnamed;

import java.util.Vector;

/**
 * The simulated world: bodies, gravity and the static segments of a PhysicsWorld. Each tick is
 * 1/16 s in eight steps of 1/128 s.
 */
public class ActorGroup {
    private static final int STEPS = 8, STEP_SHIFT = 7, ITERATIONS = 4;
    private Actor[] actors;
    private int count;
    private PhysicsWorld world;
    private int gravity;
    private int left = Integer.MIN_VALUE, right = Integer.MAX_VALUE;
    /** The contacts of the last step. */
    private Vector<Contact> contacts = new Vector<>();

    public ActorGroup() {
        actors = new Actor[16];
        world = new PhysicsWorld();
    }

    /** Shares the bodies and the world of group. */
    public ActorGroup(ActorGroup group) {
        actors = new Actor[group.actors.length];
        // Copies the array, not the bodies. A later add or remove on either group leaves the
        // other's list alone, but both groups move the same Actor objects, and the warm-start
        // contacts start empty.
        System.arraycopy(group.actors, 0, actors, 0, group.count);
        count = group.count;
        world = group.world;
        gravity = group.gravity;
        left = group.left;
        right = group.right;
    }

    public final void add(Actor a) {
        // Adding a body that is already present does nothing; a full array doubles in size, for
        // example from 16 to 32.
        for (int i = 0; i < count; i++) if (actors[i] == a) return;
        if (count == actors.length) {
            Actor[] grown = new Actor[count << 1];
            System.arraycopy(actors, 0, grown, 0, count);
            actors = grown;
        }
        actors[count++] = a;
    }

    public final void remove(Actor a) {
        for (int i = 0; i < count; i++) {
            if (actors[i] == a) {
                System.arraycopy(actors, i + 1, actors, i, --count - i);
                actors[count] = null;
                return;
            }
        }
    }

    public void reset() {
        while (count > 0) actors[--count] = null;
    }

    public final Actor[] getActors() {
        return actors;
    }

    public final int getActorCount() {
        return count;
    }

    public final void setWorld(PhysicsWorld world) {
        this.world = world;
    }

    /** The immovable body holding the world's segments. */
    public final Actor getGround() {
        return world.ground;
    }

    /** Gravity in pixels per second squared. */
    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /** Only bodies between these x (whole pixels) are simulated. */
    public final void setWindow(int left, int right) {
        this.left = left << 12;
        this.right = right << 12;
    }

    public final void tick() {
        Actor ground = world.ground;
        ground.clearContacts();
        for (int i = 0; i < count; i++) {
            Actor a = actors[i];
            a.clearContacts();
            // Decided once per tick, so a body that crosses a window edge mid-tick keeps moving
            // until the next tick.
            a.moving = a.simulated && a.position.x >= left && a.position.x <= right;
        }
        for (int step = 0; step < STEPS; step++) {
            Vector<Contact> before = contacts;
            contacts = new Vector<>();
            for (int i = 0; i < count; i++) {
                Actor a = actors[i];
                a.place();
                // Adds one substep of gravity. With gravity 256 pixels per second squared, 256 <<
                // 12 >> 7 = 8192, which is 2 px/s per step and 16 px/s over the tick.
                if (a.moving && a.gravity) a.velocity.y += gravity << 12 >> STEP_SHIFT;
            }
            for (int i = 0; i < count; i++) {
                Actor a = actors[i];
                for (int j = i + 1; j < count; j++) {
                    Actor b = actors[j];
                    // Pairs of two still bodies are skipped, and ground segments are tested only
                    // against moving bodies.
                    if ((a.moving || b.moving) && near(a, b)) add(contacts, Collision.test(a, a.world, b, b.world));
                }
                if (!a.moving) continue;
                for (int j = 0; j < ground.joints.size(); j++) {
                    Point[] segment = ground.joints.elementAt(j);
                    add(contacts, Collision.test(a, a.world, ground, segment));
                }
            }
            for (int i = 0; i < contacts.size(); i++) {
                // warm must run before prepare, because prepare applies the impulses that warm
                // copied.
                contacts.elementAt(i).warm(before);
                contacts.elementAt(i).prepare();
            }
            for (int n = 0; n < ITERATIONS; n++) {
                for (int i = 0; i < contacts.size(); i++) contacts.elementAt(i).apply(n);
            }
            for (int i = 0; i < contacts.size(); i++) contacts.elementAt(i).record();
            for (int i = 0; i < count; i++) {
                if (actors[i].moving) actors[i].move(1 << STEP_SHIFT);
            }
        }
        // Sorted only after all steps, since each step's impulse is merged into the tick's
        // records.
        for (int i = 0; i < count; i++) actors[i].sortContacts();
        ground.sortContacts();
    }

    private static void add(Vector<Contact> contacts, Contact c) {
        if (c != null) contacts.addElement(c);
    }

    /** Whether the bounding circles, 2 px wider, meet. */
    private static boolean near(Actor a, Actor b) {
        long dx = a.position.x - b.position.x >> 12, dy = a.position.y - b.position.y >> 12;
        // Works in whole pixels with longs, so the squares cannot overflow. For example, radii of
        // 8 px each give r = 18, so centres 20 px apart (400 > 324) are not near.
        long r = (a.shape.radius + b.shape.radius >> 12) + 2;
        return dx * dx + dy * dy <= r * r;
    }
}
