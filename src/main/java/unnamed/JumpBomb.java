package unnamed;

import game.CavemenGame;
import javax.microedition.lcdui.Graphics;

/**
 * Physics-driven bomb the player aims and launches. Launch strength comes from
 * PlayerFighter.chargeStep. While held, it is drawn from a buffer rotated to the body angle.
 */
public final class JumpBomb extends Actor2 {

	private boolean touching = false;
	private int idleCycle = 200;
	// 205887 is pi in 16.16 fixed point
	private static int twoPi= FixedMath.mul(205887, 2 << 16);
	private static int degreesPerRadian = FixedMath.div( (360 << 16), twoPi);
	private Actor2 player;
	private boolean inFlight = false;
	private int angleDeg = 0;  // Degrees to rotate
	private int lastAngleDeg;
	private int[] sourcePixels;
	private int[] rotatedPixels;

	private int w;
	private int h;
	private boolean canLaunch = true;
	private boolean launched = false;
	private boolean secondPressReady = true;
	private int flightTicks = 0;


	public static Actor2 create(GameCanvas canvas, int x, int y, int typeId, int group) {
		return new JumpBomb(new Sprite[]{
				new Sprite(canvas, "sprites/jumpBomb.sif", 0, 0, 0, x, y, 0)
				
		}, 4, group);
		
	}

	private JumpBomb(Sprite[] sprites, int typeId, int group){
		super(sprites, typeId, group);
		this.layer = 2;
		
		sprites[0].addFrame(new int[] {0}, 30, false);
		sprites[0].addFrame(new int[] {1, 1, 1, 2, 2, 2}, 240, false);
		sprites[0].addFrame(new int[] {3, 3, 4, 4, 0, 0}, 240, false);
		sprites[0].addFrame(new int[] {6, 7, 8, 9, 10, 11, 12, 13, 14}, 300, false);
		sprites[0].addFrame(new int[] {5}, 120, true);
		sprites[0].advance(1, 0, 0, false);
		
		w = sprites[0].sheet.rows[5][2];
		h = sprites[0].sheet.rows[5][3];
		// Both buffers hold frame 5. Entries 2 and 3 of its row in rows give the size, and
		// entries 4 and 5 give the origin passed to getRGB.
		sourcePixels = new int[w * h];
		rotatedPixels = new int[w * h];
		sprites[0].sheet.image.getRGB(sourcePixels, 0, w, sprites[0].sheet.rows[5][4], sprites[0].sheet.rows[5][5], w, h);

		// Filled up front because angleDeg and lastAngleDeg both start at 0. The rotate step
		// skips until the angle changes, so this copy is what gets painted until then.
		sprites[0].sheet.image.getRGB(rotatedPixels, 0, w, sprites[0].sheet.rows[5][4], sprites[0].sheet.rows[5][5], w, h);

	}


