package unnamed;

import game.CavemenGame;
import javax.microedition.lcdui.Graphics;

/**
 * Stone that the owner (entity 0, used as PlayerFighter) launches as a physics body. sprites[1] is a
 * second body, spawned by a later press.
 */
public final class JumpStone extends Actor2 {

	private int			settleCount = 0;
	private PolygonBody physicsBody = PolygonBody.createRect(40, 20);
	private boolean		embeddedInTerrain = false;
	/**
	 * Starts halfway through the 0–500 cycle, so the idle animation first plays after about 250
	 * updates.
	 */
	private int			idleCycle = 250;

	private static int	twoPi;

	private static int	degreesPerRadian;

	// 2*pi and degrees per radian in 16.16 fixed point
	static {
		twoPi = FixedMath.mul(205887, 2 << 16);
		degreesPerRadian = FixedMath.div(360 << 16, twoPi);

	}

	private Actor2		owner;
	private boolean		inFlight	   = false;
	private int			angleDeg	   = 0;
	/**
	 * Last whole-degree angle written to the draw buffers. The pixel rotation reruns only when the
	 * angle changes.
	 */
	private int			lastAngleDeg;
	// Working buffers
	private int[]		sourcePixels;
	private int[]		rotatedPixels;
	private int			spriteWidth;
	private int			spriteHeight;
	private int[]		sourcePixels2;
	private int[]		rotatedPixels2;
	private int			spriteWidth2;
	private int			spriteHeight2;
	private boolean		canLaunch		= true;
	private boolean		drawFromSheet	= true;
	private boolean		launched		= false;

	private int			bufferSet		= 1;	// rendering mode (1=primary, 2=alternate)
	private boolean		secondPressReady = true;

	private JumpStone(Sprite[] sprites, int typeId, int group) {
		super(sprites, typeId, group);

		layer = 2;

		sprites[0].addFrame(new int[] { 0 }, 30, false);
		sprites[0].addFrame(new int[] { 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 4, 4, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8 }, 240, false);
		sprites[0].addFrame(new int[] { 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 14, 14, 15, 15, 14, 14, 15, 15 }, 240, false);
		sprites[0].addFrame(new int[] { 16 }, 120, false);
		sprites[0].addFrame(new int[] { 17, 18 }, 120, false);
		sprites[0].addFrame(new int[] { 21 }, 120, false);
		sprites[0].addFrame(new int[] { 19 }, 120, false);
		sprites[0].addFrame(new int[] { 20 }, 120, true);
		sprites[0].advance(1, 0, 0, false);

		sprites[1].addFrame(new int[] { 20 }, 30, true);

		sprites[1].advance(1, 0, 0, false);

		// Frames 16 and 21 are the sources for rotated drawing. Columns 2–3 give their size and
		// 4–5 their position in the sheet image, as read by getRGB below.
		spriteWidth = sprites[0].sheet.rows[16][2];
		spriteHeight = sprites[0].sheet.rows[16][3];
		spriteWidth2 = sprites[0].sheet.rows[21][2];
		spriteHeight2 = sprites[0].sheet.rows[21][3];

		sourcePixels = new int[spriteWidth * spriteHeight];
		rotatedPixels = new int[spriteWidth * spriteHeight];
		sourcePixels2 = new int[spriteWidth2 * spriteHeight2];
		rotatedPixels2 = new int[spriteWidth2 * spriteHeight2];

		sprites[0].sheet.image.getRGB(sourcePixels, 0, spriteWidth, sprites[0].sheet.rows[16][4], sprites[0].sheet.rows[16][5], spriteWidth, spriteHeight);
		// Both copies start equal, so the draw buffer shows the unrotated frame before the first
		// rotation.
		sprites[0].sheet.image.getRGB(rotatedPixels, 0, spriteWidth, sprites[0].sheet.rows[16][4], sprites[0].sheet.rows[16][5], spriteWidth, spriteHeight);
		sprites[0].sheet.image.getRGB(sourcePixels2, 0, spriteWidth2, sprites[0].sheet.rows[21][4], sprites[0].sheet.rows[21][5], spriteWidth2, spriteHeight2);
		sprites[0].sheet.image.getRGB(rotatedPixels2, 0, spriteWidth2, sprites[0].sheet.rows[21][4], sprites[0].sheet.rows[21][5], spriteWidth2, spriteHeight2);

	}

