/*
 * Drives the game as a state machine over an int state. start spawns a sound thread and a step
 * thread, and performStep calls tick, repaint and serviceRepaints about every 30 ms. tick runs the
 * entry of a newly set state, takes one input snapshot with poll, and feeds it to the menu, the
 * layer screen, the loading screen or the level; paint draws what the same state shows. Key and
 * pointer callbacks only set synchronized flags, which poll reads and clears. A third thread loads
 * the level and sets loaded when it is done.
 */
package unnamed;

import bbs.framework.starter.BBSStarter;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game loop, state machine, input, text and image cache of the game.
 * <p/>
 * States: 1 menu, 2 layer screen, 3 loading, 4 loaded (press to start), 5 playing, 6 paused,
 * 7 level won, 8 lost, 9 all levels won, 10 quit. One thread runs a tick every 30 ms.
 */
public abstract class GameCanvas extends Canvas {

    public BBSStarter midlet;
    public int screenWidth, screenHeight;
    public int state;
    public TileMap camera;
    public long elapsedTime = 30;
    public long time = 0;
    public int level = 1;
    public boolean musicEnabled = true;
    public boolean sfxEnabled = true;
    public int nextScene;
    public Hashtable resourceCache = new Hashtable();
    public String[] resourceNames = new String[0];
    public Hashtable sheetCache = new Hashtable();
    public int redrawFlag;
    public LoadingTask loadingTask;
    public boolean bonusEnabled;
    public int score;

    public Mover menu;
    private Layer layer;
    private int enteredState;
    private boolean running;
    /**
     * Written by the loading thread and read by the tick and paint threads. While it is false,
     * nothing of the level is updated or painted.
     */
    private volatile boolean loaded;
    /**
     * keyStates holds one bit per game action while the key is held, and newPresses collects the
     * bits pressed since the last poll. softKey is 1 or 2 for a pending soft key, otherwise 0.
     */
    private int keyStates, newPresses, softKey;
    private boolean pointerDown, confirmTap, backTap;
    private Font[] fonts;
    private int[] fontColors;
    /**
     * poll refills and returns this one object every tick, so receivers must not keep it across
     * ticks.
     */
    private Event event = new Event();

    public GameCanvas(BBSStarter starter) {
        this.midlet = starter;
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
    }

    public abstract void update();

    public abstract void handleInput(Event event, int time);

    protected abstract void handleKeyAction(int keyCode);

    public abstract void loadLevel();

    public abstract String[] getFontNames();

    public abstract Mover createMenu();

    public abstract LoadingTask createLoadingScreen();

    public abstract Layer createLayer();

    /** Paints a level in states 5 to 9. */
    public abstract void paintLevel(Graphics g);

    public abstract void paintLayer(Graphics g, int layer);

    public abstract void paintEntitiesAt(Graphics g, int cellX, int cellY);

    public final void start() {
        if (!running) {
            running = true;
            // enteredState starts at 0, so the first tick enters state 1 and builds the menu.
            state = 1;
            new ActionThread(this, ActionThread.ACTION_SOUND);
            new ActionThread(this, ActionThread.ACTION_STEP);
        }
    }

    public final void pause() {
        if (state == 5)
            state = 6;
        // Music stops in every state, not only while playing.
        MidiSound.stop("music");
    }

    /** Host resume: a paused level stays paused; elsewhere the music comes back. */
    public final void resume() {
        if (musicEnabled && state != 6)
            touchSound("music");
    }

    public final void resumeLevel() {
        if (state == 6)
            state = 5;
        // Leaving the pause first lets resume restart the music.
        resume();
    }

    public final void goBack() {
        // State 10 ends the performStep loop after its current tick.
        state = 10;
        MidiSound.releaseAll();
        midlet.quitApp();
    }

    /** Switches the state; the loop runs the new state's entry before the next tick. */
    public final void changeScreen(int newState) {
        state = newState;
    }

    public void reset() {
        if (camera != null)
            camera.release();
        camera = null;
    }

