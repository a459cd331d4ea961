/*
 * Plays levels by calling the game's own steps directly. play loads a level synchronously under
 * state 3 and then sets state 5. Each tick hands one Event to handleInput, runs update and
 * updateEntities, adds 30 to game.time and paints into an offscreen 240 by 320 image. The throw
 * helpers build on tick, and tickUntil polls a condition for up to 1000 ticks. Each play replaces
 * the game and hero fields, so every test begins with play.
 */
package game;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Actor;
import unnamed.Actor2;
import unnamed.EnemyWave;
import unnamed.Event;
import unnamed.FixedPointSine;
import unnamed.PlaneSprites;
import unnamed.PlayerFighter;
import unnamed.Point;

/**
 * The entity kinds in a level loaded as the loading state loads it (CavemenGame hands each object
 * line to LevelObjectLoader), played tick by tick as the canvas loop runs it, painted every tick.
 */
public class EntityTest {
    private CavemenGame game;
    private PlayerFighter hero;
    private Graphics screen;
    private final Event idle = new Event(), fire = new Event(), up = new Event(), down = new Event();

    /** The phone's own game waits in the menu, so its loop leaves the level's shared counter alone. */
    @BeforeClass
    public static void device() {
        // Blocks until the MIDlet has built its game, since changeScreen needs it.
        TestDevice.waitFor(() -> TestDevice.game() != null);
        TestDevice.game().changeScreen(1);
    }

    public EntityTest() {
        // The Events are built once and reused on every tick, so these flags stay set across
        // calls.
        fire.fire = fire.pressed = fire.tapped = true;
        up.up = up.pressed = true;
        down.down = down.pressed = true;
    }

    /** Loads the level as the loading state does, entered from the menu (its idle count at 0). */
    private void play(int level) throws Exception {
        java.lang.reflect.Field idleTicks = CavemenGame.class.getDeclaredField("idleTicks");
        idleTicks.setAccessible(true);
        // idleTicks is a static field, hence the null target. Without the reset, a count left over
        // from an earlier test would carry into this load.
        idleTicks.setInt(null, 0);
        game = (CavemenGame) ((Starter) TestDevice.midlet).getGame();
        game.screenWidth = 240;
        game.screenHeight = 320;
        game.level = level;
        // loadLevel runs with state 3 and the loading task in place, and state 5 is set only
        // afterwards.
        game.state = 3;
        game.loadingTask = game.createLoadingScreen();
        game.loadLevel();
        game.state = 5;
        hero = (PlayerFighter) game.hero;
        screen = Image.createImage(240, 320).getGraphics();
        tick(idle);
    }

    private void tick(Event e) {
        // Painting on every tick means an entity state that cannot be drawn also fails the test.
        game.handleInput(e, (int) game.time);
        game.update();
        game.updateEntities((int) game.time);
        game.time += 30;
        game.paintLevel(screen);
    }

    private boolean tickUntil(TestDevice.Condition c) {
        // The condition is checked before each tick, so one that already holds costs no tick. 1000
        // ticks add 30000 to game.time.
        for (int i = 0; i < 1000; i++, tick(idle))
            if (c.holds())
                return true;
        return false;
    }

    private Actor2 next() {
        return (Actor2) game.projectiles.lastElement();
    }

    /** Waits for the hero to stand with the next projectile in hand. */
    private Actor2 ready() {
        // The test fails if these never hold together within tickUntil's limit.
        assertTrue(tickUntil(() -> game.simulating && next().active && hero.onGround && hero.sprites[0].animId == 2 && hero.loopsLeft == 0));
        return next();
    }

    /** Aims (down ticks), holds fire for the given ticks and lets go: the newest projectile flies. */
    private Actor2 throwIt(int downTicks, int fireTicks) {
        Actor2 p = ready();
        for (int i = 0; i < downTicks; i++)
            tick(down);
        // Ten idle ticks come first, then fireTicks fire ticks, and one idle tick releases.
        // throwIt(30, 100) therefore spends 30 + 10 + 100 + 1 ticks after ready.
        for (int i = 0; i < 10 + fireTicks; i++)
            tick(i < 10 ? idle : fire);
        tick(idle);
        assertEquals("moved", p.state);
        return p;
    }

    private void secondPress() {
        // Ten idle ticks separate the release from the second fire press.
        for (int i = 0; i < 10; i++)
            tick(idle);
        tick(fire);
    }

    private Actor2 entity(Class<?> kind) {
        for (Actor2 e : game.entities)
            if (kind.isInstance(e))
                return e;
        return null;
    }

    private boolean inArena(Actor a) {
        for (int i = 0; i < game.arena.getActorCount(); i++)
            if (game.arena.getActors()[i] == a)
                return true;
        return false;
    }

    private Actor bodyAt(int[] row) {
        for (int i = 0; i < game.arena.getActorCount(); i++) {
            Point at = game.arena.getActors()[i].getPosition();
            // Positions are compared in whole units, so a body anywhere within that unit of the
            // row's point counts.
            if (at.getX() == row[0] && at.getY() == row[1])
                return game.arena.getActors()[i];
        }
        return null;
    }