	public static Actor2 create(GameCanvas canvas, int x, int y, int typeId, int group) {

		return new JumpStone(new Sprite[] { new Sprite(canvas, "sprites/jumpStone.sif", 0, 0, 0, x, y, 0), new Sprite(canvas, "sprites/jumpStone.sif", 0, 0, 0, -50, y, 0) }, 7, group);
	}

	public final void handleInput(LevelScene level, Event event, int time) {

		// Input counts only while the owner plays animation 2 and stands on ground.
		if (!active || owner.sprites[0].animId != 2 || !((PlayerFighter) owner).onGround) {
			return;	// check ownership
		}
		if (event.pressed && !launched) {

			// Each 420 ms held lowers chargeStep by one, down to 1. A lower value gives a larger
			// launch speed in update.
			if (isDue(time, 420)) {

				if (((PlayerFighter) owner).chargeStep > 1) {
					((PlayerFighter) owner).chargeStep--;
				}

				((PlayerFighter) owner).moving = false;
				((PlayerFighter) owner).drift = 0;// stop movement
				((PlayerFighter) owner).canMove = false;	// lock character
				level.dispatchToEntities(this, 10);

			}

			// This is cleared on every press before launch, and update sets it back only at its
			// end. So the launch waits for an update with no press since the previous one.
			canLaunch = false;
		}

		// A second press after launch, once only, hides the stone body and plays animation 5. The
		// end of animation 5 spawns the second body.
		if (event.pressed && launched && secondPressReady) {

			sprites[0].attached.setGravity(false);
			bufferSet = 2;

			loopsLeft = sprites[0].setAnimation(5, 0);
			secondPressReady = false;

			level.dispatchToEntities(this, 11);

		}
	}

