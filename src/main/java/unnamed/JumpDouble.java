/*
 * Drives an actor that follows the hero's wrist, is launched with a velocity set by a charge
 * count, and is drawn rotated to the angle of its attached physics body. handleInput lowers the
 * hero's chargeStep on due presses and clears canLaunch. update launches at the first update that
 * follows no press, then moves the sprite to the body, counts settling toward deletion and steps
 * the current animation. update must run once before handleInput, since only update sets hero,
 * which handleInput reads. Frames 9 and 17 are copied into pixel buffers at construction; update
 * rotates the active pair and paint draws it whenever drawFromSheet is false.
 */
package unnamed;

import game.CavemenGame;
import javax.microedition.lcdui.Graphics;

public final class JumpDouble extends Actor2
{
	private int settleCount = 0;
	private boolean touchingGround = false;
	/**
	 * Starts halfway through the 0 to 400 cycle, so the first idle restart comes 200 updates after
	 * creation.
	 */
	private int idleCycle = 200;

	// 2 * pi in 16.16 fixed point, and degrees per fixed-point radian.
	private static int twoPi = FixedMath.mul(0x0003243f, 2<<16);
	private static int degreesPerRadian = FixedMath.div(360<<16, twoPi);

	/**
	 * Filled from level.entities[0] on the first update and cast to PlayerFighter wherever charge,
	 * aim and arm positions are read.
	 */
	private Actor2 hero;
	/**
	 * Set at launch and cleared on delete; it turns on camera following and keeps animation 3 from
	 * starting in level state 7.
	 */
	private boolean inFlight = false;


	/**
	 * Recomputed each update from the body angle; at 0 the buffers keep their last rotation.
	 */
	private int angleDeg = 0;
	    
	/**
	 * Frame 9 pixels as ARGB ints, width1 * height1 long, row-major.
	 */
	private int[] sourcePixels;
	private int[] rotatedPixels;

	private int width1;
	private int height1;

	/**
	 * Same layout for frame 17, used once bufferSet is 2.
	 */
	private int[] sourcePixels2;
	private int[] rotatedPixels2;

	private int width2;
	private int height2;




	private boolean canLaunch = true;

	/**
	 * True paints the sheet frame through super.paint; false paints the rotated buffer. It is
	 * cleared in the "free" state and set again on delete.
	 */
	private boolean drawFromSheet = true;

	/**
	 * Set once at launch; it separates charging presses from the single press that starts
	 * animation 5.
	 */
	private boolean launched = false;


	/**
	 * Selects the buffer pair: 1 for frame 9, 2 for frame 17.
	 */
	private int bufferSet = 1;

	private boolean secondPressReady = true;

	private JumpDouble(final Sprite[] sprites,
	                  int typeId,
	                  int group)
	{
		super(sprites, typeId, group);

		this.layer = 2;

		this.sprites[0].addFrame(new int[] { 0, 1 },                30, false);

		this.sprites[0].addFrame(new int[] { 6, 6, 7, 7, 8, 8 },    240, false);

		this.sprites[0].addFrame(new int[] { 3, 4, 5 },             120, false);

		this.sprites[0].addFrame(new int[] { 9 },                   30, false);

		this.sprites[0].addFrame(new int[] { 9, 10, 11, 11, 12, 12 }, 120, false);
		
		this.sprites[0].addFrame(new int[] { 17 }, 120, true);
		

		// Shows the first frame of animation 1 before any update runs.
		this.sprites[0].advance(1, 0, 0, false);

		// Buffer sizes come from rows 9 and 17, so the rotation loops and paint use the same
		// dimensions as the copied pixels.
		this.width1 = this.sprites[0].sheet.rows[9][2];
		this.height1 = this.sprites[0].sheet.rows[9][3];

		this.width2 = this.sprites[0].sheet.rows[17][2];
		this.height2 = this.sprites[0].sheet.rows[17][3];
	
		this.sourcePixels = new int[width1*height1];
		this.rotatedPixels = new int[width1*height1];

		
		this.sourcePixels2 = new int[width2*height2];
		this.rotatedPixels2 = new int[width2*height2];
	
		
		// getRGB takes width and height from columns 2 and 3 and the source x and y from columns 4
		// and 5. Both buffers start as the same frame, so rotatedPixels is drawable before any
		// rotation.
		this.sprites[0].sheet.image.getRGB(sourcePixels,0,width1,this.sprites[0].sheet.rows[9][4],this.sprites[0].sheet.rows[9][5], width1, height1);
		this.sprites[0].sheet.image.getRGB(rotatedPixels,0,width1,this.sprites[0].sheet.rows[9][4],this.sprites[0].sheet.rows[9][5], width1, height1);
		
		
		
		this.sprites[0].sheet.image.getRGB(sourcePixels2,0,width2,this.sprites[0].sheet.rows[17][4],this.sprites[0].sheet.rows[17][5], width2, height2);
		this.sprites[0].sheet.image.getRGB(rotatedPixels2,0,width2,this.sprites[0].sheet.rows[17][4],this.sprites[0].sheet.rows[17][5], width2, height2);
	}

