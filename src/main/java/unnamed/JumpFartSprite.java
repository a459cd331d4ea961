package unnamed;

import game.CavemenGame;
import javax.microedition.lcdui.Graphics;

/**
 * Jump-fart object tied to the player character.
 * Handles its animations, launch from the player's hand, rotation of its
 * pixel buffers and removal once it comes to rest.
 */
public final class JumpFartSprite extends Actor2 {
    private int settleCount = 0;
    private boolean onGround = false;
    private int idleCycle = 100;
    private static int twoPi;
    private static int degreesPerRadian;
    private Actor2 player;
    private boolean inFlight = false;
    private int angleDeg = 0;
    private int lastAngleDeg;
    /** Source and rotated copies of the pixels of sheet frames 8 and 16. */
    private int[] sourcePixels;
    private int[] rotatedPixels;
    private int width1;
    private int height1;
    private int[] sourcePixels2;
    private int[] rotatedPixels2;
    private int width2;
    private int height2;
    private boolean canLaunch = true;
    private boolean drawFromSheet = true;
    private boolean launched = false;
    private int bufferSet = 1;
    private boolean secondPressReady = true;

    /** twoPi holds 2π and degreesPerRadian the degrees per radian, both in 16.16 fixed point. */
    static {
        twoPi = FixedMath.mul(205887, 2 << 16);
        // Computed once at class load, before any call to toRadians.
        degreesPerRadian = FixedMath.div(360 << 16, twoPi);
    }

    /**
     * Private constructor. Registers animation frames and copies the pixel data
     * of sheet frames 8 and 16 from the sprite sheet.
     */
    private JumpFartSprite(Sprite[] parts, int typeId, int group) {
        super(parts, typeId, group);
        layer = 2;
        sprites[0].addFrame(new int[]{0, 1},                                  30,  false);
        sprites[0].addFrame(new int[]{3, 3, 3, 4, 4, 4, 5, 5, 5},             240, false);
        sprites[0].addFrame(new int[]{6, 6, 7, 7, 0, 0},                      240, false);
        sprites[0].addFrame(new int[]{8},                                      120, false);
        sprites[0].addFrame(new int[]{9, 10, 11, 11},                         120, false);
        sprites[0].addFrame(new int[]{15},                                     120, false);
        sprites[0].addFrame(new int[]{16},                                     120, true);
        sprites[0].advance(1, 0, 0, false);
        // rows entries 2 and 3 are the frame's width and height, and 4 and 5 its position in the
        // sheet image, as getRGB takes them.
        width1  = sprites[0].sheet.rows[8][2];
        height1 = sprites[0].sheet.rows[8][3];
        sourcePixels  = new int[width1 * height1];
        rotatedPixels = new int[width1 * height1];
        width2  = sprites[0].sheet.rows[16][2];
        height2 = sprites[0].sheet.rows[16][3];
        sourcePixels2  = new int[width2 * height2];
        rotatedPixels2 = new int[width2 * height2];
        // Both buffers start with the unrotated frame, so drawing works before the first rotation.
        // The source copies are only read afterwards.
        sprites[0].sheet.image.getRGB(sourcePixels,   0, width1, sprites[0].sheet.rows[8][4],  sprites[0].sheet.rows[8][5],  width1, height1);
        sprites[0].sheet.image.getRGB(rotatedPixels,  0, width1, sprites[0].sheet.rows[8][4],  sprites[0].sheet.rows[8][5],  width1, height1);
        sprites[0].sheet.image.getRGB(sourcePixels2,  0, width2, sprites[0].sheet.rows[16][4], sprites[0].sheet.rows[16][5], width2, height2);
        sprites[0].sheet.image.getRGB(rotatedPixels2, 0, width2, sprites[0].sheet.rows[16][4], sprites[0].sheet.rows[16][5], width2, height2);
    }

    /**
     * Creates the jump-fart from the "sprites/jumpFart.sif" sprite at the given position.
     */
    public static Actor2 create(GameCanvas canvas, int baseX, int baseY, int typeId, int group) {
        return new JumpFartSprite(new Sprite[]{new Sprite(canvas, "sprites/jumpFart.sif", 0, 0, 0, baseX, baseY, 0)}, 6, group);
    }