    private static boolean velocity(Actor2 p, int x, int y) {
        Point v = p.sprites[0].attached.getVelocity();
        return v.getX() == x && v.getY() == y;
    }

    @Test
    public void heroLandsWalksInAndAimsTheArm() throws Exception {
        play(1);
        ready();
        assertTrue(hero.sprites[0].x > 50);
        int aim = hero.aimAngle, handX = hero.handPos.x;
        for (int i = 0; i < 30; i++)
            tick(up);
        assertTrue(hero.aimAngle > aim && hero.handPos.x > handX);
        for (int i = 0; i < 60; i++)
            tick(down);
        assertTrue(hero.aimAngle < aim && hero.handPos.x < handX);
    }

    @Test
    public void normalStoneChargesFliesAlongTheAimRestsAndMakesWayForTheNext() throws Exception {
        play(3);
        Actor2 p = ready();
        // Fire is held until chargeStep falls to 5, for at most 100 ticks.
        for (int i = 0; i < 100 && hero.chargeStep > 5; i++)
            tick(fire);
        assertEquals(5, hero.chargeStep);
        // The charge sprite shows frame 9 - chargeStep, here 4, and the stone stays free until
        // fire is let go.
        assertEquals(9 - 5, hero.sprites[2].animId);
        assertEquals("free", p.state);
        tick(idle);
        assertEquals("moved", p.state);
        Point v = p.sprites[0].attached.getVelocity();
        // The velocity must be at least 100 units across with |vy| * 20 < vx, which is within
        // about three degrees of horizontal.
        assertTrue(v.getX() > 100 && Math.abs(v.getY()) * 20 < v.getX());
        int cameraX = game.camera.scrollX;
        assertTrue(tickUntil(() -> game.camera.scrollX > cameraX + 100));
        assertTrue(tickUntil(() -> !game.projectiles.contains(p)));
        assertEquals("delete", p.state);
        assertFalse(inArena(p.sprites[0].attached));
        assertTrue(tickUntil(() -> next().active && next() != p));
    }

    /** A thrown projectile is cleared after 150 slow updates in a row, not after 150 slow ones in all. */
    @Test
    public void projectilesSettleAfter150SlowUpdatesInARow() throws Exception {
        // Levels 3, 7, 9 and 17 are the normal, stone, fart and double-jump levels of the tests
        // below.
        for (int level : new int[] { 3, 7, 9, 17 }) {
            play(level);
            Actor2 p = throwIt(0, 100);
            Actor body = p.sprites[0].attached;
            for (int i = 0; i < 400; i++) {
                // Alternating a zero velocity with (10, 10) gives 200 slow updates in all, but
                // never two in a row.
                body.setVelocity(i % 2 == 0 ? Point.ZERO : Point.of(10, 10));
                // Calling update directly advances only this projectile, while time still moves on
                // by 30 per call.
                p.update(game, (int) (game.time += 30));
            }
            assertEquals("level " + level, "moved", p.state);
            body.setVelocity(Point.ZERO);
            for (int i = 0; i < 150; i++)
                p.update(game, (int) (game.time += 30));
            assertEquals("delete", p.state);
        }
    }

    @Test
    public void jumpBombExplodesOnTheSecondPress() throws Exception {
        play(13);
        Actor2 bomb = throwIt(0, 100);
        secondPress();
        // The explosion shows as the body's radius, read through fromFixed, reaching 80.
        assertTrue(tickUntil(() -> FixedPointSine.fromFixed(bomb.sprites[0].attached.getShape().getRadius()) == 80));
        assertEquals("delete", bomb.state);
    }

    @Test
    public void jumpDoubleJumpsAgainOnTheSecondPress() throws Exception {
        play(17);
        Actor2 p = throwIt(0, 100);
        secondPress();
        assertTrue(tickUntil(() -> velocity(p, 100, -150)));
    }

    @Test
    public void jumpFartPushesOnOnTheSecondPress() throws Exception {
        play(9);
        Actor2 p = throwIt(0, 100);
        secondPress();
        assertTrue(tickUntil(() -> velocity(p, 220, -30)));
    }

    @Test
    public void jumpStoneDropsASecondStoneOnTheSecondPress() throws Exception {
        play(7);
        Actor2 p = throwIt(0, 100);
        assertNull(p.sprites[1].attached);
        secondPress();
        assertTrue(tickUntil(() -> p.sprites[1].attached != null));
        assertTrue(inArena(p.sprites[1].attached));
        assertTrue(p.sprites[1].visible);
    }

    @Test
    public void coinsOfTheCoinRowAddToTheGold() throws Exception {
        play(8);
        Actor2 p = throwIt(6, 100);
        assertTrue(tickUntil(() -> !game.projectiles.contains(p)));
        int picked = 0;
        // Column 2 is 1 for a coin still in place and 0 once taken, so this counts the taken
        // coins. Each one must add exactly one gold.
        for (int[] coin : game.enemies)
            picked += 1 - coin[2];
        assertTrue(picked > 0);
        assertEquals(picked, game.goldCount);
    }