	public final void handleInput(LevelScene level, Event event, int time) {
		
		if (this.active == true) {
			
				if (player.sprites[0].animId == 2 && ((PlayerFighter) player).onGround) {
					
					if (event.pressed == true && launched == false) {
				
						// Each accepted press lowers chargeStep by one, but not below 1. A lower
						// value makes a stronger launch in update.
						if (isDue(time, 420)) {
							
							if (((PlayerFighter)player).chargeStep > 1) {
								
								((PlayerFighter)player).chargeStep--;
								
							}
							
							((PlayerFighter)player).moving = false;
							((PlayerFighter)player).drift = 0;
							((PlayerFighter)player).canMove = false;

							level.dispatchToEntities(this, 10);
							
						}
						
						// Blocks the launch branch in update until update sets it back at its end.
						canLaunch = false;
				
					}
					
					if (event.pressed == true && launched == true && secondPressReady == true) {
						loopsLeft = sprites[0].setAnimation(4, 0);
						secondPressReady = false;
					}
				}
		}
		
		
	} // End of handleInput

	
	public final void update(LevelScene level, int time) {

		if (this.player == null) {
			this.player = level.entities[0];
		}

		// The counter runs 0..600, and both 600 and the 0 after it pass the % 600 test. From 200
		// the first match comes 400 updates in, followed by a second match on the very next
		// update.
		idleCycle++;
		if (idleCycle > 600) {
			idleCycle = 0;
		}
		
		if (this.idleCycle % 600 == 0) {
			if (this.active == false) {
				loopsLeft = sprites[0].setAnimation(2, 0);
			}
		}
		
	
		if (this.active == true) {

			
			if (this.finished == true) {
				level.dispatchToEntities(this, 1);
			}
			
			
			
			if (isDue(time, 600)) {
				this.finished = true;
			}
			
			// A slow, stuck body not of radius 80 is marked for removal after 4000, unless it is
			// playing animation 4.
			if ((this.stuck == true) && (sprites[0].attached.getVelocity().getX() <= 3) &&
				(sprites[0].attached.getVelocity().getY() <= 3 ) && FixedPointSine.fromFixed(sprites[0].attached.getShape().getRadius()) != 80 ) {

				if (sprites[0].animId != 4 && isDue(time, 4000)) {
					
					this.state = "delete";
				
				}
			}

			if (this.state.equals("delete") && isDue(time, 2000)) {
				sprites[0].setAnimation(1, 1);

				
				sprites[0].visible = false;
				this.active = false;
				this.inFlight = false;
				
				((PlayerFighter)player).readyToThrow = true;
				((CavemenGame)level).arena.remove(sprites[0].attached);
				
				level.dispatchToEntities(this, 9);
			
			}
			
			// The bomb is held at the player's wrist with physics off, turned to the aim angle.
			// This does not happen in game state 7.
			if (this.state.equals("free") && level.state != 7) {
				
				loopsLeft = sprites[0].setAnimation(5, 0);

				sprites[0].attached.setPosition(Point.of(((PlayerFighter)player).wristPos.x - 5, ((PlayerFighter)player).wristPos.y + level.camera.scrollY - 5));
				sprites[0].attached.setSimulated(false);
				sprites[0].attached.setAngle(((PlayerFighter)player).aimAngle);

				
			}
			else if (this.state.equals("moved")) {
				sprites[0].attached.setSimulated(true);
		
			}
			
			// Launch. chargeStep is set to 8 below, so this fires again only after presses lower
			// it.
			if (((PlayerFighter)player).chargeStep < 8 && canLaunch){
			
				this.stuck = true;
				
				this.state = "moved";
								
				sprites[0].attached.setPosition(Point.of(player.sprites[1].x, player.sprites[1].y - player.sprites[1].y / 4));
				// A negative aim angle is moved into 0..359. Divisors grow with chargeStep. At 1
				// they are 300 for x and 240 for y; at 7 they are 600 and 480, so the throw is
				// slower.
				sprites[0].attached.setVelocity(Point.of(FixedMath.cos(toRadians((((PlayerFighter)player).aimAngle < 0 ? 360 + ((PlayerFighter)player).aimAngle : ((PlayerFighter)player).aimAngle)))/(250 + ((PlayerFighter)player).chargeStep * 50), FixedMath.sin(toRadians(((PlayerFighter)player).aimAngle < 0 ? 360 + ((PlayerFighter)player).aimAngle : ((PlayerFighter)player).aimAngle))/(200 + ((PlayerFighter)player).chargeStep * 40)));
				inFlight = true;

				((PlayerFighter)player).readyToThrow = false;
				((PlayerFighter)player).chargeStep = 8;
				
				this.launched = true;
				
				((PlayerFighter)player).moving = false;
				((PlayerFighter)player).drift = 0;
				((PlayerFighter)player).canMove = false;
				
				((PlayerFighter)player).wristPos.x = ((PlayerFighter)player).handPos.x;
				((PlayerFighter)player).wristPos.y = ((PlayerFighter)player).handPos.y;

				((PlayerFighter)player).tipPos.x = ((PlayerFighter)player).handPos.x;
				((PlayerFighter)player).tipPos.y = ((PlayerFighter)player).handPos.y;
				
				
			}
			
			if (state.equals("moved")) {
				
				// Wraps 0..200. The delete check below first matches after 200 updates in "moved".
				flightTicks++;
				if (flightTicks > 200) {
					flightTicks = 0;
				}

			}
			
			if (state.equals("moved") && !state.equals("delete") && loopsLeft != 9) {
				if (flightTicks % 200 == 0) {
					
					this.state = "delete";
					
				}

			}
			
			

		}  // End if active == true
		
		
		if (this.loopsLeft > 0) {

			switch (sprites[0].animId) {

				case 1:
	
					if (sprites[0].advance(1, 0, time, true)) {
						loopsLeft--;
					}
	
					break;
					
				case 2:
					if (sprites[0].advance(2, 0, time, true)) {

						loopsLeft--;

					}
					
					if (loopsLeft == 0) {
						sprites[0].advance(1, 0, time, false);
						
					}
					
					break;

				case 3:
					if (sprites[0].advance(3, 0, time, true)) {
						loopsLeft--;
					}
	
					if (loopsLeft == 0) {
						sprites[0].advance(1, 0, time, false);
	
					}
	
					break;
					
				case 4:
					if (sprites[0].advance(4, 0, time, true)) {
						loopsLeft--;
					}
	
					// The body is swapped for a one-point polygon and made non-sensor before
					// removal.
					if (loopsLeft == 0) {
						
						sprites[0].attached.setShape(new PolygonBody(new Point[] { new Point(0, 80 << 12) }));    // Set a new body

						sprites[0].visible = false;
						sprites[0].attached.setSimulated(false);		
						
						this.state = "delete";
						
					} 
					

					break;

				case 5:
					sprites[0].advance(5, 0, time, true);
					
					if (loopsLeft == 0) {
						sprites[0].visible = false;
					}
					
					break;
					
			}

		} else {
			if (sprites[0].animId != 1) {
				sprites[0].advance(1, 0, 0, false);

			}

		}
		
		
		if (this.inFlight && level.screenHeight < 280) {
			// The camera follows the bomb, aiming 70 above the player on screens under 280 high and
			// 100 above on taller ones.
			level.camera.scroll(sprites[0].x + (level.camera.mapCols << 1) + 20, player.sprites[1].y - 70, level.elapsedTime);
			
		}
		
		if (this.inFlight && level.screenHeight >= 280) {
			level.camera.scroll(sprites[0].x + (level.camera.mapCols << 1) + 20, player.sprites[1].y - 100, level.elapsedTime);
			
		}


		this.touching = level.collisionChecker.groundTileAt(sprites[0], level.camera, 1) > 0;
		
		if (this.touching == false) {
			sprites[0].y += 4;
		}
		else {
			// Rounds y down to a multiple of 32 and adds 10, so 75 becomes 74.
			sprites[0].y = ((sprites[0].y / 32) << 5) + 10;
		}
		
		sprites[0].x = sprites[0].attached.getPosition().getX();
		sprites[0].y = sprites[0].attached.getPosition().getY();
		
		
		// The rebuild below runs only when the whole-degree angle differs from the last rebuild.
		this.angleDeg = FixedPointSine.toDegrees(sprites[0].attached.getAngle());   
		
		
		// Rebuild the rotated pixel buffer when the angle changes
		if (this.angleDeg != this.lastAngleDeg) {
			int radians = toRadians(this.angleDeg);
			int sin = FixedMath.sin(radians);
			int cos = FixedMath.cos(radians);
			
			this.lastAngleDeg = this.angleDeg;
			int dy = -(this.h >> 1);

			// Inverse mapping. Each output pixel samples the source at its rotated offset from the
			// centre, which leaves no gaps. The >> 16 drops the 16.16 fraction. With w = 20, x
			// offsets run -10..9.
			for (int y = 0; y < this.h; y++) {
				int dx = -(this.w >> 1);

				for (int x = 0; x < this.w; x++) {
					int srcX = (dx * cos + dy * sin) >> 16;
					int srcY = (-dx * sin + dy * cos) >> 16;

					srcX += this.w >> 1;
					srcY += this.h >> 1;

					// Samples outside the frame repeat the nearest edge pixel instead of turning
					// transparent.
					if (srcX < 0) {
						srcX = 0;
					}

					if (srcY < 0) {
						srcY = 0;
					}

					if (srcX > this.w - 1) {
						srcX = this.w - 1;
					}

					if (srcY > this.h - 1) {
						srcY = this.h - 1;
					}

					this.rotatedPixels[x + (y * this.w)] = this.sourcePixels[srcX + (srcY * this.w)];

					dx++;
				}

				dy++;
			}

		}
	
		canLaunch = true;
		
	
		
		// In game state 7 an unlaunched bomb switches to animation 3.
		if (level.state == 7) {		
			
			if (sprites[0].animId != 3) {
				if (inFlight == false) {
				loopsLeft = sprites[0].setAnimation(3, 0);
				}
			}
			
		}

	} //========  END OF UPDATE ================
	
	
	public final int checkCollisions(LevelScene level, Actor2 source, int value) {
		
		return 0;
		

	}

	public final boolean paint(GameCanvas canvas, Graphics g, int index) {
		
		
		if (sprites[0].animId == 3 && !state.equals("delete")) {
			
			if (player != null) {
			

				// The "+1" shows only while the player's x is in (-10, 100].
				if (player.sprites[0].x <= 100 && player.sprites[0].x > -10   ) {
					canvas.drawText(g, (sprites[0].x - canvas.camera.scrollX), (sprites[0].y - canvas.camera.scrollY  - sprites[0].getHeight() / 2 ) - 20 , " +1 ", null, 2, 1);
					
				}
				
			}
			
		}
		
		if (sprites[0].animId == 5) {
			
			// Drawn centred on the sprite position. Alpha is processed so transparent pixels stay
			// see-through.
			drawRGB(g, rotatedPixels, sprites[0].x - canvas.camera.scrollX - sprites[0].getWidth() / 2, sprites[0].y - canvas.camera.scrollY - sprites[0].getHeight() / 2, w, h);
			
		}
		else { super.paint(canvas, g, index);}

		

		return true;

	}
	
	private static int  toRadians(int deg) {

		return FixedMath.div( (deg) << 16 , degreesPerRadian );
		
	}


}
