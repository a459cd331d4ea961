package unnamed;

import game.CavemenGame;
import javax.microedition.lcdui.Graphics;

public final class JumpDouble extends Actor2
{
	private int timer = 0;
	private boolean touchingGround = false;
	private int phase = 200;

	// 2 * pi in 16.16 fixed point, and degrees per fixed-point radian.
	private static int scaleA = FixedMath.mul(0x0003243f, 2<<16);
	private static int scaleB = FixedMath.div(360<<16, scaleA);

	private Actor2 hero;
	private boolean launched = false;


	private int d = 0;
	    
	private int[] pix;
	private int[] cpy;

	private int w;
	private int h;

	private int[] pixb;
	private int[] cpyb;

	private int wb;
	private int hb;




	private boolean canInput = true;

	private boolean visible = true;

	private boolean flipped = false;


	private int mode = 1;

	private boolean doubleJumpReady = true;

	private JumpDouble(final Sprite[] sprites,
	                  int dir,
	                  int serial)
	{
		super(sprites, dir, serial);

		this.layer = 2;

		this.sprites[0].addFrame(new int[] { 0, 1 },                30, false);

		this.sprites[0].addFrame(new int[] { 6, 6, 7, 7, 8, 8 },    240, false);

		this.sprites[0].addFrame(new int[] { 3, 4, 5 },             120, false);

		this.sprites[0].addFrame(new int[] { 9 },                   30, false);

		this.sprites[0].addFrame(new int[] { 9, 10, 11, 11, 12, 12 }, 120, false);
		
		this.sprites[0].addFrame(new int[] { 17 }, 120, true);
		

		this.sprites[0].advance(1, 0, 0, false);

		this.w = this.sprites[0].sheet.rows[9][2];
		this.h = this.sprites[0].sheet.rows[9][3];

		this.wb = this.sprites[0].sheet.rows[17][2];
		this.hb = this.sprites[0].sheet.rows[17][3];
	
		this.pix = new int[w*h];
		this.cpy = new int[w*h];

		
		this.pixb = new int[wb*hb];
		this.cpyb = new int[wb*hb];
	
		
		// getRGB takes width and height from columns 2 and 3 and the source x and y from columns 4
		// and 5. Both buffers start as the same frame, so cpy is drawable before any rotation.
		this.sprites[0].sheet.image.getRGB(pix,0,w,this.sprites[0].sheet.rows[9][4],this.sprites[0].sheet.rows[9][5], w, h);
		this.sprites[0].sheet.image.getRGB(cpy,0,w,this.sprites[0].sheet.rows[9][4],this.sprites[0].sheet.rows[9][5], w, h);
		
		
		
		this.sprites[0].sheet.image.getRGB(pixb,0,wb,this.sprites[0].sheet.rows[17][4],this.sprites[0].sheet.rows[17][5], wb, hb);
		this.sprites[0].sheet.image.getRGB(cpyb,0,wb,this.sprites[0].sheet.rows[17][4],this.sprites[0].sheet.rows[17][5], wb, hb);
	}

	public static Actor2 create(GameCanvas gc, int x, int y, int dir, int serial)
	{
		Sprite[] sprites = new Sprite[1];

		sprites[0] = new Sprite(gc,
				"sprites/jumpDouble.sif",
				0, 0, 0,
				x, y, 0);

		return new JumpDouble(sprites, 5, serial);
	}

	public final void handleInput(LevelScene level, Event event, int elapsed)
	{
	    if (!this.active) return;

	    // Input counts only while the hero is grounded and in animation 2.
	    if ( ((PlayerFighter) hero).sprites[0].animId == 2 && ((PlayerFighter) hero).onGround)
        {
           
			if (event.pressed && flipped == false)
			{
				if (this.isDue(elapsed, 420))
				{
					// Each press held 420 ms lowers facingDir, but never below 1, which speeds the
					// coming launch.
					if ((((PlayerFighter) hero).facingDir) > 1)
					{
						((PlayerFighter) hero).facingDir--;
					}

					((PlayerFighter) hero).moving = false;
					((PlayerFighter) hero).drift = 0;
					((PlayerFighter) hero).canMove = false;
					level.dispatchToEntities(this, 10);
				}
				canInput = false;
			}
			
			
			if (event.pressed && flipped == true)
			{
				// Nothing shown sets doubleJumpReady again, so this branch runs once per instance.
				if (doubleJumpReady == true)
				{
					   
						this.sprites[0].attached.setEnabled(false);
						
						// Mode 2 makes rotation and paint use the frame 17 buffers instead of
						// frame 9.
						mode = 2;
						
						this.loopsLeft = this.sprites[0].setAnimation(5, 0);
						
						doubleJumpReady = false;
						
						level.dispatchToEntities(this, 11);
				}
			}
			
    	}
	}

