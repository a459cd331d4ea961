package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemSprite extends Actor2 {
    private int settleCount = 0;
    private boolean onGround = false;
    private int idleCycle = 300;
    // two pi in 16.16 fixed point
    private static int twoPi = FixedMath.mul(205887, 2 << 16);
    // degrees per radian in 16.16 fixed point
    private static int degreesPerRadian = FixedMath.div(360 << 16, twoPi);
    private Actor2 owner;
    private boolean inFlight = false;
    private int angleDeg = 0;
    private int lastAngleDeg;
    private int[] sourcePixels;
    private int[] rotatedPixels;
    private int width;
    private int height;
    private boolean canLaunch = true;
    private boolean drawFromSheet = true;
    private boolean launched = false;

    /**
     * Builds four animations and keeps two copies of frame 5: sourcePixels stays unrotated, and
     * rotatedPixels receives the rotated image.
     */
    private ItemSprite(Sprite[] arr, int typeId, int group) {
        super(arr, typeId, group);
        layer = 2;
        sprites[0].addFrame(new int[]{0}, 30, false);
        sprites[0].addFrame(new int[]{3, 3, 3, 4, 4, 4}, 240, false);
        sprites[0].addFrame(new int[]{1, 1, 2, 2, 0, 0}, 240, false);
        sprites[0].addFrame(new int[]{5}, 120, true);
        sprites[0].advance(1, 0, 0, false);
        // Frame rows give size at indices 2 and 3 and the sheet position at 4 and 5.
        width = sprites[0].sheet.rows[5][2];
        height = sprites[0].sheet.rows[5][3];
        sourcePixels = new int[width * height];
        rotatedPixels = new int[width * height];
        sprites[0].sheet.image.getRGB(sourcePixels, 0, width, sprites[0].sheet.rows[5][4], sprites[0].sheet.rows[5][5], width, height);
        // rotatedPixels starts as an unrotated copy, so drawing before the first rotation still
        // shows the frame.
        sprites[0].sheet.image.getRGB(rotatedPixels, 0, width, sprites[0].sheet.rows[5][4], sprites[0].sheet.rows[5][5], width, height);
    }

    public static Actor2 create(GameCanvas ctx, int x, int y, int typeId, int group) {
        Sprite[] arr = new Sprite[1];
        arr[0] = new Sprite(ctx, "sprites/normal.sif", 0, 0, 0, x, y, 0);
        return new ItemSprite(arr, 3, group);
    }

    /**
     * canLaunch is false while fire is held, which blocks the launch in update. Releasing fire
     * lets the next update launch the item.
     */
    public final void handleInput(LevelScene ctx, Event input, int time) {
        if (active) {
            PlayerFighter player = (PlayerFighter) this.owner;
            if (player.sprites[0].animId == 2 && player.onGround) {
                if (input.fire) {
                    if (!launched) {
                        if (isDue(time, 420)) {
                            // chargeStep counts down to 1 while fire is held. A lower value gives a
                            // shorter launch divisor and so a faster throw.
                            if (player.chargeStep > 1) player.chargeStep--;
                            player.moving = false;
                            player.drift = 0;
                            player.canMove = false;
                            ctx.dispatchToEntities(this, 10);
                        }
                        canLaunch = false;
                    }
                }
            }
        }
    }

    public final void update(LevelScene ctx, int time) {
        if (this.owner == null) this.owner = ctx.entities[0];
        // idleCycle runs from 0 to 400; starting at 300, the idle animation 2 first starts 100
        // updates in.
        idleCycle++;
        if (idleCycle > 400) idleCycle = 0;
        if (idleCycle % 400 == 0 && !active) {
            loopsLeft = sprites[0].setAnimation(2, 0);
        }
        if (active) {
            PlayerFighter player = (PlayerFighter) this.owner;
            if (finished) {
                ctx.dispatchToEntities(this, 1);
            }
            // finished is set after the dispatch check, so message 1 goes out one update later.
            if (isDue(time, 600)) finished = true;

            // This counts settled updates once launched. Velocity is compared signed, so negative
            // components also pass the <= 3 test. Reaching 4 on both axes restarts the count. Once
            // settleCount reaches 10000 it keeps counting regardless.
            if (sprites[0].attached.getVelocity().getX() >= 4 && sprites[0].attached.getVelocity().getY() >= 4) {
                settleCount = 0;
            }
            if ((stuck && sprites[0].attached.getVelocity().getX() <= 3 && sprites[0].attached.getVelocity().getY() <= 3) || settleCount >= 10000) {
                settleCount++;

                // 150 settled updates in a row mark the item for deletion.
                if (settleCount >= 150) {
                    state = "delete";
                }
            }

            // Deletion removes the body from the arena, sends message 9 and clears active, so this
            // block runs only once.
            if (this.state.equals("delete")) {
                settleCount = 0;
                drawFromSheet = true;
                sprites[0].setAnimation(1, 1);
                sprites[0].visible = false;
                active = false;
                inFlight = false;
                player.readyToThrow = true;
                ((game.CavemenGame) ctx).arena.remove(sprites[0].attached);
                ctx.dispatchToEntities(this, 9);
                System.gc();
            }

            // While held, the body is pinned near the player's wrist position, with scrollY added.
            // It is not simulated, and its angle follows the aim.
            if (this.state.equals("free") && loopsLeft == 0 && ((game.CavemenGame) ctx).state != 7) {
                drawFromSheet = false;
                sprites[0].attached.setPosition(Point.of(player.wristPos.x - 5, player.wristPos.y + ctx.camera.scrollY + 5));
                sprites[0].attached.setSimulated(false);
                sprites[0].attached.setAngle(player.aimAngle);
            } else if (this.state.equals("moved")) {
                sprites[0].attached.setSimulated(true);
            }

            // A launch needs chargeStep below 8 and fire not held this update.
            if (player.chargeStep < 8 && canLaunch) {
                stuck = true;
                state = "moved";
                sprites[0].attached.setPosition(Point.of(this.owner.sprites[1].x, this.owner.sprites[1].y - this.owner.sprites[1].y / 4));
                int aimAngle = player.aimAngle;
                // Negative aim angles are wrapped into the range 0 to 359 before conversion.
                if (aimAngle < 0) aimAngle += 360;
                int launchAngle = toRadians(aimAngle);
                // X uses cos and Y uses sin. With chargeStep 2 the divisors are 310 and 240.
                sprites[0].attached.setVelocity(Point.of(
                        FixedMath.cos(launchAngle) / (player.chargeStep * 30 + 250),
                        FixedMath.sin(launchAngle) / (player.chargeStep * 20 + 200)));

                loopsLeft = sprites[0].setAnimation(4, 0);
                inFlight = true;
                player.readyToThrow = false;
                // Setting chargeStep to 8 blocks another launch until handleInput lowers it again.
                player.chargeStep = 8;
                launched = true;
                player.moving = false;
                player.drift = 0;
                player.canMove = false;
                player.wristPos.x = player.handPos.x;
                player.wristPos.y = player.handPos.y;
                player.tipPos.x = player.handPos.x;
                player.tipPos.y = player.handPos.y;
            }
        }

        if (loopsLeft > 0) {
            switch (sprites[0].animId) {
                case 2:
                    if (sprites[0].advance(2, 0, time, true)) {
                        loopsLeft--;
                    }
                    if (loopsLeft == 0) sprites[0].advance(1, 0, time, false);
                    break;
                case 3:
                    if (sprites[0].advance(3, 0, time, true)) {
                        loopsLeft--;
                    }
                    if (loopsLeft == 0) sprites[0].advance(1, 0, time, false);
                    break;
                case 4:
                    if (sprites[0].advance(4, 0, time, true)) {
                        loopsLeft--;
                    }
                    if (loopsLeft == 0) sprites[0].advance(1, 0, time, false);
                    break;
            }
        } else if (sprites[0].animId != 1) sprites[0].advance(1, 0, 0, false);

        if (inFlight && ctx.screenHeight <= 280) {
            ctx.camera.scroll(sprites[0].x + (ctx.camera.mapCols << 1) + 20, this.owner.sprites[1].y - 80, ctx.elapsedTime);
        }
        // At a height of exactly 280 both calls run, and the -100 offset wins.
        if (inFlight && ctx.screenHeight >= 280) {
            ctx.camera.scroll(sprites[0].x + (ctx.camera.mapCols << 1) + 20, this.owner.sprites[1].y - 100, ctx.elapsedTime);
        }

        onGround = ctx.collisionChecker.groundTileAt(sprites[0], ctx.camera, 1) > 0;

        if (!onGround) {
            sprites[0].y += 4;
        } else {
            // This snaps y to its 32-pixel row plus 10: y of 75 gives 64 + 10 = 74.
            sprites[0].y = (sprites[0].y / 32 << 5) + 10;
        }

        // The sprite follows the physics body in whole pixels.
        sprites[0].x = sprites[0].attached.getPosition().getX();
        sprites[0].y = sprites[0].attached.getPosition().getY();

        // Rotation is cached by whole degrees, so the pixel loop only runs when the degree value
        // changes.
        angleDeg = FixedPointSine.toDegrees((long) sprites[0].attached.getAngle());

        // re-rotate the sprite pixels whenever the body angle changes
        if (angleDeg != lastAngleDeg) {
            lastAngleDeg = angleDeg;
            int angle = toRadians(angleDeg);
            int cos = FixedMath.cos(angle);
            int sin = FixedMath.sin(angle);

            int srcY, srcX, tempSrcX, startY = -(height >> 1), startX, idx;

            // Every destination pixel is mapped back to a source pixel around the centre, so each
            // output pixel is written exactly once and no holes appear.
            for (int y = 0; y < height; y++) {
                startX = -(width >> 1);
                for (int x = 0; x < width; x++) {
                    // The + binds tighter than >>, so the whole 16.16 sum is shifted back to
                    // pixels.
                    tempSrcX = startX * cos + startY * sin >> 16;
                    srcY = -startX * sin + startY * cos >> 16;

                    // tempSrcX passes the rotated x on to srcX and then holds the source y.
                    srcX = tempSrcX + (width >> 1);
                    tempSrcX = srcY + (height >> 1);

                    // Clamping makes out-of-frame samples repeat the edge pixels instead of
                    // indexing outside sourcePixels.
                    if (srcX < 0) srcX = 0;
                    if (tempSrcX < 0) tempSrcX = 0;
                    if (srcX > width - 1) srcX = width - 1;
                    if (tempSrcX > height - 1) tempSrcX = height - 1;

                    idx = srcX + tempSrcX * width;

                    // srcY is reused here as the destination index y * width + x.
                    srcY = x + y * width;

                    rotatedPixels[srcY] = sourcePixels[idx];
                    startX++;
                }
                startY++;
            }
        }

        // This is reset every update, so fire only blocks a launch while it is held.
        canLaunch = true;

        // In game state 7, the item switches to animation 3 unless it is in flight.
        if (((game.CavemenGame) ctx).state == 7 && sprites[0].animId != 3) {
            if (!inFlight) loopsLeft = sprites[0].setAnimation(3, 0);
        }
    }

    public final int checkCollisions(LevelScene ctx, Actor2 source, int event) {
        return 0;
    }

    public final boolean paint(GameCanvas ctx, Graphics g, int index) {
        if (sprites[0].animId == 3 && !state.equals("delete")) {
            PlayerFighter player = (PlayerFighter) this.owner;
            if (player != null) {
                // The "+1" label only shows while the player's x is above -10 and at most 100.
                if (player.sprites[0].x <= 100 && player.sprites[0].x > -10) {
                    ctx.drawText(g,
                            sprites[0].x - ctx.camera.scrollX,
                            sprites[0].y - ctx.camera.scrollY - sprites[0].getHeight() / 2 - 20,
                            " +1 ", null, 2, 1);
                }
            }
        }
        // When drawFromSheet is false (held in hand or in flight), the rotated buffer is drawn
        // centred on the item, with alpha processed.
        if (drawFromSheet) return super.paint(ctx, g, index);
        else {
            drawRGB(g, rotatedPixels,
                    sprites[0].x - ctx.camera.scrollX - sprites[0].getWidth() / 2,
                    sprites[0].y - ctx.camera.scrollY - sprites[0].getHeight() / 2, width, height);
        }
        return true;
    }

    // degrees to radians, 16.16 fixed point
    private static int toRadians(int angle) {
        return FixedMath.div(angle << 16, degreesPerRadian);
    }
}
