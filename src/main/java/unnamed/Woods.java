/*
 * Builds one physics body per spawn row on the first update, adds each to the arena, then paints
 * and scores them on later updates. update turns gravity on for each piece once it moves sideways,
 * finds the enemy wave entity of typeId 13, and raises or clears each enemy's score in that wave's
 * spawnData from contact impulses while a moving piece overlaps it. checkCollisions pulls a piece
 * from the arena and sets its row's column 2 to 0 when a hitting actor's contact is strong enough.
 * paint reads each live piece's position and angle back from its body and picks a sheet column and
 * transform. Row i of spawns maps to blocks[i], and spawns[i][4] minus frameIndexBase indexes both
 * shapes and images.
 */
package unnamed;

import game.CavemenGame;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Places a set of physics pieces from spawn rows and paints each with a frame chosen from its
 * angle. It also removes pieces or enemies based on contact impulse.
 */
public final class Woods extends Actor2  {

	/**
	 * Row layout as used: [0] x, [1] y, [2] 1 while the piece is painted and 0 once removed, [3]
	 * start angle, [4] shape and image index plus frameIndexBase.
	 */
	private int[][] spawns; 
	/**
	 * Sizes go straight to PolygonBody.createRect; the three Alt fields below hold these same
	 * instances, so shapes[3], [4] and [5] are the same bodies as shapes[2], [1] and [0].
	 */
	private PolygonBody bodyLong = PolygonBody.createRect(8, 42);
	private PolygonBody bodyMid = PolygonBody.createRect(8, 27);
	private PolygonBody bodyShort = PolygonBody.createRect(8, 20);
	private PolygonBody bodySquare = PolygonBody.createRect(18, 18);
	private PolygonBody bodyTriangle = PolygonBody.createRegular(12, 3);
	private PolygonBody bodyShortAlt = bodyShort;
	private PolygonBody bodyMidAlt = bodyMid;
	private PolygonBody bodyLongAlt = bodyLong;
	/**
	 * One body per spawn row, filled by the go setup and null before it. Entries stay in the array
	 * after arena removal, so spawns[i][2] is what marks a piece as gone.
	 */
	private Actor[] blocks;
	/**
	 * Each sheet is split into this many equal-width columns, and paint also divides the angle
	 * span by it to size each frame's slice.
	 */
	private static  int frameColumns = 6;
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
	
	/**
	 * spawns[i][4] must be 24..31. For example, 24 selects shapes[0] and images[0].
	 */
	private static int  frameIndexBase = 24;
	
	/**
	 * Cast to EnemyWave on use; once an entity of typeId 13 is found it is kept and the search is
	 * skipped.
	 */
	private Actor2 enemyWave = null;

	/**
	 * x and y only place the blank sprite and the reserved argument is not passed on; the actor
	 * always gets typeId 12 and piece positions come from spawns.
	 */
	public static Actor2 create(GameCanvas canvas, int x, int y, int reserved, int group, int[][] spawns) { 
		return new Woods(new Sprite[]{
				new Sprite(canvas, "sprites/blank.sif", 0, 0, 0, x, y, 0)
				
		}, 12, group, spawns);
		
	}

