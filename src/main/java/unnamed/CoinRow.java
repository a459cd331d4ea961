package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Each coin row holds x, y and state; sprites[0] is moved onto each coin in turn for collision and
 * drawing, while sprites[1] shows collected coins.
 */
public final class CoinRow extends Actor2 {
    // each entry: x, y, state (1 = in place, 0 = collected)
    private int[][] coinData;

    public CoinRow(Sprite[] arr, int typeId, int group, int[][] coins) {
        super(arr, typeId, group);
        layer = 2;
        sprites[0].addFrame(new int[]{0, 1, 2, 3}, 300, true);
        sprites[0].advance(1, 0, 0, false);
        sprites[1].addFrame(new int[]{0, 1, 2, 3}, 300, true);
        sprites[1].advance(1, 0, 0, false);
        coinData = coins;
    }

    public final void handleInput(LevelScene ctx, Event input, int dt) {
    }

    public final void update(LevelScene ctx, int dt) {
        switch (sprites[0].animId) {
            case 1:
                // While animation 1 runs, loopsLeft drops each time advance returns true.
                if (sprites[0].advance(1, 0, dt, true)) loopsLeft--;
                break;
            default:
                break;
        }

        for (int i = 0; i < coinData.length; i++) {
            if (coinData[i][2] == 0) {
                // This runs once per collected coin, so with two collected coins sprites[1] moves
                // two pixels per update.
                if (0 - ctx.camera.scrollX < sprites[1].x) sprites[1].x--;
                if (0 - ctx.camera.scrollX > sprites[1].x) sprites[1].x++;
                // The y value builds up each pass: with scrollY 0 and mapRows 5 it grows by 20.
                sprites[1].y = sprites[1].y - ctx.camera.scrollY + (ctx.camera.mapRows << 1) + 10;
            }
        }
    }

    public final int checkCollisions(LevelScene ctx, Actor2 target, int event) {
        for (int i = 0; i < coinData.length; i++) {
            sprites[0].x = coinData[i][0];
            sprites[0].y = coinData[i][1];

            if (coinData[i][2] == 1) {
                // Pickups are only tested when event is 1.
                if (event == 1) {
                    if (ctx.collisionChecker.overlaps(target.sprites[0], sprites[0], 1)) {
                        ((game.CavemenGame) ctx).goldCount++;
                        sprites[1].x = coinData[i][0];
                        sprites[1].y = coinData[i][1];
                        // Setting state to 0 stops this coin from being counted or collided again.
                        coinData[i][2] = 0;
                    }
                }
            }
        }
        return 0;
    }

    public final boolean paint(GameCanvas ctx, Graphics g, int index) {
        if (index == 0) {
            for (int i = 0; i < coinData.length; i++) {
                if (coinData[i][2] == 1) {
                    this.sprites[0].x = coinData[i][0];
                    this.sprites[0].y = coinData[i][1];
                    this.sprites[0].draw(ctx, g);
                } else {
                    // All collected coins draw sprites[1] at its single current position.
                    if (coinData[i][2] == 0) this.sprites[1].draw(ctx, g);
                }
            }
            // Only sprite index 0 draws anything.
            return true;
        } else return false;
    }
}
