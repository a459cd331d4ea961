/*
 * Base of a level's game objects. A subclass supplies input handling, the per-tick update and its
 * collision reply, while the level reads the public flags and paints through paint and the sprite
 * array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A game object of a level: its sprites, its draw layer and the flags its level reads.
 */
public abstract class Actor2 {

    public Sprite[] sprites;
    /** Only layer 2 is painted by the level. */
    public int layer;
    /** "free", "moved" once launched, "delete"; stages start at "go". */
    public String state = "free";
    public int loopsLeft;
    public boolean active = false;
    public boolean finished = false;
    public boolean stuck = false;
    public boolean consumed = false;
    public int typeId;
    /** The loader's order; dispatchToEntities skips the source's group. */
    public int group;

    public Actor2(Sprite[] sprites, int typeId, int group) {
        this.sprites = sprites;
        this.typeId = typeId;
        this.group = group;
    }

    public abstract void handleInput(LevelScene scene, Event event, int time);

    public abstract void update(LevelScene scene, int time);

    public abstract int checkCollisions(LevelScene scene, Actor2 source, int value);

    /**
     * index selects the sprite to draw, and the result is whatever that sprite's draw returns.
     */
    public boolean paint(GameCanvas canvas, Graphics g, int index) {
        return sprites[index].draw(canvas, g);
    }

    /**
     * Draws ARGB pixels (scan length = width) blended and clipped to the screen, as a phone's
     * drawRGB does; the host's drawRGB blends nothing and throws off the screen's edges.
     */
    public static void drawRGB(Graphics g, int[] rgb, int x, int y, int width, int height) {
        // Builds a new image from the pixels on every call, with alpha processing on, and draws it
        // anchored at its top-left corner.
        g.drawImage(Image.createRGBImage(rgb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** True on the ticks whose game time is a multiple of period. */
    public final boolean isDue(int time, int period) {
        // If game time advances by 30 per tick, a period of 90 is due every third tick.
        return time % period == 0;
    }
}