	/**
	 * spawns is stored as given, not copied, so the writes to column 2 show in the caller's array.
	 * No bodies exist yet; they are built on the first update.
	 */
	private Woods(Sprite[] sprites, int typeId, int group, int[][] spawns){
		super(sprites, typeId, group);
		this.layer = 2;
		
		sprites[0].addFrame(new int[] {0}, 300, true);
		sprites[0].advance(1, 0, 0, false);
		this.spawns = spawns;
		// go makes the next update build every piece, after which update switches to free.
		this.state = "go";
		
		this.blocks = new Actor[this.spawns.length];
		
		this.shapes = new PolygonBody[8];
		
		// Slots 3, 4 and 5 reuse the woods_3, woods_2 and woods_1 images, matching the shape
		// reuse, so only five images are loaded.
		this.images = new Image[8];
		this.image1 = ImageLoader.loadImage("sprites/woods_1.png", true);
		this.image2 = ImageLoader.loadImage("sprites/woods_2.png", true);
		this.image3 = ImageLoader.loadImage("sprites/woods_3.png", true);
		this.image4  = this.image3;
		this.image5 = this.image2;
		this.image6 = this.image1;
		this.image7 = ImageLoader.loadImage("sprites/woods_7.png", true);
		this.image8 = ImageLoader.loadImage("sprites/woods_8.png", true);
		
	    this.shapes[0] = bodyLong;
	    this.shapes[1] = bodyMid;
	    this.shapes[2] = bodyShort;
	    this.shapes[3] = bodyShortAlt;
	    this.shapes[4] = bodyMidAlt;
	    this.shapes[5] = bodyLongAlt;
	    this.shapes[6] = bodySquare;
	    this.shapes[7] = bodyTriangle;
	  
		   this.images[0] = image1;
		   this.images[1] = image2;
		   this.images[2] = image3;
		   this.images[3] = image4;
		   this.images[4] = image5;
		   this.images[5] = image6;
		   this.images[6] = image7;
		   this.images[7] = image8;
 
	   }

