/*
 * Checks the physics engine with small scenes: an ActorGroup whose world holds one fixed segment
 * along y = 300, with gravity 80, is ticked a set number of times. Positions, velocities and
 * contacts are then compared with values worked out from the shapes' sizes. Other tests call the
 * geometry helpers directly: Collision.intersect, a circle's area, polygon inertia and the
 * fixed-point trigonometry.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PhysicsTest {
    private static ActorGroup world(Actor... bodies) {
        ActorGroup group = new ActorGroup();
        PhysicsWorld world = new PhysicsWorld();
        // The floor is one joint from (0, 300) to (1000, 300) that every scene's bodies can land
        // on.
        world.addJoint(Point.of(0, 300), Point.of(1000, 300), (short) 0);
        group.setWorld(world);
        group.setGravity(80);
        for (Actor a : bodies) group.add(a);
        return group;
    }

    private static void run(ActorGroup group, int ticks) {
        for (int i = 0; i < ticks; i++) group.tick();
    }

    private static Actor block(int x, int y) {
        return new Actor(x, y, PolygonBody.createRect(30, 30), true);
    }

    @Test
    public void bodyFallsAndRestsOnSegment() {
        Actor block = block(100, 100);
        run(world(block), 200);
        // The block is 30 high, so it rests with its centre 15 above the floor at 300: y is 285,
        // within 1.
        assertEquals(285, block.getPosition().getY(), 1);
        assertTrue(Math.abs(block.getVelocity().getY()) <= 3);
        assertNotNull(block.getContacts()[0]);
    }

    @Test
    public void collisionRecordsImpulseOnBoth() {
        Actor a = block(100, 200), b = block(140, 200);
        a.setGravity(false);
        b.setGravity(false);
        a.setVelocity(Point.of(100, 0));
        ActorGroup group = world(a, b);
        while (a.getContacts()[0] == null) group.tick();
        // Both bodies hold the same contact object.
        assertSame(a.getContacts()[0], b.getContacts()[0]);
        assertTrue(FixedPointSine.fromFixed(b.getContacts()[0].getImpulse()) >= 45);
        assertTrue(b.getVelocity().getX() >= 2);
    }

    @Test
    public void bodyWithoutGravityStaysUntilHit() {
        Actor block = block(200, 100);
        block.setGravity(false);
        Actor stone = new Actor(100, 100, PolygonBody.createRegular(14, 6), true);
        stone.setSimulated(false);
        ActorGroup group = world(block, stone);
        run(group, 20);
        assertEquals(200, block.getPosition().getX());
        assertEquals(100, block.getPosition().getY());
        stone.setVelocity(Point.of(200, 0));
        stone.setSimulated(true);
        run(group, 20);
        assertTrue(block.getPosition().getX() > 200);
    }

    @Test
    public void unsimulatedBodyStaysAndStopsAnother() {
        Actor shelf = new Actor(100, 200, PolygonBody.createRect(100, 10), true);
        shelf.setSimulated(false);
        Actor block = block(100, 100);
        run(world(shelf, block), 200);
        // The shelf's top is at 195 (centre 200, height 10), so the 30-high block settles with its
        // centre at 180. The unsimulated shelf stays at 200.
        assertEquals(200, shelf.getPosition().getY());
        assertEquals(180, block.getPosition().getY(), 1);
    }

    @Test
    public void intersectAnswersTouchingAndApart() {
        // Centres 29 apart make the 30-wide blocks overlap by 1; centres 31 apart leave a gap of
        // 1.
        assertNotNull(Collision.intersect(block(100, 100), block(129, 100)));
        assertNull(Collision.intersect(block(100, 100), block(131, 100)));
        // A one-point polygon holding 80 << 12 acts as a circle of radius 80, as the area test
        // below also measures.
        Actor blast = new Actor(100, 100, new PolygonBody(new Point[] { new Point(0, 80 << 12) }), true);
        // The block at 190 has its near edge at 175, 75 from the circle's centre and inside 80.
        // For the block at (175, 175), the nearest corner is (160, 160), about 84.9 away, so there
        // is no hit.
        assertNotNull(Collision.intersect(blast, block(190, 100)));
        assertNull(Collision.intersect(blast, block(175, 175)));
    }

    @Test
    public void circleOfRadius80HasArea() {
        // Pi times 80 squared is about 20106.2. The area carries 12 fraction bits, hence >> 12.
        assertEquals(20106, new PolygonBody(new Point[] { new Point(0, 80 << 12) }).area >> 12, 1);
    }

    @Test
    public void offCentreInertiaCountsTheOffsetOnceAndFlatShapesBuild() {
        long centred = PolygonBody.createRect(20, 20).inertia;
        long shifted = new PolygonBody(new Point[] { Point.of(40, -10), Point.of(40, 10), Point.of(60, 10), Point.of(60, -10) }).inertia;
        // parallel axes: mass 1 times the offset 50 squared, once
        assertEquals(centred + (2500 << 12), shifted, centred / 100);
        PolygonBody flat = new PolygonBody(new Point[] { Point.of(0, 0), Point.of(10, 0), Point.of(20, 0) });
        // Three points on one line enclose no area, yet the shape still builds, with inverseMass
        // 0.
        assertEquals(0, flat.inverseMass);
    }

    @Test
    public void trigonometryAtCallersConstants() {
        // The values use 16 fraction bits, so 65536 is 1. right is 90 << 16 divided by a factor
        // built from 360 and twice 205887.
        int perRadian = FixedMath.div(360 << 16, FixedMath.mul(205887, 2 << 16));
        int right = FixedMath.div(90 << 16, perRadian);
        assertEquals(65536, FixedMath.sin(right), 16);
        assertEquals(0, FixedMath.cos(right), 16);
        assertEquals(-65536, FixedMath.sin(right - 205887), 16);
        // Entry 402 holds 32767, the largest signed 16-bit value.
        assertEquals(32767, FixedPointSine.sineTable[402]);
        assertEquals(180, FixedPointSine.toDegrees(105414356 / 2));
        assertEquals(359, FixedPointSine.toDegrees(105414355));
    }
}
