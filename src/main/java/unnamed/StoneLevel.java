package unnamed;

/**
 * The stone blocks, type ids 0 to 7: BoneStage's blocks, drawn from sprites/stone_N.png.
 */
public final class StoneLevel {

	public static Actor2 create(GameCanvas viewport, int offsetX, int offsetY, int zIndex, int collisionRange, int[][] spawnTable) {
		return BoneStage.create(viewport, offsetX, offsetY, collisionRange, spawnTable, 8, "stone", 0);
	}
}
