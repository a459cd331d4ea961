/*
 * Drives the player character: a three-sprite actor (body, arm, charge bar) plus a skeleton image
 * and two overlay images rotated pixel by pixel. handleInput builds up walk drift and the aim
 * angle. update runs the animations, gravity, camera following and the landing intro, and
 * checkCollisions reacts to events 9, 10 and 15 from other actors. Aiming flows from aimAngle
 * through aimArm, which places hand, elbow, wrist and tip around an anchor fixed once after
 * landing. paint copies the current angles into the prev fields, so update's aimArm call and
 * paint's rotateBuffer calls run only when an angle has changed since the last paint.
 */
package unnamed;

import game.CavemenGame;
import game.PointF;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All trigonometry uses 16.16 fixed point through FixedMath; angles are kept in whole degrees and
 * converted by toRadians.
 */
public final class PlayerFighter extends Actor2 {

	public boolean readyToThrow = true;
	/** Anchor refers to the skeleton's artificial point from where aiming is calculated **/
	private PointF anchor;
	public PointF handPos, elbowPos, wristPos, tipPos;
	private boolean anchored = false;
	/**
	 * Pixel distances above the body at which paint draws the front and back overlays.
	 */
	private int frontOffsetY = 35, backOffsetY = 55;
	// 2*PI and the number of degrees per radian, both in 16.16 fixed point
	private static int twoPi = FixedMath.mul(205887, 2<<16), degreesPerRadian = FixedMath.div(360<<16, twoPi);
	/**
	 * Degrees. The prev copies are set in paint so rotateBuffer can skip unchanged angles.
	 */
	private int frontAngle, prevFrontAngle, backAngle, prevBackAngle;
	public int aimAngle;
	private int prevAimAngle;
	/**
	 * Static, so every construction refills the buffers that all instances draw from; rotateBuffer
	 * writes rotated copies of the pixel arrays into the Rotated arrays.
	 */
	private static int[] frontPixels, backPixels, frontRotated, backRotated; 
	private static int frontWidth, backWidth, frontHeight, backHeight;
	private Image skeletonImage, frontImage, backImage;
	/**
	 * attackTimer holds the arm's setAnimation result and picks the arm animation; secondaryTimer
	 * holds the bar's and picks the camera branch.
	 */
	private int attackTimer = 0, secondaryTimer = 0; 
	public boolean onGround = false;
	/**
	 * Camera x offset built up while walking, added in update and zeroed by event 9.
	 */
	public int drift = 0;
	public boolean moving = false;
	public boolean canMove = true;
	private boolean landed = false;
	public boolean introDone = false;
	public int chargeStep = 8;
	/**
	 * lastEvent 10 makes paint show the bar; frameCounter paces the speed ramp in handleInput.
	 */
	private int lastEvent = 0, barLoopsLeft = 0, speedRight = 2, speedLeft = 2, frameCounter;


