package unnamed;

import game.CavemenGame;
import javax.microedition.lcdui.Graphics;

/**
 * Physics-driven bomb the player aims and launches. Launch strength comes from
 * PlayerFighter.facingDir. While held, it is drawn from a buffer rotated to the body angle.
 */
public final class JumpBomb extends Actor2 {

	private boolean touching = false;
	private int coolDown = 200;
	// 205887 is pi in 16.16 fixed point
	private static int coef= FixedMath.mul(205887, 2 << 16);
	private static int coef2 = FixedMath.div( (360 << 16), coef);
	private Actor2 player;
	private boolean defang = false;
	private int spin = 0;  // Degrees to rotate
	private int previousSpin;
	private int[] pixels;
	private int[] outputPixels;

	private int w;
	private int h;
	private boolean oktoButtMash = true;
	private boolean triggered = false;
	private boolean iSee = true;
	private int revCount = 0;


	public static Actor2 create(GameCanvas canvas, int x, int y, int s, int d) {
		return new JumpBomb(new Sprite[]{
				new Sprite(canvas, "sprites/jumpBomb.sif", 0, 0, 0, x, y, 0)
				
		}, 4, d);
		
	}

	private JumpBomb(Sprite[] T, int s, int d){
		super(T, s, d);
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
		pixels = new int[w * h];
		outputPixels = new int[w * h];
		sprites[0].sheet.image.getRGB(pixels, 0, w, sprites[0].sheet.rows[5][4], sprites[0].sheet.rows[5][5], w, h);

		// Filled up front because spin and previousSpin both start at 0. The rotate step skips
		// until the angle changes, so this copy is what gets painted until then.
		sprites[0].sheet.image.getRGB(outputPixels, 0, w, sprites[0].sheet.rows[5][4], sprites[0].sheet.rows[5][5], w, h);

	}