    /** The blocks wait without gravity where they stand until a hit moves them; hard hits break them. */
    private Actor[] blocksStandAndBreak(int level, int kind) throws Exception {
        play(level);
        // kind picks from stoneBlocks, woodBlocks, iceBlocks and glassBlocks, in that order.
        int[][] rows = new int[][][] { game.stoneBlocks, game.woodBlocks, game.iceBlocks, game.glassBlocks }[kind];
        Actor[] bodies = new Actor[rows.length];
        // Each body is found at its row's load-time point before the hero is ready.
        for (int i = 0; i < rows.length; i++)
            bodies[i] = bodyAt(rows[i]);
        ready();
        // The same bodies must still sit exactly there after the hero walks in, so nothing fell or
        // drifted.
        for (int i = 0; i < rows.length; i++)
            assertSame(bodies[i], bodyAt(rows[i]));
        Actor2 p = throwIt(30, 100);
        assertTrue(tickUntil(() -> !game.projectiles.contains(p)));
        int broken = 0, moved = 0;
        for (int i = 0; i < rows.length; i++) {
            // Column 2 is 1 for an intact block, whose body must stay in the arena. A broken
            // block's body must be gone.
            assertEquals(rows[i][2] == 1, inArena(bodies[i]));
            broken += 1 - rows[i][2];
            // An intact block no longer found at its row's point has been moved by the hit.
            moved += rows[i][2] == 1 && bodyAt(rows[i]) == null ? 1 : 0;
        }
        assertTrue(broken > 0);
        assertTrue(moved > 0);
        return bodies;
    }

    @Test
    public void boneBlocksStandAndBreak() throws Exception {
        blocksStandAndBreak(1, 1);
    }

    @Test
    public void reptileBlocksStandFallAndBreak() throws Exception {
        Actor top = blocksStandAndBreak(7, 2)[0];
        // The first ice block must have fallen more than 5 units below its row.
        assertTrue(inArena(top) && top.getPosition().getY() > game.iceBlocks[0][1] + 5);
    }

    @Test
    public void woodsBlocksStandAndBreak() throws Exception {
        blocksStandAndBreak(9, 3);
    }

    /** A piece that a hit broke off is gone: an enemy knocked hard where it lay is not hurt by it. */
    @Test
    public void brokenPiecesHurtNoEnemy() throws Exception {
        for (int kind = 0; kind < 4; kind++) {
            play(16);
            int[] row = new int[][][] { game.stoneBlocks, game.woodBlocks, game.iceBlocks, game.glassBlocks }[kind][0];
            Actor piece = bodyAt(row), enemy = ((EnemyWave) entity(EnemyWave.class)).enemies[0];
            // Breaks the piece by hand, then puts it on the enemy, which moves at -300.
            row[2] = 0;
            game.arena.remove(piece);
            piece.setVelocity(Point.of(10, 10));
            piece.setPosition(Point.of(20, 100));
            enemy.setPosition(Point.of(20, 100));
            enemy.setVelocity(Point.of(-300, 0));
            for (int i = 0; i < 10; i++)
                tick(idle);
            // The enemy must have touched something, yet target 0 stays alive with column 4 still
            // 0.
            assertNotNull(enemy.getContacts()[0]);
            assertEquals("kind " + kind, 1, game.targets[0][2]);
            assertEquals(0, game.targets[0][4]);
        }
    }

    @Test
    public void enemiesTakeDamageFramesAndDieFromHardHits() throws Exception {
        play(20);
        Actor2 p = throwIt(30, 100);
        assertTrue(tickUntil(() -> !game.projectiles.contains(p)));
        EnemyWave wave = (EnemyWave) entity(EnemyWave.class);
        boolean damaged = false, dead = false;
        for (int i = 0; i < game.targets.length; i++) {
            // Column 4 above 0 counts as damage and column 2 at 0 as dead. Each enemy's body must
            // be in the arena exactly while it is alive.
            damaged |= game.targets[i][4] > 0;
            dead |= game.targets[i][2] == 0;
            assertEquals(game.targets[i][2] == 1, inArena(wave.enemies[i]));
        }
        assertTrue(damaged && dead);
    }

    @Test
    public void planesBob() throws Exception {
        play(13);
        int[] plane = game.bonuses[0];
        // Column 1 of the first bonus row is tracked as the plane moves.
        int base = plane[1], low = base, high = base;
        for (int i = 0; i < 360; i++) {
            tick(idle);
            low = Math.min(low, plane[1]);
            high = Math.max(high, plane[1]);
            // The plane's body must sit at the row's y plus one on every tick.
            assertEquals(plane[1] + 1, entity(PlaneSprites.class).sprites[0].attached.getPosition().getY());
        }
        // Over 360 ticks the plane must rise and sink around its start, with a span of at most 80.
        assertTrue(high > base && low < base && high - low <= 80);
    }
}