	/**
	 * Animation ids count from 1 in addFrame order: update starts id 1 as the intro series and
	 * idles the body on id 2.
	 */
	private PlayerFighter(Sprite[] sprites, int typeId, int group)
	{
		super(sprites, typeId, group);
		layer = 2;

		Sprite body = sprites[0];
		// Intro series
		body.addFrame(new int[]{0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5, 0 }, 300, false);	 
		body.addFrame(new int[]{6}, 30, false);
		body.addFrame(new int[]{7, 8, 9, 6}, 30, false);
		body.addFrame(new int[]{10, 11}, 30, false);
		body.addFrame(new int[]{12,13,14,15,12}, 30, false);
		body.addFrame(new int[]{15,14,13,12,15}, 30, true);

		body.advance(2, 0, 0, false);

		Sprite arm = sprites[1];
		arm.addFrame(new int[] {0}, 30, false);
		arm.addFrame(new int[] {1, 0}, 90, true);

		arm.advance(1, 0, 0, false);


		Sprite bar = sprites[2];
		// One single-frame animation per charge level; update maps chargeStep 8 to id 1 down to
		// chargeStep 1 to id 8.
		bar.addFrame(new int[] {0},120, false);
		bar.addFrame(new int[] {1}, 120, false);
		bar.addFrame(new int[] {2},120, false);
		bar.addFrame(new int[] {3}, 120, false);
		bar.addFrame(new int[] {4},120, false);
		bar.addFrame(new int[] {5}, 120, false);
		bar.addFrame(new int[] {6},120, false);
		bar.addFrame(new int[] {7}, 120, true);
		bar.advance(1, 0, 0, false);

		skeletonImage = ImageLoader.loadImage("sprites/iskelet.png", true);
		frontImage = ImageLoader.loadImage("sprites/on.png", true); 
		backImage = ImageLoader.loadImage("sprites/arka.png", true); 

		frontWidth = frontImage.getWidth();
		frontHeight = frontImage.getHeight();
		frontPixels = new int[frontImage.getWidth()*frontImage.getHeight()];
		frontRotated = new int[frontImage.getWidth()*frontImage.getHeight()];
		frontImage.getRGB(frontPixels, 0, frontWidth, 0, 0, frontWidth, frontHeight);
		backWidth = backImage.getWidth();
		backHeight = backImage.getHeight();
		backPixels = new int[backImage.getWidth()*backImage.getHeight()];
		backRotated = new int[backImage.getWidth()*backImage.getHeight()];
		backImage.getRGB(backPixels, 0, backWidth, 0, 0, backWidth, backHeight);
		// The prev values start at 10 while the current angles start at 0, so the first paint
		// fills both rotated buffers and the first update calls aimArm.
		prevFrontAngle = 10;
		prevBackAngle = 10; 
		prevAimAngle = 10;
		anchor = new PointF(0,0);
		handPos = new PointF(0,0);
		elbowPos = new PointF(0,0);
		wristPos = new PointF(0,0);
		tipPos = new PointF(0,0);
	}

	public static Actor2 create(GameCanvas c, int x, int y, int typeId, int group)
	{	
		return new PlayerFighter(new Sprite[] 
		{
				new Sprite(c, "sprites/hanzo.sif",0,100,0,x,y,0),
				new Sprite(c, "sprites/ip2.sif",0,100,0,x,y,0),
				new Sprite(c, "sprites/effect/bar.sif",0,100,0,x,y,0)
		}, 2, group);
	}

	public final void handleInput(LevelScene game,  Event input, int elapsedTime) {
		// Input is ignored mid-action or in the air. Up and down start animations that set
		// loopsLeft, which blocks input until they finish.
		if (loopsLeft == 0 && onGround) {
			if ( input.right && canMove) {
				speedLeft = 8;
				moving = true;
				// Holding right raises speed by 3 on every 15th frame while it is below 15: from 2
				// it goes 5, 8, 11, 14, 17. Pressing right also sets speedLeft to 8, so a turn
				// starts at that speed.
				if (speedRight < 15 && frameCounter % 15 == 0) speedRight += 3;
				// Drift grows only while the camera can still scroll right.
				if (game.camera.scrollX < game.camera.pixelWidth - game.camera.viewW) 
					drift += speedRight/2;
			}
			if ( input.left && canMove) {
				speedRight = 8;
				moving = true;
				if (speedLeft < 15 && frameCounter % 15 == 0) speedLeft += 3;
				if (game.camera.scrollX > 0) 
					drift -= speedLeft/2;
			}
			if ( input.up ) {
				// Aim rises by 2 inside the open range -40 to 30. At 30 or more (29 steps to 31)
				// or at -40 or less, it snaps to 28.
				if (aimAngle < 30 && aimAngle > (0-40)) aimAngle+=2;
				else aimAngle = 28;
				// Facing is forced to direction 1. The loopsLeft returned by setAnimation blocks
				// further input until update counts it down.
				if (sprites[0].direction != 1) sprites[0].reset(1);
				loopsLeft = sprites[0].setAnimation(5, 0); 
				attackTimer = sprites[1].setAnimation(2, 0);
			}
			if ( input.down  ) {
				// Mirror of up: falls by 2 inside -38 to 32, otherwise snaps to -36.
				if (aimAngle < 32  && aimAngle > (0-38)) aimAngle-=2;
				else aimAngle = (0-36);
				if (sprites[0].direction != 1) sprites[0].reset(1);
				loopsLeft = sprites[0].setAnimation(6, 0); 
				attackTimer = sprites[1].setAnimation(2, 0);
			}
		}	
	}

