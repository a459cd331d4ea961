/*
 * Carries the input state that GameCanvas.poll fills each tick and passes to the menu, the layer
 * screen and the level.
 */
package unnamed;

/**
 * One input snapshot, taken by the canvas once a tick. The direction keys, fire, pressed and tapped
 * are held flags; justPressed, confirm and back are set only on the tick of a new press.
 */
public final class Event {
    public boolean up, down, left, right, fire, select;
    public boolean justPressed, pressed, tapped, confirm, back;
}
