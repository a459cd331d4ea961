/*
 * Checks data without the running loop. All 36 levels load into fresh games, and each sprite sheet
 * is loaded through Sprite and checked for every expected frame row.
 */
package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bbs.framework.starter.BBSStarter;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.LevelData;
import unnamed.Sprite;

public class LevelDataTest {

    @BeforeClass
    public static void setUp() {
        TestDevice.setUp();
    }

    /** Each level loads as the loading state runs it: the hero on ground, projectiles, targets. */
    @Test
    public void everyLevelLoads() {
        for (int level = 1; level <= 36; level++) {
            // A fresh game for each level keeps the loads from sharing state.
            CavemenGame game = new CavemenGame((BBSStarter) TestDevice.midlet);
            game.level = level;
            game.state = 3;
            game.loadingTask = game.createLoadingScreen();
            game.loadLevel();
            String at = "level " + level;
            assertSame(at, game.hero, game.entities[0]);
            // The hero's sprite must stand on a ground tile after loading.
            assertTrue(at, game.collisionChecker.groundTileAt(game.hero.sprites[0], game.camera, 1) > 0);
            assertFalse(at, game.projectiles.isEmpty());
            assertTrue(at, game.targets.length > 0);
        }
    }

    /** Each sprite sheet holds, inside its image, every frame that its users index. */
    @Test
    public void sheetsHoldTheFramesTheirUsersIndex() {
        String[] names = { "blank", "gold", "normal", "hanzo", "ip2", "effect/bar", "jumpBomb", "jumpDouble", "jumpFart", "jumpStone" };
        // frames[i] is the number of frames that users of names[i] index, matched by position.
        int[] frames = { 1, 4, 6, 16, 2, 8, 15, 18, 17, 22 };
        for (int i = 0; i < names.length; i++) {
            // Only the sheet of each Sprite is used, and the other arguments are all 0.
            LevelData sheet = new Sprite(TestDevice.game(), "sprites/" + names[i] + ".sif", 0, 0, 0, 0, 0, 0).sheet;
            for (int f = 0; f < frames[i]; f++) {
                int[] row = sheet.rows[f];
                assertNotNull(names[i] + " " + f, row);
                // Column 4 plus column 2 must not pass the image width, and column 5 plus column 3
                // must not pass its height.
                assertTrue(names[i] + " " + f, row[4] + row[2] <= sheet.image.getWidth() && row[5] + row[3] <= sheet.image.getHeight());
            }
        }
    }
}
