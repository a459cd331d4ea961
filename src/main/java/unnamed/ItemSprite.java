package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemSprite extends Actor2 {
    private int frameCount = 0;
    private boolean hit = false;
    private int timer = 300;
    // two pi in 16.16 fixed point
    private static int angleCos = FixedMath.mul(205887, 2 << 16);
    // degrees per radian in 16.16 fixed point
    private static int angleSin = FixedMath.div(360 << 16, angleCos);
    private Actor2 target;
    private boolean showing = false;
    private int angleIndex = 0;
    private int cachedAngle;
    private int[] srcPixels;
    private int[] dstPixels;
    private int width;
    private int height;
    private boolean canUpdate = true;
    private boolean visible = true;
    private boolean collected = false;

    /**
     * Builds four animations and keeps two copies of frame 5: srcPixels stays unrotated, and
     * dstPixels receives the rotated image.
     */
    private ItemSprite(Sprite[] arr, int spriteIdx, int animId) {
        super(arr, spriteIdx, animId);
        layer = 2;
        sprites[0].addFrame(new int[]{0}, 30, false);
        sprites[0].addFrame(new int[]{3, 3, 3, 4, 4, 4}, 240, false);
        sprites[0].addFrame(new int[]{1, 1, 2, 2, 0, 0}, 240, false);
        sprites[0].addFrame(new int[]{5}, 120, true);
        sprites[0].advance(1, 0, 0, false);
        // Frame rows give size at indices 2 and 3 and the sheet position at 4 and 5.
        width = sprites[0].sheet.rows[5][2];
        height = sprites[0].sheet.rows[5][3];
        srcPixels = new int[width * height];
        dstPixels = new int[width * height];
        sprites[0].sheet.image.getRGB(srcPixels, 0, width, sprites[0].sheet.rows[5][4], sprites[0].sheet.rows[5][5], width, height);
        // dstPixels starts as an unrotated copy, so drawing before the first rotation still shows
        // the frame.
        sprites[0].sheet.image.getRGB(dstPixels, 0, width, sprites[0].sheet.rows[5][4], sprites[0].sheet.rows[5][5], width, height);
    }

    public static Actor2 create(GameCanvas ctx, int x, int y, int depth, int spriteIdx) {
        Sprite[] arr = new Sprite[1];
        arr[0] = new Sprite(ctx, "sprites/normal.sif", 0, 0, 0, x, y, 0);
        return new ItemSprite(arr, 3, spriteIdx);
    }

    /**
     * canUpdate is false while fire is held, which blocks the launch in update. Releasing fire
     * lets the next update launch the item.
     */
    public final void handleInput(LevelScene ctx, Event input, int type) {
        if (active) {
            PlayerFighter player = (PlayerFighter) this.target;
            if (player.sprites[0].animId == 2 && player.onGround) {
                if (input.fire) {
                    if (!collected) {
                        if (isDue(type, 420)) {
                            // facingDir counts down to 1 while fire is held. A lower value gives a
                            // shorter launch divisor and so a faster throw.
                            if (player.facingDir > 1) player.facingDir--;
                            player.moving = false;
                            player.drift = 0;
                            player.canMove = false;
                            ctx.dispatchToEntities(this, 10);
                        }
                        canUpdate = false;
                    }
                }
            }
        }
    }

    public final void update(LevelScene ctx, int type) {
        if (this.target == null) this.target = ctx.entities[0];
        // timer runs from 0 to 400; starting at 300, the idle animation 2 first starts 100 updates
        // in.
        timer++;
        if (timer > 400) timer = 0;
        if (timer % 400 == 0 && !active) {
            loopsLeft = loopsLeft = sprites[0].setAnimation(2, 0);
        }
        if (active) {
            PlayerFighter player = (PlayerFighter) this.target;
            if (finished) {
                ctx.dispatchToEntities(this, 1);
            }
            // finished is set after the dispatch check, so message 1 goes out one update later.
            if (isDue(type, 600)) finished = true;

            // This counts settled updates once launched. Velocity is compared signed, so negative
            // components also pass the <= 3 test. Reaching 4 on both axes restarts the count. Once
            // frameCount reaches 10000 it keeps counting regardless.
            if (sprites[0].attached.getVelocity().getX() >= 4 && sprites[0].attached.getVelocity().getY() >= 4) {
                frameCount = 0;
            }
            if ((stuck && sprites[0].attached.getVelocity().getX() <= 3 && sprites[0].attached.getVelocity().getY() <= 3) || frameCount >= 10000) {
                frameCount++;

                // 150 settled updates in a row mark the item for deletion.
                if (frameCount >= 150) {
                    state = "delete";
                }
            }

            // Deletion removes the body from the arena, sends message 9 and clears active, so this
            // block runs only once.
            if (this.state.equals("delete")) {
                frameCount = 0;
                visible = true;
                sprites[0].setAnimation(1, 1);
                sprites[0].visible = false;
                active = false;
                showing = false;
                player.autoFire = true;
                ((game.CavemenGame) ctx).arena.remove(sprites[0].attached);
                ctx.dispatchToEntities(this, 9);
                System.gc();
            }

            // While held, the body is pinned near the player's wrist position, with scrollY added.
            // It is not simulated, and its angle follows the aim.
            if (this.state.equals("free") && loopsLeft == 0 && ((game.CavemenGame) ctx).state != 7) {
                visible = false;
                sprites[0].attached.setPosition(Point.of(player.wristPos.x - 5, player.wristPos.y + ctx.camera.scrollY + 5));
                sprites[0].attached.setSimulated(false);
                sprites[0].attached.setAngle(player.aimAngle);
            } else if (this.state.equals("moved")) {
                sprites[0].attached.setSimulated(true);
            }

            // A launch needs facingDir below 8 and fire not held this update.
            if (player.facingDir < 8 && canUpdate) {
                stuck = true;
                state = "moved";
                sprites[0].attached.setPosition(Point.of(this.target.sprites[1].x, this.target.sprites[1].y - this.target.sprites[1].y / 4));
                int aimAngle = player.aimAngle;
                // Negative aim angles are wrapped into the range 0 to 359 before conversion.
                if (aimAngle < 0) aimAngle += 360;
                int launchAngle = angleScale(aimAngle);
                // X uses cos and Y uses sin. With facingDir 2 the divisors are 310 and 240.
                sprites[0].attached.setVelocity(Point.of(
                        FixedMath.cos(launchAngle) / (player.facingDir * 30 + 250),
                        FixedMath.sin(launchAngle) / (player.facingDir * 20 + 200)));

                loopsLeft = sprites[0].setAnimation(4, 0);
                showing = true;
                player.autoFire = false;
                // Setting facingDir to 8 blocks another launch until onInput lowers it again.
                player.facingDir = 8;
                collected = true;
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
                    if (sprites[0].advance(2, 0, type, true)) {
                        loopsLeft--;
                    }
                    if (loopsLeft == 0) sprites[0].advance(1, 0, type, false);
                    break;
                case 3:
                    if (sprites[0].advance(3, 0, type, true)) {
                        loopsLeft--;
                    }
                    if (loopsLeft == 0) sprites[0].advance(1, 0, type, false);
                    break;
                case 4:
                    if (sprites[0].advance(4, 0, type, true)) {
                        loopsLeft--;
                    }
                    if (loopsLeft == 0) sprites[0].advance(1, 0, type, false);
                    break;
            }
        } else if (sprites[0].animId != 1) sprites[0].advance(1, 0, 0, false);

        if (showing && ctx.screenHeight <= 280) {
            ctx.camera.scroll(sprites[0].x + (ctx.camera.mapCols << 1) + 20, this.target.sprites[1].y - 80, ctx.elapsedTime);
        }
        // At a height of exactly 280 both calls run, and the -100 offset wins.
        if (showing && ctx.screenHeight >= 280) {
            ctx.camera.scroll(sprites[0].x + (ctx.camera.mapCols << 1) + 20, this.target.sprites[1].y - 100, ctx.elapsedTime);
        }

        hit = ctx.collisionChecker.findGroundY(sprites[0], ctx.camera, 1) > 0;

        if (!hit) {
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
        angleIndex = FixedPointSine.toDegrees((long) sprites[0].attached.getAngle());

        // re-rotate the sprite pixels whenever the body angle changes
        if (angleIndex != cachedAngle) {
            cachedAngle = angleIndex;
            int angle = angleScale(angleIndex);
            int cos = FixedMath.cos(angle);
            int sin = FixedMath.sin(angle);

            int srcY, srcX, tempSrcX, startY = -(height >> 1), startX, idx, tempDstX;

            // Every destination pixel is mapped back to a source pixel around the centre, so each
            // output pixel is written exactly once and no holes appear.
            for (int y = 0; y < height; y++) {
                startX = -(width >> 1);
                for (int x = 0; x < width; x++) {
                    // The + binds tighter than >>, so the whole 16.16 sum is shifted back to
                    // pixels.
                    tempSrcX = startX * cos + startY * sin >> 16;
                    srcY = -startX * sin + startY * cos >> 16;

                    srcX = tempSrcX + (width >> 1);
                    tempSrcX = srcY + (height >> 1);

                    // Clamping makes out-of-frame samples repeat the edge pixels instead of
                    // indexing outside srcPixels.
                    if (srcX < 0) srcX = 0;
                    if (tempSrcX < 0) tempSrcX = 0;
                    if (srcX > width - 1) srcX = width - 1;
                    if (tempSrcX > height - 1) tempSrcX = height - 1;

                    idx = srcX + tempSrcX * width;

                    tempDstX = x;
                    tempSrcX = y;
                    // srcY is reused here as the destination index y * width + x.
                    srcY = tempDstX + tempSrcX * width;

                    dstPixels[srcY] = srcPixels[idx];
                    startX++;
                }
                startY++;
            }
        }

        // This is reset every update, so fire only blocks a launch while it is held.
        canUpdate = true;

        // In game state 7, the item switches to animation 3 unless it is in flight.
        if (((game.CavemenGame) ctx).state == 7 && sprites[0].animId != 3) {
            if (!showing) loopsLeft = sprites[0].setAnimation(3, 0);
        }
    }

    public final int checkCollisions(LevelScene ctx, Actor2 target, int dt) {
        return 0;
    }

    public final boolean paint(GameCanvas ctx, Graphics g, int type) {
        if (sprites[0].animId == 3 && !state.equals("delete")) {
            PlayerFighter player = (PlayerFighter) this.target;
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
        // When visible is false (held in hand), the rotated buffer is drawn centred on the item,
        // with alpha processed.
        if (visible) return super.paint(ctx, g, type);
        else {
            if (!visible) {
                drawRGB(g, dstPixels,
                        sprites[0].x - ctx.camera.scrollX - sprites[0].getWidth() / 2,
                        sprites[0].y - ctx.camera.scrollY - sprites[0].getHeight() / 2, width, height);
            }
        }
        return true;
    }

    // degrees to radians, 16.16 fixed point
    private static int angleScale(int angle) {
        int tmp = angle;
        return FixedMath.div(angle << 16, angleSin);
    }
}
