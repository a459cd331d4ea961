package unnamed;

import game.CavemenGame;
import javax.microedition.lcdui.Graphics;

/**
 * Stone that the owner (entity 0, used as Player2) launches as a physics body. sprites[1] is a
 * second body, spawned by a later press.
 */
public final class JumpStone extends Actor2 {

	private int			levelX = 0;
	private PolygonBody physicsBody = PolygonBody.createRect(40, 20);
	private boolean		embeddedInTerrain = false;
	/**
	 * Starts halfway through the 0–500 cycle, so the idle animation first plays after about 250
	 * updates.
	 */
	private int			blinkTimer = 250;

	private static int	sinBase;

	private static int	cosBase;

	// 2*pi and degrees per radian in 16.16 fixed point
	static {
		sinBase = Cipher.multiply(205887, 2 << 16);
		cosBase = Cipher.divide(360 << 16, sinBase);

	}

	private Actor2		owner;
	private boolean		fired		   = false;
	private int			prevAngle	   = 0;
	/**
	 * Last whole-degree angle written to the draw buffers. The pixel rotation reruns only when the
	 * angle changes.
	 */
	private int			lastTileIndex;
	// Working buffers
	private int[]		spriteData;
	private int[]		tempBuffer;
	private int			spriteWidth;
	private int			spriteHeight;
	private int[]		spriteData2;
	private int[]		tempBuffer2;
	private int			spriteWidth2;
	private int			spriteHeight2;
	private boolean		appeared		= true;
	private boolean		attached		= true;
	private boolean		launched		= false;

	private int			spriteConfig	= 1;	// rendering mode (1=primary, 2=alternate)
	private boolean		pendingSpawn	= true;

	private JumpStone(Sprite[] s, int name, int priority) {
		super(s, name, priority);

		group = 2;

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
		spriteWidth = sprites[0].sheet.frameTable[16][2];
		spriteHeight = sprites[0].sheet.frameTable[16][3];
		spriteWidth2 = sprites[0].sheet.frameTable[21][2];
		spriteHeight2 = sprites[0].sheet.frameTable[21][3];

		spriteData = new int[spriteWidth * spriteHeight];
		tempBuffer = new int[spriteWidth * spriteHeight];
		spriteData2 = new int[spriteWidth2 * spriteHeight2];
		tempBuffer2 = new int[spriteWidth2 * spriteHeight2];

		sprites[0].sheet.image.getRGB(spriteData, 0, spriteWidth, sprites[0].sheet.frameTable[16][4], sprites[0].sheet.frameTable[16][5], spriteWidth, spriteHeight);
		// Both copies start equal, so the draw buffer shows the unrotated frame before the first
		// rotation.
		sprites[0].sheet.image.getRGB(tempBuffer, 0, spriteWidth, sprites[0].sheet.frameTable[16][4], sprites[0].sheet.frameTable[16][5], spriteWidth, spriteHeight);
		sprites[0].sheet.image.getRGB(spriteData2, 0, spriteWidth2, sprites[0].sheet.frameTable[21][4], sprites[0].sheet.frameTable[21][5], spriteWidth2, spriteHeight2);
		sprites[0].sheet.image.getRGB(tempBuffer2, 0, spriteWidth2, sprites[0].sheet.frameTable[21][4], sprites[0].sheet.frameTable[21][5], spriteWidth2, spriteHeight2);

	}

	public static Actor2 create(GameCanvas g, int x, int y, int rotation, int priority) {

		return new JumpStone(new Sprite[] { new Sprite(g, "sprites/jumpStone.sif", 0, 0, 0, x, y, 0), new Sprite(g, "sprites/jumpStone.sif", 0, 0, 0, -50, y, 0) }, 7, priority);
	}

	public final void handleInput(LevelScene w, Event event, int frameTime) {

		// Input counts only while the owner plays animation 2 and stands on ground.
		if (!active || ((Player2) owner).sprites[0].animId != 2 || !((Player2) owner).onGround) {
			return;	// check ownership
		}
		if (event.pressed && !launched) {

			// Each 420 ms held lowers facingDir by one, down to 1. A lower value gives a larger
			// launch speed in update.
			if (hasElapsed(frameTime, 420)) {

				if (((Player2) owner).facingDir > 1) {
					((Player2) owner).facingDir--;
				}

				((Player2) owner).moving = false;
				((Player2) owner).drift = 0;// stop movement
				((Player2) owner).canMove = false;	// lock character
				w.dispatchToEntities(this, 10);

			}

			// This is cleared on every press before launch, and update sets it back only at its
			// end. So the launch waits for an update with no press since the previous one.
			appeared = false;
		}

		// A second press after launch, once only, hides the stone body and plays animation 5. The
		// end of animation 5 spawns the second body.
		if (event.pressed && launched && pendingSpawn) {

			sprites[0].attached.setEnabled(false);
			spriteConfig = 2;

			animTicks = sprites[0].setAnimation(5, 0);
			pendingSpawn = false;

			w.dispatchToEntities(this, 11);

		}
	}