	public final void update(LevelScene game, int elapsedTime)	{

		// With no key held, both walk speeds drop back to their base of 2.
		if (game.getKeyStates() == 0) { speedRight = 2; speedLeft = 2; }
		// Wraps after 5000 so the frameCounter % 15 ramp keeps cycling.
		if (frameCounter < 5000)frameCounter++;
		else frameCounter = 0; 
		// Runs once, on the first update after landing that finds the body idle. The anchor is
		// stored in screen coordinates using the camera scroll of that moment; width 100 gives
		// 100/20*31 = 155, dividing first.
		if (landed && !anchored && sprites[0].animId == 2) {
			anchor.x = sprites[0].x-(skeletonImage.getWidth()/20*31)-game.camera.scrollX + 85;
			anchor.y = sprites[0].y-game.camera.scrollY - bump(182, sprites[0].x) + 110;

			handPos.x = anchor.x; handPos.y = anchor.y;
			elbowPos.x = anchor.x; elbowPos.y = anchor.y; 
			wristPos.x = anchor.x; wristPos.y = anchor.y;
			// One below prevAimAngle forces the aimArm call at the end of this update.
			aimAngle = prevAimAngle-1; anchored = true;	
		}
		if (loopsLeft > 0) {
			switch (sprites[0].animId) {
		
			case 1:
				// During the intro series the body moves one pixel per update toward its facing,
				// clamped to -25..pixelWidth-30. The overlays turn 3 degrees per update, wrapping
				// 360 to 1 forward and 1 to 360 backward.
				sprites[0].x = ImageLoader.clamp(sprites[0].x + sprites[0].direction,-25, game.camera.pixelWidth - 30);
				if (sprites[0].direction == 1) {
					if(frontAngle<360){ frontAngle+=3; backAngle+=3; } else { frontAngle = 1; backAngle = 1; } 
				}
				if (sprites[0].direction != 1) {
					if(frontAngle>1){ frontAngle-=3; backAngle-=3; } else { frontAngle = 360; backAngle = 360; } 
				}
				// Each true return from advance drops loopsLeft by one; at zero handleInput
				// accepts input again.
				if (sprites[0].advance(1, 0, elapsedTime, true)) loopsLeft--;
				break;
 
			case 5:
				if (sprites[0].advance(5, 0, elapsedTime, true)) loopsLeft--;
				break;		
				
			case 6:
				if (sprites[0].advance(6, 0, elapsedTime, true)) loopsLeft--;
				break;
			}
		}
		else if (sprites[0].animId != 2) {	
			sprites[0].advance(2, 0, 0, false);
		}
	
		// barLoopsLeft is reassigned below on each update for chargeStep 1..8, so this advances
		// the bar animation chosen on the previous update.
		if (barLoopsLeft > 0) {
			switch (sprites[2].animId) {
				case 1:
					if (sprites[2].advance(1, 0, elapsedTime, true)) barLoopsLeft--;
					break;
				case 2:
					if (sprites[2].advance(2, 0, elapsedTime, true)) barLoopsLeft--;
					break;
				case 3:
					if (sprites[2].advance(3, 0, elapsedTime, true)) barLoopsLeft--;
					break;
				case 4:
					if (sprites[2].advance(4, 0, elapsedTime, true)) barLoopsLeft--;
					break;
				case 5:
					if (sprites[2].advance(5, 0, elapsedTime, true)) barLoopsLeft--;
					break;
				case 6:
					if (sprites[2].advance(6, 0, elapsedTime, true)) barLoopsLeft--;
					break;
				case 7:
					if (sprites[2].advance(7, 0, elapsedTime, true)) barLoopsLeft--;
					break;
				case 8:
					if (sprites[2].advance(8, 0, elapsedTime, true)) barLoopsLeft--;
					break;
			}
		}
	
		// Sets Bar frames depending on chargeStep
		if		(chargeStep == 8) 	barLoopsLeft = sprites[2].setAnimation(1, 0);
		else if (chargeStep == 7) 	barLoopsLeft = sprites[2].setAnimation(2, 0);
		else if (chargeStep == 6) 	barLoopsLeft = sprites[2].setAnimation(3, 0);
		else if	(chargeStep == 5) 	barLoopsLeft = sprites[2].setAnimation(4, 0);
		else if	(chargeStep == 4) 	barLoopsLeft = sprites[2].setAnimation(5, 0);
		else if	(chargeStep == 3) 	barLoopsLeft = sprites[2].setAnimation(6, 0);
		else if	(chargeStep == 2) 	barLoopsLeft = sprites[2].setAnimation(7, 0);
		else if	(chargeStep == 1) 	barLoopsLeft = sprites[2].setAnimation(8, 0);
	
			// Sprite constrains and gravity
		onGround = game.collisionChecker.groundTileAt(sprites[0], game.camera, 1) > 0;
		// In the air the body falls 4 pixels per update. On ground, y snaps to its 32-pixel row
		// plus 10; y = 75 gives 64 + 10 = 74.
		if (!onGround) sprites[0].y += 4;
		else sprites[0].y  = (sprites[0].y / 32 << 5) + 10;

		// The arm is pinned 56 pixels left of and 25 above the body; a nonzero attackTimer selects
		// arm animation 2 over 1.
		sprites[1].x = sprites[0].x-56; sprites[1].y = sprites[0].y - 25;
		if (attackTimer > 0) sprites[1].advance(2, 0, 0, true);
		else sprites[1].advance(1, 0, 0, true);
			
		// Camera follows the player
 
        if (((CavemenGame)game).simulating) {
		// Screens up to 280 tall keep the body at half height, taller ones at a third. On tall
		// screens the last two branches take y from the arm, 25 above the body, and while moving,
		// drift shifts the x target.
		if (!moving && readyToThrow && secondaryTimer == 0) {
			if(game.screenHeight<=280) 
				 game.camera.scroll(sprites[0].x-50,sprites[0].y-(game.screenHeight/2), game.elapsedTime);
			else game.camera.scroll(sprites[0].x-50,sprites[0].y-(game.screenHeight/3), game.elapsedTime);
		}
		else if (!moving && readyToThrow && secondaryTimer != 0) {
			if(game.screenHeight<=280)
	             game.camera.scroll(sprites[0].x-50,sprites[0].y-(game.screenHeight/2), game.elapsedTime);
			else game.camera.scroll(sprites[0].x-50,sprites[1].y-(game.screenHeight/3), game.elapsedTime); 
		}
		else if (moving)  {
			if(game.screenHeight<=280)
				 game.camera.scroll(sprites[0].x-50+drift,sprites[0].y-(game.screenHeight/2), game.elapsedTime);
			else game.camera.scroll(sprites[0].x-50+drift,sprites[1].y-(game.screenHeight/3), game.elapsedTime); 
		}
        }
		// Start the intro series once the player has landed
		if (!landed && onGround) {
			// The intro series starts on the first update that finds the player on ground.
			loopsLeft= sprites[0].setAnimation(1, 0);
			landed = true;
		}
		// Restarts animation 1, with -1 as second argument, when no projectiles remain before the
		// intro is marked done, and on every update while state is 7 and a throw is ready.
		if ((((CavemenGame)game).projectiles.isEmpty() && !introDone) || (game.state == 7 && readyToThrow)) {
			 loopsLeft= sprites[0].setAnimation(1, -1);
			 introDone = true;
		}
		// prevAimAngle is updated only in paint, so this compares against the last drawn aim.
		if (aimAngle != prevAimAngle) 
			aimArm(aimAngle, chargeStep);
	}