	public final void handleInput(LevelScene s, Event e, int T) {
		
		if (this.active == true) {
			
				if (((PlayerFighter)player).sprites[0].animId == 2 && ((PlayerFighter) player).onGround) {
					
					if (e.pressed == true && triggered == false) {
				
						// Each accepted press lowers facingDir by one, but not below 1. A lower
						// value makes a stronger launch in update.
						if (isDue(T, 420)) {
							
							if (((PlayerFighter)player).facingDir > 1) {
								
								((PlayerFighter)player).facingDir--;
								
							}
							
							((PlayerFighter)player).moving = false;
							((PlayerFighter)player).drift = 0;
							((PlayerFighter)player).canMove = false;

							s.dispatchToEntities(this, 10);
							
						}
						
						// Blocks the launch branch in update until update sets it back at its end.
						oktoButtMash = false;
				
					}
					
					if (e.pressed == true && triggered == true && iSee == true) {
						loopsLeft = sprites[0].setAnimation(4, 0);
						iSee = false;
					}
				}
		}
		
		
	} // End of handleInput

	
	public final void update(LevelScene s, int T) {

		if (this.player == null) {
			this.player = s.entities[0];
		}

		// The counter runs 0..600, and both 600 and the 0 after it pass the % 600 test. From 200
		// the first match comes 400 updates in, followed by a second match on the very next
		// update.
		coolDown++;
		if (coolDown > 600) {
			coolDown = 0;
		}
		
		if (this.coolDown % 600 == 0) {
			if (this.active == false) {
				loopsLeft = sprites[0].setAnimation(2, 0);
			}
		}
		
	
		if (this.active == true) {

			
			if (this.finished == true) {
				s.dispatchToEntities(this, 1);
			}
			
			
			
			if (isDue(T, 600)) {
				this.finished = true;
			}
			
			// A slow, stuck body not of radius 80 is marked for removal after 4000, unless it is
			// playing animation 4.
			if ((this.stuck == true) && (sprites[0].attached.getVelocity().getX() <= 3) &&
				(sprites[0].attached.getVelocity().getY() <= 3 ) && FixedPointSine.fromFixed(sprites[0].attached.getShape().getRadius()) != 80 ) {

				if (sprites[0].animId != 4 && isDue(T, 4000)) {
					
					this.state = "delete";
				
				}
			}

			if (this.state.equals("delete") && isDue(T, 2000)) {
				sprites[0].setAnimation(1, 1);

				
				sprites[0].visible = false;
				this.active = false;
				this.defang = false;
				
				((PlayerFighter)player).autoFire = true;
				((CavemenGame)s).arena.remove(sprites[0].attached);
				
				s.dispatchToEntities(this, 9);
			
			}
			
			// The bomb is held at the player's wrist with physics off, turned to the aim angle.
			// This does not happen in game state 7.
			if (this.state.equals("free") && ((CavemenGame)s).state != 7) {
				
				loopsLeft = sprites[0].setAnimation(5, 0);

				sprites[0].attached.setPosition(Point.of(((PlayerFighter)player).wristPos.x - 5, ((PlayerFighter)player).wristPos.y + s.camera.scrollY - 5));
				sprites[0].attached.setSimulated(false);
				sprites[0].attached.setAngle(((PlayerFighter)player).aimAngle);

				
			}
			else if (this.state.equals("moved")) {
				sprites[0].attached.setSimulated(true);
		
			}
			
			// Launch. facingDir is set to 8 below, so this fires again only after presses lower
			// it.
			if (((PlayerFighter)player).facingDir < 8 && oktoButtMash){
			
				this.stuck = true;
				
				this.state = "moved";
								
				sprites[0].attached.setPosition(Point.of(player.sprites[1].x, player.sprites[1].y - player.sprites[1].y / 4));
				// A negative aim angle is moved into 0..359. Divisors grow with facingDir. At 1
				// they are 300 for x and 240 for y; at 7 they are 600 and 480, so the throw is
				// slower.
				sprites[0].attached.setVelocity(Point.of(FixedMath.cos(cosFixed((((PlayerFighter)player).aimAngle < 0 ? 360 + ((PlayerFighter)player).aimAngle : ((PlayerFighter)player).aimAngle)))/(250 + ((PlayerFighter)player).facingDir * 50), FixedMath.sin(cosFixed(((PlayerFighter)player).aimAngle < 0 ? 360 + ((PlayerFighter)player).aimAngle : ((PlayerFighter)player).aimAngle))/(200 + ((PlayerFighter)player).facingDir * 40)));
				defang = true;

				((PlayerFighter)player).autoFire = false;
				((PlayerFighter)player).facingDir = 8;
				
				this.triggered = true;
				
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
				revCount++;
				if (revCount > 200) {
					revCount = 0;
				}

			}
			
			if (state.equals("moved") && !state.equals("delete") && loopsLeft != 9) {
				if (revCount % 200 == 0) {
					
					this.state = "delete";
					
				}

			}
			
			

		}  // End if active == true
		
		
		if (this.loopsLeft > 0) {

			switch (sprites[0].animId) {

				case 1:
	
					if (sprites[0].advance(1, 0, T, true)) {
						loopsLeft--;
					}
	
					break;
					
				case 2:
					if (sprites[0].advance(2, 0, T, true)) {

						loopsLeft--;

					}
					
					if (loopsLeft == 0) {
						sprites[0].advance(1, 0, T, false);
						
					}
					
					break;

				case 3:
					if (sprites[0].advance(3, 0, T, true)) {
						loopsLeft--;
					}
	
					if (loopsLeft == 0) {
						sprites[0].advance(1, 0, T, false);
	
					}
	
					break;
					
				case 4:
					if (sprites[0].advance(4, 0, T, true)) {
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
					sprites[0].advance(5, 0, T, true);
					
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
		
		
		if (this.defang && s.screenHeight < 280) {
			// The camera follows the bomb, aiming 70 above the player on screens under 280 high and
			// 100 above on taller ones.
			s.camera.scroll(sprites[0].x + (s.camera.mapCols << 1) + 20, player.sprites[1].y - 70, s.elapsedTime);
			
		}
		
		if (this.defang && s.screenHeight >= 280) {
			s.camera.scroll(sprites[0].x + (s.camera.mapCols << 1) + 20, player.sprites[1].y - 100, s.elapsedTime);
			
		}


		this.touching = s.collisionChecker.findGroundY(sprites[0], s.camera, 1) > 0;
		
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
		this.spin = FixedPointSine.toDegrees((long)sprites[0].attached.getAngle());   
		
		
		// Rebuild the rotated pixel buffer when the angle changes
		if (this.spin != this.previousSpin) {
			int spinRad = cosFixed(this.spin);
			int cosSpin = FixedMath.sin(spinRad);
			int sinSpin = FixedMath.cos(spinRad);
			
			this.previousSpin = this.spin;
			int startY = -(this.h >> 1);

			// Inverse mapping. Each output pixel samples the source at its rotated offset from the
			// centre, which leaves no gaps. The >> 16 drops the 16.16 fraction. With w = 20, x
			// offsets run -10..9.
			for (int tempY = 0; tempY < this.h; tempY++) {
				int startX = -(this.w >> 1);

				for (int tempX = 0; tempX < this.w; tempX++) {
					int realX = (startX * sinSpin + startY * cosSpin) >> 16;
					int realY = (-startX * cosSpin + startY * sinSpin) >> 16;

					realX += this.w >> 1;
					realY += this.h >> 1;

					// Samples outside the frame repeat the nearest edge pixel instead of turning
					// transparent.
					if (realX < 0) {
						realX = 0;
					}

					if (realY < 0) {
						realY = 0;
					}

					if (realX > this.w - 1) {
						realX = this.w - 1;
					}

					if (realY > this.h - 1) {
						realY = this.h - 1;
					}

					this.outputPixels[tempX + (tempY * this.w)] = this.pixels[realX + (realY * this.w)];

					startX++;
				}

				startY++;
			}

		}
	
		oktoButtMash = true;
		
	
		
		// In game state 7 an unlaunched bomb switches to animation 3.
		if (((CavemenGame) s).state == 7) {		
			
			if (sprites[0].animId != 3) {
				if (defang == false) {
				loopsLeft = sprites[0].setAnimation(3, 0);
				}
			}
			
		}

	} //========  END OF UPDATE ================
	
	
	public final int checkCollisions(LevelScene s, Actor2 o, int T) {
		
		return 0;
		

	}

	public final boolean paint(GameCanvas canvas, Graphics g, int T) {
		
		
		if (sprites[0].animId == 3 && !state.equals("delete")) {
			
			if ((PlayerFighter)player != null) {
			

				// The "+1" shows only while the player's x is in (-10, 100].
				if (((PlayerFighter) player).sprites[0].x <= 100 && ((PlayerFighter) player).sprites[0].x > -10   ) {
					canvas.drawText(g, (sprites[0].x - canvas.camera.scrollX), (sprites[0].y - canvas.camera.scrollY  - sprites[0].getHeight() / 2 ) - 20 , " +1 ", null, 2, 1);
					
				}
				
			}
			
		}
		
		if (sprites[0].animId == 5) {
			
			// Drawn centred on the sprite position. Alpha is processed so transparent pixels stay
			// see-through.
			drawRGB(g, outputPixels, sprites[0].x - canvas.camera.scrollX - sprites[0].getWidth() / 2, sprites[0].y - canvas.camera.scrollY - sprites[0].getHeight() / 2, w, h);
			
		}
		else { super.paint(canvas, g, T);}

		

		return true;

	}
	
	private static int  cosFixed(int z) {

		return FixedMath.div( (z) << 16 , coef2 );
		
	}


}
