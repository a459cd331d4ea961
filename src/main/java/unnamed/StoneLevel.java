/*
 * Delegates to BoneStage.create, adding 8, "stone" and 0 to the position, group and spawns.
 */
package unnamed;

/**
 * The stone blocks, type ids 0 to 7: BoneStage's blocks, drawn from sprites/stone_N.png.
 */
public final class StoneLevel {

	public static Actor2 create(GameCanvas canvas, int x, int y, int reserved, int group, int[][] spawns) {
		return BoneStage.create(canvas, x, y, group, spawns, 8, "stone", 0);
	}
}