	/**
	 * Returns 1 when it handles event 9, 15 or 10, and 0 for any other event.
	 */
	public final int checkCollisions(LevelScene game, Actor2 sender, int event) 
	{
		if (event == 9)	{
			moving = false; drift = 0; canMove = true;
			// Vector.lastElement throws on an empty list, so projectiles must hold an entry when
			// an unconsumed sender sends event 9. Clearing lastEvent hides the bar.
			if(!sender.consumed) {
				secondaryTimer = sprites[2].setAnimation(1, 0);
				((CavemenGame)game).projectiles.removeElement(((CavemenGame)game).projectiles.lastElement());
				lastEvent = 0;
			}
			return 1;
		}
		if (event == 15) {
			secondaryTimer = sprites[2].setAnimation(1, 0);
			return 1;
		}
		if (event == 10) {
			// Re-aims with the current charge; storing 10 lets paint draw the bar.
			aimArm(aimAngle, chargeStep);
			lastEvent = event;
			return 1; 
		}
		return 0; 

	}

	public final boolean paint(GameCanvas c, Graphics g, int index)
	{
		
		// Draw order sets layering: arm, skeleton, front overlay, back overlay, body, then bar,
		// each on top of the previous.
		if( index == 0)
		{

			Sprite arm = sprites[1];
			arm.draw(c, g);
			
			// rotateBuffer does nothing when the angle equals the last drawn one, so frames
			// without a turn skip the per-pixel loop.
			rotateBuffer(prevFrontAngle, frontAngle, frontHeight, frontWidth, frontRotated, frontPixels); prevFrontAngle = frontAngle;
			rotateBuffer(prevBackAngle, backAngle, backHeight, backWidth, backRotated, backPixels); prevBackAngle = backAngle;
			// update() compares against prevAimAngle to decide whether aimArm must run again.
			prevAimAngle = aimAngle;
			// Width is scaled by 50/55 before the extra 4 pixels left; width 110 gives 100 + 4.
			g.drawImage(skeletonImage,sprites[0].x-(skeletonImage.getWidth()*50/55)-4 - c.camera.scrollX,
					sprites[0].y-c.camera.scrollY - bump(95, sprites[0].x),0);

			drawRGB(g, frontRotated, sprites[0].x-skeletonImage.getWidth()/2 - c.camera.scrollX, sprites[0].y-c.camera.scrollY-frontOffsetY,
					frontWidth, frontHeight);
			drawRGB(g, backRotated, sprites[0].x-(skeletonImage.getWidth()*10/9) - c.camera.scrollX, sprites[0].y-c.camera.scrollY-backOffsetY,
					backWidth, backHeight);

			Sprite body = sprites[0];
			body.draw(c, g);
			
			if (lastEvent == 10 && readyToThrow) {
			Sprite bar = sprites[2];
			// The bar sits at the arm's x and half a screen above the arm.
			bar.x = sprites[1].x; bar.y = sprites[1].y-(c.screenHeight/2);
			bar.draw(c, g);
			}
			return true;
		}
		return false;

	}

