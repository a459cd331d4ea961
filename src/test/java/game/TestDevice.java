/*
 * Boots one headless MicroEmulator for every test and offers key, pointer and polling helpers that
 * act on the running MIDlet's display. The key helpers go through the static midlet, so setUp must
 * run first; game() calls it. Each input helper sleeps after its events, so the game can handle
 * them before a test reads state.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MicroEmulator headless once, on a 240x320 device with saves in memory, running the game
 * as a phone would: game.Starter, its canvas shown and started.
 */
public final class TestDevice {
    /**
     * Key codes passed unchanged to the display's keyPressed and keyReleased.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static MIDlet midlet;

    public static synchronized void setUp() {
        // Boots only while midlet is null. A test that ends the MIDlet clears it, so the next call
        // boots again.
        if (midlet == null) {
            Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "game.Starter" });
            midlet = MIDletBridge.getCurrentMIDlet();
        }
    }

    public static CavemenGame game() {
        setUp();
        // If no CavemenGame canvas appears within the wait, the cast below throws.
        waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof CavemenGame);
        return (CavemenGame) Display.getDisplay(midlet).getCurrent();
    }

    /** Back to the main menu's first page the way a player goes: start a loaded level, then back. */
    public static void toMenu(CavemenGame game) {
        final Object old = game.menu;
        // The condition itself presses FIRE, so FIRE repeats on every poll until the state reaches
        // 5.
        if (game.state == 3 || game.state == 4)
            waitFor(() -> {
                press(FIRE);
                return game.state == 5;
            });
        if (game.state == 5 || game.state == 6)
            press(SOFT_RIGHT);
        else
            game.changeScreen(2);
        // The menu must be a new object on screen 1, so the menu from before the switch is not
        // mistaken for the rebuilt one.
        waitFor(() -> game.state == 1 && game.menu != old && game.menu.screen == 1);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and lets go of a key, as a user would, two ticks apart. */
    public static void press(int keyCode) {
        display().keyPressed(keyCode);
        sleep(70);
        display().keyReleased(keyCode);
        sleep(70);
    }

    public static void hold(int keyCode, int millis) {
        display().keyPressed(keyCode);
        sleep(millis);
        display().keyReleased(keyCode);
    }

    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        sleep(70);
        display().pointerReleased(x, y);
        sleep(70);
    }

    public interface Condition {
        boolean holds();
    }

    /** Waits up to ten seconds for the condition; false when it never held. */
    public static boolean waitFor(Condition condition) {
        // Polls about every 20 ms. The condition is checked before each sleep, so one that already
        // holds returns at once.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; sleep(20))
            if (condition.holds())
                return true;
        return false;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