	public final void update(LevelScene level, int time) {
		if (owner == null)
			owner = level.entities[0];

		if (!active && sprites[1].visible)
			sprites[1].visible = false;

		idleCycle++;
		if (idleCycle > 500)
			idleCycle = 0;

		if (idleCycle % 500 == 0) {
			if (!active) {
				loopsLeft = sprites[0].setAnimation(2, 0);
			}
		}

		if (active) {

			if (!sprites[1].visible)
				sprites[1].visible = true;
			if (finished)
				level.dispatchToEntities(this, 1);

			if (isDue(time, 600)) {

				finished = true;

			}

			if ((sprites[1].attached != null) && stuck && sprites[1].attached.getVelocity().getY() <= 2) {

				sprites[1].setAnimation(1, 1);

				sprites[1].visible = false;
				sprites[1].x = -100;
				sprites[1].y = -100;

				sprites[0].attached.setGravity(true);
				((CavemenGame) level).arena.remove(sprites[1].attached);

			}
			// && binds tighter than ||, so settleCount >= 10000 alone also keeps this counting. The
			// count rises while the body's velocity has x and y at most 3 and resets once both reach
			// 4; 150 counts delete the stone.
			if (sprites[0].attached.getVelocity().getX() >= 4 && sprites[0].attached.getVelocity().getY() >= 4)
				settleCount = 0;

			if (stuck && sprites[0].attached.getVelocity().getX() <= 3 && sprites[0].attached.getVelocity().getY() <= 3 || settleCount >= 10000) {

				settleCount++;

				if (settleCount >= 150)
					state = "delete";
			}

			// state stays "delete" afterwards, but active is now false, so this block is not
			// reached again.
			if (state.equals("delete")) {
				settleCount = 0;
				drawFromSheet = true;
				sprites[0].setAnimation(1, 1);
				sprites[0].visible = false;
				active = false;
				inFlight = false;

				((PlayerFighter) owner).readyToThrow = true;
				((CavemenGame) level).arena.remove(sprites[0].attached);

				level.dispatchToEntities(this, 9);

			}
			// Places the body at the owner's wrist with scrollY added to its y. This is skipped in
			// state 7 or while an animation still counts down.
			if (state.equals("free") && loopsLeft == 0 && level.state != 7) {

				drawFromSheet = false;

				sprites[0].attached.setPosition(Point.of((((PlayerFighter) owner).wristPos.x - 5), (((PlayerFighter) owner).wristPos.y + (level.camera.scrollY + 5))));

				sprites[0].attached.setSimulated(false);
				sprites[0].attached.setAngle(((PlayerFighter) owner).aimAngle);

			} else if (state.equals("moved")) {

				sprites[0].attached.setSimulated(true);

			}
			if (((PlayerFighter) owner).chargeStep < 8 && canLaunch) {
				stuck = true;
				state = "moved";

				// Three quarters of the owner's y, e.g. 200 gives 150.
				sprites[0].attached.setPosition(Point.of(owner.sprites[1].x, (owner.sprites[1].y - owner.sprites[1].y / 4)));

				int angle = ((PlayerFighter) owner).aimAngle;
				// Maps -359..-1 onto 1..359 so toRadians gets a non-negative angle.
				if (angle < 0)
					angle += 360;
				int radians = toRadians(angle);
				// A larger chargeStep divides more: chargeStep 1 gives divisors 300 and 240,
				// chargeStep 7 gives 600 and 480.
				sprites[0].attached.setVelocity(Point.of(FixedMath.cos(radians) / (250 + ((PlayerFighter) owner).chargeStep * 50), FixedMath.sin(radians) / (200 + ((PlayerFighter) owner).chargeStep * 40)));

				loopsLeft = sprites[0].setAnimation(6, 0);

				inFlight = true;
				((PlayerFighter) owner).readyToThrow = false;
				((PlayerFighter) owner).chargeStep = 8;
				launched = true;
				((PlayerFighter) owner).moving = false;
				((PlayerFighter) owner).drift = 0;// stop movement
				((PlayerFighter) owner).canMove = false;	// lock character

				((PlayerFighter) owner).wristPos.x = ((PlayerFighter) owner).handPos.x;
				((PlayerFighter) owner).wristPos.y = ((PlayerFighter) owner).handPos.y;
				((PlayerFighter) owner).tipPos.x = ((PlayerFighter) owner).handPos.x;
				((PlayerFighter) owner).tipPos.y = ((PlayerFighter) owner).handPos.y;
			}

		}

		// loopsLeft counts loops left. Each loop that advance reports takes one off, and at 0 the
		// sprite returns to animation 1.
		if (loopsLeft > 0) {
			switch (sprites[0].animId) {

				case 1 :
					if (sprites[0].advance(1, 0, time, true))
						loopsLeft--;
					break;
				case 2 :
					if (sprites[0].advance(2, 0, time, true))
						loopsLeft--;
					if (loopsLeft == 0)
						sprites[0].advance(1, 0, time, false);
					break;
				case 3 :
					if (sprites[0].advance(3, 0, time, true))
						loopsLeft--;
					if (loopsLeft == 0)
						sprites[0].advance(1, 0, time, false);
					break;
				case 4 :
					if (sprites[0].advance(4, 0, time, true))
						loopsLeft--;
					if (loopsLeft == 0)
						sprites[0].advance(1, 0, time, false);
					break;
				case 5 :
					if (sprites[0].advance(5, 0, time, true))
						loopsLeft--;
					// When animation 5 ends, the second body is made 10 px below the stone,
					// without gravity, with y velocity 150 and x velocity five times its own x velocity.
					// Animation 6 then starts and never counts down.
					if (loopsLeft == 0) {
						sprites[0].attached.setGravity(false);
						sprites[0].advance(1, 0, time, false);
						sprites[1].x = sprites[0].x;
						sprites[1].y = sprites[0].y + 10;

						loopsLeft = sprites[0].setAnimation(6, 0);
						sprites[1].attached = new Actor(sprites[1].x, sprites[1].y, physicsBody, true);
						sprites[1].attached.setGravity(false);
						sprites[1].attached.setVelocity(Point.of(sprites[1].attached.getVelocity().getX() * 5, 150));

						((CavemenGame) level).arena.add(sprites[1].attached);

					}
					break;
				case 6 :
					// keeps looping without counting down
					sprites[0].advance(6, 0, time, true);
					break;

				case 7 :
					if (sprites[0].advance(7, 0, time, true))
						loopsLeft--;
					if (loopsLeft == 0)
						sprites[0].advance(1, 0, time, false);
					break;

				case 8 :
					if (sprites[0].advance(8, 0, time, true))
						loopsLeft--;
					if (loopsLeft == 0)
						sprites[0].advance(1, 0, time, false);
					break;

			}

		} else if (sprites[0].animId != 1)
			sprites[0].advance(1, 0, 0, false);

		// The camera target sits 70 px above the owner on screens under 280 high, and 100 px above
		// on taller ones.
		if (inFlight && level.screenHeight < 280)
			level.camera.scroll((sprites[0].x + (level.camera.mapCols << 1) + 20), owner.sprites[1].y - 70, level.elapsedTime);
		if (inFlight && level.screenHeight >= 280)
			level.camera.scroll((sprites[0].x + (level.camera.mapCols << 1) + 20), owner.sprites[1].y - 100, level.elapsedTime);

		embeddedInTerrain = (level.collisionChecker.groundTileAt(sprites[0], level.camera, 1) > 0);

		if (!embeddedInTerrain)
			sprites[0].y += 4;
		else
			sprites[0].y = ((sprites[0].y / 32) * 32) + 10;

		// The sprite position is taken from the physics body every update.
		sprites[0].x = sprites[0].attached.getPosition().getX();
		sprites[0].y = sprites[0].attached.getPosition().getY();

		if ((sprites[1].attached != null)) {
			// Removed once below the viewport and 500 ms have passed. The stone body is then
			// enabled again.
			if (sprites[1].attached.getPosition().getY() > level.camera.viewH && isDue(time, 500)) {
				((CavemenGame) level).arena.remove(sprites[1].attached);
				sprites[0].attached.setGravity(true);
				sprites[1].visible = false;

			}

			// Centres the sprite on the body position.
			sprites[1].x = sprites[1].attached.getPosition().getX() - sprites[1].getWidth() / 2;
			sprites[1].y = sprites[1].attached.getPosition().getY() - sprites[1].getHeight() / 2;
		}

		angleDeg = FixedPointSine.toDegrees(sprites[0].attached.getAngle());
		// rotate the source pixels into the draw buffer by the body's angle
		if (angleDeg != lastAngleDeg) {
			// angleDeg is the body angle in whole degrees.
			lastAngleDeg = angleDeg;

			int cos = FixedMath.cos(toRadians(angleDeg));
			int sin = FixedMath.sin(toRadians(angleDeg));

			if (bufferSet == 1) {
				// Inverse rotation: each destination pixel, taken relative to the centre, samples
				// the source pixel rotated by the angle. cos and sin are 16.16, hence >> 16.
				// Clamping maps samples outside the frame onto edge pixels, so indices stay in
				// range.
				int dy = -(spriteHeight >> 1);
				for (int y = 0; y < spriteHeight; y++) {
					int dx = -(spriteWidth >> 1);
					for (int x = 0; x < spriteWidth; x++) {
						int srcX = (dx * cos + dy * sin) >> 16;
						int srcY = (-dx * sin + dy * cos) >> 16;
						srcX += (spriteWidth >> 1);
						srcY += (spriteHeight >> 1);

						// Clamp to avoid garbage/hang
						if (srcX < 0)
							srcX = 0;
						if (srcY < 0)
							srcY = 0;
						if (srcX > spriteWidth - 1)
							srcX = spriteWidth - 1;
						if (srcY > spriteHeight - 1)
							srcY = spriteHeight - 1;

						rotatedPixels[x + y * spriteWidth] = sourcePixels[srcX + srcY * spriteWidth];
						dx++;
					}
					dy++;
				}
			}
			if (bufferSet == 2) {
				int dy = -(spriteHeight2 >> 1);
				for (int y = 0; y < spriteHeight2; y++) {
					int dx = -(spriteWidth2 >> 1);
					for (int x = 0; x < spriteWidth2; x++) {
						int srcX = (dx * cos + dy * sin) >> 16;
						int srcY = (-dx * sin + dy * cos) >> 16;
						srcX += (spriteWidth2 >> 1);
						srcY += (spriteHeight2 >> 1);

						// Clamp to avoid garbage/hang
						if (srcX < 0)
							srcX = 0;
						if (srcY < 0)
							srcY = 0;
						if (srcX > spriteWidth2 - 1)
							srcX = spriteWidth2 - 1;
						if (srcY > spriteHeight2 - 1)
							srcY = spriteHeight2 - 1;
						rotatedPixels2[x + y * spriteWidth2] = sourcePixels2[srcX + srcY * spriteWidth2];
						dx++;
					}
					dy++;
				}
			}

		}

		canLaunch = true;

		// In state 7 an unfired stone switches to animation 3, during which paint shows the " +1 "
		// text.
		if ((level.state == 7) && sprites[0].animId != 3 && !inFlight)
			loopsLeft = sprites[0].setAnimation(3, 0);

	}