	/**
	 * Builds a single sprite from the sheet file at x, y and passes type id 5 to Actor2.
	 */
	public static Actor2 create(GameCanvas canvas, int x, int y, int typeId, int group)
	{
		Sprite[] sprites = new Sprite[1];

		sprites[0] = new Sprite(canvas,
				"sprites/jumpDouble.sif",
				0, 0, 0,
				x, y, 0);

		return new JumpDouble(sprites, 5, group);
	}

	public final void handleInput(LevelScene level, Event event, int time)
	{
	    // Inactive actors ignore input.
	    if (!this.active) return;

	    // Input counts only while the hero plays animation 2 and stands on the ground.
	    if ( hero.sprites[0].animId == 2 && ((PlayerFighter) hero).onGround)
        {
           
			if (event.pressed && launched == false)
			{
				if (this.isDue(time, 420))
				{
					// Each press held 420 ms lowers chargeStep, but never below 1, which speeds the
					// coming launch.
					if ((((PlayerFighter) hero).chargeStep) > 1)
					{
						((PlayerFighter) hero).chargeStep--;
					}

					((PlayerFighter) hero).moving = false;
					((PlayerFighter) hero).drift = 0;
					((PlayerFighter) hero).canMove = false;
					// Each due press also notifies the level's entities with code 10.
					level.dispatchToEntities(this, 10);
				}
				// Any press in this branch blocks launch, due or not, so holding the press delays
				// the throw.
				canLaunch = false;
			}
			
			
			if (event.pressed && launched == true)
			{
				// Nothing shown sets secondPressReady again, so this branch runs once per instance.
				if (secondPressReady == true)
				{
					   
						// Gravity stays off until animation 5 finishes its loops in update.
						this.sprites[0].attached.setGravity(false);
						
						// bufferSet 2 makes rotation and paint use the frame 17 buffers instead of
						// frame 9.
						bufferSet = 2;
						
						this.loopsLeft = this.sprites[0].setAnimation(5, 0);
						
						secondPressReady = false;
						
						level.dispatchToEntities(this, 11);
				}
			}
			
    	}
	}