    /**
     * Handles the player's input. Before release a press (after a short delay) lowers the
     * player's chargeStep and stops the player; after release a press turns off the attached
     * body's gravity, plays animation 5 and switches to the second pixel buffer.
     */
    public final void handleInput(LevelScene v, Event input, int time) {
        if (active && ((PlayerFighter) player).sprites[0].animId == 2 && ((PlayerFighter) player).onGround) {
            if (input.pressed && !launched) {
                if (isDue(time, 420)) {
                    // Each accepted press lowers chargeStep by one, never below 1. That strengthens
                    // the later launch offset.
                    if (((PlayerFighter) player).chargeStep > 1) {
                        ((PlayerFighter) player).chargeStep--;
                    }
                    ((PlayerFighter) player).moving   = false;
                    ((PlayerFighter) player).drift    = 0;
                    ((PlayerFighter) player).canMove  = false;
                    v.dispatchToEntities(this, 10);
                }
                canLaunch = false;
            }
            // secondPressReady is cleared so one press releases the body only once.
            if (input.pressed && launched && secondPressReady) {
                sprites[0].attached.setGravity(false);
                loopsLeft = sprites[0].setAnimation(5, 0);
                bufferSet        = 2;
                secondPressReady = false;
                v.dispatchToEntities(this, 11);
            }
        }
    }