	public final boolean paint(GameCanvas canvas, Graphics g, int index) {

		if (index == 0) {

			// The text is drawn only while the owner's x lies in -9..100.
			if (sprites[0].animId == 3 && !state.equals("delete") && owner != null && owner.sprites[0].x <= 100 && owner.sprites[0].x > -10) {
				canvas.drawText(g, sprites[0].x - canvas.camera.scrollX, sprites[0].y - canvas.camera.scrollY - sprites[0].getHeight() / 2 - 20, " +1 ", null, 2, 1);

			}

			// When drawFromSheet is set, the sheet frame is drawn. When free, the rotated buffer for
			// the current bufferSet is drawn, centred using sprites[0]'s own size.
			if (drawFromSheet)
				sprites[0].draw(canvas, g);
			else {
				if (bufferSet == 1)
					drawRGB(g, rotatedPixels, sprites[0].x - canvas.camera.scrollX - (sprites[0].getWidth() / 2), sprites[0].y - (canvas.camera.scrollY) - (sprites[0].getHeight() / 2), spriteWidth, spriteHeight);
				if (bufferSet == 2)
					drawRGB(g, rotatedPixels2, sprites[0].x - canvas.camera.scrollX - (sprites[0].getWidth() / 2), sprites[0].y - (canvas.camera.scrollY) - (sprites[0].getHeight() / 2), spriteWidth2, spriteHeight2);
				if (sprites[1].attached != null)
					sprites[1].draw(canvas, g);
				else
					sprites[1].visible = false;
			}

		}

		return true;
	}

	public final int checkCollisions(LevelScene level, Actor2 source, int value) {

		return 0;
	}

	/**
	 * Degrees to 16.16 radians, by dividing by degrees per radian. For example, 180 gives about
	 * pi.
	 */
	private static int toRadians(int deg) {
		deg <<= 16;
		deg = FixedMath.div(deg, degreesPerRadian);
		return deg;
	}

}
