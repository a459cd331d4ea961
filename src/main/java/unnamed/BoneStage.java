package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.CavemenGame;

/**
 * Drives a fixed set of bones from spawnTable. Each row is read as x, y, active flag (1 is drawn,
 * 0 is removed), direction, and frame id. The frame id starts at frameIndexBase, so ids 8 to 15
 * map to slots 0 to 7. StoneLevel's stone blocks are the same with ids 0 to 7.
 */
public final class BoneStage extends Actor2 {

	private int[][] spawnTable;
	
	private PolygonBody frameRunLong = PolygonBody.createRect(8, 42);
	private PolygonBody frameRunMid = PolygonBody.createRect(8, 32);
	private PolygonBody frameRunShort = PolygonBody.createRect(8, 20);
	/**
	 * The Alt shapes are the same objects as their partners, so slots 0/5, 1/4 and 2/3 of
	 * frameTable share one body each.
	 */
	private PolygonBody frameRunShortAlt = frameRunShort;
	private PolygonBody frameRunMidAlt = frameRunMid;
	private PolygonBody frameRunLongAlt = frameRunLong;
	private PolygonBody frameTall = PolygonBody.createRect(18, 18);
	private PolygonBody frameWide = PolygonBody.createRegular(12, 3);
	private Actor[] bones;
	
	private static int frameColumns = 6;
	
	private Image boneImage1;
	private Image boneImage2;
	private Image boneImage3;
	private Image boneImage4;
	private Image boneImage5;
	private Image boneImage6;
	private Image boneImage7;
	private Image boneImage8;
	
	private PolygonBody[] frameTable;
	private Image[] boneImages;
	
	private int frameIndexBase;

	private Actor2 playerActor = null;
	/**
	 * state starts as "go" so that the first update spawns every bone exactly once.
	 */
	private BoneStage(Sprite[] sprites, int offsetX, int offsetY, int[][] spawnTable, String kind, int frameIndexBase) {
		super(sprites, offsetX, offsetY);
		this.frameIndexBase = frameIndexBase;
		
		layer = 2;
		
		// A single-frame animation on the blank sprite. The advance with zero time sets its first
		// frame before any update runs.
		this.sprites[0].addFrame(new int[] { 0 }, 150 * 2, true);
		this.sprites[0].advance(1, 0, 0, false);
		
		this.spawnTable = spawnTable;
		this.state = "go";
		
		bones = new Actor[this.spawnTable.length];
		
		frameTable = new PolygonBody[8];
		boneImages = new Image[8];
		this.boneImage1 = ImageLoader.loadImage("sprites/" + kind + "_1.png", true);
		this.boneImage2 = ImageLoader.loadImage("sprites/" + kind + "_2.png", true);
		this.boneImage3 = ImageLoader.loadImage("sprites/" + kind + "_3.png", true);
		// Images 4 to 6 reuse 3, 2 and 1. This mirrors the shared bodies in frameTable.
		this.boneImage4 = this.boneImage3;
		this.boneImage5 = this.boneImage2;
		this.boneImage6 = this.boneImage1;
		this.boneImage7 = ImageLoader.loadImage("sprites/" + kind + "_7.png", true);
		this.boneImage8 = ImageLoader.loadImage("sprites/" + kind + "_8.png", true);
		
		frameTable[0] = frameRunLongAlt;
		frameTable[1] = frameRunMid;
		frameTable[2] = frameRunShort;
		frameTable[3] = frameRunShortAlt;
		frameTable[4] = frameRunMidAlt;
		frameTable[5] = frameRunLongAlt;
		frameTable[6] = frameTall;
		frameTable[7] = frameWide;

		boneImages[0] = boneImage1;
		boneImages[1] = boneImage2;
		boneImages[2] = boneImage3;
		boneImages[3] = boneImage4;
		boneImages[4] = boneImage5;
		boneImages[5] = boneImage6;
		boneImages[6] = boneImage7;
		boneImages[7] = boneImage8;
	}

	public static Actor2 create(GameCanvas viewport, int offsetX, int offsetY, int zIndex, int collisionRange, int[][] spawnTable) {
		return create(viewport, offsetX, offsetY, collisionRange, spawnTable, 10, "bone", 8);
	}