	public final void update(LevelScene level, int elapsed)
	{

	
	     if (hero == null)
        {
            hero = level.entities[0];
        }

		phase++;
		// Phase cycles from 0 to 400. While inactive, the idle animation restarts at multiples of
		// 400.
		if (phase > 400)
			phase = 0;

		if (phase % 400 == 0)
			if (!this.active)
				this.loopsLeft =
				this.loopsLeft =
						this.sprites[0].setAnimation(2, 0);

		if (this.active)
		{
			if(this.finished)
			{
				level.dispatchToEntities(this, 1);
			}

			if (this.isDue(elapsed, 600))
			{
				this.finished = true;
			}

			// The timer runs while the stuck body moves at 3 or less on both axes, and keeps running
			// once it reaches 10000. Reaching speed 4 on both axes resets it, and 150 ticks mark
			// the actor for deletion.
			if ((this.sprites[0].attached.getVelocity().getX() >= 4) && 
                (this.sprites[0].attached.getVelocity().getY() >= 4))
               {
                 timer = 0;
               }
			if (this.stuck && this.sprites[0].attached.getVelocity().getX() <= 3 && this.sprites[0].attached.getVelocity().getY() <= 3 
				|| timer >= 10000 )
			{
			   timer++;
			   
			   if (timer >= 150)
			   {
                this.state = "delete";
			   }
			}

			if (this.state.equals("delete"))
			{
			    timer = 0;
			    
			    this.visible = true;
			    
				this.sprites[0].setAnimation(1, 1);
				this.sprites[0].visible = false;
				this.active = false;
				
				launched = false;
				
                ((PlayerFighter) hero).autoFire = true;
                
				((CavemenGame) level).arena.remove(this.sprites[0].attached);
				  level.dispatchToEntities(this, 9);

                System.gc();
			}

			if (this.state.equals("free") && this.loopsLeft == 0 && ((CavemenGame) level).state != 7)
			{
				this.visible = false;

				 
				 this.sprites[0].attached.setPosition(Point.of(((PlayerFighter) hero).wristPos.x - 5, 
                ((PlayerFighter) hero).wristPos.y + level.camera.scrollY + 5));
           
				// While free, the body is not simulated and visible is false, so paint draws the rotated
				// buffer in its place.
				this.sprites[0].attached.setSimulated(false);
				
				 this.sprites[0].attached.setAngle(((PlayerFighter) hero).aimAngle);

			}
			else if (this.state.equals("moved"))
			{
			     
               this.sprites[0].attached.setSimulated(true);

			}

			// canInput is cleared by a press in handleInput and set again at the end of every
			// update. So launch waits for an update with no press, and setting facingDir to 8
			// below stops it repeating.
			if (((PlayerFighter) hero).facingDir < 8 && this.canInput)
			{
			    this.stuck = true;
                this.state = "moved";

                this.sprites[0].attached.setPosition(Point.of(hero.sprites[1].x,
                hero.sprites[1].y - hero.sprites[1].y / 4));

                int aim = ((PlayerFighter) hero).aimAngle;
                // Negative aim is shifted into range first, e.g. -30 becomes 330.
                if (aim < 0)
                    aim += 360;

                this.sprites[0].attached.setVelocity
                        (
                     Point.of
                   (FixedMath.cos(lookupAngle(aim)) / (50 * (((PlayerFighter) hero).facingDir) + 250),
                    FixedMath.sin(lookupAngle(aim)) / (40 * (((PlayerFighter) hero).facingDir) + 200))
                        );
               
			    this.loopsLeft =
						this.sprites[0].setAnimation(6, 0);
                this.launched = true;

				((PlayerFighter) hero).autoFire = false;

                ((PlayerFighter) hero).facingDir = 8;
                 
                    
                    flipped = true;
                ((PlayerFighter) hero).moving = false;
            	((PlayerFighter) hero).drift = 0;
            	((PlayerFighter) hero).canMove = false;
            	((PlayerFighter) hero).wristPos.x =  ((PlayerFighter) hero).handPos.x;
            	((PlayerFighter) hero).wristPos.y =  ((PlayerFighter) hero).handPos.y;
            	((PlayerFighter) hero).tipPos.x = ((PlayerFighter) hero).handPos.x;
            	((PlayerFighter) hero).tipPos.y = ((PlayerFighter) hero).handPos.y;

			}
		}


		if (this.loopsLeft > 0)
		{

			// Each case counts down loopsLeft on completed passes of its animation and drops back
			// to animation 1 at zero.
			switch (this.sprites[0].animId)
			{
				case  1:
					if (this.sprites[0].advance(1, 0, elapsed, true))
					{
					
						this.loopsLeft--;
						
					}
					break;
				

				case 2:
					if (this.sprites[0].advance(2, 0, elapsed, true))
						this.loopsLeft--;

					if (this.loopsLeft == 0)
						this.sprites[0].advance(1, 0,  elapsed, false);
					break;

				case 3:
					if (this.sprites[0].advance(3, 0,  elapsed, true))
						this.loopsLeft--;

					if (this.loopsLeft == 0)
						this.sprites[0].advance(1, 0,  elapsed, false);
					break;
					
				case  4:
					if (this.sprites[0].advance(4, 0, elapsed, true))
					{
						this.loopsLeft--;
						
					}
					
					if (this.loopsLeft == 0)
						this.sprites[0].advance(1, 0, elapsed, false);
					break;

				case 5:
					if (this.sprites[0].advance(5, 0,  elapsed, true))
						this.loopsLeft--;
    
				
					if (this.loopsLeft == 0)
				{
				
						this.sprites[0].attached.setEnabled(true);
						
				
				      
				 	this.sprites[0].attached.setVelocity(Point.of(-this.sprites[0].attached.getVelocity().getX(),
					-this.sprites[0].attached.getVelocity().getY()));
							this.sprites[0].attached.setVelocity(Point.of(100,
					-150));
			
				
						this.sprites[0].advance(1, 0,  elapsed, false);
				}
				
				    
					break;
				
				
				case 6:
					if (this.sprites[0].advance(6, 0, elapsed, true))
						this.loopsLeft--;

					if (this.loopsLeft == 0)
					this.sprites[0].advance(1, 0,  elapsed, false);
					break;

				default:
					break;
			}
		}
		else
		{
		    // With no frames left, the sprite is forced back to animation 1.
		    if (this.sprites[0].animId != 1)
				this.sprites[0].advance(1, 0,  0, false);
		}

		// The camera aims 70 above the hero on screens under 280 high, and 100 above on taller ones.
		if (this.launched == true && level.screenHeight < 280)
		{
            level.camera.scroll(this.sprites[0].x + (level.camera.mapCols << 1) + 20, hero.sprites[1].y - 70,
                    level.elapsedTime);
        }
        if (this.launched == true && level.screenHeight >= 280)
		{
            level.camera.scroll(this.sprites[0].x + (level.camera.mapCols << 1) + 20, hero.sprites[1].y - 100,
                    level.elapsedTime);  
		 }

		this.touchingGround = (level.collisionChecker.findGroundY(this.sprites[0], level.camera, 1) > 0);
		if (!this.touchingGround)
			this.sprites[0].y += 4;
		else
			this.sprites[0].y = (this.sprites[0].y / 32 << 5) + 10;

		this.sprites[0].x = this.sprites[0].attached.getPosition().getX();
		this.sprites[0].y = this.sprites[0].attached.getPosition().getY() + this.sprites[0].getHeight() / 2;

		d = FixedPointSine.toDegrees(this.sprites[0].attached.getAngle());
		
		// Rotate the frame pixels by the body's current angle.
		if (d != 0 && d != 0)
		{
		
				int sv = FixedMath.sin(lookupAngle(d));
				int cv = FixedMath.cos(lookupAngle(d));
			
							     if (mode == 1)
							     {
		
							        // iterX steps through rows and iterY through columns, both
							        // measured from the centre. For w = 32, iterY runs from -16 to
							        // 15.
							        int iterX = -(h >> 1);
							        for (int i = 0; i < h; ++i)
							        {
							
							            int iterY = -(w >> 1);
							
							
							            for (int j = 0; j < w; ++j)
							            {
							                // Inverse mapping: each destination pixel is rotated
							                // back into the source, so no holes appear. The
							                // products are 16.16, so >> 16 returns whole pixels.
							                int hx = (iterY * cv + iterX * sv) >> 16;
							                int hy = (-iterY * sv + iterX * cv) >> 16;
							
							
							                hx += (w >> 1);
							                hy += (h >> 1);
							
							                // Clamping makes samples that fall outside the frame
							                // repeat the edge pixels instead of going transparent.
							                if (hx < 0)
							                {
							                    hx = 0;
							                }
							
							                if (hy < 0)
							                {
							                    hy = 0;
							                }
							
							
							                if (hx > w - 1)
							                {
							                    hx = w - 1;
							                }
							
							
							                if (hy > h - 1)
							                {
							                    hy = h - 1;
							                }
							
							                // Only cpy is written and pix stays the unrotated
							                // source, so each frame rotates from the original and
							                // error never builds up.
							                cpy[j + i * w] = pix[hx + hy * w];
							                iterY++;
							            }
							            iterX++;
							        }
							     }
							    
							     
								   
								   
								    if (mode == 2)
							     {
							        int iterXb = -(hb >> 1);
							          for (int i = 0; i < hb; ++i)
							        {
							      
							            int iterYb = -(wb >> 1);
							
							            for (int j = 0; j < wb; ++j)
							            {
							                int hxb = (iterYb * cv + iterXb * sv) >> 16;
							                int hyb = (-iterYb * sv + iterXb * cv) >> 16;
							
							                hxb += (wb >> 1);
							                hyb += (hb >> 1);
							
							
							                if (hxb < 0)
							                {
							                    hxb = 0;
							                }
							
							                if (hyb < 0)
							                {
							                    hyb = 0;
							                }
							
							                if (hxb > wb - 1)
							                {
							                    hxb = wb - 1;
							                }
							
							
							                if (hyb > hb - 1)
							                {
							                    hyb = hb - 1;
							                }
							
							                cpyb[j + i * wb] = pixb[hxb + hyb * wb];
							                iterYb++;
							            }
							            iterXb++;
							        }
								    }
					
							    
		
		}

		this.canInput = true;

		// In game state 7, animation 3 plays unless the actor is launched.
		if (((CavemenGame) level).state == 7 && this.sprites[0].animId != 3 && this.launched == false)
		{
			this.loopsLeft = this.sprites[0].setAnimation(3, 0);
		}
	}

