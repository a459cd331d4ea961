/*
 * Paints a black screen with one centred name per 25-pixel row, starting at y 20. It switches to
 * screen 1 when a key is just pressed or when at most one name exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen listing the names of getSkinNames(). A list of one entry, or a press, hands over to the
 * menu.
 */
public abstract class ListCanvas extends Layer {

    public ListCanvas(GameCanvas canvas) {
        super(canvas);
    }

    protected abstract String[] getSkinNames();

    public void paint(GameCanvas canvas, Graphics g) {
        String[] names = getSkinNames();
        g.setColor(0);
        g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
        for (int i = 0; i < names.length; i++) {
            canvas.drawText(g, canvas.screenWidth / 2, 20 + i * 25, names[i], null, 2, 1);
        }
    }

    public void update(GameCanvas canvas) {
        // getSkinNames is asked again on every call, so an empty list also leaves at once.
        if (getSkinNames().length <= 1)
            canvas.changeScreen(1);
    }

    public void handleInput(GameCanvas canvas, Event e) {
        if (e.justPressed)
            canvas.changeScreen(1);
    }
}
