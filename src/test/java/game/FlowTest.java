/*
 * Runs levels through the live MIDlet with key presses and taps from TestDevice, and every test
 * starts back at the menu. The states asserted are 1 for the menu, 4 once loading has ended, 5 in
 * play, 6 paused, 7 won, 8 lost and 9 after the last level. Saved progress is checked by opening
 * the record store named Cavemen afresh.
 */
package game;

import static game.TestDevice.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.SaveStore;

/** The level flow, played with the phone's keys through the running MIDlet. */
public class FlowTest {
    private CavemenGame game;

    @Before
    public void fromTheMenu() {
        game = game();
        toMenu(game);
    }

    /** Starts a level the way the menu does, then presses once loading has finished. */
    private void play(int level) {
        game.level = level;
        game.changeScreen(3);
        assertTrue(waitFor(() -> game.state == 4));
        // FIRE is pressed on every poll until play begins, so a press that comes too early is
        // repeated.
        assertTrue(waitFor(() -> {
            press(FIRE);
            return game.state == 5;
        }));
    }

    private void destroyAllTargets() {
        for (int i = 0; i < game.targets.length; i++)
            game.targets[i][2] = 0;
    }

    private static String saved(String key) {
        SaveStore store = new SaveStore("Cavemen");
        String value = store.read(key);
        // commit closes the store that was opened just for this read.
        store.commit();
        return value;
    }

    private int pixel(int x, int y) {
        Image shot = Image.createImage(game.screenWidth, game.screenHeight);
        game.paintLevel(shot.getGraphics());
        int[] rgb = new int[1];
        shot.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, leaving 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void aPressAfterLoadingStartsPlayAndTheLevelIsDrawn() {
        play(1);
        assertNotNull(game.entities);
        assertSame(game.hero, game.entities[0]);
        // Fixed colours near the top centre and at the bottom-left corner show that the level was
        // painted.
        assertEquals(0x5a96d2, pixel(game.screenWidth / 2, 60));
        assertEquals(0xdcdcdc, pixel(10, game.screenHeight - 5));
    }

    @Test
    public void softKeysAndIconsPauseResumeAndGoBack() {
        play(1);
        press(SOFT_LEFT);
        assertEquals(6, game.state);
        // The hero's position must not change during 300 ms of pause.
        long y = game.hero.sprites[0].y, x = game.hero.sprites[0].x;
        sleep(300);
        assertEquals(y, game.hero.sprites[0].y);
        assertEquals(x, game.hero.sprites[0].x);
        press(SOFT_LEFT);
        assertEquals(5, game.state);
        // A tap at the bottom left toggles pause just like SOFT_LEFT, and a tap at the bottom
        // right leaves for the menu.
        tap(10, game.screenHeight - 5);
        assertEquals(6, game.state);
        tap(10, game.screenHeight - 5);
        assertEquals(5, game.state);
        tap(game.screenWidth - 10, game.screenHeight - 5);
        assertTrue(waitFor(() -> game.state == 1));
        play(1);
        press(SOFT_RIGHT);
        assertTrue(waitFor(() -> game.state == 1));
    }

    @Test
    public void winSavesProgressAndAwardsThatSurviveARestartAndLoadsTheNextLevel() {
        play(11);
        // Progress set by hand before the win must end up stored under the keys read below.
        game.goldCount = 24;
        game.progress.world3Cleared = true;
        destroyAllTargets();
        assertTrue(waitFor(() -> game.state == 7));
        // After the win, the next level starts loading.
        assertTrue(waitFor(() -> game.state == 3 || game.state == 4));
        assertEquals(12, game.level);
        assertEquals("12", saved("Stage"));
        assertEquals("1", saved("c1"));
        assertEquals("1", saved("g10"));
        assertEquals("1", saved("g25"));
        assertEquals("1", saved("cAll"));

        // A fresh game from the Starter must read the saved flags back.
        CavemenGame restarted = (CavemenGame) ((Starter) midlet).getGame();
        assertTrue(restarted.progress.allCleared && restarted.progress.world1Cleared && restarted.progress.gold25Collected);
        assertEquals("DAVOMIDAN", new MainMenu(restarted).items[1][0]);
    }

    @Test
    public void spentProjectilesWithTargetsLeftLoseAndATapGoesToTheMenu() {
        play(2);
        // Emptying the projectiles while targets are still alive must lose the level.
        game.projectiles.removeAllElements();
        assertTrue(waitFor(() -> game.state == 8));
        tap(10, game.screenHeight - 5);
        assertTrue(waitFor(() -> game.state == 1));
    }

    @Test
    public void winningTheLastLevelCongratulatesAndATapGoesToTheMenu() {
        play(36);
        destroyAllTargets();
        assertTrue(waitFor(() -> game.state == 9));
        tap(120, 160);
        assertTrue(waitFor(() -> game.state == 1));
    }

    @Test
    public void hostPausePausesTheLevelAndStartAppKeepsIt() throws Exception {
        play(1);
        // The camera object is kept so the test can show that the level is not reloaded on resume.
        Object map = game.camera;
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertEquals(6, game.state);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        sleep(100);
        assertEquals(6, game.state);
        assertSame(map, game.camera);
        press(SOFT_LEFT);
        assertEquals(5, game.state);
    }
}