	/**
	 * Ignores input; pieces react only through physics, update and checkCollisions.
	 */
	public final void handleInput(LevelScene scene, Event e, int time) {
		
	}   //================== END OF HANDLE INPUT =====================


				
	/**
	 * Pieces are built before the gravity check and the enemy scoring because both read blocks.
	 */
	public final void update(LevelScene scene, int time) {
		
		
		// Only animation 1 is advanced here, lowering loopsLeft on each finished cycle.
		switch (sprites[0].animId) {

		case 1:

			if (sprites[0].advance(1, 0, time, true)) {

				loopsLeft--;

			}

			break;

		}

		if (this.state.equals("go")) {
			// Set up blocks

			for (int i = 0; i < this.spawns.length; i++) {

				// sprites[0] and its attached body are reused as scratch, so after the loop they
				// hold the last row's position and body; the scoring loop's null check on
				// sprites[0].attached relies on that.
				sprites[0].x = this.spawns[i][0];
				sprites[0].y = this.spawns[i][1];

				// Column 4 less frameIndexBase picks the shape; column 3 goes to setAngle
				// unconverted, so it must already be in the body's angle units.
				sprites[0].attached = new Actor(sprites[0].x, sprites[0].y, this.shapes[spawns[i][4]- frameIndexBase], true);
				
				sprites[0].attached.setAngle(this.spawns[i][3]);
					
				this.blocks[i] = sprites[0].attached;
				
				((CavemenGame)scene).arena.add(this.blocks[i]);

				// Every piece created so far stays without gravity. Each gets gravity in the check
				// below once its x velocity reaches 2.
				for (int p = 0; p < this.blocks.length; p++) {
					if (this.blocks[p] != null) {
						this.blocks[p].setGravity(false);	
					}
				}
				
			}
			
			// Set after the loop so the setup runs once.
			this.state = "free";

		}  // state go
	
		
		// Check blocks 
		for (int i = 0; i < this.blocks.length; i++) {
			if (this.blocks[i] !=  null) {
				// The threshold is an x velocity of at least 2; nothing here turns gravity off
				// again.
				if (this.blocks[i].getVelocity().getX() >= 2) {
					this.blocks[i].setGravity(true);
				}
			}
		}
		
		// With several entities of typeId 13, the last one in scene.entities is kept. While none
		// exists the search repeats on the next update.
		if (enemyWave == null) {
			for (int i = 0; i < scene.entities.length; i++) {
				if (scene.entities[i].typeId == 13) {
					enemyWave = scene.entities[i];
				}
			}
		}
		
		// Every live piece is tested against every enemy in the wave. Scoring needs the piece
		// moving faster than 2 in both x and y, strictly, unlike the gravity check's 2 or more,
		// plus a non-null intersection.
		for (int i = 0; i < this.spawns.length; i++) {
			
			for (int c = 0; c < ((EnemyWave)enemyWave).enemies.length; c++) {
				
				if (sprites[0].attached != null && ((EnemyWave)enemyWave).sprites[0].attached != null) {
				
				if (this.spawns[i][2] == 1 && this.blocks[i].getVelocity().getX() > 2 && this.blocks[i].getVelocity().getY() > 2) {
				
				if (Collision.intersect(((EnemyWave)enemyWave).enemies[c], this.blocks[i]) != null) {
					// The impulse read is the enemy's first contact, not the piece's; a contact
					// whose fromFixed impulse is 0 is skipped.
					if (((EnemyWave)enemyWave).enemies[c].getContacts()[0] != null && FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[c].getContacts()[0].getImpulse()) != 0) {

						// Scoring by contact impulse. [35,45) adds 3, [25,35) adds 2 and [15,25)
						// adds 1, each capped at 3. A contact when the score is already 3 removes
						// the enemy. An impulse of 45 or more removes at once, while 0 and below 15
						// do nothing. At 20, three contacts reach 3 and the fourth removes.
						if (FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[c].getContacts()[0].getImpulse()) < 45) {
							
							if (FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[c].getContacts()[0].getImpulse()) < 45 && FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[c].getContacts()[0].getImpulse()) >= 35) {			
								
								// spawnData[c][4] holds the score. From 1, adding 3 gives 4, which
								// the clamp below brings back to 3.
								if (((EnemyWave)enemyWave).spawnData[c][4] < 3) {
									((EnemyWave)enemyWave).spawnData[c][4] +=  3;
									
									if (((EnemyWave)enemyWave).spawnData[c][4] >= 3) {
										((EnemyWave)enemyWave).spawnData[c][4] = 3;
									}
								}
								
								else {
									((EnemyWave)enemyWave).spawnData[c][2] = 0;
									((EnemyWave)enemyWave).enemies[c].setSimulated(false);
									((CavemenGame)scene).arena.remove(((EnemyWave)enemyWave).enemies[c]);
								}
							}
							
								else if (FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[c].getContacts()[0].getImpulse()) < 35 && FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[c].getContacts()[0].getImpulse()) >= 25) {
									
									// From 2, adding 2 gives 4, clamped to 3; the next hit in any
									// band then removes the enemy.
									if (((EnemyWave)enemyWave).spawnData[c][4] < 3) {
										((EnemyWave)enemyWave).spawnData[c][4] +=  2;
										
										if (((EnemyWave)enemyWave).spawnData[c][4] >= 3) {
											((EnemyWave)enemyWave).spawnData[c][4] = 3;
										}
									}
									
									else {
										((EnemyWave)enemyWave).spawnData[c][2] = 0;
										((EnemyWave)enemyWave).enemies[c].setSimulated(false);
										((CavemenGame)scene).arena.remove(((EnemyWave)enemyWave).enemies[c]);
									}
								}
									else if (FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[c].getContacts()[0].getImpulse()) < 25 && FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[c].getContacts()[0].getImpulse()) >= 15) {
										
										if (((EnemyWave)enemyWave).spawnData[c][4] < 3) {
											((EnemyWave)enemyWave).spawnData[c][4] ++;
											
											// Only reached when the increment lands exactly on 3.
											if (((EnemyWave)enemyWave).spawnData[c][4] >= 3) {
												((EnemyWave)enemyWave).spawnData[c][4] = 3;
											}
										}
										
										else {
											((EnemyWave)enemyWave).spawnData[c][2] = 0;
											((EnemyWave)enemyWave).enemies[c].setSimulated(false);
											((CavemenGame)scene).arena.remove(((EnemyWave)enemyWave).enemies[c]);
										}
									}
							
						}
						else {
							
							((EnemyWave)enemyWave).spawnData[c][2] = 0;
							((EnemyWave)enemyWave).enemies[c].setSimulated(false);
							((CavemenGame)scene).arena.remove(((EnemyWave)enemyWave).enemies[c]);
							
						}
					}
				}
			}
		}
			}
		}
		
	}
	
	
	/**
	 * Returns 0 every time; its effect is removing pieces. A piece is tested only when the hitter
	 * has a body and the piece's first contact slot is filled, so a piece with no contact is not
	 * removed here.
	 */
	public final int checkCollisions(LevelScene scene, Actor2 hitBy, int value) {
		
		
		for (int i = 0; i < this.spawns.length; i++) {
			
			if (hitBy.sprites[0].attached != null) {


				if (this.blocks[i] != null) {
					if (this.blocks[i].getContacts()[0] != null) {



					// The hitter's first sprite body is tested, but the impulse checked is the
					// piece's own contact.
					if (scene.collisionChecker.intersects(hitBy.sprites[0].attached, this.blocks[i], 1)) {
						
			
						// Actors of typeId 3 through 8 remove the piece only when its contact impulse
						// is 30 or more.
						if (hitBy.typeId == 3) {

							// JumpBomb is created with typeId 4, so a thrown bomb falls in this
							// group of 30-or-more checks.
							if (this.blocks[i].getContacts()[0] != null && FixedPointSine.fromFixed(this.blocks[i].getContacts()[0].getImpulse()) >= 30) {
								
								// Clearing column 2 stops paint and the enemy scoring for this
								// row, and the body leaves the arena.
								this.spawns[i][2] = 0;
									((CavemenGame)scene).arena.remove(this.blocks[i]);
							}
						}

						if (hitBy.typeId == 4) {

							if (this.blocks[i].getContacts()[0] != null && FixedPointSine.fromFixed(this.blocks[i].getContacts()[0].getImpulse()) >= 30) {
								
								this.spawns[i][2] = 0;
									((CavemenGame)scene).arena.remove(this.blocks[i]);
									
							}
						}

						if (hitBy.typeId == 5) {

							if (this.blocks[i].getContacts()[0] != null && FixedPointSine.fromFixed(this.blocks[i].getContacts()[0].getImpulse()) >= 30) {
								
								this.spawns[i][2] = 0;
									((CavemenGame)scene).arena.remove(this.blocks[i]);
					
							}
						}

						if (hitBy.typeId == 6) {

							if (this.blocks[i].getContacts()[0] != null && FixedPointSine.fromFixed(this.blocks[i].getContacts()[0].getImpulse()) >= 30) {
								
								this.spawns[i][2] = 0;
								
								((CavemenGame)scene).arena.remove(this.blocks[i]);
								
								
							}
						}
						
						if (hitBy.typeId == 7) {

							if (this.blocks[i].getContacts()[0] != null && FixedPointSine.fromFixed(this.blocks[i].getContacts()[0].getImpulse()) >= 30) {
								
								this.spawns[i][2] = 0;
									((CavemenGame)scene).arena.remove(this.blocks[i]);
									
							}
						}
						
						if (hitBy.typeId == 8) {

							if (this.blocks[i].getContacts()[0] != null && FixedPointSine.fromFixed(this.blocks[i].getContacts()[0].getImpulse()) >= 30) {
								
								this.spawns[i][2] = 0;
									((CavemenGame)scene).arena.remove(this.blocks[i]);
									
							}
						}


					}

					// The second sprite of a two-sprite actor removes the piece at an impulse above
					// 7.
					if (hitBy.sprites.length == 2) {
					// Runs even when the first sprite body did not intersect, with the lower
					// threshold; an impulse of exactly 7 does not remove.
					if (scene.collisionChecker.intersects(hitBy.sprites[1].attached, this.blocks[i], 1)) {

						if (this.blocks[i].getContacts()[0] != null) {
							if (FixedPointSine.fromFixed(this.blocks[i].getContacts()[0].getImpulse()) > 7) {

								
								this.spawns[i][2] = 0;
									((CavemenGame)scene).arena.remove(this.blocks[i]);
							}
						}
					}
					}


				}
			}
		}
		}
	
		return 0;
	}

	public final boolean paint(GameCanvas canvas, Graphics g, int index) {
		// Draws only for sprite index 0 and reports true then; other indexes return false.
		if (index == 0) {
			
			// Rows with column 2 at 0 are skipped. sprites[0] is moved to each live body's
			// position in turn and ends at the last one painted.
			for (int i = 0; i < this.spawns.length; i++) {
			 if (this.spawns[i][2] == 1) { 
				
				sprites[0].x = this.blocks[i].getPosition().getX();
				sprites[0].y = this.blocks[i].getPosition().getY();
					// Readings of 0, 359, 89 or 90 degrees draw column 0 directly; every other
					// angle goes through the frame computation below.
					if (FixedPointSine.toDegrees(this.blocks[i].getAngle()) != 359 && FixedPointSine.toDegrees(this.blocks[i].getAngle()) != 0
					 && FixedPointSine.toDegrees(this.blocks[i].getAngle()) != 89 && FixedPointSine.toDegrees(this.blocks[i].getAngle()) != 90   ) {
						
						
							Image image =  this.images[spawns[i][4]- frameIndexBase];
							int screenX = sprites[0].x - canvas.camera.scrollX;
							int screenY = sprites[0].y - canvas.camera.scrollY;
							
							// Pick the frame and transform from the body angle
							int angle = this.blocks[i].getAngle();
							int quarter = 0;
							// The angle is shifted by 52707178/24, half of one frame's slice of
							// 52707178/12, so each frame is centred on its angle. A turn above
							// 105414356 wraps once by subtracting it.
							int turn = angle + (52707178 / (4 * frameColumns));
							if (turn > 105414356) {
								turn = turn - 105414356;			
							}
							
							// 26353589 is a quarter of 105414356, so quarter is 0 to 3 for turn in
							// 0 to 105414355; a turn of exactly 105414356 gives 4, which the
							// switch does not list, leaving transform 0.
							quarter = turn / 26353589;

							// The offset within the quarter is divided by 4392264 (52707178/12).
							// For example, angle 7803868 gives turn 10000000, quarter 0 and frame
							// 2.
							int frame = (turn - (quarter * 26353589)) / (52707178 / (2 * frameColumns));

							// Values are MIDP Sprite transforms: 5 rotates 90, 3 rotates 180 and 6
							// rotates 270 degrees, so each quarter reuses the same columns turned.
							int transform = 0;
							switch(quarter) {

								case 0:

									break;

								case 1:

									transform = 5;

									break;

								case 2:

									transform = 3;

									break;

								case 3:

									transform = 6;

									break;		

							}


							// Source x is frame times the image height and the width is one
							// column. Anchor 3 is HCENTER plus VCENTER, so the piece is drawn
							// centred on its body position.
							g.drawRegion(image, (frame) * image.getHeight(), 0, image.getWidth() / frameColumns,
									image.getHeight(), transform, screenX, screenY, 3); 
						
					}
					else {

		
					// 0 and 359 draw column 0 unrotated; 89 and 90 draw it with transform 5, a 90
					// degree turn.
					if (FixedPointSine.toDegrees(this.blocks[i].getAngle()) == 359 || FixedPointSine.toDegrees(this.blocks[i].getAngle()) == 0) {
						
							g.drawRegion(this.images[spawns[i][4]- frameIndexBase], 0, 0, this.images[spawns[i][4]- frameIndexBase].getWidth() / (frameColumns),
									this.images[spawns[i][4]- frameIndexBase].getHeight(), 0, sprites[0].x - canvas.camera.scrollX, sprites[0].y - canvas.camera.scrollY, 3);
					}
				
					if (FixedPointSine.toDegrees(this.blocks[i].getAngle()) == 89 || FixedPointSine.toDegrees(this.blocks[i].getAngle()) == 90) {
						
							g.drawRegion(this.images[spawns[i][4]- frameIndexBase], 0, 0, this.images[spawns[i][4]- frameIndexBase].getWidth() / (frameColumns),
									this.images[spawns[i][4]- frameIndexBase].getHeight(), 5, sprites[0].x - canvas.camera.scrollX, sprites[0].y - canvas.camera.scrollY, 3);
						}
			}

		}
		  
			}
			return true;
		}
		return false;
	}
	

}
