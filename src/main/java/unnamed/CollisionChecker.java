/*
 * Abstract hooks that a level uses to build objects from their string fields and to answer tile,
 * sprite overlap and body intersection tests, each given an order value.
 */
package unnamed;

/**
 * Builds the objects of a level and answers the tile and overlap tests of the entities.
 */
public abstract class CollisionChecker {

    public CollisionChecker() {
    }

    public abstract void loadObject(LevelScene scene, String[] object, int order);

    public abstract int groundTileAt(Sprite sprite, TileMap map, int order);

    public abstract boolean overlaps(Sprite one, Sprite two, int order);

    public abstract boolean intersects(Actor one, Actor two, int order);
}
