package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.CavemenGame;

/**
 * Drives a fixed set of stones from spawnTable. Each row is read as x, y, active flag (1 is drawn,
 * 0 is removed), direction, and frame id. The frame id starts at frameIndexBase, so ids 0 to 7
 * map to slots 0 to 7.
 */
public final class StoneLevel extends Actor2 {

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
	private Actor[] stones;
	
	private static int frameColumns = 6;
	
	private Image stoneImage1;
	private Image stoneImage2;
	private Image stoneImage3;
	private Image stoneImage4;
	private Image stoneImage5;
	private Image stoneImage6;
	private Image stoneImage7;
	private Image stoneImage8;
	
	private PolygonBody[] frameTable;
	private Image[] stoneImages;
	
	private static int frameIndexBase = 0;

	private Actor2 playerActor = null;
	/**
	 * state starts as "go" so that the first update spawns every stone exactly once.
	 */
	private StoneLevel(Sprite[] sprites, int offsetX, int offsetY, int[][] spawnTable) {
		super(sprites, offsetX, offsetY);
		
		layer = 2;
		
		// A single-frame animation on the blank sprite. The advance with zero time sets its first
		// frame before any update runs.
		this.sprites[0].addFrame(new int[] { 0 }, 150 * 2, true);
		this.sprites[0].advance(1, 0, 0, false);
		
		this.spawnTable = spawnTable;
		this.state = "go";
		
		stones = new Actor[this.spawnTable.length];
		
		frameTable = new PolygonBody[8];
		stoneImages = new Image[8];
		this.stoneImage1 = ImageLoader.loadImage("sprites/stone_1.png", true);
		this.stoneImage2 = ImageLoader.loadImage("sprites/stone_2.png", true);
		this.stoneImage3 = ImageLoader.loadImage("sprites/stone_3.png", true);
		// Images 4 to 6 reuse 3, 2 and 1. This mirrors the shared bodies in frameTable.
		this.stoneImage4 = this.stoneImage3;
		this.stoneImage5 = this.stoneImage2;
		this.stoneImage6 = this.stoneImage1;
		this.stoneImage7 = ImageLoader.loadImage("sprites/stone_7.png", true);
		this.stoneImage8 = ImageLoader.loadImage("sprites/stone_8.png", true);
		
		frameTable[0] = frameRunLongAlt;
		frameTable[1] = frameRunMid;
		frameTable[2] = frameRunShort;
		frameTable[3] = frameRunShortAlt;
		frameTable[4] = frameRunMidAlt;
		frameTable[5] = frameRunLongAlt;
		frameTable[6] = frameTall;
		frameTable[7] = frameWide;

		stoneImages[0] = stoneImage1;
		stoneImages[1] = stoneImage2;
		stoneImages[2] = stoneImage3;
		stoneImages[3] = stoneImage4;
		stoneImages[4] = stoneImage5;
		stoneImages[5] = stoneImage6;
		stoneImages[6] = stoneImage7;
		stoneImages[7] = stoneImage8;
	}

	public static Actor2 create(GameCanvas viewport, int offsetX, int offsetY, int zIndex, int collisionRange, int[][] spawnTable) {
		Sprite[] sprites = {
			new Sprite(viewport, "sprites/blank.sif", 0, 0, 0, offsetX, offsetY, 0)
		};

		return new StoneLevel(sprites, 8, collisionRange, spawnTable);
	}

	public final void handleInput(LevelScene scene, Event invocationEvent, int deltaT)
	{
	}