	/**
	 * Returns a + 1 when x is a multiple of 5 and a otherwise: bump(95, 40) is 96 and bump(95, 41)
	 * is 95. Java's % also gives 0 for negative multiples.
	 */
	private static int bump(int a, int x) {
		if(x%5==0) a++;
		return a; 
	}

	// Rotates the source pixels by destAngle into the buffer, clamping samples to the image edges
	private void rotateBuffer(int currentAngle, int destAngle, int rheight, int rwidth, int[] buffer, int[] pixels) {

		// Maps backward: each destination pixel at centered offset (startx, starty) is rotated to
		// find its source pixel, so every destination pixel gets a value. At angle 0 the mapping
		// reduces to a straight copy.
		if (currentAngle != destAngle) {
			int radians = toRadians(destAngle);
			int wsin = FixedMath.sin(radians);
			int wcos = FixedMath.cos(radians);

			int starty = 0-(rheight>>1);
			int newx = 0,newy =0;
			int startx;

			for (int y = 0; y < rheight; y++) {
				startx = 0-(rwidth>>1);

				for (int x = 0; x < rwidth; x++) {	
					// The 16.16 products shift back to pixels, then get re-centered by half the
					// width or height.
					newx = ((startx*wcos) + (starty*wsin)) >> 16; int xshift = newx+(rwidth>>1);
					newy =((0-startx*wsin) + (starty*wcos)) >> 16; int yshift = newy+(rheight>>1);

					// Out-of-range samples clamp to the nearest edge pixel, so corners repeat edge
					// colors.
					if(xshift < 0) xshift = 0;
					if(yshift<0) yshift = 0; 
					if(xshift >rwidth-1) xshift = rwidth-1;
					if(yshift >rheight-1) yshift = rheight-1;
						// rwidth is the row stride for both arrays, which share the same size.
						buffer[x+y*rwidth] = pixels[xshift+yshift*rwidth];
					startx++;
				}
				starty++;
			} 
		}
	}

