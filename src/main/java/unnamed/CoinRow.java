package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Each coin row holds x, y and state; parts[0] is moved onto each coin in turn for collision and
 * drawing, while parts[1] shows collected coins.
 */
public final class CoinRow extends Sprite {
    // each entry: x, y, state (1 = in place, 0 = collected)
    private int[][] coinData;

    public CoinRow(SpriteData[] arr, int x, int y, int[][] coins) {
        super(arr, x, y);
        kind = 2;
        parts[0].addFrame(new int[]{0, 1, 2, 3}, 300, true);
        parts[0].advance(1, 0, 0, false);
        parts[1].addFrame(new int[]{0, 1, 2, 3}, 300, true);
        parts[1].advance(1, 0, 0, false);
        coinData = coins;
    }

    public final void onInput(GameContext ctx, InputState input, int dt) {
    }

    public final void update(GameContext ctx, int dt) {
        switch (parts[0].animId) {
            case 1:
                // While animation 1 runs, loopsLeft drops each time advance returns true.
                if (parts[0].advance(1, 0, dt, true)) loopsLeft--;
                break;
            default:
                break;
        }

        for (int i = 0; i < coinData.length; i++) {
            if (coinData[i][2] == 0) {
                // This runs once per collected coin, so with two collected coins parts[1] moves
                // two pixels per update.
                if (0 - ctx.map.scrollX < parts[0].x) parts[1].x--;
                if (0 - ctx.map.scrollX > parts[0].x) parts[1].x++;
                // The y value builds up each pass: with scrollY 0 and marginY 5 it grows by 20.
                parts[1].y = parts[1].y - ctx.map.scrollY + (ctx.map.marginY << 1) + 10;
            }
        }
    }

    public final int checkCollision(GameContext ctx, Sprite target, int dt) {
        for (int i = 0; i < coinData.length; i++) {
            parts[0].x = coinData[i][0];
            parts[0].y = coinData[i][1];

            if (coinData[i][2] == 1) {
                // Pickups are only tested when dt is 1.
                if (dt == 1) {
                    if (ctx.collider.overlaps(target.parts[0], parts[0], 1)) {
                        ((game.CavemenGame) ctx).throwCount++;
                        parts[1].x = coinData[i][0];
                        parts[1].y = coinData[i][1];
                        // Setting state to 0 stops this coin from being counted or collided again.
                        coinData[i][2] = 0;
                    }
                }
            }
        }
        return 0;
    }

    public final boolean paint(RenderContext ctx, Graphics g, int layer) {
        if (layer == 0) {
            for (int i = 0; i < coinData.length; i++) {
                if (coinData[i][2] == 1) {
                    this.parts[0].x = coinData[i][0];
                    this.parts[0].y = coinData[i][1];
                    this.parts[0].draw(ctx, g);
                } else {
                    // All collected coins draw parts[1] at its single current position.
                    if (coinData[i][2] == 0) this.parts[1].draw(ctx, g);
                }
            }
            // Only layer 0 draws anything.
            return true;
        } else return false;
    }
}