	public final void update(LevelScene level, int time)
	{

	
	     // Filled lazily because the level's entity list is read only once update runs.
	     if (hero == null)
        {
            hero = level.entities[0];
        }

		idleCycle++;
		// idleCycle runs from 0 to 400. While inactive, the idle animation restarts at multiples of
		// 400.
		if (idleCycle > 400)
			idleCycle = 0;

		// Only an inactive actor restarts animation 2, once per 400 updates.
		if (idleCycle % 400 == 0)
			if (!this.active)
				this.loopsLeft =
						this.sprites[0].setAnimation(2, 0);

		if (this.active)
		{
			// Checked before isDue below, so code 1 is first sent one update after finished turns
			// true and is then sent on every active update.
			if(this.finished)
			{
				level.dispatchToEntities(this, 1);
			}

			if (this.isDue(time, 600))
			{
				this.finished = true;
			}

			// settleCount runs while the stuck body moves at 3 or less on both axes, and keeps running
			// once it reaches 10000. Reaching speed 4 on both axes resets it, and 150 ticks mark
			// the actor for deletion.
			if ((this.sprites[0].attached.getVelocity().getX() >= 4) && 
                (this.sprites[0].attached.getVelocity().getY() >= 4))
               {
                 settleCount = 0;
               }
			if (this.stuck && this.sprites[0].attached.getVelocity().getX() <= 3 && this.sprites[0].attached.getVelocity().getY() <= 3 
				|| settleCount >= 10000 )
			{
			   settleCount++;
			   
			   if (settleCount >= 150)
			   {
                this.state = "delete";
			   }
			}

			// active becomes false here, so the outer check skips this block on later updates even
			// though state stays "delete".
			if (this.state.equals("delete"))
			{
			    settleCount = 0;
			    
			    this.drawFromSheet = true;
			    
				this.sprites[0].setAnimation(1, 1);
				this.sprites[0].visible = false;
				this.active = false;
				
				inFlight = false;
				
                ((PlayerFighter) hero).readyToThrow = true;
                
				((CavemenGame) level).arena.remove(this.sprites[0].attached);
				  // The body leaves the arena before entities hear code 9.
				  level.dispatchToEntities(this, 9);

                System.gc();
			}

			// Level state 7 and a running animation both keep the actor from following the wrist.
			if (this.state.equals("free") && this.loopsLeft == 0 && level.state != 7)
			{
				this.drawFromSheet = false;

				 
				 // wristPos.y is shifted by the camera's scrollY, and the body sits 5 left and 5
				 // below the wrist.
				 this.sprites[0].attached.setPosition(Point.of(((PlayerFighter) hero).wristPos.x - 5, 
                ((PlayerFighter) hero).wristPos.y + level.camera.scrollY + 5));
           
				// While free, the body is not simulated and drawFromSheet is false, so paint draws the
				// rotated buffer in its place.
				this.sprites[0].attached.setSimulated(false);
				
				 this.sprites[0].attached.setAngle(((PlayerFighter) hero).aimAngle);

			}
			else if (this.state.equals("moved"))
			{
			     
               // Launch sets "moved", so the body is simulated from the launch update on.
               this.sprites[0].attached.setSimulated(true);

			}

			// canLaunch is cleared by a press in handleInput and set again at the end of every
			// update. So launch waits for an update with no press, and setting chargeStep to 8
			// below stops it repeating.
			if (((PlayerFighter) hero).chargeStep < 8 && this.canLaunch)
			{
			    // Launch needs chargeStep below 8, which only due presses reach, and canLaunch
			    // still true from the last update.
			    this.stuck = true;
                this.state = "moved";

                // The start point is the hero's second sprite, raised by a quarter of its y; y =
                // 200 gives 150.
                this.sprites[0].attached.setPosition(Point.of(hero.sprites[1].x,
                hero.sprites[1].y - hero.sprites[1].y / 4));

                int aim = ((PlayerFighter) hero).aimAngle;
                // A negative aim wraps into 0 to 359, e.g. -30 becomes 330.
                if (aim < 0)
                    aim += 360;

                // Lower chargeStep means a smaller divisor and a faster throw: at 7 the divisors
                // are 600 and 480, at 1 they are 300 and 240, twice the speed.
                this.sprites[0].attached.setVelocity
                        (
                     Point.of
                   (FixedMath.cos(toRadians(aim)) / (50 * (((PlayerFighter) hero).chargeStep) + 250),
                    FixedMath.sin(toRadians(aim)) / (40 * (((PlayerFighter) hero).chargeStep) + 200))
                        );
               
			    this.loopsLeft =
						this.sprites[0].setAnimation(6, 0);
                this.inFlight = true;

				((PlayerFighter) hero).readyToThrow = false;

                ((PlayerFighter) hero).chargeStep = 8;
                 
                    
                    // From now on presses go to the second-press branch in handleInput instead of
                    // charging.
                    launched = true;
                ((PlayerFighter) hero).moving = false;
            	((PlayerFighter) hero).drift = 0;
            	((PlayerFighter) hero).canMove = false;
            	((PlayerFighter) hero).wristPos.x =  ((PlayerFighter) hero).handPos.x;
            	((PlayerFighter) hero).wristPos.y =  ((PlayerFighter) hero).handPos.y;
            	((PlayerFighter) hero).tipPos.x = ((PlayerFighter) hero).handPos.x;
            	((PlayerFighter) hero).tipPos.y = ((PlayerFighter) hero).handPos.y;

			}
		}


		// loopsLeft comes from setAnimation; each case lowers it when advance reports a completed
		// pass.
		if (this.loopsLeft > 0)
		{

			// Each case counts down loopsLeft on completed passes of its animation and drops back
			// to animation 1 at zero.
			switch (this.sprites[0].animId)
			{
				case  1:
					// Case 1 needs no fallback since it is already animation 1.
					if (this.sprites[0].advance(1, 0, time, true))
					{
					
						this.loopsLeft--;
						
					}
					break;
				

				case 2:
					if (this.sprites[0].advance(2, 0, time, true))
						this.loopsLeft--;

					if (this.loopsLeft == 0)
						this.sprites[0].advance(1, 0,  time, false);
					break;

				case 3:
					if (this.sprites[0].advance(3, 0,  time, true))
						this.loopsLeft--;

					if (this.loopsLeft == 0)
						this.sprites[0].advance(1, 0,  time, false);
					break;
					
				case  4:
					if (this.sprites[0].advance(4, 0, time, true))
					{
						this.loopsLeft--;
						
					}
					
					if (this.loopsLeft == 0)
						this.sprites[0].advance(1, 0, time, false);
					break;

				case 5:
					if (this.sprites[0].advance(5, 0,  time, true))
						this.loopsLeft--;
    
				
					if (this.loopsLeft == 0)
				{
				
						// Gravity returns when animation 5 ends, pairing with the
						// setGravity(false) of the second press.
						this.sprites[0].attached.setGravity(true);
						
				
				      
				 	this.sprites[0].attached.setVelocity(Point.of(-this.sprites[0].attached.getVelocity().getX(),
					-this.sprites[0].attached.getVelocity().getY()));
							// This call replaces the reversed velocity set just above, so the body
							// leaves with velocity (100, -150).
							this.sprites[0].attached.setVelocity(Point.of(100,
					-150));
			
				
						this.sprites[0].advance(1, 0,  time, false);
				}
				
				    
					break;
				
				
				case 6:
					if (this.sprites[0].advance(6, 0, time, true))
						this.loopsLeft--;

					if (this.loopsLeft == 0)
					this.sprites[0].advance(1, 0,  time, false);
					break;

				default:
					break;
			}
		}
		else
		{
		    // With no loops left, any animation other than 1 is reset to animation 1 at time 0.
		    if (this.sprites[0].animId != 1)
				this.sprites[0].advance(1, 0,  0, false);
		}

		// The camera aims 70 above the hero on screens under 280 high, and 100 above on taller ones.
		if (this.inFlight == true && level.screenHeight < 280)
		{
            // The target x leads the actor by twice mapCols plus 20; mapCols 10 puts it 40 ahead.
            level.camera.scroll(this.sprites[0].x + (level.camera.mapCols << 1) + 20, hero.sprites[1].y - 70,
                    level.elapsedTime);
        }
        if (this.inFlight == true && level.screenHeight >= 280)
		{
            level.camera.scroll(this.sprites[0].x + (level.camera.mapCols << 1) + 20, hero.sprites[1].y - 100,
                    level.elapsedTime);  
		 }

		this.touchingGround = (level.collisionChecker.groundTileAt(this.sprites[0], level.camera, 1) > 0);
		// Off the ground y drops 4 per update; on it y snaps to 10 below the top of a 32-pixel
		// tile, e.g. 75 gives 2 * 32 + 10 = 74.
		if (!this.touchingGround)
			this.sprites[0].y += 4;
		else
			this.sprites[0].y = (this.sprites[0].y / 32 << 5) + 10;

		this.sprites[0].x = this.sprites[0].attached.getPosition().getX();
		// Adding half the height makes sprite y the bottom edge, which paint undoes by subtracting
		// the full height.
		this.sprites[0].y = this.sprites[0].attached.getPosition().getY() + this.sprites[0].getHeight() / 2;

		angleDeg = FixedPointSine.toDegrees(this.sprites[0].attached.getAngle());
		
		// Rotate the frame pixels by the body's current angle.
		if (angleDeg != 0)
		{
		
				// sin and cos are 16.16 fixed point, so each product shifted right by 16 is a
				// whole-pixel offset.
				int sin = FixedMath.sin(toRadians(angleDeg));
				int cos = FixedMath.cos(toRadians(angleDeg));
			
							     if (bufferSet == 1)
							     {
		
							        // dy steps through rows and dx through columns, both
							        // measured from the centre. For width1 = 32, dx runs from -16 to
							        // 15.
							        int dy = -(height1 >> 1);
							        for (int y = 0; y < height1; ++y)
							        {
							
							            int dx = -(width1 >> 1);
							
							
							            for (int x = 0; x < width1; ++x)
							            {
							                // Maps each destination pixel back to its source, so
							                // no destination pixel is skipped; at 90 degrees srcX
							                // becomes dy and srcY becomes -dx.
							                int srcX = (dx * cos + dy * sin) >> 16;
							                int srcY = (-dx * sin + dy * cos) >> 16;
							
							
							                srcX += (width1 >> 1);
							                srcY += (height1 >> 1);
							
							                // Source points past an edge are clamped to the edge,
							                // so corners repeat border pixels instead of reading
							                // outside the buffer.
							                if (srcX < 0)
							                {
							                    srcX = 0;
							                }
							
							                if (srcY < 0)
							                {
							                    srcY = 0;
							                }
							
							
							                if (srcX > width1 - 1)
							                {
							                    srcX = width1 - 1;
							                }
							
							
							                if (srcY > height1 - 1)
							                {
							                    srcY = height1 - 1;
							                }
							
							                // Only rotatedPixels is written and sourcePixels stays
							                // the unrotated source, so each frame rotates from the
							                // original and error never builds up.
							                rotatedPixels[x + y * width1] = sourcePixels[srcX + srcY * width1];
							                dx++;
							            }
							            dy++;
							        }
							     }
							    
							     
								   
								   
								    if (bufferSet == 2)
							     {
							        // Same inverse mapping and clamping for the frame 17 buffers.
							        int dy = -(height2 >> 1);
							          for (int y = 0; y < height2; ++y)
							        {
							      
							            int dx = -(width2 >> 1);
							
							            for (int x = 0; x < width2; ++x)
							            {
							                int srcX = (dx * cos + dy * sin) >> 16;
							                int srcY = (-dx * sin + dy * cos) >> 16;
							
							                srcX += (width2 >> 1);
							                srcY += (height2 >> 1);
							
							
							                if (srcX < 0)
							                {
							                    srcX = 0;
							                }
							
							                if (srcY < 0)
							                {
							                    srcY = 0;
							                }
							
							                if (srcX > width2 - 1)
							                {
							                    srcX = width2 - 1;
							                }
							
							
							                if (srcY > height2 - 1)
							                {
							                    srcY = height2 - 1;
							                }
							
							                rotatedPixels2[x + y * width2] = sourcePixels2[srcX + srcY * width2];
							                dx++;
							            }
							            dy++;
							        }
								    }
					
							    
		
		}

		// Reset after every update, so only a press arriving before the next update can block
		// launch.
		this.canLaunch = true;

		// In game state 7, animation 3 plays unless the actor is in flight.
		if (level.state == 7 && this.sprites[0].animId != 3 && this.inFlight == false)
		{
			this.loopsLeft = this.sprites[0].setAnimation(3, 0);
		}
	}