	/**
	 * Spawns the stones on the first call, gives them gravity once they are hit, then scores hits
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
		
		// Every stone is added to the arena without gravity. The loop below gives each one gravity
		// once its x velocity reaches 2.
		if (state.equals("go")) {
			for (int i = 0; i < spawnTable.length; i++) {

				sprites[0].x = spawnTable[i][0];
				sprites[0].y = spawnTable[i][1];
				sprites[0].attached = new Actor(sprites[0].x, sprites[0].y, frameTable[spawnTable[i][4] - frameIndexBase], true);
				sprites[0].attached.setAngle(spawnTable[i][3]);
				stones[i] = sprites[0].attached;
				((CavemenGame)scene).arena.add(stones[i]);
				for(int j = 0; j < stones.length; j++)
				{
					if(stones[j] != null){ stones[j].setEnabled(false); }
				}
				
			}
			
			state = "free";
		}
		for(int i = 0; i < stones.length; i++)
		{
			if(stones[i] != null)
			{
				if(stones[i].getVelocity().getX() >= 2)
				{
					stones[i].setEnabled(true);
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
					if(stones[i].getVelocity().getX() > 2 && stones[i].getVelocity().getY() > 2)
					{
						if(Collision.intersect(((EnemyWave)playerActor).enemies[m], stones[i]) != null)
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
	 * A stone is removed when actor types 3 to 8 touch it with their first sprite and the stone's
	 * contact impulse is 30 or more. It is also removed when any actor's second sprite touches it
	 * and its impulse is above 7. Always returns 0.
	 */
	public final int checkCollisions(LevelScene scene, Actor2 actor, int deltaT)
	{
		 for(int i = 0; i < spawnTable.length; i++)
		 {
			 if(actor.sprites[0].attached != null && stones[i] != null && stones[i].getContacts()[0] != null)
			 {
				 if (scene.collisionChecker.isPairLinked(actor.sprites[0].attached, stones[i], 1))
				 {
					 if(actor.typeId == 3)
					 {
						 if(stones[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(stones[i].getContacts()[0].getImpulse())>= 30)) {spawnTable[i][2] = 0; ((CavemenGame)scene).arena.remove(stones[i]);} }
					 }
					 if(actor.typeId == 4)
					 {
						 if(stones[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(stones[i].getContacts()[0].getImpulse())>= 30)) {spawnTable[i][2] = 0; ((CavemenGame)scene).arena.remove(stones[i]);} }
					 }
					 if(actor.typeId == 5)
					 {
						 if(stones[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(stones[i].getContacts()[0].getImpulse())>= 30)) {spawnTable[i][2] = 0; ((CavemenGame)scene).arena.remove(stones[i]);} }
					 }
					 if(actor.typeId == 6)
					 {
						 if(stones[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(stones[i].getContacts()[0].getImpulse())>= 30)) {spawnTable[i][2] = 0; ((CavemenGame)scene).arena.remove(stones[i]);} }
					 }
					 if(actor.typeId == 7)
					 {
						 if(stones[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(stones[i].getContacts()[0].getImpulse())>= 30)) {spawnTable[i][2] = 0; ((CavemenGame)scene).arena.remove(stones[i]);} }
					 }
					 if(actor.typeId == 8)
					 {
						 if(stones[i].getContacts()[0] != null)
						 { if((FixedPointSine.fromFixed(stones[i].getContacts()[0].getImpulse())>= 30)) {spawnTable[i][2] = 0; ((CavemenGame)scene).arena.remove(stones[i]);} }
					 }
				 }
				 if(actor.sprites.length == 2)
				 {if(scene.collisionChecker.isPairLinked(actor.sprites[1].attached, stones[i], 1))
				 {
				 if(stones[i].getContacts()[0] != null)
				 {
					 if(FixedPointSine.fromFixed(stones[i].getContacts()[0].getImpulse()) > 7)
					 {spawnTable[i][2] = 0; ((CavemenGame)scene).arena.remove(stones[i]);}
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
			// Draw each active stone
				for (int i = 0; i < spawnTable.length; i++) {
					if (spawnTable[i][2] == 1)
					{
						sprites[0].x = stones[i].getPosition().getX();
						sprites[0].y = stones[i].getPosition().getY();
							// Exact angles of 0/359 and 89/90 degrees skip the quadrant math and
							// draw the first cell, either unrotated or as a 90-degree turn.
							if(FixedPointSine.toDegrees((long)stones[i].getAngle()) != 359 && FixedPointSine.toDegrees((long)stones[i].getAngle()) != 0 && 
									FixedPointSine.toDegrees((long)stones[i].getAngle()) != 89 && FixedPointSine.toDegrees((long)stones[i].getAngle()) != 90)
							{
								int transformation = 0;

								int angleInRadians = stones[i].getAngle();

								// Pick the rotation quadrant and the frame within it
								angleInRadians += 52707178/(4 * frameColumns);

								// 105414356 is 2 × 52707178, and 26353589 is a quarter of it, so
								// the quotient below picks the quadrant.
								if (angleInRadians > 105414356) angleInRadians -= 105414356;

								int angleQuadrant = angleInRadians/26353589;

								int angleInQuadrant = (angleInRadians - angleQuadrant*26353589)/(52707178/(2*frameColumns));

								Image stoneSpriteSheet = null;

								int x = 0;
								int y = 0;
								stoneSpriteSheet = stoneImages[spawnTable[i][4] - frameIndexBase];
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
								g.drawRegion(stoneSpriteSheet, angleInQuadrant * stoneSpriteSheet.getHeight(), 0,
										stoneSpriteSheet.getWidth() / 6, stoneSpriteSheet.getHeight(), transformation, x, y, Graphics.HCENTER | Graphics.VCENTER);
							}
							else
							{
								if(FixedPointSine.toDegrees((long)stones[i].getAngle()) == 359 || FixedPointSine.toDegrees((long)stones[i].getAngle()) == 0) {
									g.drawRegion(stoneImages[spawnTable[i][4] - frameIndexBase], 0, 0,
											stoneImages[spawnTable[i][4] - frameIndexBase].getWidth() / 6, stoneImages[spawnTable[i][4] - frameIndexBase].getHeight(),
											0, sprites[0].x - viewport.camera.scrollX, sprites[0].y - viewport.camera.scrollY, Graphics.HCENTER | Graphics.VCENTER);
								}
								if(FixedPointSine.toDegrees((long)stones[i].getAngle()) == 89 || FixedPointSine.toDegrees((long)stones[i].getAngle()) == 90) {
									g.drawRegion(stoneImages[spawnTable[i][4] - frameIndexBase], 0, 0,
											stoneImages[spawnTable[i][4] - frameIndexBase].getWidth() / 6, stoneImages[spawnTable[i][4] - frameIndexBase].getHeight(),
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
