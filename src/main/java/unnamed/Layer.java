/*
 * Abstract screen layer that sets the canvas state to 2 when built; subclasses supply painting,
 * per-tick updating and input handling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Layer {
    public Layer(GameCanvas canvas) {
    	canvas.state = 2;
    }

    public abstract void paint(GameCanvas canvas, Graphics g);

    public abstract void update(GameCanvas canvas);
    
    public abstract void handleInput(GameCanvas canvas, Event e);
}
