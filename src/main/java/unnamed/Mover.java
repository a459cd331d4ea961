/*
 * Subclasses supply the pages, drawing, stepping and input handling. The base keeps the 1-based
 * page and cursor that drawItems uses to pick the page and highlight a line, and finish moves the
 * canvas to its nextScene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A paged menu: items[screen - 1] is the list of the current page and cursor its 1-based entry.
 */
public abstract class Mover {
    public String[][] items;
    public int screen = 1;
    public int cursor = 1;

    public Mover(GameCanvas canvas) {
        // menuItems runs before subclass field initializers, so it must not depend on them.
        this.items = menuItems();
    }

    public abstract String[][] menuItems();

    public abstract void onSelect(GameCanvas canvas, int choice);

    public abstract void paint(GameCanvas canvas, Graphics g);

    public abstract void step(GameCanvas canvas, int time);

    public abstract void handleInput(GameCanvas canvas, Event input);

    public void onEnter(GameCanvas canvas) {
    }

    public void onExit(GameCanvas canvas) {
    }

    public void finish(GameCanvas canvas) {
        canvas.changeScreen(canvas.nextScene);
    }

    /** Draws the current page's items one per line, the cursor's line in the selected font. */
    public final void drawItems(GameCanvas canvas, Graphics g, int x, int y, int anchor, int lineStep, int font, int selectedFont, int extra) {
        // A screen of 0 would index -1 and throw. With a cursor of 2, the second line gets
        // selectedFont.
        String[] list = items[screen - 1];
        for (int i = 0; i < list.length; i++) {
            canvas.drawText(g, x, y + i * lineStep, list[i], null, i + 1 == cursor ? selectedFont : font, anchor);
        }
    }
}