	public final void update(LevelScene w, int dt) {
		if (owner == null)
			owner = w.entities[0];

		if (!active && sprites[1].visible)
			sprites[1].visible = false;

		blinkTimer++;
		if (blinkTimer > 500)
			blinkTimer = 0;

		if (blinkTimer % 500 == 0) {
			if (!active) {
				animTicks = animTicks = sprites[0].setAnimation(2, 0);
			}
		}

		if (active) {

			if (!sprites[1].visible)
				sprites[1].visible = true;
			if (eventPending)
				w.dispatchToEntities(this, 1);

			if (hasElapsed(dt, 600)) {

				eventPending = true;

			}

			if ((sprites[1].attached != null) && landed && sprites[1].attached.getCell().getY() <= 2) {

				sprites[1].setAnimation(1, 1);

				sprites[1].visible = false;
				sprites[1].x = -100;
				sprites[1].y = -100;

				sprites[0].attached.setEnabled(true);
				((CavemenGame) w).arena.remove(sprites[1].attached);

			}
			// && binds tighter than ||, so levelX >= 10000 alone also keeps this counting. The
			// count rises while the body's cell has x and y at most 3 and resets once both reach
			// 4; 150 counts delete the stone.
			if (landed && sprites[0].attached.getCell().getX() <= 3 && sprites[0].attached.getCell().getY() <= 3 || levelX >= 10000) {

				levelX++;

				if (sprites[0].attached.getCell().getX() >= 4 && sprites[0].attached.getCell().getY() >= 4)
					levelX = 0;

				if (levelX >= 150)
					command = "delete";
			}

			// command stays "delete" afterwards, but active is now false, so this block is not
			// reached again.
			if (command.equals("delete")) {
				levelX = 0;
				attached = true;
				sprites[0].setAnimation(1, 1);
				sprites[0].visible = false;
				active = false;
				fired = false;

				((Player2) owner).autoFire = true;
				((CavemenGame) w).arena.remove(sprites[0].attached);

				w.dispatchToEntities(this, 9);

			}
			// Places the body at the owner's wrist with scrollY added to its y. This is skipped in
			// phase 7 or while an animation still counts down.
			if (command.equals("free") && animTicks == 0 && ((CavemenGame) w).phase != 7) {

				attached = false;

				sprites[0].attached.setPosition(Point.of((((Player2) owner).wristPos.x - 5), (((Player2) owner).wristPos.y + (w.tileMap.scrollY + 5))));

				sprites[0].attached.setFixed(false);
				sprites[0].attached.setAngle(((Player2) owner).aimAngle);

			} else if (command.equals("moved")) {

				sprites[0].attached.setFixed(true);

			}
			if (((Player2) owner).facingDir < 8 && appeared) {
				landed = true;
				command = "moved";

				// Three quarters of the owner's y, e.g. 200 gives 150.
				sprites[0].attached.setPosition(Point.of(owner.sprites[1].x, (owner.sprites[1].y - owner.sprites[1].y / 4)));

				int angle = ((Player2) owner).aimAngle;
				// Maps -359..-1 onto 1..359 so cosFixed gets a non-negative angle.
				if (angle < 0)
					angle += 360;
				int radians = cosFixed(angle);
				// A larger facingDir divides more: facingDir 1 gives divisors 300 and 240,
				// facingDir 7 gives 600 and 480.
				sprites[0].attached.setVelocity(Point.of(Cipher.cos(radians) / (250 + ((Player2) owner).facingDir * 50), Cipher.sin(radians) / (200 + ((Player2) owner).facingDir * 40)));

				animTicks = sprites[0].setAnimation(6, 0);

				fired = true;
				((Player2) owner).autoFire = false;
				((Player2) owner).facingDir = 8;
				launched = true;
				((Player2) owner).moving = false;
				((Player2) owner).drift = 0;// stop movement
				((Player2) owner).canMove = false;	// lock character

				((Player2) owner).wristPos.x = ((Player2) owner).handPos.x;
				((Player2) owner).wristPos.y = ((Player2) owner).handPos.y;
				((Player2) owner).tipPos.x = ((Player2) owner).handPos.x;
				((Player2) owner).tipPos.y = ((Player2) owner).handPos.y;
			}

		}

		// animTicks counts loops left. Each loop that advance reports takes one off, and at 0 the
		// sprite returns to animation 1.
		if (animTicks > 0) {
			switch (sprites[0].animId) {

				case 1 :
					if (sprites[0].advance(1, 0, dt, true))
						animTicks--;
					break;
				case 2 :
					if (sprites[0].advance(2, 0, dt, true))
						animTicks--;
					if (animTicks == 0)
						sprites[0].advance(1, 0, dt, false);
					break;
				case 3 :
					if (sprites[0].advance(3, 0, dt, true))
						animTicks--;
					if (animTicks == 0)
						sprites[0].advance(1, 0, dt, false);
					break;
				case 4 :
					if (sprites[0].advance(4, 0, dt, true))
						animTicks--;
					if (animTicks == 0)
						sprites[0].advance(1, 0, dt, false);
					break;
				case 5 :
					if (sprites[0].advance(5, 0, dt, true))
						animTicks--;
					// When animation 5 ends, the second body is made 10 px below the stone,
					// inactive, with y velocity 150 and x velocity five times its cell x.
					// Animation 6 then starts and never counts down.
					if (animTicks == 0) {
						sprites[0].attached.setEnabled(false);
						sprites[0].advance(1, 0, dt, false);
						sprites[1].x = sprites[0].x;
						sprites[1].y = sprites[0].y + 10;

						animTicks = sprites[0].setAnimation(6, 0);
						sprites[1].attached = new Actor(sprites[1].x, sprites[1].y, physicsBody, true);
						sprites[1].attached.setActive(false);
						sprites[1].attached.setVelocity(Point.of(sprites[1].attached.getCell().getX() * 5, 150));

						((CavemenGame) w).arena.add(sprites[1].attached);

					}
					break;
				case 6 :
					// keeps looping without counting down
					sprites[0].advance(6, 0, dt, true);
					break;

				case 7 :
					if (sprites[0].advance(7, 0, dt, true))
						animTicks--;
					if (animTicks == 0)
						sprites[0].advance(1, 0, dt, false);
					break;

				case 8 :
					if (sprites[0].advance(8, 0, dt, true))
						animTicks--;
					if (animTicks == 0)
						sprites[0].advance(1, 0, dt, false);
					break;

			}

		} else if (sprites[0].animId != 1)
			sprites[0].advance(1, 0, 0, false);

		// The camera target sits 70 px above the owner while the level timer is under 280, and 100
		// px above after that.
		if (fired && w.timer < 280)
			w.tileMap.scroll((sprites[0].x + (w.tileMap.mapCols << 1) + 20), owner.sprites[1].y - 70, w.frameTime);
		if (fired && w.timer >= 280)
			w.tileMap.scroll((sprites[0].x + (w.tileMap.mapCols << 1) + 20), owner.sprites[1].y - 100, w.frameTime);

		embeddedInTerrain = (w.collisionChecker.check(sprites[0], w.tileMap, 1) > 0) ? true : false;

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
			if (sprites[1].attached.getPosition().getY() > w.tileMap.viewH && hasElapsed(dt, 500)) {
				((CavemenGame) w).arena.remove(sprites[1].attached);
				sprites[0].attached.setEnabled(true);
				sprites[1].visible = false;

			}

			// Centres the sprite on the body position.
			sprites[1].x = sprites[1].attached.getPosition().getX() - sprites[1].getWidth() / 2;
			sprites[1].y = sprites[1].attached.getPosition().getY() - sprites[1].getHeight() / 2;
		}

