/*
 * Drives the game's menus end to end through TestDevice. Each test presses keys on the one running
 * MIDlet, then checks the menu's screen, cursor, item labels and private page fields, or the
 * game's state and level. @Before rewrites the saved stage and rebuilds the menu, so every test
 * starts on screen 1 of a new menu. The helpers assume that FIRE from there leads to screen 2.
 */
package game;

import static game.TestDevice.*;
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import unnamed.SaveStore;

/** The menu jobs, driven with the phone's keys through the running MIDlet. */
public class MenuTest {
    /**
     * This is the canvas TestDevice returns from the running MIDlet, the same object for every
     * test.
     */
    private CavemenGame game;

    @Before
    public void toMainList() {
        game = game();
        // Stage is overwritten before toMenu, so each test's menu is built from the same save
        // whatever an earlier test stored.
        save("Stage", "");
        toMenu(game);
    }

    private static void save(String key, String value) {
        // Each call opens the store anew and commits at once, so the value is stored before toMenu
        // rebuilds the menu.
        SaveStore store = new SaveStore("Cavemen");
        store.write(key, value);
        store.commit();
    }

    /**
     * Picks the 1-based item choice: UP until the cursor is at most 1, then choice - 1 DOWNs, then
     * FIRE. For example, open(4) presses DOWN three times.
     */
    private void open(int choice) {
        while (game.menu.cursor > 1)
            press(UP);
        for (int i = 1; i < choice; i++)
            press(DOWN);
        press(FIRE);
    }

    private boolean onScreen(int screen) {
        // True once the menu shows that screen and both slide offsets are back to 0, so the next
        // key reaches a settled screen. game.menu must be a MainMenu, or the cast throws.
        return waitFor(() -> game.menu.screen == screen && ((MainMenu) game.menu).slideX == 0 && ((MainMenu) game.menu).slideY == 0);
    }

    private static int field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so a field declared in a
        // superclass fails the test with NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    @Test
    public void logoThenMainListOfSixOnAFreshSave() {
        assertEquals(1, game.menu.screen);
        press(FIRE);
        assertTrue(onScreen(2));
        assertArrayEquals(new String[] { "O'YIN", "SOZLAMALAR", "YORDAM", "BOSHQA O'YINLAR", "SOVRINLAR", "CHIQISH" }, game.menu.items[1]);
        press(DOWN);
        press(DOWN);
        // Two DOWNs from the first item leave the cursor at 3, so the cursor counts from 1.
        assertEquals(3, game.menu.cursor);
        press(UP);
        assertEquals(2, game.menu.cursor);
    }

    @Test
    public void savedStageAddsContinueFirst() {
        save("Stage", "5");
        // toMenu rebuilds the menu so it reads the stage just saved. The continue label then comes
        // first, and open(1) starts level 5.
        toMenu(game);
        assertEquals("DAVOMIDAN", game.menu.items[1][0]);
        press(FIRE);
        onScreen(2);
        open(1);
        // Either state 3 or 4 counts as started, the same two states toMenu treats as a level in
        // play.
        assertTrue(waitFor(() -> game.state == 3 || game.state == 4));
        assertEquals(5, game.level);
    }

    @Test
    public void settingsToggleMusicAndVibrationThenBack() {
        press(FIRE);
        onScreen(2);
        open(2);
        assertTrue(onScreen(3));
        boolean music = game.musicEnabled;
        // Each FIRE on the first settings item flips musicEnabled and swaps the label, so two
        // presses restore both.
        press(FIRE);
        assertEquals(!music, game.musicEnabled);
        assertEquals(music ? "MUSIQA YO'Q" : "MUSIQA BOR", game.menu.items[2][0]);
        press(FIRE);
        assertEquals(music ? "MUSIQA BOR" : "MUSIQA YO'Q", game.menu.items[2][0]);
        press(DOWN);
        press(FIRE);
        // Unlike the music label, the vibration label is compared with fixed strings, so the test
        // expects the same starting vibration setting on every run.
        assertEquals("QALTIRASH YO'Q", game.menu.items[2][1]);
        press(FIRE);
        assertEquals("QALTIRASH BOR", game.menu.items[2][1]);
        press(DOWN);
        press(FIRE);
        // The third settings item leads back to screen 2.
        assertTrue(onScreen(2));
    }

    @Test
    public void helpHasTwoPagesAndFireReturns() throws Exception {
        press(FIRE);
        onScreen(2);
        open(3);
        assertTrue(onScreen(5));
        press(RIGHT);
        assertEquals(2, field(game.menu, "helpPage"));
        press(RIGHT);
        // A second RIGHT leaves helpPage at 2, because paging stops at the last page.
        assertEquals(2, field(game.menu, "helpPage"));
        press(LEFT);
        assertEquals(1, field(game.menu, "helpPage"));
        press(FIRE);
        assertTrue(onScreen(2));
    }