    /**
     * Per-frame update: launch from the player, removal once resting, animation advancement,
     * camera follow, falling, and rotation of the pixel buffers.
     */
    public final void update(LevelScene v, int time) {
        if (player == null) {
            // The player is taken lazily from entity slot 0 on the first update.
            player = v.entities[0];
        }
        // The counter runs 0..200 and wraps at 201. Values 200 and 0 both pass the modulo test, so
        // an inactive object restarts animation 2 on two consecutive ticks every 201 ticks.
        idleCycle++;
        if (idleCycle > 200) {
            idleCycle = 0;
        }
        if (idleCycle % 200 == 0 && !active) {
            loopsLeft = sprites[0].setAnimation(2, 0);
        }
        if (active) {
            if (finished) {
                v.dispatchToEntities(this, 1);
            }
            if (isDue(time, 600)) {
                finished = true;
            }
            // Reaching 4 or more on both axes restarts the count, so only 150 consecutive
            // near-origin ticks trigger removal.
            if (sprites[0].attached.getVelocity().getX() >= 4 && sprites[0].attached.getVelocity().getY() >= 4) {
                settleCount = 0;
            }
            // && binds tighter than ||, so this runs when the body moves at 3 or less on both axes
            // while stuck, or once settleCount reaches 10000.
            if (stuck && sprites[0].attached.getVelocity().getX() <= 3 && sprites[0].attached.getVelocity().getY() <= 3 || settleCount >= 10000) {
                settleCount++;
                if (settleCount >= 150) {
                    state = "delete";
                }
            }
            // Teardown runs in the same tick the state is set. The body leaves the arena before
            // event 9 goes out, and the player's readyToThrow is restored.
            if (state.equals("delete")) {
                settleCount   = 0;
                drawFromSheet = true;
                sprites[0].setAnimation(1, 1);
                sprites[0].visible  = false;
                active   = false;
                inFlight = false;
                ((PlayerFighter) player).readyToThrow = true;
                ((CavemenGame) v).arena.remove(sprites[0].attached);
                v.dispatchToEntities(this, 9);
                System.gc();
            }
            // Following the wrist waits until pending animation cycles are done and is skipped in
            // state 7.
            if (state.equals("free") && loopsLeft == 0 && ((CavemenGame) v).state != 7) {
                drawFromSheet = false;
                sprites[0].attached.setPosition(Point.of(((PlayerFighter) player).wristPos.x - 5, ((PlayerFighter) player).wristPos.y + v.camera.scrollY + 5));
                sprites[0].attached.setSimulated(false);
                sprites[0].attached.setAngle(((PlayerFighter) player).aimAngle);
            } else if (state.equals("moved")) {
                sprites[0].attached.setSimulated(true);
            }
            // Setting chargeStep to 8 below closes this branch after one launch. canLaunch is cleared
            // by a press in handleInput and restored at the end of each update, so a press blocks the
            // launch until then.
            if (((PlayerFighter) player).chargeStep < 8 && canLaunch) {
                stuck = true;
                state  = "moved";
                sprites[0].attached.setPosition(Point.of(player.sprites[1].x, player.sprites[1].y - player.sprites[1].y / 4));
                int angle = ((PlayerFighter) player).aimAngle;
                // Larger chargeStep gives a larger divisor and a smaller offset. chargeStep 1 gives
                // 300 and 240; chargeStep 7 gives 600 and 480.
                int xScale = ((PlayerFighter) player).chargeStep * 50 + 250;
                int yScale = ((PlayerFighter) player).chargeStep * 40 + 200;
                // Only wraps angles from -359 to -1 into 0..359 before conversion.
                if (angle < 0) {
                    angle += 360;
                }
                int radians;
                // With cosine at 65536 (1.0 in 16.16), angle 0 and chargeStep 1 give an x offset of
                // 65536 / 300 = 218.
                sprites[0].attached.setVelocity(Point.of(FixedMath.cos(radians = toRadians(angle)) / xScale, FixedMath.sin(radians) / yScale));
                loopsLeft = sprites[0].setAnimation(4, 0);
                inFlight             = true;
                ((PlayerFighter) player).readyToThrow = false;
                ((PlayerFighter) player).chargeStep = 8;
                launched           = true;
                ((PlayerFighter) player).moving = false;
                ((PlayerFighter) player).drift  = 0;
                ((PlayerFighter) player).canMove = false;
                ((PlayerFighter) player).wristPos.x = ((PlayerFighter) player).handPos.x;
                ((PlayerFighter) player).wristPos.y = ((PlayerFighter) player).handPos.y;
                ((PlayerFighter) player).tipPos.x   = ((PlayerFighter) player).handPos.x;
                ((PlayerFighter) player).tipPos.y   = ((PlayerFighter) player).handPos.y;
            }
        }
        // loopsLeft counts remaining animation cycles. Each completed cycle decrements it, and
        // at zero the sprite falls back to animation 1.
        if (loopsLeft > 0) {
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
                    if (loopsLeft == 0) {
                        sprites[0].advance(1, 0, time, false);
                    }
                    break;
                case 5:
                    if (sprites[0].advance(5, 0, time, true)) {
                        loopsLeft--;
                    }
                    if (loopsLeft == 0) {
                        // After the last cycle of animation 5 the body gets gravity again. Two
                        // velocities are then set in this order before returning to animation 1.
                        sprites[0].attached.setGravity(true);
                        sprites[0].attached.setVelocity(Point.of(-sprites[0].attached.getVelocity().getX(), -sprites[0].attached.getVelocity().getY()));
                        sprites[0].attached.setVelocity(Point.of(220, -30));
                        sprites[0].advance(1, 0, time, false);
                    }
                    break;
                case 6:
                    if (sprites[0].advance(6, 0, time, true)) {
                        loopsLeft--;
                    }
                    if (loopsLeft == 0) {
                        sprites[0].advance(1, 0, time, false);
                    }
                    break;
                case 7:
                    if (sprites[0].advance(7, 0, time, true)) {
                        loopsLeft--;
                    }
                    if (loopsLeft == 0) {
                        sprites[0].advance(1, 0, time, false);
                    }
                    break;
                default:
                    break;
            }
        } else if (sprites[0].animId != 1) {
            sprites[0].advance(1, 0, 0, false);
        }
        // The two ranges do not overlap: the camera aims 70 above the player on screens under 280
        // high and 100 above on taller ones.
        if (inFlight && v.screenHeight < 280) {
            v.camera.scroll(sprites[0].x + (v.camera.mapCols << 1) + 20, player.sprites[1].y - 70, v.elapsedTime);
        }
        if (inFlight && v.screenHeight >= 280) {
            v.camera.scroll(sprites[0].x + (v.camera.mapCols << 1) + 20, player.sprites[1].y - 100, v.elapsedTime);
        }
        onGround = v.collisionChecker.groundTileAt(sprites[0], v.camera, 1) > 0;
        if (!onGround) {
            sprites[0].y += 4;
        } else {
            // Snaps to a 32-pixel row plus 10, e.g. y 75 gives 2 << 5 = 64, then 74.
            sprites[0].y = (sprites[0].y / 32 << 5) + 10;
        }
        // The attached body's position overrides the sprite's after the fall step.
        sprites[0].x     = sprites[0].attached.getPosition().getX();
        sprites[0].y     = sprites[0].attached.getPosition().getY();
        angleDeg  = FixedPointSine.toDegrees((long) sprites[0].attached.getAngle());
        // The buffer is rebuilt only when the whole-degree angle changes. That avoids a full
        // per-pixel pass every frame.
        if (angleDeg != lastAngleDeg) {
            lastAngleDeg = angleDeg;
            int radians;
            int sinA = FixedMath.sin(radians = toRadians(angleDeg));
            int cosA = FixedMath.cos(radians);
            if (bufferSet == 1) {
                int startY = -(height1 >> 1);
                for (int y = 0; y < height1; y++) {
                    int startX = -(width1 >> 1);
                    for (int x = 0; x < width1; x++) {
                        // Inverse mapping: each destination pixel, measured from the centre, is
                        // rotated back to find its source pixel. The sine and cosine are 16.16,
                        // hence >> 16.
                        int rotatedX = startX * cosA + startY * sinA >> 16;
                        int rotatedY = -startX * sinA + startY * cosA >> 16;
                        // Coordinates are clamped to the frame, so samples outside it repeat the
                        // border pixel rather than index out of the array.
                        int srcX = (rotatedX += width1 >> 1) < 0 ? 0 : rotatedX;
                        int srcY = (rotatedY += height1 >> 1) < 0 ? 0 : rotatedY;
                        if (srcX > width1 - 1)  srcX = width1 - 1;
                        if (srcY > height1 - 1) srcY = height1 - 1;
                        // Reads only from sourcePixels, so repeated rotations never accumulate
                        // error.
                        rotatedPixels[x + y * width1] = sourcePixels[srcX + srcY * width1];
                        startX++;
                    }
                    startY++;
                }
            }
            if (bufferSet == 2) {
                int startY = -(height2 >> 1);
                for (int y = 0; y < height2; y++) {
                    int startX = -(width2 >> 1);
                    for (int x = 0; x < width2; x++) {
                        int rotatedX = startX * cosA + startY * sinA >> 16;
                        int rotatedY = -startX * sinA + startY * cosA >> 16;
                        int srcX = (rotatedX += width2 >> 1) < 0 ? 0 : rotatedX;
                        int srcY = (rotatedY += height2 >> 1) < 0 ? 0 : rotatedY;
                        if (srcX > width2 - 1)  srcX = width2 - 1;
                        if (srcY > height2 - 1) srcY = height2 - 1;
                        rotatedPixels2[x + y * width2] = sourcePixels2[srcX + srcY * width2];
                        startX++;
                    }
                    startY++;
                }
            }
        }
        canLaunch = true;
        // The animId test keeps animation 3 from restarting every tick during state 7.
        if (((CavemenGame) v).state == 7 && sprites[0].animId != 3 && !inFlight) {
            loopsLeft = sprites[0].setAnimation(3, 0);
        }
    }

    public final int checkCollisions(LevelScene v, Actor2 source, int event) {
        return 0;
    }

    /**
     * Renders the object. While drawFromSheet is set it delegates to the sprite renderer,
     * otherwise it paints the rotated pixel buffer. During animation 3 a " +1 " label is drawn
     * above it while the player's x lies between -10 and 100.
     */
    public final boolean paint(GameCanvas canvas, Graphics g, int index) {
        if (sprites[0].animId == 3 && !state.equals("delete") && player != null
                && ((PlayerFighter) player).sprites[0].x <= 100 && ((PlayerFighter) player).sprites[0].x > -10) {
            canvas.drawText(g,
                    sprites[0].x - canvas.camera.scrollX,
                    sprites[0].y - canvas.camera.scrollY - sprites[0].getHeight() / 2 - 20,
                    " +1 ", null, 2, 1);
        }
        // drawFromSheet is true until the body starts following the wrist, and true again after
        // removal. The sprite renderer is used only then.
        if (drawFromSheet) {
            return super.paint(canvas, g, index);
        }
        if (bufferSet == 1) {
            // The buffer is centred using the sprite's own size, and alpha is honoured.
            drawRGB(g, rotatedPixels,
                    sprites[0].x - canvas.camera.scrollX - sprites[0].getWidth() / 2,
                    sprites[0].y - canvas.camera.scrollY - sprites[0].getHeight() / 2, width1, height1);
        }
        if (bufferSet == 2) {
            drawRGB(g, rotatedPixels2,
                    sprites[0].x - canvas.camera.scrollX - sprites[0].getWidth() / 2,
                    sprites[0].y - canvas.camera.scrollY - sprites[0].getHeight() / 2, width2, height2);
        }
        return true;
    }

    /**
     * Converts an integer degree angle to fixed-point radians.
     */
    private static int toRadians(int angle) {
        // angle << 16 overflows for angles of 32768 or more. For example, 90 yields about 1.5708
        // in 16.16, near 102944.
        return FixedMath.div(angle << 16, degreesPerRadian);
    }
}
