/*
 * A mutable pair of integer x and y coordinates with public fields.
 */
package game;

public final class PointF {
    public int x, y;

    public PointF(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