    private int pixel(int x, int y) {
        // Paints the current menu into an offscreen image the size of the screen and reads one
        // ARGB pixel. The check therefore does not rest on what the display last showed.
        Image shot = Image.createImage(game.screenWidth, game.screenHeight);
        game.menu.paint(game, shot.getGraphics());
        int[] rgb = new int[1];
        shot.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void awardsAreDrawnUnlockedFromTheFlagsAWinSets() throws Exception {
        // The flags are set directly on progress. The finally block clears the two set to true, so
        // later tests see them false.
        game.progress.world1Cleared = game.progress.gold10Collected = true;
        game.progress.world2Cleared = game.progress.gold25Collected = false;
        try {
            press(FIRE);
            onScreen(2);
            open(5);
            assertTrue(onScreen(7));
            // x is an eighth of the way across. The rows at half and at two thirds of the height
            // must differ on both award pages.
            int x = game.screenWidth / 8, h = game.screenHeight;
            assertNotEquals(pixel(x, 4 * h / 6), pixel(x, 3 * h / 6));
            press(RIGHT);
            assertEquals(2, field(game.menu, "achievementPage"));
            assertNotEquals(pixel(x, 4 * h / 6), pixel(x, 3 * h / 6));
            press(FIRE);
            assertTrue(onScreen(2));
        } finally {
            game.progress.world1Cleared = game.progress.gold10Collected = false;
        }
    }

    @Test
    public void otherGamesAsksTheHostToOpenTheUrl() {
        final String[] asked = new String[1];
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        // A dynamic proxy stands in for the emulator: it records the argument of platformRequest
        // and forwards every call, that one included, to the real host.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { MicroEmulator.class }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("platformRequest"))
                    asked[0] = (String) args[0];
                return method.invoke(host, args);
            }
        }));
        try {
            press(FIRE);
            onScreen(2);
            open(4);
            assertTrue(waitFor(() -> asked[0] != null));
            assertTrue(asked[0].startsWith("http://"));
        } finally {
            // The real host is restored even when an assert fails; otherwise later tests would run
            // through this proxy.
            MIDletBridge.setMicroEmulator(host);
        }
    }

    @Test
    public void newGameAndRoadPageStartTheLoadingScreen() throws Exception {
        press(FIRE);
        onScreen(2);
        open(1);
        // On this save, a new game reaches state 4 with a loading task set and level 1.
        assertTrue(waitFor(() -> game.state == 4 && game.loadingTask != null));
        assertEquals(1, game.level);

        save("Stage", "14");
        toMenu(game);
        press(FIRE);
        onScreen(2);
        // With a saved stage the continue item comes first, so item 2 now opens the road page,
        // screen 6.
        open(2);
        assertTrue(onScreen(6));
        press(RIGHT);
        press(RIGHT);
        assertEquals(2, field(game.menu, "worldIndex"));
        press(FIRE);
        // Three RIGHTs still leave roadIndex at 2, so the asserts expect the road choice to stop
        // there while stage 14 is saved. Firing then starts level 14.
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        assertEquals(2, field(game.menu, "roadIndex"));
        press(FIRE);
        assertTrue(waitFor(() -> game.state == 3 || game.state == 4));
        assertEquals(14, game.level);

        // an earlier world offers all its twelve roads, and replaying one keeps the saved stage
        toMenu(game);
        press(FIRE);
        onScreen(2);
        open(2);
        assertTrue(onScreen(6));
        // FIRE at once keeps the world the page opens on. Four RIGHTs then move roadIndex to 5,
        // and level 5 starts.
        press(FIRE);
        for (int i = 0; i < 4; i++)
            press(RIGHT);
        assertEquals(5, field(game.menu, "roadIndex"));
        press(FIRE);
        assertTrue(waitFor(() -> game.state == 3 || game.state == 4));
        assertEquals(5, game.level);
        SaveStore store = new SaveStore("Cavemen");
        // After the replay, the stored Stage is still 14.
        assertEquals("14", store.read("Stage"));
        store.commit();
    }

    @Test
    public void quitSlidesOutAndEndsTheMidlet() {
        press(FIRE);
        onScreen(2);
        open(6);
        // Quitting ends the MIDlet, so the bridge's current MIDlet changes, and the game's state
        // is 10.
        assertTrue(waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet));
        assertEquals(10, game.state);
        // Clearing midlet makes the next setUp boot the emulator again, because this MIDlet has
        // ended.
        midlet = null;
    }
}
