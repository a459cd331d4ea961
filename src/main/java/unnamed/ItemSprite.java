package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemSprite extends Sprite {
    private int frameCount = 0;
    private boolean hit = false;
    private int timer = 300;
    // two pi in 16.16 fixed point
    private static int angleCos = FixedMath.mul(205887, 2 << 16);
    // degrees per radian in 16.16 fixed point
    private static int angleSin = FixedMath.div(360 << 16, angleCos);
    private Sprite target;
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
    private ItemSprite(SpriteData[] arr, int spriteIdx, int animId) {
        super(arr, spriteIdx, animId);
        kind = 2;
        parts[0].addFrame(new int[]{0}, 30, false);
        parts[0].addFrame(new int[]{3, 3, 3, 4, 4, 4}, 240, false);
        parts[0].addFrame(new int[]{1, 1, 2, 2, 0, 0}, 240, false);
        parts[0].addFrame(new int[]{5}, 120, true);
        parts[0].advance(1, 0, 0, false);
        // Frame rows give size at indices 2 and 3 and the sheet position at 4 and 5.
        width = parts[0].sheet.frames[5][2];
        height = parts[0].sheet.frames[5][3];
        srcPixels = new int[width * height];
        dstPixels = new int[width * height];
        parts[0].sheet.image.getRGB(srcPixels, 0, width, parts[0].sheet.frames[5][4], parts[0].sheet.frames[5][5], width, height);
        // dstPixels starts as an unrotated copy, so drawing before the first rotation still shows
        // the frame.
        parts[0].sheet.image.getRGB(dstPixels, 0, width, parts[0].sheet.frames[5][4], parts[0].sheet.frames[5][5], width, height);
    }

    public static Sprite create(RenderContext ctx, int x, int y, int depth, int spriteIdx) {
        SpriteData[] arr = new SpriteData[1];
        arr[0] = new SpriteData(ctx, "sprites/normal.sif", 0, 0, 0, x, y, 0);
        return new ItemSprite(arr, 3, spriteIdx);
    }

    /**
     * canUpdate is false while fire is held, which blocks the launch in update. Releasing fire
     * lets the next update launch the item.
     */
    public final void onInput(GameContext ctx, InputState input, int type) {
        if (active) {
            Player2 player = (Player2) this.target;
            if (player.parts[0].animId == 2 && player.onGround) {
                if (input.fire) {
                    if (!collected) {
                        if (timerElapsed(type, 420)) {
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

    public final void update(GameContext ctx, int type) {
        if (this.target == null) this.target = ctx.entities[0];
        // timer runs from 0 to 400; starting at 300, the idle animation 2 first starts 100 updates
        // in.
        timer++;
        if (timer > 400) timer = 0;
        if (timer % 400 == 0 && !active) {
            loopsLeft = loopsLeft = parts[0].setAnimation(2, 0);
        }
        if (active) {
            Player2 player = (Player2) this.target;
            if (expired) {
                ctx.dispatchToEntities(this, 1);
            }
            // expired is set after the dispatch check, so message 1 goes out one update later.
            if (timerElapsed(type, 600)) expired = true;

            // This counts settled updates once launched. Velocity is compared signed, so negative
            // components also pass the <= 3 test. Once frameCount reaches 10000 it keeps counting
            // regardless.
            if ((launched && parts[0].attached.getVelocity().intX() <= 3 && parts[0].attached.getVelocity().intY() <= 3) || frameCount >= 10000) {
                frameCount++;
                if (parts[0].attached.getVelocity().intX() >= 4 && parts[0].attached.getVelocity().intY() >= 4) {
                    frameCount = 0;
                }

                // 150 settled updates in a row mark the item for deletion.
                if (frameCount >= 150) {
                    status = "delete";
                }
            }

            // Deletion removes the body from the arena, sends message 9 and clears active, so this
            // block runs only once.
            if (this.status.equals("delete")) {
                frameCount = 0;
                visible = true;
                parts[0].setAnimation(1, 1);
                parts[0].visible = false;
                active = false;
                showing = false;
                player.autoFire = true;
                ((game.CavemenGame) ctx).arena.removeBody(parts[0].attached);
                ctx.dispatchToEntities(this, 9);
                System.gc();
            }

            // While held, the body is pinned near the player's hold position, with scrollY added.
            // It is not simulated, and its angle follows the aim.
            if (this.status.equals("free") && loopsLeft == 0 && ((game.CavemenGame) ctx).state != 7) {
                visible = false;
                parts[0].attached.setPosition(Vec2.of(player.holdPos.x - 5, player.holdPos.y + ctx.map.scrollY + 5));
                parts[0].attached.setSimulated(false);
                parts[0].attached.setAngle(player.aimAngle);
            } else if (this.status.equals("moved")) {
                parts[0].attached.setSimulated(true);
            }

            // A launch needs facingDir below 8 and fire not held this update.
            if (player.facingDir < 8 && canUpdate) {
                launched = true;
                status = "moved";
                parts[0].attached.setPosition(Vec2.of(this.target.parts[1].x, this.target.parts[1].y - this.target.parts[1].y / 4));
                int aimAngle = player.aimAngle;
                // Negative aim angles are wrapped into the range 0 to 359 before conversion.
                if (aimAngle < 0) aimAngle += 360;
                int launchAngle = angleScale(aimAngle);
                // X uses sin and Y uses cos. With facingDir 2 the divisors are 310 and 240.
                parts[0].attached.setVelocity(Vec2.of(
                        FixedMath.sin(launchAngle) / (player.facingDir * 30 + 250),
                        FixedMath.cos(launchAngle) / (player.facingDir * 20 + 200)));

                loopsLeft = parts[0].setAnimation(4, 0);
                showing = true;
                player.autoFire = false;
                // Setting facingDir to 8 blocks another launch until onInput lowers it again.
                player.facingDir = 8;
                collected = true;
                player.moving = false;
                player.drift = 0;
                player.canMove = false;
                player.holdPos.x = player.handPos.x;
                player.holdPos.y = player.handPos.y;
                player.tipPos.x = player.handPos.x;
                player.tipPos.y = player.handPos.y;
            }
        }

        if (loopsLeft > 0) {
            switch (parts[0].animId) {
                case 2:
                    if (parts[0].advance(2, 0, type, true)) {
                        loopsLeft--;
                    }
                    if (loopsLeft == 0) parts[0].advance(1, 0, type, false);
                    break;
                case 3:
                    if (parts[0].advance(3, 0, type, true)) {
                        loopsLeft--;
                    }
                    if (loopsLeft == 0) parts[0].advance(1, 0, type, false);
                    break;
                case 4:
                    if (parts[0].advance(4, 0, type, true)) {
                        loopsLeft--;
                    }
                    if (loopsLeft == 0) parts[0].advance(1, 0, type, false);
                    break;
            }
        } else if (parts[0].animId != 1) parts[0].advance(1, 0, 0, false);

        if (showing && ctx.height <= 280) {
            ctx.map.scrollTo(parts[0].x + (ctx.map.marginX << 1) + 20, this.target.parts[1].y - 80, ctx.view);
        }
        // At a height of exactly 280 both calls run, and the -100 offset wins.
        if (showing && ctx.height >= 280) {
            ctx.map.scrollTo(parts[0].x + (ctx.map.marginX << 1) + 20, this.target.parts[1].y - 100, ctx.view);
        }

        hit = ctx.collider.collideWithMap(parts[0], ctx.map, 1) > 0;

        if (!hit) {
            parts[0].y += 4;
        } else {
            // This snaps y to its 32-pixel row plus 10: y of 75 gives 64 + 10 = 74.
            parts[0].y = (parts[0].y / 32 << 5) + 10;
        }

        // The sprite follows the physics body in whole pixels.
        parts[0].x = parts[0].attached.getPosition().intX();
        parts[0].y = parts[0].attached.getPosition().intY();

        // Rotation is cached by whole degrees, so the pixel loop only runs when the degree value
        // changes.
        angleIndex = TrigTable.toDegrees((long) parts[0].attached.getAngle());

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
                    tempSrcX = startX * sin + startY * cos >> 16;
                    srcY = -startX * cos + startY * sin >> 16;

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
        if (((game.CavemenGame) ctx).state == 7 && parts[0].animId != 3) {
            if (!showing) loopsLeft = parts[0].setAnimation(3, 0);
        }
    }

    public final int checkCollision(GameContext ctx, Sprite target, int dt) {
        return 0;
    }

    public final boolean paint(RenderContext ctx, Graphics g, int type) {
        if (parts[0].animId == 3 && !status.equals("delete")) {
            Player2 player = (Player2) this.target;
            if (player != null) {
                // The "+1" label only shows while the player's x is above -10 and at most 100.
                if (player.parts[0].x <= 100 && player.parts[0].x > -10) {
                    ctx.drawText(g,
                            parts[0].x - ctx.map.scrollX,
                            parts[0].y - ctx.map.scrollY - parts[0].getHeight() / 2 - 20,
                            " +1 ", null, 2, 1);
                }
            }
        }
        // When visible is false (held in hand), the rotated buffer is drawn centred on the item,
        // with alpha processed.
        if (visible) return super.paint(ctx, g, type);
        else {
            if (!visible) {
                g.drawRGB(dstPixels, 0, width,
                        parts[0].x - ctx.map.scrollX - parts[0].getWidth() / 2,
                        parts[0].y - ctx.map.scrollY - parts[0].getHeight() / 2,
                        width, height, true);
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
