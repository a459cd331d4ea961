/*
 * All static segments are handed to one ground actor, which is created at the origin along with
 * the world, so they all belong to that single body.
 */
package unnamed;

/**
 * The static part of the world: segments held by an immovable ground body, whose shape gives
 * their friction and restitution.
 */
public class PhysicsWorld {
    final Actor ground = new Actor(0, 0, new PolygonBody(), false);

    /** Adds the static segment from a to b (12 fraction bits); zero-length ones are skipped. */
    public final void addJoint(Point a, Point b, short kind) {
        ground.attach(a, b, kind);
    }
}