	private static int toRadians(int angle){
		// Divides 16.16 degrees by degreesPerRadian; 180 gives about half of twoPi.
		return FixedMath.div(angle << 16, degreesPerRadian);
	} 
	/**
	 * Builds the arm from the anchor in 16.16 and shifts back to pixels; the addition binds before
	 * >>16. The hand sits 25 pixels out and the elbow 20. The wrist and tip sit 40 - 5*chargeStep
	 * from the hand: 35 for chargeStep 1, and 0 for chargeStep 8, which puts them on the hand.
	 */
	private void aimArm(int angle, int chargeStep) {
		// All four directions derive from -angle. Hand, elbow and tip are offset by -90, -110 and
		// -20 degrees from the wrist direction.
		int wristAngle = toRadians(0-angle);
		int handAngle = toRadians(0-angle-90);
		int elbowAngle = toRadians(0-angle-110);
		int tipAngle = toRadians(0-angle-20);
		// Each point is its origin plus the radius times (-cos, sin). anchor.x << 16 stays in int
		// range only for anchors within about ±32767.
		handPos.x = FixedMath.mul(0-(25<<16),FixedMath.cos(handAngle))+(anchor.x<<16)>>16; // input is scaled
		handPos.y = FixedMath.mul(0-(25<<16),0-FixedMath.sin(handAngle))+(anchor.y<<16)>>16;
		elbowPos.x = FixedMath.mul(0-(20<<16),FixedMath.cos(elbowAngle))+(anchor.x<<16)>>16; // input is scaled
		elbowPos.y = FixedMath.mul(0-(20<<16),0-FixedMath.sin(elbowAngle))+(anchor.y<<16)>>16;
		// Wrist and tip start from handPos, so the hand lines must run first.
		wristPos.x = FixedMath.mul(0-((40-(chargeStep*5))<<16),FixedMath.cos(wristAngle))+(handPos.x<<16)>>16; // input is scaled
		wristPos.y = FixedMath.mul(0-((40-(chargeStep*5))<<16),0-FixedMath.sin(wristAngle))+(handPos.y<<16)>>16;
		tipPos.x = FixedMath.mul(0-((40-(chargeStep*5))<<16),FixedMath.cos(tipAngle))+(handPos.x<<16)>>16; // input is scaled
		tipPos.y = FixedMath.mul(0-((40-(chargeStep*5))<<16),0-FixedMath.sin(tipAngle))+(handPos.y<<16)>>16;
	}



}