	/** Blocks of one material: its type id, its images sprites/kind_N.png and its first frame id. */
	static Actor2 create(GameCanvas viewport, int offsetX, int offsetY, int collisionRange, int[][] spawnTable, int typeId, String kind, int frameIndexBase) {
		Sprite[] sprites = {
			new Sprite(viewport, "sprites/blank.sif", 0, 0, 0, offsetX, offsetY, 0)
		};

		return new BoneStage(sprites, typeId, collisionRange, spawnTable, kind, frameIndexBase);
	}

	public final void handleInput(LevelScene scene, Event invocationEvent, int deltaT)
	{
	}

	/**
	 * Spawns the bones on the first call, gives them gravity once they are hit, then scores hits
	 * against the enemies.
	 */
	public final void update(LevelScene scene, int deltaT) {
		Sprite sprite = sprites[0];
		
		// Check the animation state of the sprite and update it:
		switch (sprite.animId) {
			case 1:
				if (sprite.advance(1, 0, deltaT, true)) {
					loopsLeft--;
				}
		}
		
		// Every bone is added to the arena without gravity. The loop below gives each one gravity
		// once its x velocity reaches 2.
		if (state.equals("go")) {
			for (int i = 0; i < spawnTable.length; i++) {

				sprites[0].x = spawnTable[i][0];
				sprites[0].y = spawnTable[i][1];
				sprites[0].attached = new Actor(sprites[0].x, sprites[0].y, frameTable[spawnTable[i][4] - frameIndexBase], true);
				sprites[0].attached.setAngle(spawnTable[i][3]);
				bones[i] = sprites[0].attached;
				((CavemenGame)scene).arena.add(bones[i]);
				for(int j = 0; j < bones.length; j++)
				{
					if(bones[j] != null){ bones[j].setEnabled(false); }
				}
				
			}
			
			state = "free";
		}
		for(int i = 0; i < bones.length; i++)
		{
			if(bones[i] != null)
			{
				if(bones[i].getVelocity().getX() >= 2)
				{
					bones[i].setEnabled(true);
				}
			}
		}
		// Looked up once and cached. The entity with typeId 13 must exist and must be an
		// EnemyWave, or the casts below fail.
		if(playerActor == null)
		{
			for(int k = 0; k < scene.entities.length; k++) {
				if(scene.entities[k].typeId == 13) { playerActor = scene.entities[k]; }
			}
		}
		for(int i = 0; i < spawnTable.length; i++)
		{
			for(int m = 0; m < ((EnemyWave)playerActor).enemies.length; m++)
			{
				if(sprites[0].attached != null && ((EnemyWave)playerActor).sprites[0].attached != null)
				{
					if(spawnTable[i][2] == 1 && bones[i].getVelocity().getX() > 2 && bones[i].getVelocity().getY() > 2)
					{
						if(Collision.intersect(((EnemyWave)playerActor).enemies[m], bones[i]) != null)
						{
							if(((EnemyWave)playerActor).enemies[m].getContacts()[0] != null)
							{
								// Contact impulse is read in whole units. An impulse of 0 is ignored.
								// Impulses in [35,45) add 3 to spawnData[m][4], [25,35) add 2, and
								// [15,25) add 1, all capped at 3. For example, 1 plus a hit of
								// impulse 30 gives 3. A hit while the value is already 3, or any
								// hit at 45 or above, clears the enemy's active flag, turns off its
								// gravity and removes it.
								if(FixedPointSine.fromFixed(((EnemyWave)playerActor).enemies[m].getContacts()[0].getImpulse()) != 0) {
									if(FixedPointSine.fromFixed(((EnemyWave)playerActor).enemies[m].getContacts()[0].getImpulse()) < 45)
									{
										if(FixedPointSine.fromFixed(((EnemyWave)playerActor).enemies[m].getContacts()[0].getImpulse()) < 45 
												&& FixedPointSine.fromFixed(((EnemyWave)playerActor).enemies[m].getContacts()[0].getImpulse()) >= 35) 
										{
											if(((EnemyWave)playerActor).spawnData[m][4] < 3) { ((EnemyWave)playerActor).spawnData[m][4] += 3; if(((EnemyWave)playerActor).spawnData[m][4] >= 3) { ((EnemyWave)playerActor).spawnData[m][4] = 3; } }
											else
											{
												((EnemyWave)playerActor).spawnData[m][2] = 0;
												((EnemyWave)playerActor).enemies[m].setEnabled(false);
												((CavemenGame)scene).arena.remove(((EnemyWave)playerActor).enemies[m]);
											}
										}
										else if(FixedPointSine.fromFixed(((EnemyWave)playerActor).enemies[m].getContacts()[0].getImpulse()) < 35 
												&& FixedPointSine.fromFixed(((EnemyWave)playerActor).enemies[m].getContacts()[0].getImpulse()) >= 25)
										{
											if(((EnemyWave)playerActor).spawnData[m][4] < 3) { ((EnemyWave)playerActor).spawnData[m][4] += 2; if(((EnemyWave)playerActor).spawnData[m][4] >= 3) { ((EnemyWave)playerActor).spawnData[m][4] = 3; } }
											else
											{
												((EnemyWave)playerActor).spawnData[m][2] = 0;
												((EnemyWave)playerActor).enemies[m].setEnabled(false);
												((CavemenGame)scene).arena.remove(((EnemyWave)playerActor).enemies[m]);
											}
										}
										else if(FixedPointSine.fromFixed(((EnemyWave)playerActor).enemies[m].getContacts()[0].getImpulse()) < 25 
												&& FixedPointSine.fromFixed(((EnemyWave)playerActor).enemies[m].getContacts()[0].getImpulse()) >= 15) 
										{
											if(((EnemyWave)playerActor).spawnData[m][4] < 3) { ((EnemyWave)playerActor).spawnData[m][4]++; if(((EnemyWave)playerActor).spawnData[m][4] >= 3) { ((EnemyWave)playerActor).spawnData[m][4] = 3; } }
											else
											{
												((EnemyWave)playerActor).spawnData[m][2] = 0;
												((EnemyWave)playerActor).enemies[m].setEnabled(false);
												((CavemenGame)scene).arena.remove(((EnemyWave)playerActor).enemies[m]);
											}
										}
									}
									else
									{
										((EnemyWave)playerActor).spawnData[m][2] = 0;
										((EnemyWave)playerActor).enemies[m].setEnabled(false);
										((CavemenGame)scene).arena.remove(((EnemyWave)playerActor).enemies[m]);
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
	 * A bone is removed when actor types 3 to 8 touch it with their first sprite and the bone's
	 * contact impulse is 30 or more. It is also removed when any actor's second sprite touches it
	 * and its impulse is above 7. Always returns 0.
	 */
	public final int checkCollisions(LevelScene scene, Actor2 actor, int deltaT)
	{
		 for(int i = 0; i < spawnTable.length; i++)
		 {
			 if(actor.sprites[0].attached != null && bones[i] != null && bones[i].getContacts()[0] != null)
			 {
				 if (scene.collisionChecker.isPairLinked(actor.sprites[0].attached, bones[i], 1))
				 {
					 if(actor.typeId == 3)
					 {
						 if(bones[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(bones[i].getContacts()[0].getImpulse())>= 30)) {spawnTable[i][2] = 0; ((CavemenGame)scene).arena.remove(bones[i]);} }
					 }
					 if(actor.typeId == 4)
					 {
						 if(bones[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(bones[i].getContacts()[0].getImpulse())>= 30)) {spawnTable[i][2] = 0; ((CavemenGame)scene).arena.remove(bones[i]);} }
					 }
					 if(actor.typeId == 5)
					 {
						 if(bones[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(bones[i].getContacts()[0].getImpulse())>= 30)) {spawnTable[i][2] = 0; ((CavemenGame)scene).arena.remove(bones[i]);} }
					 }
					 if(actor.typeId == 6)
					 {
						 if(bones[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(bones[i].getContacts()[0].getImpulse())>= 30)) {spawnTable[i][2] = 0; ((CavemenGame)scene).arena.remove(bones[i]);} }
					 }
					 if(actor.typeId == 7)
					 {
						 if(bones[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(bones[i].getContacts()[0].getImpulse())>= 30)) {spawnTable[i][2] = 0; ((CavemenGame)scene).arena.remove(bones[i]);} }
					 }
					 if(actor.typeId == 8)
					 {
						 if(bones[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(bones[i].getContacts()[0].getImpulse())>= 30)) {spawnTable[i][2] = 0; ((CavemenGame)scene).arena.remove(bones[i]);} }
					 }
				 }
				 if(actor.sprites.length == 2)
				 {if(scene.collisionChecker.isPairLinked(actor.sprites[1].attached, bones[i], 1))
				 {
				 if(bones[i].getContacts()[0] != null)
				 {
					 if(FixedPointSine.fromFixed(bones[i].getContacts()[0].getImpulse()) > 7)
					 {spawnTable[i][2] = 0; ((CavemenGame)scene).arena.remove(bones[i]);}
				 }
				 }}
			 }
		 }
		return 0;
	}

	/**
	 * Draws only on layer 0 and returns true there, so other layers get false.
	 */
	public final boolean paint(GameCanvas viewport, Graphics g, int layerId)
	{
		if (layerId == 0) {
			// Draw each active bone
				for (int i = 0; i < spawnTable.length; i++) {
					if (spawnTable[i][2] == 1)
					{
						sprites[0].x = bones[i].getPosition().getX();
						sprites[0].y = bones[i].getPosition().getY();
							// Exact angles of 0/359 and 89/90 degrees skip the quadrant math and
							// draw the first cell, either unrotated or as a 90-degree turn.
							if(FixedPointSine.toDegrees((long)bones[i].getAngle()) != 359 && FixedPointSine.toDegrees((long)bones[i].getAngle()) != 0 && 
									FixedPointSine.toDegrees((long)bones[i].getAngle()) != 89 && FixedPointSine.toDegrees((long)bones[i].getAngle()) != 90)
							{
								int transformation = 0;

								int angleInRadians = bones[i].getAngle();

								// Pick the rotation quadrant and the frame within it
								angleInRadians += 52707178/(4 * frameColumns);

								// 105414356 is 2 × 52707178, and 26353589 is a quarter of it, so
								// the quotient below picks the quadrant.
								if (angleInRadians > 105414356) angleInRadians -= 105414356;

								int angleQuadrant = angleInRadians/26353589;

								int angleInQuadrant = (angleInRadians - angleQuadrant*26353589)/(52707178/(2*frameColumns));

								Image boneSpriteSheet = null;

								int x = 0;
								int y = 0;
								boneSpriteSheet = boneImages[spawnTable[i][4] - frameIndexBase];
								x = sprites[0].x - viewport.camera.scrollX;
								y = sprites[0].y - viewport.camera.scrollY;
								// 5, 3 and 6 are the MIDP Sprite transforms TRANS_ROT90,
								// TRANS_ROT180 and TRANS_ROT270. Quadrant 0 draws untransformed.
								switch(angleQuadrant){
									case 1:
										transformation = 5;
										break;
									case 2:
										transformation = 3;
										break;
									case 3:
										transformation = 6;
										break;
									default:
										break;
								}
								// The source x steps by the image height while the cell width is
								// width / 6, so each sheet must hold six square cells side by
								// side.
								g.drawRegion(boneSpriteSheet, angleInQuadrant * boneSpriteSheet.getHeight(), 0,
										boneSpriteSheet.getWidth() / 6, boneSpriteSheet.getHeight(), transformation, x, y, Graphics.HCENTER | Graphics.VCENTER);
							}
							else
							{
								if(FixedPointSine.toDegrees((long)bones[i].getAngle()) == 359 || FixedPointSine.toDegrees((long)bones[i].getAngle()) == 0) {
									g.drawRegion(boneImages[spawnTable[i][4] - frameIndexBase], 0, 0,
											boneImages[spawnTable[i][4] - frameIndexBase].getWidth() / 6, boneImages[spawnTable[i][4] - frameIndexBase].getHeight(),
											0, sprites[0].x - viewport.camera.scrollX, sprites[0].y - viewport.camera.scrollY, Graphics.HCENTER | Graphics.VCENTER);
								}
								if(FixedPointSine.toDegrees((long)bones[i].getAngle()) == 89 || FixedPointSine.toDegrees((long)bones[i].getAngle()) == 90) {
									g.drawRegion(boneImages[spawnTable[i][4] - frameIndexBase], 0, 0,
											boneImages[spawnTable[i][4] - frameIndexBase].getWidth() / 6, boneImages[spawnTable[i][4] - frameIndexBase].getHeight(),
											5, sprites[0].x - viewport.camera.scrollX, sprites[0].y - viewport.camera.scrollY, Graphics.HCENTER | Graphics.VCENTER);
								}
							}
					}
				}
			return true;
		}
		return false;
	}
}
