/*
 * Drives a group of floating planes, one per spriteData row, whose columns are x, y, a draw flag
 * and a bob mode. The first update, while state is "go", creates one unsimulated, gravity-free
 * physics Actor per row and adds it to the CavemenGame arena, then switches the state to "free".
 * Every update then recomputes each row's y from its saved base and a sine of scene time, and
 * moves the matching actor to that point. paint draws the plane image at each row whose flag is 1.
 * Each row needs at least four entries.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.CavemenGame;

public final class PlaneSprites
        extends Actor2 {

    private int[][] spriteData;
    /**
     * The same rectangle instance is passed to every plane actor.
     */
    private PolygonBody planeShape = PolygonBody.createRect(50, 10);
    private Actor[] planes;
    private int[] baseY;
    private Image planeImage;

    public
    PlaneSprites(Sprite[] sprites, int typeId, int group, int[][] spriteData) {
        super(sprites, typeId, group);
        this.layer = 2;
        this.spriteData = spriteData;
        this.state = "go";
        // The starting y values are copied here because update overwrites column 1 on every frame.
        baseY = new int[this.spriteData.length];
        this.planes = new Actor[this.spriteData.length];
        this.planeImage = ImageLoader.loadImage("sprites/planeRotate.png", true);
        for (int a = 0; a < this.spriteData.length; a++) {
            this.baseY[a] = this.spriteData[a][1];
        }
    }

    public final void handleInput(LevelScene scene, Event ev, int time) {
    }

    public final void update(LevelScene scene, int time) {
        if (this.state.equals("go")) {
            for (int a = 0; a < this.spriteData.length; a++) {
                // sprites[0] is reused for every row, so after the loop its attached actor is the
                // last row's plane.
                this.sprites[0].x = this.spriteData[a][0];
                this.sprites[0].y = this.spriteData[a][1];
                this.sprites[0].attached = new Actor(this.sprites[0].x, this.sprites[0].y, this.planeShape, true);
                // link plane actor together with sprite
                this.planes[a] = this.sprites[0].attached;
                ((CavemenGame) scene).arena.add(this.planes[a]);
                // The actors stay unsimulated and without gravity, and paint draws the image instead.
                this.planes[a].setSimulated(false);
                this.planes[a].setGravity(false);
                this.planes[a].getShape().setMass(FixedPointSine.toFixed(10000));
            }
            this.state = "free";
        }

        for (int a = 0; a < this.spriteData.length; a++) {
            // The angle advances one degree per 30 units of game time, so a full swing takes 10800.
            // Modes 0 to 3 bob by 10 to 40 percent of the sine, and modes 4 to 7 mirror them in
            // opposite phase from 40 back down to 10. Any other mode keeps the last y.
            if (this.spriteData[a][3] == 0) {
                // For example, scene.time 2700 gives angle 2700 / 30 % 360 = 90. The scaled sine
                // is then divided by 100 using integer division, which truncates toward zero.
                this.spriteData[a][1] = this.baseY[a] + (10 * ImageLoader.sine((int) (scene.time / 30 % 360))) / 100;
            } else if (this.spriteData[a][3] == 1) {
                this.spriteData[a][1] = this.baseY[a] + (20 * ImageLoader.sine((int) (scene.time / 30 % 360))) / 100;
            } else if (this.spriteData[a][3] == 2) {
                this.spriteData[a][1] = this.baseY[a] + (30 * ImageLoader.sine((int) (scene.time / 30 % 360))) / 100;
            } else if (this.spriteData[a][3] == 3) {
                this.spriteData[a][1] = this.baseY[a] + (40 * ImageLoader.sine((int) (scene.time / 30 % 360))) / 100;
            } else if (this.spriteData[a][3] == 4) {
                this.spriteData[a][1] = this.baseY[a] - (40 * ImageLoader.sine((int) (scene.time / 30 % 360))) / 100;
            } else if (this.spriteData[a][3] == 5) {
                this.spriteData[a][1] = this.baseY[a] - (30 * ImageLoader.sine((int) (scene.time / 30 % 360))) / 100;
            } else if (this.spriteData[a][3] == 6) {
                this.spriteData[a][1] = this.baseY[a] - (20 * ImageLoader.sine((int) (scene.time / 30 % 360))) / 100;
            } else if (this.spriteData[a][3] == 7) {
                this.spriteData[a][1] = this.baseY[a] - (10 * ImageLoader.sine((int) (scene.time / 30 % 360))) / 100;
            }
            // update the correct plane
            this.planes[a].getPosition().x = FixedPointSine.toFixed(this.spriteData[a][0]);
            this.planes[a].getPosition().y = FixedPointSine.toFixed(this.spriteData[a][1] + 1);
        }

    }

    /**
     * This always returns 0, whatever the source or value.
     */
    public final int checkCollisions(LevelScene scene, Actor2 source, int value) {
        return 0;
    }

    public final boolean paint(GameCanvas canvas, Graphics g, int index) {
        // Planes are drawn only for sprite index 0, centred on their point after the camera offset
        // is subtracted.
        if (index == 0) {
            for (int a = 0; a < this.spriteData.length; a++) {
                // Only rows whose column 2 equals 1 are drawn. Their actors still exist and move
                // either way.
                if (this.spriteData[a][2] == 1) {
                    g.drawImage(this.planeImage, this.spriteData[a][0] - (canvas.camera.scrollX),
                            this.spriteData[a][1] - (canvas.camera.scrollY), Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            return true;
        }
        return false;
    }
}
