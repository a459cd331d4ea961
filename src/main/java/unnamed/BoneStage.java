package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.CavemenGame;

/**
 * Drives a fixed set of blocks from spawns. Each row is read as x, y, active flag (1 is drawn,
 * 0 is removed), direction, and frame id. The frame id starts at frameIndexBase, so ids 8 to 15
 * map to slots 0 to 7. StoneLevel's stone blocks are the same with ids 0 to 7.
 */
public final class BoneStage extends Actor2 {

	private int[][] spawns;
	
	private PolygonBody bodyLong = PolygonBody.createRect(8, 42);
	private PolygonBody bodyMid = PolygonBody.createRect(8, 32);
	private PolygonBody bodyShort = PolygonBody.createRect(8, 20);
	/**
	 * The Alt shapes are the same objects as their partners, so slots 0/5, 1/4 and 2/3 of
	 * shapes share one body each.
	 */
	private PolygonBody bodyShortAlt = bodyShort;
	private PolygonBody bodyMidAlt = bodyMid;
	private PolygonBody bodyLongAlt = bodyLong;
	private PolygonBody bodySquare = PolygonBody.createRect(18, 18);
	private PolygonBody bodyTriangle = PolygonBody.createRegular(12, 3);
	private Actor[] blocks;
	
	private static int frameColumns = 6;
	
	private Image image1;
	private Image image2;
	private Image image3;
	private Image image4;
	private Image image5;
	private Image image6;
	private Image image7;
	private Image image8;
	
	private PolygonBody[] shapes;
	private Image[] images;
	
	private int frameIndexBase;

	private Actor2 enemyWave = null;
	/**
	 * state starts as "go" so that the first update spawns every block exactly once.
	 */
	private BoneStage(Sprite[] sprites, int typeId, int group, int[][] spawns, String kind, int frameIndexBase) {
		super(sprites, typeId, group);
		this.frameIndexBase = frameIndexBase;
		
		layer = 2;
		
		// A single-frame animation on the blank sprite. The advance with zero time sets its first
		// frame before any update runs.
		this.sprites[0].addFrame(new int[] { 0 }, 150 * 2, true);
		this.sprites[0].advance(1, 0, 0, false);
		
		this.spawns = spawns;
		this.state = "go";
		
		blocks = new Actor[this.spawns.length];
		
		shapes = new PolygonBody[8];
		images = new Image[8];
		this.image1 = ImageLoader.loadImage("sprites/" + kind + "_1.png", true);
		this.image2 = ImageLoader.loadImage("sprites/" + kind + "_2.png", true);
		this.image3 = ImageLoader.loadImage("sprites/" + kind + "_3.png", true);
		// Images 4 to 6 reuse 3, 2 and 1. This mirrors the shared bodies in shapes.
		this.image4 = this.image3;
		this.image5 = this.image2;
		this.image6 = this.image1;
		this.image7 = ImageLoader.loadImage("sprites/" + kind + "_7.png", true);
		this.image8 = ImageLoader.loadImage("sprites/" + kind + "_8.png", true);
		
		shapes[0] = bodyLongAlt;
		shapes[1] = bodyMid;
		shapes[2] = bodyShort;
		shapes[3] = bodyShortAlt;
		shapes[4] = bodyMidAlt;
		shapes[5] = bodyLongAlt;
		shapes[6] = bodySquare;
		shapes[7] = bodyTriangle;

		images[0] = image1;
		images[1] = image2;
		images[2] = image3;
		images[3] = image4;
		images[4] = image5;
		images[5] = image6;
		images[6] = image7;
		images[7] = image8;
	}

	public static Actor2 create(GameCanvas canvas, int x, int y, int reserved, int group, int[][] spawns) {
		return create(canvas, x, y, group, spawns, 10, "bone", 8);
	}