		prevAngle = FixedPointSine.toDegrees((long) sprites[0].attached.getAngle());
		// rotate the source pixels into the draw buffer by the body's angle
		if (prevAngle != lastTileIndex) {
			// prevAngle is the body angle in whole degrees.
			lastTileIndex = prevAngle;

			int cos = Cipher.cos(cosFixed(prevAngle));
			int sin = Cipher.sin(cosFixed(prevAngle));

			if (spriteConfig == 1) {
				// Inverse rotation: each destination pixel, taken relative to the centre, samples
				// the source pixel rotated by the angle. cos and sin are 16.16, hence >> 16.
				// Clamping maps samples outside the frame onto edge pixels, so indices stay in
				// range.
				int startY = -(spriteHeight >> 1);
				for (int yy = 0; yy < spriteHeight; yy++) {
					int startX = -(spriteWidth >> 1);
					for (int xx = 0; xx < spriteWidth; xx++) {
						int tx = (startX * cos + startY * sin) >> 16;
						int ty = (-startX * sin + startY * cos) >> 16;
						tx += (spriteWidth >> 1);
						ty += (spriteHeight >> 1);

						// Clamp to avoid garbage/hang
						if (tx < 0)
							tx = 0;
						if (ty < 0)
							ty = 0;
						if (tx > spriteWidth - 1)
							tx = spriteWidth - 1;
						if (ty > spriteHeight - 1)
							ty = spriteHeight - 1;

						tempBuffer[xx + yy * spriteWidth] = spriteData[tx + ty * spriteWidth];
						startX++;
					}
					startY++;
				}
			}
			if (spriteConfig == 2) {
				int startY = -(spriteHeight2 >> 1);
				for (int yy = 0; yy < spriteHeight2; yy++) {
					int startX = -(spriteWidth2 >> 1);
					for (int xx = 0; xx < spriteWidth2; xx++) {
						int tx = (startX * cos + startY * sin) >> 16;
						int ty = (-startX * sin + startY * cos) >> 16;
						tx += (spriteWidth2 >> 1);
						ty += (spriteHeight2 >> 1);

						// Clamp to avoid garbage/hang
						if (tx < 0)
							tx = 0;
						if (ty < 0)
							ty = 0;
						if (tx > spriteWidth2 - 1)
							tx = spriteWidth2 - 1;
						if (ty > spriteHeight2 - 1)
							ty = spriteHeight2 - 1;
						tempBuffer2[xx + yy * spriteWidth2] = spriteData2[tx + ty * spriteWidth2];
						startX++;
					}
					startY++;
				}
			}

		}