    /** Forgets the level and the cached images and sheets. */
    public final void release() {
        reset();
        resourceCache.clear();
        sheetCache.clear();
    }

    public final void addScore(int points) {
        score += points;
    }

    /** Loads the level on its own thread (ACTION_INIT), so the loading screen keeps moving. */
    public final void initialize() {
        loadLevel();
        loaded = true;
    }

    /** The game loop (ACTION_STEP): one tick every 30 ms until the game quits. */
    public final void performStep() {
        while (state != 10) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            try {
                // Sleeps for the rest of the 30 ms, and at least 1 ms. A 12 ms tick sleeps 18 ms
                // and a 40 ms tick sleeps 1 ms, while game time still advances by 30 per tick.
                Thread.sleep(Math.max(1, 30 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Runs on the tick thread when a state is first seen. Entering 3 clears loaded before the
     * loading thread starts, so no press can end loading before the new level is in.
     */
    private void enter(int newState) {
        enteredState = newState;
        if (newState == 1) {
            menu = createMenu();
            menu.onEnter(this);
        } else if (newState == 2) {
            layer = createLayer();
        } else if (newState == 3) {
            loaded = false;
            loadingTask = createLoadingScreen();
            new ActionThread(this, ActionThread.ACTION_INIT);
        }
    }

    final void tick() {
        int current = state;
        if (current != enteredState)
            enter(current);
        Event e = poll();
        // Soft keys go to handleKeyAction once per tick, after the snapshot, whatever the state.
        if (softKey != 0) {
            handleKeyAction(softKey);
            softKey = 0;
        }
        switch (current) {
        case 1:
            // The menu reacts only on a tick with a new press, but it keeps stepping every tick.
            if (e.justPressed)
                menu.handleInput(this, e);
            menu.step(this, (int) time);
            break;
        case 2:
            layer.handleInput(this, e);
            layer.update(this);
            break;
        case 3:
        case 4:
            loadingTask.setScroll((int) time);
            if (loaded && e.justPressed)
                loadingTask.handleEvent(this, e);
        }
        // The press that ends loading starts play in the same tick, so a level is updated
        // before it is first painted.
        if (state >= 5 && state <= 9 && loaded) {
            handleInput(e, (int) time);
            // Checked again because handleInput may change the state.
            if (state >= 5 && state <= 9) {
                update();
                ((LevelScene) this).updateEntities((int) time);
            }
        }
        // Game time advances by a fixed 30, whatever the real delay.
        time += 30;
    }

    /** Takes one input snapshot: held flags, and the one-shot presses since the last tick. */
    private synchronized Event poll() {
        Event e = event;
        // A key pressed and released between two ticks is gone from keyStates but still in
        // newPresses, so it reads as held for one tick.
        int held = keyStates | newPresses;
        e.up = (held & (1 << UP)) != 0;
        e.down = (held & (1 << DOWN)) != 0;
        e.left = (held & (1 << LEFT)) != 0;
        e.right = (held & (1 << RIGHT)) != 0;
        e.tapped = pointerDown || (held & (1 << FIRE)) != 0;
        e.fire = e.tapped;
        e.pressed = held != 0 || pointerDown;
        e.justPressed = newPresses != 0;
        e.confirm = confirmTap;
        e.back = backTap;
        newPresses = 0;
        confirmTap = backTap = false;
        return e;
    }

    public final synchronized int getKeyStates() {
        return keyStates;
    }

    protected final synchronized void keyPressed(int keyCode) {
        // Codes -6 and -7 become softKey 1 and 2 and set no game action bit. A second one before
        // the next tick replaces the first.
        if (keyCode == -6 || keyCode == -7) {
            softKey = keyCode == -6 ? 1 : 2;
            return;
        }
        // A key without a game action maps to 0 and sets bit 0, which counts for pressed and
        // justPressed but for no direction.
        int bit = 1 << keyAction(keyCode);
        keyStates |= bit;
        newPresses |= bit;
    }

    protected final synchronized void keyReleased(int keyCode) {
        if (keyCode != -6 && keyCode != -7)
            keyStates &= ~(1 << keyAction(keyCode));
    }

    private int keyAction(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** A tap on the pause icon (bottom left) or the back icon (bottom right) acts as a soft key. */
    protected final synchronized void pointerPressed(int x, int y) {
        // Uses a bottom band 30 px high. On a 240 by 320 screen, a tap at (20, 300) while playing
        // or paused sets confirm, a tap at (220, 300) sets back, and any other tap acts as fire.
        if (y > screenHeight - 30 && x < 40 && (state == 5 || state == 6))
            confirmTap = true;
        else if (y > screenHeight - 30 && x > screenWidth - 40 && (state == 5 || state == 6))
            backTap = true;
        else {
            pointerDown = true;
            newPresses |= 1 << FIRE;
        }
    }

    protected final synchronized void pointerReleased(int x, int y) {
        pointerDown = false;
    }

    protected void sizeChanged(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        if (camera != null)
            camera.resize(this);
    }

    protected final void paint(Graphics g) {
        switch (state) {
        case 1:
            if (menu != null)
                menu.paint(this, g);
            break;
        case 2:
            if (layer != null)
                layer.paint(this, g);
            break;
        case 3:
        case 4:
            if (loadingTask != null)
                loadingTask.drawScreen(this, g, level);
            break;
        default:
            // Nothing of a level is painted until loading has finished.
            if (state >= 5 && state <= 9 && loaded)
                paintLevel(g);
        }
    }

    /**
     * Draws text or characters (a '\0' is skipped) in one of the fonts of getFontNames(): a system
     * font whose size and colour come from the font's name, "badaboombb" + size + "s" + colour.
     */
    public final void drawText(Graphics g, int x, int y, String text, char[] chars, int font, int anchor) {
        if (fonts == null) {
            String[] names = getFontNames();
            fonts = new Font[names.length];
            fontColors = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                // Skips a fixed 10-character prefix. For example, a suffix of 24sred gives size
                // 24, so the large system font, and colour 0xff0000; an unknown colour gives
                // black.
                String spec = names[i].substring(10);
                int size = Integer.parseInt(spec.substring(0, spec.indexOf('s')));
                String colour = spec.substring(spec.indexOf('s') + 1);
                fonts[i] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size >= 20 ? Font.SIZE_LARGE : Font.SIZE_SMALL);
                fontColors[i] = colour.equals("red") ? 0xff0000 : colour.equals("white") ? 0xffffff : 0x000000;
            }
        }
        StringBuffer s = new StringBuffer();
        if (text != null)
            s.append(text);
        if (chars != null)
            for (int i = 0; i < chars.length; i++)
                if (chars[i] != '\0')
                    s.append(chars[i]);
        Font f = fonts[font];
        String str = s.toString();
        // Applies the anchors by hand using the font's measures, then draws the string from its
        // top-left corner.
        if ((anchor & Graphics.HCENTER) != 0)
            x -= f.stringWidth(str) / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= f.stringWidth(str);
        if ((anchor & Graphics.VCENTER) != 0)
            y -= f.getHeight() / 2;
        else if ((anchor & Graphics.BOTTOM) != 0)
            y -= f.getHeight();
        g.setFont(f);
        g.setColor(fontColors[font]);
        g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final Image loadImage(String path) {
        // Each path is loaded once and then served from the cache. Its name is appended to
        // resourceNames, which grows by one entry per new image.
        Image image = (Image) resourceCache.get(path);
        if (image == null) {
            image = ImageLoader.loadImage(path, true);
            resourceCache.put(path, image);
            String[] names = new String[resourceNames.length + 1];
            System.arraycopy(resourceNames, 0, names, 0, resourceNames.length);
            names[resourceNames.length] = path;
            resourceNames = names;
        }
        return image;
    }

    public final void touchSound(String name) {
        MidiSound.touch(this, name);
    }

    public final void playSound(String name) {
        MidiSound.play(this, name, false);
    }
}