	/** Blocks of one material: its type id, its images sprites/kind_N.png and its first frame id. */
	static Actor2 create(GameCanvas canvas, int x, int y, int group, int[][] spawns, int typeId, String kind, int frameIndexBase) {
		Sprite[] sprites = {
			new Sprite(canvas, "sprites/blank.sif", 0, 0, 0, x, y, 0)
		};

		return new BoneStage(sprites, typeId, group, spawns, kind, frameIndexBase);
	}

	public final void handleInput(LevelScene scene, Event event, int time)
	{
	}

	/**
	 * Spawns the blocks on the first call, gives them gravity once they are hit, then scores hits
	 * against the enemies.
	 */
	public final void update(LevelScene scene, int time) {
		// Check the animation state of the sprite and update it:
		switch (sprites[0].animId) {
			case 1:
				if (sprites[0].advance(1, 0, time, true)) {
					loopsLeft--;
				}
		}
		
		// Every block is added to the arena without gravity. The loop below gives each one gravity
		// once its x velocity reaches 2.
		if (state.equals("go")) {
			for (int i = 0; i < spawns.length; i++) {

				sprites[0].x = spawns[i][0];
				sprites[0].y = spawns[i][1];
				sprites[0].attached = new Actor(sprites[0].x, sprites[0].y, shapes[spawns[i][4] - frameIndexBase], true);
				sprites[0].attached.setAngle(spawns[i][3]);
				blocks[i] = sprites[0].attached;
				((CavemenGame)scene).arena.add(blocks[i]);
				for(int j = 0; j < blocks.length; j++)
				{
					if(blocks[j] != null){ blocks[j].setGravity(false); }
				}
				
			}
			
			state = "free";
		}
		for(int i = 0; i < blocks.length; i++)
		{
			if(blocks[i] != null)
			{
				if(blocks[i].getVelocity().getX() >= 2)
				{
					blocks[i].setGravity(true);
				}
			}
		}
		// Looked up once and cached. The entity with typeId 13 must exist and must be an
		// EnemyWave, or the casts below fail.
		if(enemyWave == null)
		{
			for(int k = 0; k < scene.entities.length; k++) {
				if(scene.entities[k].typeId == 13) { enemyWave = scene.entities[k]; }
			}
		}
		for(int i = 0; i < spawns.length; i++)
		{
			for(int m = 0; m < ((EnemyWave)enemyWave).enemies.length; m++)
			{
				if(sprites[0].attached != null && ((EnemyWave)enemyWave).sprites[0].attached != null)
				{
					if(spawns[i][2] == 1 && blocks[i].getVelocity().getX() > 2 && blocks[i].getVelocity().getY() > 2)
					{
						if(Collision.intersect(((EnemyWave)enemyWave).enemies[m], blocks[i]) != null)
						{
							if(((EnemyWave)enemyWave).enemies[m].getContacts()[0] != null)
							{
								// Contact impulse is read in whole units. An impulse of 0 is ignored.
								// Impulses in [35,45) add 3 to spawnData[m][4], [25,35) add 2, and
								// [15,25) add 1, all capped at 3. For example, 1 plus a hit of
								// impulse 30 gives 3. A hit while the value is already 3, or any
								// hit at 45 or above, clears the enemy's active flag, turns off its
								// gravity and removes it.
								if(FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[m].getContacts()[0].getImpulse()) != 0) {
									if(FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[m].getContacts()[0].getImpulse()) < 45)
									{
										if(FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[m].getContacts()[0].getImpulse()) < 45 
												&& FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[m].getContacts()[0].getImpulse()) >= 35) 
										{
											if(((EnemyWave)enemyWave).spawnData[m][4] < 3) { ((EnemyWave)enemyWave).spawnData[m][4] += 3; if(((EnemyWave)enemyWave).spawnData[m][4] >= 3) { ((EnemyWave)enemyWave).spawnData[m][4] = 3; } }
											else
											{
												((EnemyWave)enemyWave).spawnData[m][2] = 0;
												((EnemyWave)enemyWave).enemies[m].setGravity(false);
												((CavemenGame)scene).arena.remove(((EnemyWave)enemyWave).enemies[m]);
											}
										}
										else if(FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[m].getContacts()[0].getImpulse()) < 35 
												&& FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[m].getContacts()[0].getImpulse()) >= 25)
										{
											if(((EnemyWave)enemyWave).spawnData[m][4] < 3) { ((EnemyWave)enemyWave).spawnData[m][4] += 2; if(((EnemyWave)enemyWave).spawnData[m][4] >= 3) { ((EnemyWave)enemyWave).spawnData[m][4] = 3; } }
											else
											{
												((EnemyWave)enemyWave).spawnData[m][2] = 0;
												((EnemyWave)enemyWave).enemies[m].setGravity(false);
												((CavemenGame)scene).arena.remove(((EnemyWave)enemyWave).enemies[m]);
											}
										}
										else if(FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[m].getContacts()[0].getImpulse()) < 25 
												&& FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[m].getContacts()[0].getImpulse()) >= 15) 
										{
											if(((EnemyWave)enemyWave).spawnData[m][4] < 3) { ((EnemyWave)enemyWave).spawnData[m][4]++; if(((EnemyWave)enemyWave).spawnData[m][4] >= 3) { ((EnemyWave)enemyWave).spawnData[m][4] = 3; } }
											else
											{
												((EnemyWave)enemyWave).spawnData[m][2] = 0;
												((EnemyWave)enemyWave).enemies[m].setGravity(false);
												((CavemenGame)scene).arena.remove(((EnemyWave)enemyWave).enemies[m]);
											}
										}
									}
									else
									{
										((EnemyWave)enemyWave).spawnData[m][2] = 0;
										((EnemyWave)enemyWave).enemies[m].setGravity(false);
										((CavemenGame)scene).arena.remove(((EnemyWave)enemyWave).enemies[m]);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A block is removed when actor types 3 to 8 touch it with their first sprite and the block's
	 * contact impulse is 30 or more. It is also removed when any actor's second sprite touches it
	 * and its impulse is above 7. Always returns 0.
	 */
	public final int checkCollisions(LevelScene scene, Actor2 hitBy, int value)
	{
		 for(int i = 0; i < spawns.length; i++)
		 {
			 if(hitBy.sprites[0].attached != null && blocks[i] != null && blocks[i].getContacts()[0] != null)
			 {
				 if (scene.collisionChecker.intersects(hitBy.sprites[0].attached, blocks[i], 1))
				 {
					 if(hitBy.typeId == 3)
					 {
						 if(blocks[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(blocks[i].getContacts()[0].getImpulse())>= 30)) {spawns[i][2] = 0; ((CavemenGame)scene).arena.remove(blocks[i]);} }
					 }
					 if(hitBy.typeId == 4)
					 {
						 if(blocks[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(blocks[i].getContacts()[0].getImpulse())>= 30)) {spawns[i][2] = 0; ((CavemenGame)scene).arena.remove(blocks[i]);} }
					 }
					 if(hitBy.typeId == 5)
					 {
						 if(blocks[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(blocks[i].getContacts()[0].getImpulse())>= 30)) {spawns[i][2] = 0; ((CavemenGame)scene).arena.remove(blocks[i]);} }
					 }
					 if(hitBy.typeId == 6)
					 {
						 if(blocks[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(blocks[i].getContacts()[0].getImpulse())>= 30)) {spawns[i][2] = 0; ((CavemenGame)scene).arena.remove(blocks[i]);} }
					 }
					 if(hitBy.typeId == 7)
					 {
						 if(blocks[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(blocks[i].getContacts()[0].getImpulse())>= 30)) {spawns[i][2] = 0; ((CavemenGame)scene).arena.remove(blocks[i]);} }
					 }
					 if(hitBy.typeId == 8)
					 {
						 if(blocks[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(blocks[i].getContacts()[0].getImpulse())>= 30)) {spawns[i][2] = 0; ((CavemenGame)scene).arena.remove(blocks[i]);} }
					 }
				 }
				 if(hitBy.sprites.length == 2)
				 {if(scene.collisionChecker.intersects(hitBy.sprites[1].attached, blocks[i], 1))
				 {
				 if(blocks[i].getContacts()[0] != null)
				 {
					 if(FixedPointSine.fromFixed(blocks[i].getContacts()[0].getImpulse()) > 7)
					 {spawns[i][2] = 0; ((CavemenGame)scene).arena.remove(blocks[i]);}
				 }
				 }}
			 }
		 }
		return 0;
	}

	/**
	 * Draws only for sprite index 0 and returns true there, so other indexes get false.
	 */
	public final boolean paint(GameCanvas canvas, Graphics g, int index)
	{
		if (index == 0) {
			// Draw each active block
				for (int i = 0; i < spawns.length; i++) {
					if (spawns[i][2] == 1)
					{
						sprites[0].x = blocks[i].getPosition().getX();
						sprites[0].y = blocks[i].getPosition().getY();
							// Exact angles of 0/359 and 89/90 degrees skip the quadrant math and
							// draw the first cell, either unrotated or as a 90-degree turn.
							if(FixedPointSine.toDegrees(blocks[i].getAngle()) != 359 && FixedPointSine.toDegrees(blocks[i].getAngle()) != 0 && 
									FixedPointSine.toDegrees(blocks[i].getAngle()) != 89 && FixedPointSine.toDegrees(blocks[i].getAngle()) != 90)
							{
								int transform = 0;

								int angleInRadians = blocks[i].getAngle();

								// Pick the rotation quadrant and the frame within it
								angleInRadians += 52707178/(4 * frameColumns);

								// 105414356 is 2 × 52707178, and 26353589 is a quarter of it, so
								// the quotient below picks the quadrant.
								if (angleInRadians > 105414356) angleInRadians -= 105414356;

								int quarter = angleInRadians/26353589;

								int frame = (angleInRadians - quarter*26353589)/(52707178/(2*frameColumns));

								Image image = null;

								int x = 0;
								int y = 0;
								image = images[spawns[i][4] - frameIndexBase];
								x = sprites[0].x - canvas.camera.scrollX;
								y = sprites[0].y - canvas.camera.scrollY;
								// 5, 3 and 6 are the MIDP Sprite transforms TRANS_ROT90,
								// TRANS_ROT180 and TRANS_ROT270. Quadrant 0 draws untransformed.
								switch(quarter){
									case 1:
										transform = 5;
										break;
									case 2:
										transform = 3;
										break;
									case 3:
										transform = 6;
										break;
									default:
										break;
								}
								// The source x steps by the image height while the cell width is
								// width / 6, so each sheet must hold six square cells side by
								// side.
								g.drawRegion(image, frame * image.getHeight(), 0,
										image.getWidth() / frameColumns, image.getHeight(), transform, x, y, Graphics.HCENTER | Graphics.VCENTER);
							}
							else
							{
								if(FixedPointSine.toDegrees(blocks[i].getAngle()) == 359 || FixedPointSine.toDegrees(blocks[i].getAngle()) == 0) {
									g.drawRegion(images[spawns[i][4] - frameIndexBase], 0, 0,
											images[spawns[i][4] - frameIndexBase].getWidth() / frameColumns, images[spawns[i][4] - frameIndexBase].getHeight(),
											0, sprites[0].x - canvas.camera.scrollX, sprites[0].y - canvas.camera.scrollY, Graphics.HCENTER | Graphics.VCENTER);
								}
								if(FixedPointSine.toDegrees(blocks[i].getAngle()) == 89 || FixedPointSine.toDegrees(blocks[i].getAngle()) == 90) {
									g.drawRegion(images[spawns[i][4] - frameIndexBase], 0, 0,
											images[spawns[i][4] - frameIndexBase].getWidth() / frameColumns, images[spawns[i][4] - frameIndexBase].getHeight(),
											5, sprites[0].x - canvas.camera.scrollX, sprites[0].y - canvas.camera.scrollY, Graphics.HCENTER | Graphics.VCENTER);
								}
							}
					}
				}
			return true;
		}
		return false;
	}
}