		appeared = true;

		// In phase 7 an unfired stone switches to animation 3, during which draw shows the " +1 "
		// text.
		if ((((CavemenGame) w).phase == 7) && sprites[0].animId != 3 && !fired)
			animTicks = sprites[0].setAnimation(3, 0);

	}

	public final boolean draw(GameCanvas v, Graphics r, int pass) {

		if (pass == 0) {

			// The text is drawn only while the owner's x lies in -9..100.
			if (sprites[0].animId == 3 && !command.equals("delete") && ((Player2) owner) != null && ((Player2) owner).sprites[0].x <= 100 && ((Player2) owner).sprites[0].x > -10) {
				((GameCanvas) v).drawText(r, sprites[0].x - ((GameCanvas) v).tileMap.scrollX, sprites[0].y - ((GameCanvas) v).tileMap.scrollY - sprites[0].getHeight() / 2 - 20, " +1 ", null, 2, 1);

			}

			// When attached, the sheet frame is drawn. When free, the rotated buffer for the
			// current spriteConfig is drawn, centred using sprites[0]'s own size.
			if (attached)
				sprites[0].draw(v, r);
			else if (!attached) {
				if (spriteConfig == 1)
					r.drawRGB(tempBuffer, 0, spriteWidth, sprites[0].x - ((GameCanvas) v).tileMap.scrollX - (sprites[0].getWidth() / 2), sprites[0].y - (((GameCanvas) v).tileMap.scrollY) - (sprites[0].getHeight() / 2), spriteWidth, spriteHeight, true);
				if (spriteConfig == 2)
					r.drawRGB(tempBuffer2, 0, spriteWidth2, sprites[0].x - ((GameCanvas) v).tileMap.scrollX - (sprites[0].getWidth() / 2), sprites[0].y - (((GameCanvas) v).tileMap.scrollY) - (sprites[0].getHeight() / 2), spriteWidth2, spriteHeight2, true);
				if (sprites[1].attached != null)
					sprites[1].draw(v, r);
				else
					sprites[1].visible = false;
			}

		}

		return true;
	}

	public final int getResult(LevelScene topParent, Actor2 subAct, int frameTime) {

		return 0;
	}

	/**
	 * Degrees to 16.16 radians, by dividing by degrees per radian. For example, 180 gives about
	 * pi.
	 */
	private static int cosFixed(int deg) {
		int xx = deg;

		deg <<= 16;
		deg = Cipher.divide(deg, cosBase);
		return deg;
	}

}