	public final int checkCollisions(LevelScene level, Actor2 e, int elapsed)
	{
		// This actor never reports a collision here.
		return 0;
	}

	public final boolean paint(GameCanvas gc, Graphics g, int clock)
	{
		   // The "+1" shows only during animation 3 while the hero's x is in (-10, 100].
		   if (this.sprites[0].animId == 3 && !state.equals("delete") && hero != null)
		    {
		        if (((PlayerFighter) hero).sprites[0].x <= 100 && ((PlayerFighter) hero).sprites[0].x > -10)
		        {
		            gc.drawText(g, this.sprites[0].x - gc.camera.scrollX, this.sprites[0].y - gc.camera.scrollY -
		                    this.sprites[0].getHeight() / 2 - 40, " +1 ", null,
		                    2, 1);
		        }
		    }
	    

	    if (visible == true)
	    {
	    	return super.paint(gc, g, clock);
	    }
	    
		else if (visible == false)
		{
		    if (mode == 1)
		    {
			// drawRGB blends the alpha channel, so transparent pixels stay transparent.
			drawRGB(g, cpy,
			 this.sprites[0].x - gc.camera.scrollX - this.sprites[0].getWidth() / 2, 
			 this.sprites[0].y - gc.camera.scrollY - this.sprites[0].getHeight(),
			 w,
			 h);
		    }
			
			 if (mode == 2)
		    {
			drawRGB(g, cpyb,
			 this.sprites[0].x - gc.camera.scrollX - this.sprites[0].getWidth() / 2, 
			 this.sprites[0].y - gc.camera.scrollY - this.sprites[0].getHeight(),
			 wb,
			 hb);
			}
   
		}
		return true;
	}



	// Degrees to fixed-point radians.
	private static int lookupAngle(int deg) {
		// Example: 180 << 16 divided by about 57.3 degrees per radian gives about 0x3243f, which
		// is pi in 16.16.
		return FixedMath.div(deg<<16, scaleB);
	}


	
}