	/**
	 * The actor reports 0 for every collision query.
	 */
	public final int checkCollisions(LevelScene level, Actor2 source, int value)
	{
		return 0;
	}

	public final boolean paint(GameCanvas canvas, Graphics g, int index)
	{
		   // The " +1 " text sits 40 above the sprite's top while animation 3 plays, the actor is
		   // not deleted, and hero x is in (-10, 100].
		   if (this.sprites[0].animId == 3 && !state.equals("delete") && hero != null)
		    {
		        if (hero.sprites[0].x <= 100 && hero.sprites[0].x > -10)
		        {
		            canvas.drawText(g, this.sprites[0].x - canvas.camera.scrollX, this.sprites[0].y - canvas.camera.scrollY -
		                    this.sprites[0].getHeight() / 2 - 40, " +1 ", null,
		                    2, 1);
		        }
		    }
	    

	    if (drawFromSheet == true)
	    {
	    	return super.paint(canvas, g, index);
	    }
	    
		else
		{
		    // The top-left corner comes from the bottom-centre anchor, using the sprite's size for
		    // the offset and the buffer's size for the drawing.
		    if (bufferSet == 1)
		    {
			// drawRGB blends the alpha channel, so transparent pixels stay transparent.
			drawRGB(g, rotatedPixels,
			 this.sprites[0].x - canvas.camera.scrollX - this.sprites[0].getWidth() / 2, 
			 this.sprites[0].y - canvas.camera.scrollY - this.sprites[0].getHeight(),
			 width1,
			 height1);
		    }
			
			 if (bufferSet == 2)
		    {
			drawRGB(g, rotatedPixels2,
			 this.sprites[0].x - canvas.camera.scrollX - this.sprites[0].getWidth() / 2, 
			 this.sprites[0].y - canvas.camera.scrollY - this.sprites[0].getHeight(),
			 width2,
			 height2);
			}
   
		}
		// The rotated path always reports true; the sheet path returns what super.paint returns.
		return true;
	}



	// Degrees to fixed-point radians.
	private static int toRadians(int deg) {
		// Both values are 16.16, so 180 degrees gives about 3.14 in 16.16, near 205887.
		return FixedMath.div(deg<<16, degreesPerRadian);
	}


	
}
