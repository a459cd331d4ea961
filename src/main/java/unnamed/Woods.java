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
	 * start angle, [4] shape and image index plus lowest.
	 */
	private int[][] spawns; 
	private PolygonBody largeTile = PolygonBody.createRect(8, 42);
	private PolygonBody normalTile = PolygonBody.createRect(8, 27);
	private PolygonBody narrowTile = PolygonBody.createRect(8, 20);
	private PolygonBody horiTile = PolygonBody.createRect(18, 18);
	private PolygonBody thinTile = PolygonBody.createRegular(12, 3);
	private PolygonBody leftTile = narrowTile;
	private PolygonBody rightTile = normalTile;
	private PolygonBody normalTile2 = largeTile;
	private Actor[] bombs;
	private static  int sixty = 6;
	private Image tile1;
	private Image tile2;
	private Image tile3;
	private Image tile4;
	private Image tile5;
	private Image tile6;
	private Image tile7;
	private Image tile8;
	private PolygonBody[] shapes;
	private Image[] particles;
	
	/**
	 * spawns[i][4] must be 24..31. For example, 24 selects shapes[0] and particles[0].
	 */
	private static int  lowest = 24;
	
	private Actor2 enemy = null;

	public static Actor2 create(GameCanvas canvas, int x, int y, int s, int d, int[][] SPAWNS) { 
		return new Woods(new Sprite[]{
				new Sprite(canvas, "sprites/blank.sif", 0, 0, 0, x, y, 0)
				
		}, 12, d, SPAWNS);
		
	}

	private Woods(Sprite[] T, int s, int d, int[][] SPAW){
		super(T, s, d);
		this.layer = 2;
		
		sprites[0].addFrame(new int[] {0}, 300, true);
		sprites[0].advance(1, 0, 0, false);
		this.spawns = SPAW;
		this.state = "go";
		
		this.bombs = new Actor[this.spawns.length];
		
		this.shapes = new PolygonBody[8];
		
		this.particles = new Image[8];
		this.tile1 = ImageLoader.loadImage("sprites/woods_1.png", true);
		this.tile2 = ImageLoader.loadImage("sprites/woods_2.png", true);
		this.tile3 = ImageLoader.loadImage("sprites/woods_3.png", true);
		this.tile4  = this.tile3;
		this.tile5 = this.tile2;
		this.tile6 = this.tile1;
		this.tile7 = ImageLoader.loadImage("sprites/woods_7.png", true);
		this.tile8 = ImageLoader.loadImage("sprites/woods_8.png", true);
		
	    this.shapes[0] = largeTile;
	    this.shapes[1] = normalTile;
	    this.shapes[2] = narrowTile;
	    this.shapes[3] = leftTile;
	    this.shapes[4] = rightTile;
	    this.shapes[5] = normalTile2;
	    this.shapes[6] = horiTile;
	    this.shapes[7] = thinTile;
	  
		   this.particles[0] = tile1;
		   this.particles[1] = tile2;
		   this.particles[2] = tile3;
		   this.particles[3] = tile4;
		   this.particles[4] = tile5;
		   this.particles[5] = tile6;
		   this.particles[6] = tile7;
		   this.particles[7] = tile8;
 
	   }

	public final void handleInput(LevelScene s, Event e, int T) {
		
	}   //================== END OF HANDLE INPUT =====================


				
	public final void update(LevelScene s, int T) {
		
		
		switch (sprites[0].animId) {

		case 1:

			if (sprites[0].advance(1, 0, T, true)) {

				loopsLeft--;

			}

			break;

		}

		if (this.state.equals("go")) {
			// Set up bombs

			for (int i = 0; i < this.spawns.length; i++) {

				sprites[0].x = this.spawns[i][0];
				sprites[0].y = this.spawns[i][1];

				sprites[0].attached = new Actor(sprites[0].x, sprites[0].y, this.shapes[spawns[i][4]- lowest], true);
				
				sprites[0].attached.setAngle(this.spawns[i][3]);
					
				this.bombs[i] = sprites[0].attached;
				
				((CavemenGame)s).arena.add(this.bombs[i]);

				// Every piece created so far stays without gravity. Each gets gravity in the check
				// below once its x velocity reaches 2.
				for (int p = 0; p < this.bombs.length; p++) {
					if (this.bombs[p] != null) {
						this.bombs[p].setEnabled(false);	
					}
				}
				
			}
			
			// Placement runs once. With no spawn rows, every later loop does nothing.
			this.state = "free";

		}  // state go
	
		
		// Check bombs 
		for (int i = 0; i < this.bombs.length; i++) {
			if (this.bombs[i] !=  null) {
				if (this.bombs[i].getVelocity().getX() >= 2) {
					this.bombs[i].setEnabled(true);
				}
			}
		}
		
		// The last entity with typeId 13 is used. The loops below cast it to EnemyWave and require
		// one to exist.
		if (enemy == null) {
			for (int i = 0; i < s.entities.length; i++) {
				if (s.entities[i].typeId == 13) {
					enemy = s.entities[i];
				}
			}
		}
		
		for (int i = 0; i < this.spawns.length; i++) {
			
			for (int c = 0; c < ((EnemyWave)enemy).enemies.length; c++) {
				
				if (sprites[0].attached != null && ((EnemyWave)enemy).sprites[0].attached != null) {
				
				if (this.spawns[i][2] == 1 && this.bombs[i].getVelocity().getX() > 2 && this.bombs[i].getVelocity().getY() > 2) {
				
				if (Collision.intersect(((EnemyWave)enemy).enemies[c], this.bombs[i]) != null) {
					if (((EnemyWave)enemy).enemies[c].getContacts()[0] != null && FixedPointSine.fromFixed(((EnemyWave)enemy).enemies[c].getContacts()[0].getImpulse()) != 0) {

						// Scoring by contact impulse. [35,45) adds 3, [25,35) adds 2 and [15,25)
						// adds 1, each capped at 3. A contact when the score is already 3 removes
						// the enemy. An impulse of 45 or more removes at once, while 0 and below 15
						// do nothing. At 20, three contacts reach 3 and the fourth removes.
						if (FixedPointSine.fromFixed(((EnemyWave)enemy).enemies[c].getContacts()[0].getImpulse()) < 45) {
							
							if (FixedPointSine.fromFixed(((EnemyWave)enemy).enemies[c].getContacts()[0].getImpulse()) < 45 && FixedPointSine.fromFixed(((EnemyWave)enemy).enemies[c].getContacts()[0].getImpulse()) >= 35) {			
								
								if (((EnemyWave)enemy).spawnData[c][4] < 3) {
									((EnemyWave)enemy).spawnData[c][4] +=  3;
									
									if (((EnemyWave)enemy).spawnData[c][4] >= 3) {
										((EnemyWave)enemy).spawnData[c][4] = 3;
									}
								}
								
								else {
									((EnemyWave)enemy).spawnData[c][2] = 0;
									((EnemyWave)enemy).enemies[c].setSimulated(false);
									((CavemenGame)s).arena.remove(((EnemyWave)enemy).enemies[c]);
								}
							}
							
								else if (FixedPointSine.fromFixed(((EnemyWave)enemy).enemies[c].getContacts()[0].getImpulse()) < 35 && FixedPointSine.fromFixed(((EnemyWave)enemy).enemies[c].getContacts()[0].getImpulse()) >= 25) {
									
									if (((EnemyWave)enemy).spawnData[c][4] < 3) {
										((EnemyWave)enemy).spawnData[c][4] +=  2;
										
										if (((EnemyWave)enemy).spawnData[c][4] >= 3) {
											((EnemyWave)enemy).spawnData[c][4] = 3;
										}
									}
									
									else {
										((EnemyWave)enemy).spawnData[c][2] = 0;
										((EnemyWave)enemy).enemies[c].setSimulated(false);
										((CavemenGame)s).arena.remove(((EnemyWave)enemy).enemies[c]);
									}
								}
									else if (FixedPointSine.fromFixed(((EnemyWave)enemy).enemies[c].getContacts()[0].getImpulse()) < 25 && FixedPointSine.fromFixed(((EnemyWave)enemy).enemies[c].getContacts()[0].getImpulse()) >= 15) {
										
										if (((EnemyWave)enemy).spawnData[c][4] < 3) {
											((EnemyWave)enemy).spawnData[c][4] ++;
											
											if (((EnemyWave)enemy).spawnData[c][4] >= 3) {
												((EnemyWave)enemy).spawnData[c][4] = 3;
											}
										}
										
										else {
											((EnemyWave)enemy).spawnData[c][2] = 0;
											((EnemyWave)enemy).enemies[c].setSimulated(false);
											((CavemenGame)s).arena.remove(((EnemyWave)enemy).enemies[c]);
										}
									}
							
						}
						else {
							
							((EnemyWave)enemy).spawnData[c][2] = 0;
							((EnemyWave)enemy).enemies[c].setSimulated(false);
							((CavemenGame)s).arena.remove(((EnemyWave)enemy).enemies[c]);
							
						}
					}
				}
			}
		}
			}
		}
		
	}
	
	
	public final int checkCollisions(LevelScene s, Actor2 o, int T) {
		
		
		for (int i = 0; i < this.spawns.length; i++) {
			
			if (o.sprites[0].attached != null) {


				if (this.bombs[i] != null) {
					if (this.bombs[i].getContacts()[0] != null) {



					if (s.collisionChecker.isPairLinked(o.sprites[0].attached, this.bombs[i], 1)) {
						
			
						// Actors of typeId 3 through 8 remove the piece only when its contact impulse
						// is 30 or more.
						if (o.typeId == 3) {

							if (this.bombs[i].getContacts()[0] != null && FixedPointSine.fromFixed(this.bombs[i].getContacts()[0].getImpulse()) >= 30) {
								
								this.spawns[i][2] = 0;
									((CavemenGame)s).arena.remove(this.bombs[i]);
							}
						}

						if (o.typeId == 4) {

							if (this.bombs[i].getContacts()[0] != null && FixedPointSine.fromFixed(this.bombs[i].getContacts()[0].getImpulse()) >= 30) {
								
								this.spawns[i][2] = 0;
									((CavemenGame)s).arena.remove(this.bombs[i]);
									
							}
						}

						if (o.typeId == 5) {

							if (this.bombs[i].getContacts()[0] != null && FixedPointSine.fromFixed(this.bombs[i].getContacts()[0].getImpulse()) >= 30) {
								
								this.spawns[i][2] = 0;
									((CavemenGame)s).arena.remove(this.bombs[i]);
					
							}
						}

						if (o.typeId == 6) {

							if (this.bombs[i].getContacts()[0] != null && FixedPointSine.fromFixed(this.bombs[i].getContacts()[0].getImpulse()) >= 30) {
								
								this.spawns[i][2] = 0;
								
								((CavemenGame)s).arena.remove(this.bombs[i]);
								
								
							}
						}
						
						if (o.typeId == 7) {

							if (this.bombs[i].getContacts()[0] != null && FixedPointSine.fromFixed(this.bombs[i].getContacts()[0].getImpulse()) >= 30) {
								
								this.spawns[i][2] = 0;
									((CavemenGame)s).arena.remove(this.bombs[i]);
									
							}
						}
						
						if (o.typeId == 8) {

							if (this.bombs[i].getContacts()[0] != null && FixedPointSine.fromFixed(this.bombs[i].getContacts()[0].getImpulse()) >= 30) {
								
								this.spawns[i][2] = 0;
									((CavemenGame)s).arena.remove(this.bombs[i]);
									
							}
						}


					}

					// The second sprite of a two-sprite actor removes the piece at an impulse above
					// 7.
					if (o.sprites.length == 2) {
					if (s.collisionChecker.isPairLinked(o.sprites[1].attached, this.bombs[i], 1)) {

						if (this.bombs[i].getContacts()[0] != null) {
							if (FixedPointSine.fromFixed(this.bombs[i].getContacts()[0].getImpulse()) > 7) {

								
								this.spawns[i][2] = 0;
									((CavemenGame)s).arena.remove(this.bombs[i]);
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

	public final boolean paint(GameCanvas canvas, Graphics g, int T) {
		// Draws only on pass T == 0 and reports true then; other passes return false.
		if (T == 0) {
			
			for (int i = 0; i < this.spawns.length; i++) {
			 if (this.spawns[i][2] == 1) { 
				
				sprites[0].x = this.bombs[i].getPosition().getX();
				sprites[0].y = this.bombs[i].getPosition().getY();
					if (FixedPointSine.toDegrees((long)this.bombs[i].getAngle()) != 359 && FixedPointSine.toDegrees((long)this.bombs[i].getAngle()) != 0
					 && FixedPointSine.toDegrees((long)this.bombs[i].getAngle()) != 89 && FixedPointSine.toDegrees((long)this.bombs[i].getAngle()) != 90   ) {
						
						
							Image tile =  this.particles[spawns[i][4]- lowest];
							int tileX = sprites[0].x - canvas.camera.scrollX;
							int tileY = sprites[0].y - canvas.camera.scrollY;
							
							// Pick the frame and transform from the body angle
							int angle = this.bombs[i].getAngle();
							int rotIndex = 0;
							// Offsets the angle by 52707178 / 24 = 2196132 before splitting.
							// Anything past 105414356 wraps back by that amount.
							int rot = angle + (52707178 / (4 * sixty));
							if (rot > 105414356) {
								rot = rot - 105414356;			
							}
							
							// Quarters of 26353589 pick the transform. Index 0 through 3 maps to
							// Sprite TRANS_NONE, TRANS_ROT90, TRANS_ROT180 and TRANS_ROT270. Any
							// other index keeps transform 0.
							rotIndex = rot / 26353589;

							// Steps of 52707178 / 12 = 4392264 within a quarter give frame 0..5 of
							// the six-frame sheet.
							int rotFrame = (rot - (rotIndex * 26353589)) / (52707178 / (2 * sixty));

							int transform = 0;
							switch(rotIndex) {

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


							// Frames are stepped by image height, so each frame must be as wide as
							// the sheet is tall. Anchor 3 is HCENTER | VCENTER.
							g.drawRegion(tile, (rotFrame) * tile.getHeight(), 0, tile.getWidth() / 6,
									tile.getHeight(), transform, tileX, tileY, 3); 
						
					}
					else {

		
					// Angles of 0 or 359 and of 89 or 90 use frame 0, drawn plain or with
					// TRANS_ROT90.
					if (FixedPointSine.toDegrees((long)this.bombs[i].getAngle()) == 359 || FixedPointSine.toDegrees((long)this.bombs[i].getAngle()) == 0) {
						
							g.drawRegion(this.particles[spawns[i][4]- lowest], 0, 0, this.particles[spawns[i][4]- lowest].getWidth() / (sixty),
									this.particles[spawns[i][4]- lowest].getHeight(), 0, sprites[0].x - canvas.camera.scrollX, sprites[0].y - canvas.camera.scrollY, 3);
					}
				
					if (FixedPointSine.toDegrees((long)this.bombs[i].getAngle()) == 89 || FixedPointSine.toDegrees((long)this.bombs[i].getAngle()) == 90) {
						
							g.drawRegion(this.particles[spawns[i][4]- lowest], 0, 0, this.particles[spawns[i][4]- lowest].getWidth() / (sixty),
									this.particles[spawns[i][4]- lowest].getHeight(), 5, sprites[0].x - canvas.camera.scrollX, sprites[0].y - canvas.camera.scrollY, 3);
						}
			}

		}
		  
			}
			return true;
		}
		return false;
	}
	

}
