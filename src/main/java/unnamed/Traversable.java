/*
 * Declares copy, reverse and a completion check; copy and reverse each return another Traversable.
 */
package unnamed;

public interface Traversable {
    public Traversable copy();
    public Traversable reverse();
    public boolean isDone();
}
